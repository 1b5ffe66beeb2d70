/*
 * Application subclass that keeps a static reference to itself once created and holds process-wide
 * state: currency data, a one-time MobilePay result and a map-fragment flag. MultiDex is installed
 * while the base context is attached and again in onCreate.
 */
package velvenia.velvenia.tools;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.multidex.MultiDex;

import java.util.ArrayList;

import velvenia.velvenia.model.CurrencyData;

public class VelveniaApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static VelveniaApplication aInstance;
    /**
     * Holds the very list passed to setCurrencyInfo, so changes made through either reference are
     * shared.
     */
    ArrayList<CurrencyData> currencyInfo;
    private Uri mobilePayAppResult = null; // Holds the result returned by the MobilePay app until it is consumed
    /**
     * Static, so the flag belongs to the process rather than to an instance.
     */
    private static boolean isMapFragmentActive = false;

    private static final boolean isDebugMode = false;

    public void setCurrencyInfo(ArrayList<CurrencyData> data) {
        currencyInfo = data;
    }

    public ArrayList<CurrencyData> getCurrencyInfo() {
        return currencyInfo;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        aInstance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void setMobilePayAppResult(Uri uri) {
        mobilePayAppResult = uri;
    }

    /**
     * Hands the stored result out once and clears it, so a second call before the next
     * setMobilePayAppResult returns null.
     */
    public Uri consumeMobilePayAppResult() {
        Uri uri = mobilePayAppResult;
        mobilePayAppResult = null;
        return uri;
    }

    public static VelveniaApplication getInstance() {
        return aInstance;
    }

    public static void setMapFragmentActive(boolean active) {
        isMapFragmentActive = active;
    }

    public static boolean getMapFragmentActive() {
        return isMapFragmentActive;
    }
}
