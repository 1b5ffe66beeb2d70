package velvenia.velvenia.model.payloads.models;

import android.os.Build;

public class AppInfo {
    public AppInfoValue client;
    public AppInfoValue shell;
    public AppInfoValue os;

    /**
     * The client version is fixed here; the OS version comes from the running device.
     */
    public AppInfo() {
        client = new AppInfoValue("ANDROID_PRINT_APP", "4.18.0");
        shell = new AppInfoValue("NATIVE", "");
        os = new AppInfoValue("ANDROID", Build.VERSION.RELEASE);
    }
}
