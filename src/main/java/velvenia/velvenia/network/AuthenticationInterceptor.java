package velvenia.velvenia.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Helper class for managing auth tokens, so they are automatically attached to every request
 */
public class AuthenticationInterceptor implements Interceptor {

    private final TokenManager tokenManager;
    private final boolean enableLogging;

    /**
     * enableLogging only decides whether the debug messages in log() are written.
     */
    public AuthenticationInterceptor(TokenManager tokenManager, boolean enableLogging) {
        this.tokenManager = tokenManager;
        this.enableLogging = enableLogging;
    }

    /**
     * Make sure that there's a valid token otherwise refresh or obtain new one
     * @param chain Current request chain
     */
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();

        // If there is already a valid token
        if (tokenManager.isTokenValid()) {

            log("Valid token found");
            return chain.proceed(addTokenToRequest(originalRequest, tokenManager.getToken()));

        } else { // This is a synchronized block!

            // Locking on this instance lets only one request refresh at a time. Requests that
            // waited re-check the token and reuse the one just obtained instead of refreshing
            // again.
            synchronized (this) {

                // Double check that it didn't change in the meantime
                if (!tokenManager.isTokenValid()) {

                    log("No valid token found - obtaining new token...");

                    // Refresh either by refreshing the existing token or by a new auth request
                    if (tokenManager.refreshOrObtainToken()) {

                        log("New token obtained");
                        return chain.proceed(addTokenToRequest(originalRequest, tokenManager.getToken()));

                    } else {
                        log("Unable to obtain new token");
                        // This response is built locally and the request is never sent. The caller
                        // sees code 500 with this message and an empty body.
                        return new Response.Builder()
                                .request(originalRequest)
                                .protocol(Protocol.HTTP_1_1)
                                .code(500)
                                .message("Unable to authorize")
                                .body(ResponseBody.create("", null))
                                .build(); // Return 500 back to the caller
                    }

                } else {
                    log("Valid token found (obtained by another request)");
                    return chain.proceed(addTokenToRequest(originalRequest, tokenManager.getToken()));
                }
            }
        }

    }

    /**
     * Generate full header value
     */
    private Request addTokenToRequest(Request originalRequest, String token) {
        // header() replaces any existing Authorization header rather than adding a second one.
        return originalRequest.newBuilder()
                .header("Authorization", "Bearer " + token)
                .build();
    }

    /**
     * Log a message with the auth tag
     */
    private void log(String message) {
        if (enableLogging) {
            Log.d("VELVENIA_BACKEND_AUTH", message);
        }
    }
}
