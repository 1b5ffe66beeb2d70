/*
 * Shows the server's printer map page in a WebView, with the device locale added as a query
 * parameter. JavaScript, DOM storage and geolocation are enabled, and the page's geolocation
 * prompts are answered from the app's location permission. If neither fine nor coarse location is
 * granted when the view is created, permission is requested. The map-active flag in
 * VelveniaApplication is set while the view is created or resumed and cleared on pause and
 * destroy, and the WebView is paused, resumed and destroyed along with the fragment.
 */
package velvenia.velvenia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Locale;

import velvenia.velvenia.network.VelveniaServerApiConstants;
import velvenia.velvenia.tools.VelveniaApplication;

public class ShowPrinterMapFragment extends Fragment {

    /**
     * Both are requested together; hasLocationPermission accepts either one.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final int REQUEST_LOCATION = 1;
    private WebView webView;

    /**
     * True if either fine or coarse location is granted, so coarse alone is enough for the page.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VelveniaApplication.setMapFragmentActive(true);
        View view = inflater.inflate(R.layout.fragment_map_view, container, false);

        if (!hasLocationPermission()) {
            // The request is asynchronous, so the page starts loading without waiting for the
            // answer.
            requestPermissions(LOCATION_PERMISSIONS, REQUEST_LOCATION);
        }

        webView = view.findViewById(R.id.printer_map_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The third argument, false, means the decision is not retained, so each prompt
                // checks the permission again and picks up a later grant.
                callback.invoke(origin, hasLocationPermission(), false);
            }
        });
        // With a plain WebViewClient, links clicked in the page load inside this WebView rather
        // than opening an external app.
        webView.setWebViewClient(new WebViewClient());

        // For example, a default locale of German (Germany) yields "?locale=de-DE" appended to the
        // map URL.
        String URL = VelveniaServerApiConstants.PRINTER_MAP_URL + "?" +
                "locale=" + Locale.getDefault().toLanguageTag();
        webView.loadUrl(URL);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        VelveniaApplication.setMapFragmentActive(true);
        // webView is set only in onCreateView, so the null check covers calls made without a
        // created view.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        // The flag is cleared after the WebView is paused and before the superclass pause runs.
        VelveniaApplication.setMapFragmentActive(false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        VelveniaApplication.setMapFragmentActive(false);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
