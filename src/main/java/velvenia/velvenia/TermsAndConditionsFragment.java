/*
 * Shows a fixed terms page in a WebView inside a fragment, with a status view covering it until
 * loading ends. The web client's load callbacks are posted to the main looper. On completion the
 * status view is hidden and the WebView is enabled. On an error a dialog is shown and the WebView
 * is replaced by error text chosen from the network state and the HTTP code. The Up button removes
 * the fragment through OrderInfoActivity.
 */
package velvenia.velvenia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.customControls.VelveniaWebViewClient;
import velvenia.velvenia.tools.NetworkStatus;

public class TermsAndConditionsFragment extends Fragment {
    public static final String RESOURCE_VELVENIA_TRANSACTION = "transaction";
    public static final String RESOURCE_SENDER_MODE = "senderMode";
    public static final String RESOURCE_PRESELECT_ENVISIONWARE = "preselectEnvisionware";
    public static final String RESOURCE_PRINTER_DATA = "printerData";
    public static final String RESOURCE_VELVENIA_HOST_DATA = "velveniaHostData";
    public static final String RESOURCE_VELVENIA_DOCUMENT = "document";
    private WebView termsWebView;

    private ViewGroup termsStatusView;
    private TextView termsAndConditionsErrorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        // Without this the fragment's onOptionsItemSelected would not receive the Up button press.
        setHasOptionsMenu(true);
        // The action bar is only set up when the host is OrderInfoActivity; other hosts keep
        // theirs as is.
        if (getActivity() instanceof OrderInfoActivity) {
            ActionBar actionBar = ((OrderInfoActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.terms_and_conditions_title);
            }
        }
        initViews(view);
        loadWebView();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadWebView(){
        termsWebView.getSettings().setJavaScriptEnabled(true);
        // No cache mode, together with clearCache(true) and clearHistory(), makes each opening
        // fetch the page again instead of showing a stored copy.
        termsWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        termsWebView.clearCache(true);
        termsWebView.clearHistory();
        VelveniaWebViewClient webViewClient = getVelveniaWebViewClient();
        termsWebView.setWebViewClient(webViewClient);
        termsWebView.loadUrl("https://legal.example/end-user-terms-conditions/");
    }

    private VelveniaWebViewClient getVelveniaWebViewClient(){
        VelveniaWebViewClient webViewClient = new VelveniaWebViewClient();
        webViewClient.setOnLoadEventListener(new VelveniaWebViewClient.LoadEventListener() {
            @Override
            public void onError(int HTTPErrorCode) {
                // The client's callbacks are posted to the main looper because both paths change
                // views and show a dialog.
                new Handler(Looper.getMainLooper()).post(() -> {
                    VelveniaDialog dialog = new VelveniaDialog();

                    dialog.generateContentFromHTTPError(HTTPErrorCode);
                    dialog.showCancel(false);
                    try {
                        dialog.setTextOK(getResources().getString(R.string.ok));
                        // The error text replaces the WebView before show, so the text stays even
                        // if showing the dialog throws.
                        displayErrorMessage(HTTPErrorCode);
                        dialog.show(getChildFragmentManager(), "Diag");
                    } catch (IllegalStateException e) {
                        // getResources throws once the fragment is detached, and show may throw
                        // if it is not visible
                    }
                });
            }

            @Override
            public void onComplete() {
                new Handler(Looper.getMainLooper()).post(() -> webViewFinishedLoading());
            }
        });
        return webViewClient;
    }

    public void initViews(View view) {
        termsWebView = view.findViewById(R.id.termsAndConditionsWebView);
        // The WebView stays disabled, and the status view stays visible, until
        // webViewFinishedLoading runs from onComplete.
        termsWebView.setEnabled(false);
        termsStatusView = view.findViewById(R.id.termsAndConditionsStatusView);
        termsStatusView.setVisibility(View.VISIBLE);
        termsAndConditionsErrorText = view.findViewById(R.id.termsAndConditionsErrorText);
    }

    public void finishFragment() {
        // Outside OrderInfoActivity the Up button consumes the press but removes nothing.
        if (getActivity() instanceof OrderInfoActivity) {
            ((OrderInfoActivity) getActivity()).removeFragment(this);
        }
    }

    public void webViewFinishedLoading(){
        termsStatusView.setVisibility(View.GONE);
        termsWebView.setEnabled(true);
    }


    private void displayErrorMessage(int HTTPErrorCode) {
        termsAndConditionsErrorText.setVisibility(View.VISIBLE);
        termsWebView.setVisibility(View.GONE);
        // The network state wins over the HTTP code. For example, a 504 while connected gives
        // network_error, then 504 and a closing parenthesis, a newline, network_problem and the
        // stable-connection hint; a 500 gives the same text without the hint.
        int availabilityState = NetworkStatus.getInstance().isNetworkConnected(getActivity());
        // 0 = not connected
        if (availabilityState == 0) {
            termsAndConditionsErrorText.setText(getResources().getString(R.string.no_network_connection) + "\n" + getResources().getString(R.string.please_connect_to_network));
        } else {
            if (HTTPErrorCode == 504) {
                termsAndConditionsErrorText.setText(getResources().getString(R.string.network_error) + HTTPErrorCode + ")" + "\n" + getResources().getString(R.string.network_problem) + " " + getResources().getString(R.string.stabile_network_connection));
            } else {
                termsAndConditionsErrorText.setText(getResources().getString(R.string.network_error) + HTTPErrorCode + ")" + "\n" + getResources().getString(R.string.network_problem));
            }
        }
    }

}
