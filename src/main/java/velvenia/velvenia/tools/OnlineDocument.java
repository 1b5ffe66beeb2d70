/*
 * Turns a shared link into one to download from: Dropbox links are rewritten, OneDrive links pass
 * through unchanged, and any other input yields null.
 */
package velvenia.velvenia.tools;

public class OnlineDocument {
    private OnlineDocument() {
        //no instance
    }

    public static final String getDirectDownloadLink(String input) {
        String url = null;
        if (Dropbox.isDropboxUrl(input)) {
            url = Dropbox.getDirectDownloadLink(input);
        } else if (OneDrive.isOneDrive(input)) {
            url = input;
        }
        return url;
    }
}
