/*
 * Talks to the Velvenia backend over HTTPS as one process-wide instance, mixing blocking
 * HttpsURLConnection calls that return their result directly with asynchronous OkHttp calls that
 * answer through a ResultCallback. Blocking lookups first call getAuthentication, which reuses the
 * token held in the shared networkAdapter, refreshes it or logs in afresh, and then send it as a
 * Bearer header; OkHttp calls get the token through AuthenticationInterceptor and the tokenManager
 * bridge instead. Parsed responses are stored in networkAdapter, and later fetches build their
 * URLs from ids held there, such as locationId, hostId and regionId, so getPrinter runs its
 * fetches in a fixed order. Blocking failures are reported by a null or false return, and an HTTP
 * status is recorded through setLastError.
 */
package velvenia.velvenia.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import velvenia.velvenia.R;
import velvenia.velvenia.memoryManagement.MemoryManager;
import velvenia.velvenia.model.Connector;
import velvenia.velvenia.model.CountryData;
import velvenia.velvenia.model.CurrencyData;
import velvenia.velvenia.model.DeviceStatus;
import velvenia.velvenia.model.FileUrlSet;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaHostData;
import velvenia.velvenia.model.VelveniaVersionInfo;
import velvenia.velvenia.model.PrintJobStatus;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.model.accountquota.AccountQuotaBalance;
import velvenia.velvenia.model.accountquota.AccountQuotaCredentials;
import velvenia.velvenia.model.payloads.CreateOrderSession;
import velvenia.velvenia.model.payloads.OrderSession;
import velvenia.velvenia.model.payment.UI;
import velvenia.velvenia.tools.VelveniaApplication;
import velvenia.velvenia.tools.ResultCallback;

/**
 * Uses the context and sendUpdateToListeners it inherits from NetworkWorker; all mutable request
 * state lives in networkAdapter, and the lastError accessors are the only synchronized members.
 */
public class VelveniaServer extends NetworkWorker {

    /**
     * Content type given to every OkHttp request body built in this class.
     */
    public static final MediaType JSON = MediaType.parse("application/json");

    /**
     * HTTP status of the most recent failed blocking request; it is written and read only through
     * the synchronized setLastError and getLastError.
     */
    private int lastError;


    /**
     * Set on the first getInstance call and reused after that.
     */
    private static VelveniaServer instance;
    /**
     * Shared Gson used to map DeviceStatus and AccountQuotaBalance responses straight onto their
     * classes.
     */
    private final Gson gson = new Gson();
    /**
     * Lets AuthenticationInterceptor work on the same token as the blocking calls: validity and
     * the token value come from networkAdapter, and a refresh runs getAuthentication, so both HTTP
     * stacks store into one place.
     */
    private final TokenManager tokenManager = new TokenManager() {
        @Override
        public boolean isTokenValid() {
            return networkAdapter.accessTokenAvailable();
        }

        @Override
        public String getToken() {
            return networkAdapter.accessToken;
        }

        @Override
        public boolean refreshOrObtainToken() {
            return VelveniaServer.this.getAuthentication();
        }
    };
    /**
     * Built once in the constructor; every asynchronous request, and the one blocking OkHttp call
     * in fetchAllowedDeviceActions, goes through it and its two interceptors.
     */
    private final OkHttpClient client;
    /**
     * Holder of the access and refresh tokens, the printer, host, region and connector data, and
     * the ids later requests are built from; it is public and mutated from both blocking callers
     * and OkHttp callback threads.
     */
    public final NetworkAdapter networkAdapter= new NetworkAdapter();

    //    private constructor that only gets called by the singleton getInstance method
    private VelveniaServer(Context c) {
        super(c);
        // Installs the cookie store before any request is made, so the HttpsURLConnection calls
        // below share session cookies from the first one on.
        enableCookieSession();

        // Interceptors run in the order added, so the logging interceptor sees the request as
        // AuthenticationInterceptor passes it on. loggingInterceptor is declared further down, but
        // field initializers run before this constructor body, so it is already set here.
        client = new OkHttpClient.Builder()
                .addInterceptor(new AuthenticationInterceptor(tokenManager, shouldLogNetworkRequests()))
                .addInterceptor(loggingInterceptor)
                .build();
    }

    /**
     * Creates the instance from the application context, which lives as long as the process, so
     * the singleton keeps no Activity alive.
     */
    public static VelveniaServer getInstance() {
        if (instance == null) {
            instance = new VelveniaServer(VelveniaApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    private void enableCookieSession() {
        // Replaces the JVM-wide default handler with a fresh in-memory CookieManager;
        // HttpURLConnection consults this default, while OkHttp does not unless it is given a
        // cookie jar, which this client is not.
        CookieHandler.setDefault(new CookieManager());
    }

    /**
     * @return a boolean telling if the user is currently authenticated with Velvenia or not.
     */
    boolean isAuthenticated() {
        // Not a pure check: it runs the full getAuthentication path and may make one or two
        // network requests to refresh or obtain a token.
        return getAuthentication();
    }
    /**
     * Downloads the icon of a pay type from the velvenia server.
     *
     * @param iconName  the pay type icon name
     * @param onDownload callback receiving the downloaded icon or the failure
     */
    public static void getPaytypeIcon(String iconName, UI.IconCallback onDownload) {
        HttpsURLConnection urlConnection;
        InputStream in;
        int responseCode;
        Bitmap bmp;
        final String logName = "PAYTYPE_ICON";
        Log.d(logName, "About to download " + iconName);
        try {
            // The template holds the literal placeholder *name*, which the next step swaps for the
            // icon name.
            String urlStr = VelveniaServerApiConstants.VELVENIA_CARD_ICON;
            // iconName is inserted into the path as given, without URL encoding.
            urlStr = urlStr.replace("*name*", iconName);

            URL url = new URL(urlStr);
            // The cast requires the constant to be an https URL; otherwise the ClassCastException
            // lands in the catch below and is reported through onFailure.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "image/png");
            urlConnection.setRequestMethod("GET");
            // Thread.interrupted() clears the interrupt flag as it tests it; an interrupted thread
            // takes the else branch, which still queries the response code and reports a failure.
            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {
                in = urlConnection.getInputStream();

                // BitmapFactory.decodeStream returns null for data it cannot decode, and that null
                // is passed on to onSuccess unchanged.
                bmp = BitmapFactory.decodeStream(in);
                Log.d(logName, "Downloaded icon " + iconName);
                // The callback runs synchronously on the calling thread, so this method must
                // itself run off the main thread.
                onDownload.onSuccess(bmp);
            } else {
                responseCode = urlConnection.getResponseCode();
                // The message reads like "404 - unable to fetch paytype icon: visa. Not Found".
                String errString = responseCode + " - unable to fetch paytype icon: "+iconName + ". " + urlConnection.getResponseMessage();
                onDownload.onFailure(new Exception(errString));
            }
        } catch (Exception e) {
            // Every exception, including a malformed URL or an I/O failure, ends in onFailure, so
            // the callback is invoked exactly once per call.
            onDownload.onFailure(e);
            e.printStackTrace();
        }
    }


    /**
     * Writes the method, URL and each header to the debug log when logging is on; in both cases
     * the request is passed on unchanged.
     */
    private final Interceptor loggingInterceptor = chain -> {
        if (shouldLogNetworkRequests()) {
            StringBuilder builder = new StringBuilder();
            builder.append("MAKING REQUEST\n  - ")
                    .append(chain.request().method())
                    .append(" ").append(chain.request().url()).append("\n\n  - HEADERS:\n");

            // toMultimap groups repeated headers, so a header sent twice prints once with a list
            // of both values.
            chain.request().headers().toMultimap().forEach((k,v) -> {
                builder.append("    - ").append(k).append(": ").append(v).append("\n");
            });

            Log.d("VELVENIA_BACKEND", builder.toString());
        }
        return chain.proceed(chain.request());
    };

    /**
     * This method logs into the Velvenia server and get the token necessary to access the information on the server.
     *
     * @param authObject JsonObject of authentication information.
     * @return true if authentication was successful.
     */

    boolean authRequest(JsonObject authObject) {
        // The logged payload is the raw auth object, credentials included.
        if (shouldLogNetworkRequests()) {
            Log.d("VELVENIA_BACKEND_AUTH", "Requesting auth token\n  - " + authObject.toString());
        }
        // Clears the current token up front, so every path below that returns false leaves no
        // previous token in place.
        networkAdapter.accessToken = "";
        HttpsURLConnection urlConnection;
        int responseCode;

        final String logName = "DEBUGn";

        try {
            // The login endpoint hangs off its own authentication root, not VELVENIA_API_ROOT.
            String loginURL = VelveniaServerApiConstants.VELVENIA_API_AUTHENTICATION_ROOT + VelveniaServerApiConstants.VELVENIA_API_KEY_AUTHENTICATION;
            URL url = new URL(loginURL);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);
            // The writer uses the platform default charset; closing it flushes the whole body
            // before the response is read.
            OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
            out.write(authObject.toString());
            out.close();


            // An interrupted thread skips the response entirely and the method returns false with
            // the token still cleared.
            if (!Thread.interrupted()) {
                responseCode = urlConnection.getResponseCode();

                Log.d(logName, "Result from getting token: " + responseCode);

                // Recorded for every completed attempt, including failed ones, so callers can tell
                // a 401 from other failures.
                networkAdapter.lastHttpStatusCode = responseCode;

                if (responseCode == 200) {

                    BufferedReader in =
                            new BufferedReader(
                                    new InputStreamReader(
                                            urlConnection.getInputStream()));
                    String inputLine;

                    // Only the first line of the body is read, so the token JSON must arrive on a
                    // single line.
                    inputLine = in.readLine();

                    // Only IOException is caught here, so a body that is not a JSON object
                    // propagates its runtime exception to the caller.
                    JsonObject res = JsonParser.parseString(inputLine).getAsJsonObject();

                    // The adapter decides success; if it rejects the JSON the method falls through
                    // and returns false.
                    if (networkAdapter.parseAndStoreAccessTokenJson(res)) {
                        Log.d(logName, "Stored new token - user has authentication!");
                        // SimpleDateFormat uses the default locale and time zone here, so the
                        // stored timeout is in device-local time in DATE_FORMAT.
                        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                        String tokenExpiryDate = sdf.format(networkAdapter.accessTokenExpiry);
                        MemoryManager.getInstance().setCookieTimeout(tokenExpiryDate); //set the cookie to the server returned expire date
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses a valid access token if one is available, otherwise refreshes the token or logs into the Velvenia server.
     *
     * @return true if authentication was successful.
     */

    boolean getAuthentication() {
        // Three attempts in order: a still-valid token costs no request, then a refresh if a
        // refresh token is stored, then a full login with the stored credentials.
        if (networkAdapter.accessTokenAvailable())
            return true;

        // Because authRequest empties the token before sending, a rejected refresh falls through
        // to the full login with no token left over; false is returned only when both the refresh
        // and the login fail, or when no refresh token exists and the login fails.
        if (networkAdapter.refreshToken != null && !networkAdapter.refreshToken.isEmpty())
            if (authRequest(networkAdapter.buildTokenRefreshPayload()))
                return true;

        return authRequest(networkAdapter.buildAuthPayload());
    }

    private boolean getDeviceJson(String printerId) {
        if (!getAuthentication()) return false;
        HttpsURLConnection urlConnection;
        int responseCode;

        try {
            //Get the device data from the server
            String urlStr = VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_KEY_DEVICES + "/" + printerId;
            URL url = new URL(urlStr);
            urlConnection = (HttpsURLConnection) url.openConnection();

//          add access token to the request header.
            urlConnection.setRequestProperty("Authorization", "Bearer " + networkAdapter.accessToken);

            // Only status 200 counts as success; any other code, including other 2xx codes, is
            // recorded as the last error.
            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {
                BufferedReader in =
                        new BufferedReader(
                                new InputStreamReader(
                                        urlConnection.getInputStream()));
                String inputLine;

                // As in authRequest, the device JSON must fit on the first line of the body.
                inputLine = in.readLine();

                JsonObject printerData = JsonParser.parseString(inputLine).getAsJsonObject();

                // The adapter both parses and stores the device into printerData; its return value
                // becomes this method's result.
                return networkAdapter.parseAndStoreDeviceJson(printerData);
            } else {
                responseCode = urlConnection.getResponseCode();
                setLastError(responseCode);
                setFailedUrl(url.toString());
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the OkHttp client instead of HttpsURLConnection, so the token comes from the
     * interceptor and no Authorization header is set here.
     */
    private boolean fetchAllowedDeviceActions(String printerId) {
        if (!getAuthentication()) return false;

        Request request = new Request.Builder().url(VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_KEY_DEVICES + "/" + printerId + "/allowed-actions").get().build();

        // try-with-resources closes the response and releases its connection on every path.
        try (Response response = client.newCall(request).execute()){

            // Only exactly 200 is accepted; the status and URL are recorded before returning
            // false.
            if (response.code() != 200) {
                setLastError(response.code());
                setFailedUrl(request.url().toString());
                return false;
            }

            JsonObject responseBody = JsonParser.parseString(response.body().string()).getAsJsonObject();

            // getAsJsonArray returns null when the actions key is missing, and the instanceof test
            // turns that null into a false return.
            JsonArray actionsArray = responseBody.getAsJsonArray("actions");

            if (!(actionsArray instanceof JsonArray)) {
                return false;
            }

            // Writes into printerData, which getDeviceJson must have filled first; the strings are
            // collected into a set, so duplicate actions collapse into one entry.
            networkAdapter.printerData.setAllowedDeviceActions(actionsArray.asList().stream()
                    .map(JsonElement::getAsString)
                    .collect(Collectors.toSet())
            );
            return true;

        } catch (IOException e) {
            // Only IOException is caught, so a body that is not a JSON object propagates out of
            // this method.
            e.printStackTrace();
        }
        return false;
    }

    private boolean getConnectorJson() {

        if (!getAuthentication()) return false;
        HttpsURLConnection urlConnection;

        try {
            //Get the connector data from the server
            String connectorId = networkAdapter.printerData.getConnectorId();

            String urlStr = VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_KEY_CONNECTORS + "/" + connectorId;
            URL url = new URL(urlStr);
            urlConnection = (HttpsURLConnection) url.openConnection();

//          add access token to the request header.
            urlConnection.setRequestProperty("Authorization", "Bearer " + networkAdapter.accessToken);

            //disable caching so the current connector data is fetched
            urlConnection.setUseCaches(false);

            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {
                BufferedReader in =
                        new BufferedReader(
                                new InputStreamReader(
                                        urlConnection.getInputStream()));

                // parseReader consumes the whole body, so unlike the single-line readers above the
                // connector JSON may span several lines.
                JsonObject connectorJson = JsonParser.parseReader(in).getAsJsonObject();
                // The connector replaces any earlier one and is what uploadDocumentToFileService
                // later hands to FileService.
                this.networkAdapter.deviceConnector = new Connector(connectorJson);
                return true;
            } else {
                // A non-200 response returns false without recording lastError or the failed URL.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean getLocationJson() {
        if (!getAuthentication()) return false;
        HttpsURLConnection urlConnection;
        int responseCode;

        try {
            //Get the location data from the server
            String urlStr = VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_KEY_LOCATIONS + "/" + this.networkAdapter.locationId;
            URL url = new URL(urlStr);
            urlConnection = (HttpsURLConnection) url.openConnection();

            //add access token to the request header.
            urlConnection.setRequestProperty("Authorization", "Bearer " + networkAdapter.accessToken);

            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {
                BufferedReader in =
                        new BufferedReader(
                                new InputStreamReader(
                                        urlConnection.getInputStream()));

                String inputLine;

                inputLine = in.readLine();

                // Single-line body read, as for the device JSON.
                JsonObject locationJson = JsonParser.parseString(inputLine).getAsJsonObject();

                return this.networkAdapter.parseAndStoreLocationJson(locationJson);
            } else {

                responseCode = urlConnection.getResponseCode();
                setLastError(responseCode);
                setFailedUrl(url.toString());
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean getHostJson() {

        if (!getAuthentication()) return false;
        HttpsURLConnection urlConnection;
        int responseCode;

        try {
            //Get the host data from the server
            String urlStr = VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_KEY_HOSTS + "/" + this.networkAdapter.hostId;
            URL url = new URL(urlStr);
            urlConnection = (HttpsURLConnection) url.openConnection();

//          add access token to the request header.
            urlConnection.setRequestProperty("Authorization", "Bearer " + networkAdapter.accessToken);
            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {
                BufferedReader in =
                        new BufferedReader(
                                new InputStreamReader(
                                        urlConnection.getInputStream()));
                String inputLine;

                inputLine = in.readLine();

                JsonObject hostJson = JsonParser.parseString(inputLine).getAsJsonObject();

                // The adapter stores the host into velveniaHostData, which getHostData returns
                // later without a request.
                if (this.networkAdapter.parseAndStoreHostJson(hostJson)) {
                    return true;
                } else {
                    return false;
                }


            } else {
                responseCode = urlConnection.getResponseCode();
                setLastError(responseCode);
                setFailedUrl(url.toString());
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void getAccountQuotaBalance(String accountId, AccountQuotaCredentials credentials, ResultCallback<Optional<AccountQuotaBalance>> resultCallback) {
        // Builds {"paytypeId", "username", "password"}; the password is included only when a PIN
        // is present.
        var payloadJson = new JsonObject();
        payloadJson.addProperty("paytypeId", accountId);
        payloadJson.addProperty("username", credentials.libraryCardNumber());
        credentials.pinCode().ifPresent(pin -> payloadJson.addProperty("password", pin));

        // The body string is serialized here, so later changes to payloadJson do not reach the
        // server.
        Request request = new Request.Builder()
            .url(VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_ACCOUNT_QUOTAS)
            .post(RequestBody.create(payloadJson.toString(), JSON))
            .build();

        // The redaction mutates payloadJson only after the request body was created, so the real
        // credentials are sent and only the log shows REDACTED.
        if (shouldLogNetworkRequests()) {
            payloadJson.addProperty("username", "REDACTED");
            if (credentials.pinCode().isPresent()) {
                payloadJson.addProperty("password", "REDACTED");
            }
            Log.d("GET_ACCOUNT_QUOTA_BALANCE", "BODY: " + payloadJson);
        }

        // The callbacks run on an OkHttp worker thread, not the caller's, so resultCallback must
        // marshal to the UI thread itself.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                resultCallback.onFailure(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ResponseBody responseBody = response.body();
                String responseContent;

                try {
                    // The body is read before the status is checked, because the error response is
                    // parsed too.
                    responseContent = responseBody.string();

                    // For a failed response, an error JSON without a code field, or with any code
                    // but INVALID_CREDENTIALS, becomes a VelveniaAPIException.
                    if (!response.isSuccessful()) {
                        JsonObject responseJson = JsonParser.parseString(responseContent).getAsJsonObject();
                        if (!responseJson.has("code")) {
                            resultCallback.onFailure(new VelveniaAPIException(response));
                            return;
                        }

                        boolean wasInvalidCredentials = responseJson.get("code").getAsString().equals("INVALID_CREDENTIALS");

                        // Wrong card number or PIN is reported as a success with an empty
                        // Optional, so callers can tell rejected credentials from transport or
                        // server errors.
                        if (wasInvalidCredentials) {
                            resultCallback.onSuccess(Optional.empty());
                        } else {
                            resultCallback.onFailure(new VelveniaAPIException(response));
                        }
                        return;
                    }

                    if (shouldLogNetworkRequests()) {
                        Log.d("GET_ACCOUNT_QUOTA_BALANCE", "ACCOUNT_QUOTA_BALANCE\n  - " + responseContent);
                    }

                    // Gson maps the body onto AccountQuotaBalance by field name; a body that is
                    // not valid JSON ends in the catch below.
                    AccountQuotaBalance balance = gson.fromJson(responseContent, AccountQuotaBalance.class);

                    resultCallback.onSuccess(Optional.of(balance));
                } catch (Exception e) {
                    resultCallback.onFailure(e);
                }
            }
        });
    }

    public void authorizePayment(String paymentId, JsonObject payload, ResultCallback<JsonObject> onResult) {
        // Mutates the caller's payload object, overwriting any paymentId already in it.
        payload.addProperty("paymentId", paymentId);
        String payloadString = payload.toString();


        Request request = new Request.Builder()
            .url(VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_PAYMENT_AUTHORIZE)
            .post(RequestBody.create(payloadString, JSON))
            .build();

        if (shouldLogNetworkRequests()) {
            Log.d("AUTHORIZE_PAYMENT", "BODY: " + payloadString);
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                onResult.onFailure(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ResponseBody responseBody = response.body();
                String responseContent;

                // Non-2xx responses skip the body and go to onFailure as a VelveniaAPIException.
                if (response.isSuccessful()) {
                    try {
                        responseContent = responseBody.string();

                        if (shouldLogNetworkRequests()) {
                            Log.d("AUTHORIZE_PAYMENT", "PAYMENT_AUTHORIZED\n  - " + responseContent);
                        }

                        // The response must be a JSON object; anything else throws into the catch
                        // and is reported as a failure.
                        onResult.onSuccess(JsonParser.parseString(responseContent).getAsJsonObject());
                    } catch (Exception e) {
                        onResult.onFailure(e);
                    }
                } else {
                    onResult.onFailure(new VelveniaAPIException(response));
                }
            }
        });
    }

    //NetworkAdapter payType attempt
    public void loadPayTypes() {
        // Returns silently when authentication fails; callers see the result only in what
        // networkAdapter has stored.
        if (!getAuthentication()) return;

        HttpsURLConnection urlConnection;
        int responseCode;

        try {
            //Get the pay types of the device from the server
            String urlStr = VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_PAYTYPES + "?deviceId=" + this.networkAdapter.printerUId;
            URL url = new URL(urlStr);
            urlConnection = (HttpsURLConnection) url.openConnection();

            //add access token to the request header.
            urlConnection.setRequestProperty("Authorization", "Bearer " + networkAdapter.accessToken);

            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {
                BufferedReader in =
                        new BufferedReader(
                                new InputStreamReader(
                                        urlConnection.getInputStream()));
                String inputLine;
                inputLine = in.readLine();

                // Single-line body read; a parse error propagates, because only IOException is
                // caught below.
                JsonObject response = JsonParser.parseString(inputLine).getAsJsonObject();

                // The parsed pay types live only in networkAdapter; this method returns nothing.
                this.networkAdapter.parseAndStorePayTypesJson(response);


            } else {
                responseCode = urlConnection.getResponseCode();
                setLastError(responseCode);
                setFailedUrl(url.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean getRegionData() {
        if (!getAuthentication()) return false;

        HttpsURLConnection urlConnection;
        int responseCode;

        try {
            //Get the region data from the server
            String encodedRegion = URLEncoder.encode(this.networkAdapter.regionId, StandardCharsets.UTF_8.toString());
            String urlStr = VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_KEY_REGION + "/" + encodedRegion;
            URL url = new URL(urlStr);
            urlConnection = (HttpsURLConnection) url.openConnection();

            //add access token to the request header.
            urlConnection.setRequestProperty("Authorization", "Bearer " + networkAdapter.accessToken);

            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {
                BufferedReader in =
                        new BufferedReader(
                                new InputStreamReader(
                                        urlConnection.getInputStream()));
                String inputLine;
                inputLine = in.readLine();

                JsonObject regionJson = JsonParser.parseString(inputLine).getAsJsonObject();
                // On success the adapter's own result is returned; a non-200 response falls
                // through to the final false.
                return this.networkAdapter.parseAndStoreRegionJson(regionJson);

            } else {
                responseCode = urlConnection.getResponseCode();
                setLastError(responseCode);
                setFailedUrl(url.toString());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the fetches in order and stops at the first failure with null; data stored by the steps
     * that succeeded stays in networkAdapter. On success the returned object is
     * networkAdapter.printerData itself, not a copy.
     */
    PrinterData getPrinter(String printerId) {

        if (!getAuthentication()) return null;

        // Must come first, because the later steps read printerData and the ids this step stores.
        if (!getDeviceJson(printerId)) return null;

        if (!fetchAllowedDeviceActions(printerId)) return null;

        // Location, host and region follow in that order, because each URL is built from an id
        // held in networkAdapter, starting with the locationId left by the device fetch.
        if (!getLocationJson()) return null;

        if (!getHostJson()) return null;

        if (!getRegionData()) return null;

        return this.networkAdapter.printerData;
    }

    public DeviceStatus getDeviceStatus() {
        if (!getAuthentication()) return null;

        // The status URL needs the device id of an already loaded printer, so without one null is
        // returned before any request.
        if (this.networkAdapter.printerData == null) return null;

        String deviceId = this.networkAdapter.printerData.getDeviceId();

        HttpsURLConnection urlConnection;
        int responseCode;

        try {
            //  Get the device status data from the server
            String urlStr = VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_KEY_DEVICES_STATUS + "/" + deviceId;
            URL url = new URL(urlStr);
            urlConnection = (HttpsURLConnection) url.openConnection();

            //  add access token to the request header.
            urlConnection.setRequestProperty("Authorization", "Bearer " + networkAdapter.accessToken);

            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {
                BufferedReader in =
                        new BufferedReader(
                                new InputStreamReader(
                                        urlConnection.getInputStream()));

                // Gson maps the streamed body straight onto DeviceStatus.
                return gson.fromJson(in, DeviceStatus.class);
            } else {
                responseCode = urlConnection.getResponseCode();
                setLastError(responseCode);
                setFailedUrl(url.toString());
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /////    Connector Json Handling
    Connector getConnector() {
        // Refetches the connector on every call, with caching disabled, and returns the stored
        // connector only when that fetch succeeded.
        if (getConnectorJson()) {
            return this.networkAdapter.deviceConnector;
        } else {
            return null;
        }
    }


    /**
     * Extracts a printer from a JSON object describing it.
     *
     * @param printerJson   a JSON containing the attributes of a printer
     * @return the printer, or null if the thread is interrupted or the JSON could not be read.
     */
    private PrinterData extractPrinterFromJSON(JsonObject printerJson) {
        JsonObject todayObject, firstOpenCloseObject;
        String openTime, closeTime;

        PrinterData newPrinter = new PrinterData();

        // Testing interruption also clears the thread's interrupt flag.
        if (Thread.interrupted()) {
            return null;
        }

        try {
            // hostId is optional, but printerId below is required: a missing one throws, and the
            // catch turns the whole printer into null.
            JsonElement entityId = printerJson.get("hostId");
            if (entityId != null) {
                String id = entityId.getAsString();
                newPrinter.setHostId(id);
            }

            newPrinter.setVelveniaId(printerJson.get("printerId").getAsString());

            //use Description field to store printer name and description
            JsonObject description = printerJson.getAsJsonObject("description");
            //get printer name
            String printerName = description.get("name").getAsString();
            newPrinter.setName(printerName);

            //get location description for location details menu page
            JsonElement locD = description.get("locationDescription");
            // A missing or blank locationDescription is stored as an empty string.
            if (locD == null || locD.getAsString().isBlank()) {
                newPrinter.setLocationDescription("");
            } else {
                StringBuilder locDesc = new StringBuilder(locD.getAsString().trim());

                // Upper-cases the first character and adds a period unless the text ends in "." or
                // "!": "near the lift" becomes "Near the lift.", while "Lobby!" stays as it is.
                locDesc.replace(0, 1, locDesc.substring(0, 1).toUpperCase());

                if (!".!".contains(locDesc.substring(locDesc.length()-1))) {
                    locDesc.append(".");
                }
                newPrinter.setLocationDescription(locDesc.toString());
            }

            newPrinter.setAccessHours("");

            // Gives the lower-case English day abbreviation, such as "mon", which must match the
            // day keys under openingHours.normal.
            String currentDay = new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date()).toLowerCase();//get current day of the week

            JsonObject openingHours = printerJson.getAsJsonObject("openingHours");
            if (openingHours != null) {
                JsonObject normal = openingHours.getAsJsonObject("normal");
                if (normal != null) {
                    // A day missing from normal means closed today; a missing openingHours or
                    // normal object keeps the empty hours set above.
                    todayObject = normal.getAsJsonObject(currentDay);
                    if (todayObject != null) {
                        //Get opening and closing hours
                        firstOpenCloseObject = todayObject.getAsJsonObject("first");

                        // Only the first open/close pair of the day is shown, joined as "<open>
                        // <until> <close>" with the localized word.
                        openTime = firstOpenCloseObject.get("open").getAsString();
                        closeTime = firstOpenCloseObject.get("close").getAsString();
                        newPrinter.setAccessHours(openTime + " " + context.getString(R.string.until) + " " + closeTime);
                    } else {
                        newPrinter.setAccessHours(context.getString(R.string.closed_today));
                    }
                }
            }

            //get identity
            JsonObject identity = printerJson.getAsJsonObject("identity");
            if (identity != null) {
                newPrinter.setDeviceId(identity.get("printerId").getAsString());
                // When identity is present, its printerId and ownerId are required; only
                // displayName and description may be absent.
                newPrinter.setOwnerId(identity.get("ownerId").getAsString());

                JsonElement displName = identity.get("displayName");
                if (displName != null) {
                    newPrinter.setDisplayName(identity.get("displayName").getAsString());
                }
                JsonElement printerDescription = identity.get("description");
                if (printerDescription != null) {
                    newPrinter.setPrinterDescription(printerDescription.getAsString());
                }
            }

            //get location
            JsonObject location = printerJson.getAsJsonObject("location");

            if (location != null) {
                JsonElement address = location.get("address");
                if (address != null) {
                    String str = address.getAsString();
                    //capitalise the first letter of the address
                    str = str.substring(0,1).toUpperCase() + str.substring(1);
                    newPrinter.setAddress(str);
                }
                JsonElement latitude = location.get("latitude");
                if (latitude != null) {
                    newPrinter.setLatitude(latitude.getAsDouble());
                }
                JsonElement longitude = location.get("longitude");
                if (longitude != null) {
                    newPrinter.setLongitude(longitude.getAsDouble());
                }
            }
            //pages included, minor unit factor
            JsonObject specification = printerJson.getAsJsonObject("specification");
            // specification, priceModel and its four fields are all required; a missing one makes
            // the whole printer null.
            JsonObject priceModel = specification.getAsJsonObject("priceModel");

            newPrinter.setCurrency(priceModel.get("currency").getAsString());
            newPrinter.setMinPrice(priceModel.get("minPrice").getAsInt());
            newPrinter.setNumOfPagesIncluded(priceModel.get("numOfPagesIncluded").getAsInt());
            newPrinter.setMajorMinorUnitFactor(priceModel.get("majorMinorUnitFactor").getAsInt());

            //print properties
            specification = printerJson.getAsJsonObject("specification");

            JsonElement duplex = specification.get("duplex");
            if (duplex != null) {
                newPrinter.setDuplexPossible(duplex.getAsBoolean());
            }

            JsonElement withReleaseAvailable = specification.get("printWithRelease");
            if (withReleaseAvailable != null) {
                newPrinter.setAvailableOrderPrint(withReleaseAvailable.getAsBoolean());
            }

            JsonElement maxPages = specification.get("maxPages");
            if (maxPages != null) {
                newPrinter.setMaxPages(maxPages.getAsInt());
            }

            // The color array is required; the type and possibility fields are reset before it is
            // scanned, so a printer without entries keeps -1 and false.
            JsonArray res = specification.getAsJsonArray("color");
            //-1 marks an unknown colour type until one is found
            newPrinter.setColorType(-1);
            newPrinter.setBlackType(-1);
            newPrinter.setBlackWhitePossible(false);
            newPrinter.setColorPossible(false);


            // Each entry is checked against both monochrome and color kinds; a later entry of the
            // same kind overwrites the price and type set by an earlier one.
            for (int i = 0; i < res.size(); i++) {
                JsonObject printerInfo = res.get(i).getAsJsonObject();
                if (printerInfo.get("type").getAsString().equals("STANDARD_MONOCHROME")
                        || printerInfo.get("type").getAsString().equals("CUSTOM_MONOCHROME")) {
                    newPrinter.setBlackWhitePossible(true);
                    newPrinter.setPagePriceBW(printerInfo.get("pricePerPage").getAsInt());
                    if (printerInfo.get("type").getAsString().equals("STANDARD_MONOCHROME")) {
                        newPrinter.setBlackType(1);
                    } else {
                        newPrinter.setBlackType(3);
                    }
                }
                if (printerInfo.get("type").getAsString().equals("STANDARD_COLOR")
                        || printerInfo.get("type").getAsString().equals("CUSTOM_COLOR")) {
                    newPrinter.setColorPossible(true);
                    newPrinter.setPagePriceColour(printerInfo.get("pricePerPage").getAsInt());
                    if (printerInfo.get("type").getAsString().equals("STANDARD_COLOR")) {
                        newPrinter.setColorType(0);
                    } else {
                        newPrinter.setColorType(2);
                    }


                }
            }
            return newPrinter;
        } catch (Exception e) {
            // getVelveniaId may still be null if parsing failed before it was set.
            Log.d("PRINTERMAP", "extractPrinterFromJSON: error in printer " + newPrinter.getVelveniaId());
            return null;
        }
    }

    public void createOrderSession(CreateOrderSession data, ResultCallback<OrderSession> onResult) {
         // data.toJson() is called once for the body and again for the log.
         Request request = new Request.Builder()
            .url(VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.API_ORDER_SESSIONS)
            .post(RequestBody.create(data.toJson(), JSON))
            .build();

         if (shouldLogNetworkRequests()) {
             Log.d("CREATE_ORDER_SESSION", "BODY: " + data.toJson());
         }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                onResult.onFailure(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ResponseBody responseBody = response.body();
                String responseContent;

                // Only 2xx responses are parsed; an OrderSession.fromJSON failure reaches
                // onFailure through the catch.
                if (response.isSuccessful()) {
                    try {
                        responseContent = responseBody.string();
                        if (shouldLogNetworkRequests()) {
                            Log.d("CREATE_ORDER_SESSION", "ORDER SESSION CREATED\n  - " + responseContent);
                        }
                        onResult.onSuccess(OrderSession.fromJSON(responseContent));
                    } catch (Exception e) {
                        onResult.onFailure(e);
                    }
                } else {
                    onResult.onFailure(new VelveniaAPIException(response));
                }
            }
        });
    }


    private void pollForOrderSessionCompletion(ResultCallback<String> onResult, CallHolder callHolder) {
        // An OkHttp Call can run only once, so every attempt, including the first, runs on a fresh
        // clone of the same request held by callHolder.
        callHolder.cloneCall();
        callHolder.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A read timeout on this long-poll request is not a failure: while the holder is
                // not cancelled the same request is sent again, which may repeat without limit.
                // Any other I/O error, or a timeout after cancellation, ends the wait through
                // onFailure.
                if (e instanceof SocketTimeoutException && !callHolder.isCanceled()) {
                    pollForOrderSessionCompletion(onResult, callHolder);
                } else {
                    onResult.onFailure(e);
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    var body = response.body();
                    if (body != null) {
                        // The raw body string is handed over unparsed; a 2xx response without a
                        // body counts as a failure.
                        onResult.onSuccess(response.body().string());
                    } else {
                        onResult.onFailure(new VelveniaAPIException(response));
                    }
                } else {
                    onResult.onFailure(new VelveniaAPIException(response));
                }
            }
        });
    }

    /**
     * This request will hang indefinitely until something finishes, unless the network call is canceled
     */
    public CallHolder awaitOrderSessionCompletion(String orderSessionId, ResultCallback<String> onResult) {
        // Swaps the literal *orderSessionId* placeholder in the wait path for the given id, which
        // is not URL-encoded.
        final String url = (
                VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.API_ORDER_SESSIONS +
                        VelveniaServerApiConstants.API_ORDER_SESSIONS_WAIT
        ).replace("*orderSessionId*", orderSessionId);

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // The holder is returned so the caller can cancel; cancelling also stops the timeout
        // retries, which check isCanceled.
        CallHolder callHolder = new CallHolder(client.newCall(request));

        pollForOrderSessionCompletion(onResult, callHolder);

        return callHolder;
    }

    //NetworkAdapter method to check if the printer is online
    int isPrinterOnline() {
        // Maps the stored flag to 1 for online and 0 otherwise.
        if (this.networkAdapter.printerIsOnline)
            return 1;
        else
            return 0;
    }

    //NetworkAdapter fileService implementation
    void uploadDocumentToFileService(VelveniaDocument printDocument, UpdateListener documentUpdateListener) {
        // When the check fails, getAuthentication runs a second full attempt; the upload then
        // proceeds with whatever token networkAdapter holds afterwards.
        if (!isAuthenticated()) {
            getAuthentication();
        }

        URL url;
        try {
            // Uploads go to the separate file-service root, not to VELVENIA_API_ROOT.
            url = new URL(VelveniaServerApiConstants.VELVENIA_API_FILE_SERVICE + "/" + VelveniaServerApiConstants.VELVENIA_API_KEY_FILES_PDF);
            // The connector must have been loaded by getConnector before this call, since it is
            // passed from networkAdapter.
            new FileService.Builder().setDocument(printDocument)
                    .setDeviceConnector(this.networkAdapter.deviceConnector)
                    .setUrl(url)
                    .setAuthToken(networkAdapter.accessToken)
                    .build(context);

            // The listener and the upload act on FileService.instance, so they reach whatever
            // instance build() left there.
            FileService.instance.setOnUpdateListener(documentUpdateListener);
            FileService.instance.uploadFile();
        } catch (MalformedURLException | FileService.Builder.MissingParameterException e) {
            e.printStackTrace();
        }

    }


    //NetworkAdapter fileService implementation
    public void updateDocumentInFileService(UpdateListener documentUpdateListener) {
        if (!isAuthenticated()) {
            getAuthentication();
        }
        // isAuthenticated may itself have refreshed the token, so the current token is always
        // pushed to the existing FileService.
        FileService.instance.updateAuthToken(networkAdapter.accessToken);
        FileService.instance.setOnUpdateListener(documentUpdateListener);

        // Acts on the FileService instance left by an earlier uploadDocumentToFileService call.
        FileService.instance.updateFile();
    }

    /**
     * NetworkAdapter method to get a url to send a file to.
     *
     * @param printDocument the print doc for which to get the url
     * @return a fileUrlSet containing the download url for the file.
     */
    FileUrlSet getFileURLSet(VelveniaDocument printDocument) {
        //token may have expired
        if (!isAuthenticated()) {
            getAuthentication();
        }

        final String logName = "DEBUGn";

        // The document extension is passed as the type query parameter without encoding.
        final String urlStr = VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_KEY_UPLOAD_URL + "?type=" + printDocument.getExtension();

        Log.d(logName, urlStr);

        URL url;
        try {
            url = new URL(urlStr);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();//openConnection
            urlConnection.setRequestMethod("POST"); //set request method
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8"); //specify content type

            urlConnection.setRequestProperty("Authorization", "Bearer " + networkAdapter.accessToken); //access token must be appended to connection
            // Reading the response code sends the POST; the request has no body, and the code is
            // read again just below.
            Log.d(logName, "GetURL response: " + urlConnection.getResponseCode());
            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {
                BufferedReader in =
                        new BufferedReader(
                                new InputStreamReader(
                                        urlConnection.getInputStream()));
                JsonObject jsonResponse = JsonParser.parseReader(in).getAsJsonObject();
                // For PDFs the server returns one signed URL; the upload and third URL use it
                // whole, and the download URL is its part before the first "?", so a URL of the
                // form path?signature gives path.
                if (printDocument.getExtension().equalsIgnoreCase("pdf")) {
                    return new FileUrlSet(new URL(jsonResponse.get("url").getAsString()), new URL(jsonResponse.get("url").getAsString().split("\\?")[0]), new URL(jsonResponse.get("url").getAsString()));
                } else {
                    // Other types expect uploadUrl, downloadUrl and url in the response; a missing
                    // one throws and the catch turns it into null.
                    return new FileUrlSet(new URL(jsonResponse.get("uploadUrl").getAsString()), new URL(jsonResponse.get("downloadUrl").getAsString()), new URL(jsonResponse.get("url").getAsString()));
                }
            } else {
                setLastError(urlConnection.getResponseCode());
                setFailedUrl(url.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * NetworkAdapter method to download a file from the velvenia file service.
     *
     * @param fileURL    the url from which to download the file.
     * @param documentId the id of the document that is to be downloaded
     * @return the file location of the downloaded document.
     */
    String downloadFile(String fileURL, String documentId) {
        // No Authorization header is added below, so fileURL must be fetchable as it is;
        // authentication here only refreshes the stored token.
        if (!isAuthenticated()) {
            getAuthentication();
        }

        InputStream streamIn;
        URL url;
        HttpsURLConnection urlConnection;

        try {

            url = new URL(fileURL);
            urlConnection = (HttpsURLConnection) url.openConnection();

            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {
                streamIn = urlConnection.getInputStream();


                // Reading data does not block until the whole file is downloaded; it is streamed in by blocks and written to disk.
                File cacheReadyPath = new File(context.getCacheDir() + "/print");
                // mkdirs returns false when the folder already exists; that case is fine, and the
                // file is still written into it.
                cacheReadyPath.mkdirs();

                // The document id is the file name, so a second download of the same id overwrites
                // the earlier file.
                File loadedFile = new File(cacheReadyPath, documentId);

                // Both streams are closed when the copy ends or fails, including the connection's
                // input stream named as an existing variable.
                try (streamIn; OutputStream streamOut = Files.newOutputStream(loadedFile.toPath())) {
                    // The copy moves at most 4 KiB per read, so memory use does not grow with file
                    // size.
                    byte[] buffer = new byte[4 * 1024];
                    int read;
                    while ((read = streamIn.read(buffer)) != -1) {
                        streamOut.write(buffer, 0, read);
                    }
                }

                // Returns the absolute path inside the app cache print folder, which callers read
                // the document from.
                return loadedFile.getPath();

            } else {
                setLastError(urlConnection.getResponseCode());
                setFailedUrl(url.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    public void createDocument(JSONObject data, ResultCallback<String> onResult) {
        Request request = new Request.Builder()
            .url(VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_KEY_DOCUMENTS)
            .post(RequestBody.create(data.toString(), JSON))
            .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                onResult.onFailure(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // The status code is recorded for every response, successful or not, before the
                // callback decides the outcome.
                networkAdapter.lastHttpStatusCode = response.code();
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        onResult.onFailure(new VelveniaAPIException(response));
                    }
                    try {
                        JsonObject jsonObject = JsonParser.parseString(response.body().string()).getAsJsonObject();

                        // tell parser that document was created, this saves the document id
                        networkAdapter.parseAndStoreDocumentCreatedJson(jsonObject);

                        // we've now notified the parser, try to retrieve the id
                        String documentId = jsonObject.get("documentId").getAsString();

                        // The documentId is taken from the same JSON the adapter parsed, so both
                        // see the same id.
                        onResult.onSuccess(documentId);
                    } catch (IOException | RuntimeException e) {
                        // A body that is no JSON object or lacks documentId fails like a read error.
                        onResult.onFailure(e);
                    }
                } else {
                    if (response.body() != null) {
                        onResult.onFailure(new VelveniaAPIException(response));
                    }
                }
            }
        });
    }


    ////////////////////////  Release

    private void deactivateSecureRelease() {
        // Resets both release settings together, so a deferred release never keeps an old code.
        networkAdapter.shouldDeferRelease = false;
        networkAdapter.secureReleaseCode = "";
    }


    //////////////////////// OneDrive


    String[] getOneDriveFileInfo(String documentURL) {
        // The three slots hold the file size, its MIME type and its name, in that order.
        String[] resultSet = new String[3];
        if (!isAuthenticated()) {
            getAuthentication();
        }

        URL url;
        HttpsURLConnection urlConnection;
        BufferedReader in;

        try {
            Log.d("OneDriveIssues", documentURL);
            // Keeps the URL up to the first "content", so an item's .../content download URL
            // becomes the item metadata URL; documentURL must contain "content", or substring
            // throws.
            url = new URL(documentURL.substring(0, documentURL.indexOf("content")));
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoInput(true);

            // On a non-200 response the array is returned with all three slots still null.
            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {

                in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));

                JsonObject jsonobj = JsonParser.parseReader(in).getAsJsonObject();

                resultSet[0] = jsonobj.get("size").getAsString();
                resultSet[1] = jsonobj.get("file").getAsJsonObject().get("mimeType").getAsString();
                resultSet[2] = jsonobj.get("name").getAsString();
            } else {
                setLastError(urlConnection.getResponseCode());
                setFailedUrl(url.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            resultSet = null;
        }
        return resultSet;
    }

    /**
     * Needs no authentication; the version document sits outside the authenticated API.
     */
    VelveniaVersionInfo getNewestVelveniaAppVersion() {
        HttpsURLConnection urlConnection;

        try {
            String urlStr = VelveniaServerApiConstants.VELVENIA_URL_VERSION;
            URL url = new URL(urlStr);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoInput(true);

            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));

                JsonObject jsonobj = JsonParser.parseReader(in).getAsJsonObject();

                // backend_enabled, version, gateway, merchantid and saved_card_enabled are all
                // required; a missing one throws and ends the method with an exception.
                boolean isBackend = jsonobj.get("backend_enabled").getAsBoolean();
                String newestVelveniaVersion = jsonobj.get("version").getAsString();

                String paymentGateway = jsonobj.get("gateway").getAsString();
                String merchantid = jsonobj.get("merchantid").getAsString();

                ArrayList<CurrencyData> currencyInfo = new ArrayList<>();

                JsonObject object = jsonobj.get("currency_info").getAsJsonObject();
                if (object != null) {
                    // Each key of currency_info is a currency code mapped to its merchant id,
                    // app-switch id and MPO flag; entries come out in the JSON object's order.
                    for (Map.Entry<String, JsonElement> next : object.entrySet()) {
                        String currencyKey = next.getKey();
                        JsonObject currencyObject = object.get(currencyKey).getAsJsonObject();
                        String mid = currencyObject.get("merchantid").getAsString();
                        String appswitch = currencyObject.get("appswitchid").getAsString();
                        boolean mpoEnabled = currencyObject.get("mpo_enabled").getAsBoolean();
                        currencyInfo.add(new CurrencyData(currencyKey, mid, appswitch, mpoEnabled));
                    }
                }
                // commit writes synchronously, and each value uses its own edit; these preferences
                // are stored even when the version check below then returns null.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("paymentGateway", paymentGateway).commit();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("merchantid", merchantid).commit();

                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("saved_card_enabled", jsonobj.get("saved_card_enabled").getAsString()).commit();

                // An empty version string is treated as no usable version info.
                if (newestVelveniaVersion.length() > 0) {
                    return new VelveniaVersionInfo(isBackend, newestVelveniaVersion, currencyInfo);
                } else {
                    return null;
                }
            } else {
                setLastError(urlConnection.getResponseCode());
                setFailedUrl(url.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    final CountryData getCountryData() {
        if (!isAuthenticated()) {
            getAuthentication();
        }

        HttpsURLConnection urlConnection;

        try {
            // Repeats the region fetch with the same UTF-8 encoding as getRegionData, here only to
            // refresh the stored country data.
            String encodedRegion = URLEncoder.encode(this.networkAdapter.regionId, StandardCharsets.UTF_8.toString());
            String urlStr = VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_KEY_REGION + "/" + encodedRegion;
            URL url = new URL(urlStr);
            urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Authorization", "Bearer " + networkAdapter.accessToken);
            if (!Thread.interrupted() && urlConnection.getResponseCode() == 200) {

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                JsonObject jsonobj = JsonParser.parseReader(in).getAsJsonObject();

                this.networkAdapter.parseAndStoreRegionJson(jsonobj);

            } else {
                setLastError(urlConnection.getResponseCode());
                setFailedUrl(url.toString());

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns the adapter's country data even when the request failed, so it may come from an
        // earlier successful region fetch.
        return this.networkAdapter.getCountryData();
    }

    final VelveniaHostData getHostData(String hostId) {
        // Returns the host data stored by the last host fetch; no request is made.
        return networkAdapter.velveniaHostData;
    }

    public void getPrintJobStatus(String documentId, ResultCallback<PrintJobStatus> resultCallback) {
        // Wraps the single id in a one-element list and returns the first status from the list
        // call.
        var documentIds = new ArrayList<String>(1);
        documentIds.add(documentId);

        getPrintJobStatusList(documentIds, new ResultCallback<>() {
            @Override
            public void onSuccess(PrintJobStatus[] result) {
                resultCallback.onSuccess(result[0]);
            }

            @Override
            public void onFailure(Exception e) {
                resultCallback.onFailure(e);
            }
        });
    }

    public void getPrintJobStatusList(ArrayList<String> documentIds, ResultCallback<PrintJobStatus[]> resultCallback) {
        JsonArray documentIdArray = new JsonArray();

        for (String documentId : documentIds) {
            documentIdArray.add(documentId);
        }

        JsonObject payload = new JsonObject();
        // The request body has the form {"documentIds": ["id1", "id2"]}.
        payload.add("documentIds", documentIdArray);

        Request request = new Request.Builder()
            .url(VelveniaServerApiConstants.VELVENIA_API_ROOT + VelveniaServerApiConstants.VELVENIA_API_KEY_DOCUMENTS + "/" + VelveniaServerApiConstants.VELVENIA_API_KEY_GET_LIST)
            .post(RequestBody.create(payload.toString(), JSON))
            .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                resultCallback.onFailure(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                networkAdapter.lastHttpStatusCode = response.code();

                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        resultCallback.onFailure(new VelveniaAPIException(response));
                    }

                    // Reads the body one character at a time into a string before parsing it.
                    Reader reader = response.body().charStream();
                    int c = reader.read();
                    StringBuilder sb = new StringBuilder();

                    while (c != -1) {
                        sb.append((char) c);
                        c = reader.read();
                    }

                    try {
                        JsonObject json = JsonParser.parseString(sb.toString()).getAsJsonObject();

                        JsonArray documents = json.get("documents").getAsJsonArray();
                        // The status array follows the server's document order, and each entry
                        // carries its own returned documentId.
                        PrintJobStatus[] printJobStatuses = new PrintJobStatus[documents.size()];

                        for (int i = 0; i < documents.size(); i++) {
                            JsonObject documentJson = documents.get(i).getAsJsonObject();

                            String returnedDocumentId = documentJson.get("documentId").getAsString();
                            // The state of each document is decoded by networkAdapter from that
                            // document's JSON.
                            var state = networkAdapter.parseDocumentState(documentJson);
                            printJobStatuses[i] = new PrintJobStatus(returnedDocumentId, state);
                        }

                        resultCallback.onSuccess(printJobStatuses);
                    } catch (Exception e) {
                        resultCallback.onFailure(e);
                    }
                } else {
                    if (response.body() != null) {
                        resultCallback.onFailure(new VelveniaAPIException(response));
                    }
                }
            }
        });
    }

    /**
     * Returns the status saved by the last setLastError; both accessors share this object's lock.
     */
    synchronized int getLastError() {
        return lastError;
    }

    private synchronized void setFailedUrl(String failedUrl) {
    }

    synchronized void setLastError(int lastError) {
        this.lastError = lastError;
    }

    /**
     * Format in which the token expiry is handed to MemoryManager as the cookie timeout.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Downloads the Android tutorial slides and saves them as PNG files, reporting progress to
     * listeners along the way: 5 when the guide is opened, +5 for each matching language set, +10,
     * then 70/n per image, and finally 100. With 7 image URLs each image adds 10.
     */
    public String[] getTutorialImages(Context context) {
        String[] tutorialimageurls = new String[]{};
        Bitmap[] slidesbmp = null;
        BufferedReader in = null;
        int progress;
        int i;
        try {
            String urlStr = VelveniaServerApiConstants.VELVENIA_URL_GUIDE;
            URL url = new URL(urlStr);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setDoInput(true);

            // An interrupted thread or a non-200 answer returns null at once, without any progress
            // update.
            if (Thread.interrupted() || urlConnection.getResponseCode() != 200) {
                setLastError(urlConnection.getResponseCode());
                setFailedUrl(url.toString());
                return null;
            }
            in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            progress = 5;
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O error the reader stays null, no URLs are found, and the method ends on the
            // no-result path below.
            progress = 0;
        }

        // the slide sets are only read when the guide data could be opened
        if (in != null) {
            sendUpdateToListeners(progress, this.context.getResources().getString(R.string.connection_tut_established));
            JsonArray slideSets = JsonParser.parseReader(in).getAsJsonObject().get("slide_sets").getAsJsonArray();

            i = 0;
            while (i < slideSets.size()) {
                JsonObject slideSet = slideSets.get(i).getAsJsonObject();
                if (slideSet.get("system").getAsString().equals("Android")) {
                    JsonArray language_sets = slideSet.get("language_sets").getAsJsonArray();
                    // Falls back to English unless the device's tutorial language key appears
                    // among the language sets.
                    String currentLang = "en";
                    //set default language to english
                    int j = 0;
                    while (j < language_sets.size()) {
                        if (language_sets.get(j).getAsJsonObject().get("language").getAsString().equals(this.context.getResources().getString(R.string.tutorial_language_key))) {
                            currentLang = this.context.getResources().getString(R.string.tutorial_language_key);
                            break;
                        }
                        j++;
                    }
                    int k = 0;
                    while (k < language_sets.size()) {
                        JsonObject languageSet = language_sets.get(k).getAsJsonObject();
                        if (languageSet.get("language").getAsString().equals(currentLang)) {
                            //language is a match

                            //Check screen size and choose the image resolution
                            Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int height = size.y;

                            JsonArray images;
                            // Screens taller than 600 pixels get the images_me set, others
                            // images_lo.
                            if (height > 600) {
                                images = languageSet.get("images_me").getAsJsonArray();
                            } else {
                                images = languageSet.get("images_lo").getAsJsonArray();
                            }
                            // If several sets match, the last one's URLs replace earlier ones.
                            tutorialimageurls = new String[images.size()];
                            slidesbmp = new Bitmap[images.size()];
                            int l = 0;
                            for (JsonElement image : images) {
                                tutorialimageurls[l] = image.getAsString();
                                l++;
                            }
                            progress += 5;
                            sendUpdateToListeners(progress, this.context.getResources().getString(R.string.fetched_tut_img_links));
                        }
                        k++;
                    }
                }
                i++;
            }
        }

        progress += 10;
        // counts the successfully downloaded images
        i = 0;
        for (String u : tutorialimageurls) {
            // Computed inside the loop, so it is never evaluated with zero URLs; integer division
            // drops the remainder, e.g. 3 images give 23 each.
            int spacePerOper = 70 / tutorialimageurls.length;
            try {
                sendUpdateToListeners(progress, this.context.getResources().getString(R.string.downloading_tut_images) + " - " + (i + 1) + " " + this.context.getResources().getString(R.string.of) + " " + tutorialimageurls.length);
                HttpURLConnection conn = (HttpURLConnection) new URL(u).openConnection();
                conn.setDoInput(true);
                conn.connect();
                // The connection's input stream is handed to the decoder directly, without
                // checking the status code first.
                Bitmap im = BitmapFactory.decodeStream(conn.getInputStream());

                Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                Matrix m = new Matrix();
                // Scales the image to fit the screen, centered, keeping its aspect ratio.
                m.setRectToRect(new RectF(0, 0, im.getWidth(), im.getHeight()), new RectF(0, 0, size.x, size.y), Matrix.ScaleToFit.CENTER);
                im = Bitmap.createBitmap(im, 0, 0, im.getWidth(), im.getHeight(), m, true);

                // i counts only successful downloads, so failed images leave no gaps: with three
                // URLs and a failed second one, slots 0 and 1 are filled and i ends at 2.
                slidesbmp[i] = im;
                i++;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Progress advances for every URL, failed or not.
            progress += spacePerOper;
        }

        String[] res = null;
        try {
            sendUpdateToListeners(progress, this.context.getResources().getString(R.string.saving_tut_image_to_local));
            // A non-null first slot therefore means at least one image was downloaded.
            // Only the i downloaded slides are saved, not the empty slots of failed downloads.
            if (slidesbmp != null && slidesbmp[0] != null) {
                res = new String[i];
                for (int l = 0; l < i; l++) {
                    String bitmapFileName = "bmp" + l + ".png";
                    // context here is the method parameter, not the inherited this.context used
                    // for the strings above; files are named bmp0.png, bmp1.png and so on in
                    // app-private storage.
                    FileOutputStream out = context.openFileOutput(bitmapFileName, Context.MODE_PRIVATE);
                    slidesbmp[l].compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    // Each bitmap is freed right after saving, keeping only one decoded slide in
                    // memory at a time.
                    slidesbmp[l].recycle();
                    res[l] = bitmapFileName;
                }
            }
            sendUpdateToListeners(100, this.context.getResources().getString(R.string.loading_tut_images));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (res == null) {
            // With no saved slides, listeners get progress -1 and the call blocks until
            // waitUntilDone returns, then returns null.
            sendUpdateToListeners(-1, null);
            SemaphoreHandler downloadDone = new SemaphoreHandler();
            try {
                downloadDone.waitUntilDone();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return res;
    }


    /**
     * Fixed version info for the server version this build supports, with backend disabled and no
     * currency data.
     */
    static final VelveniaVersionInfo serverSupportedBuildVersion = new VelveniaVersionInfo(false, VelveniaServerApiConstants.SUPPORTED_SERVER_VERSION,new ArrayList<>());

    /**
     * Governs every debug-logging branch in this class, including the AuthenticationInterceptor's;
     * while it returns false none of those branches run.
     */
    private boolean shouldLogNetworkRequests() {
        return false;
    }
}
