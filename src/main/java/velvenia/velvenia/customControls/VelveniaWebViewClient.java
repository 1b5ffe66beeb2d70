package velvenia.velvenia.customControls;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports page loads and errors to one listener. setOnLoadEventListener must be called before any
 * load, since the listener is used without a null check.
 */
public class VelveniaWebViewClient extends WebViewClient {

    public interface LoadEventListener {
        void onComplete();
        void onError(int error);
    }

    private LoadEventListener listener;
    private boolean loadFailed;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        loadFailed = true;

        //Load an empty html page to block all the displayed content
        view.loadUrl("about:blank");

        sendLoadErrorToListener(errorCode);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Neither the failed page nor the blank page loaded after it is a completed load.
        if (!loadFailed) {
            sendLoadCompleteToListener();
        }
    }

    public void setOnLoadEventListener(LoadEventListener eventListener) {
        this.listener = eventListener;
    }

    private void sendLoadErrorToListener(int error) {
        listener.onError(error);
    }

    private void sendLoadCompleteToListener() {
        listener.onComplete();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets this WebView load every link itself.
        return false;
    }
}
