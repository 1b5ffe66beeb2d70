package velvenia.velvenia.model.payloads.models;

import android.os.Build;

import velvenia.velvenia.BuildConfig;

public class AppInfo {
    public AppInfoValue client;
    public AppInfoValue shell;
    public AppInfoValue os;

    /**
     * The client version is the app's version name; the OS version comes from the running device.
     */
    public AppInfo() {
        client = new AppInfoValue("ANDROID_PRINT_APP", BuildConfig.VERSION_NAME);
        shell = new AppInfoValue("NATIVE", "");
        os = new AppInfoValue("ANDROID", Build.VERSION.RELEASE);
    }
}
