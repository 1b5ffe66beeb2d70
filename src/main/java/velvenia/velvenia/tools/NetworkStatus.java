/*
 * One instance is created lazily behind a synchronized getter. Each call asks ConnectivityManager
 * for the active network again, so nothing is cached between calls.
 */
package velvenia.velvenia.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network: 0 = not connected, 1 = connected, 2 = roaming.
 */
public class NetworkStatus {
    private static NetworkStatus instance;

    private NetworkStatus() {

    }

    public static synchronized NetworkStatus getInstance() {
        if (instance == null) {
            instance = new NetworkStatus();
        }
        return instance;
    }

    public int isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // The null check comes first, so isConnected and isRoaming are never called when no
        // network is active.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return 0;
        }
        return activeNetwork.isRoaming() ? 2 : 1;
    }
}
