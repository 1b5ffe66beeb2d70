/*
 * Recognises OneDrive links by their API host or short-link host, each matched with slashes on
 * both sides.
 */
package velvenia.velvenia.tools;

public class OneDrive {
    private OneDrive() {
        //no instance
    }

    public static final boolean isOneDrive(String url) {
        return url.contains("/api.onedrive.com/")
                ||
                url.contains("/1drv.ms/");
    }

}
