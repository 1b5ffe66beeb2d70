/*
 * Recognises Dropbox links and rewrites them to end with the query value dl=1.
 */
package velvenia.velvenia.tools;

class Dropbox {
    private static final String DOWNLOAD_ATTRIBUTE = "?dl=";

    private Dropbox() {
        //no instance
    }


    public static final boolean isDropboxUrl(final String url) {
        return url.contains("dropbox.com/");
    }

    public static final String getDirectDownloadLink(final String url) {
        final StringBuilder sb = new StringBuilder(url);
        // The +5 covers "?dl=" plus one value character, so "...a.pdf?dl=0" becomes
        // "...a.pdf?dl=1". Any other form, such as a link with no dl at all, gets "?dl=1"
        // appended.
        if (url.contains(DOWNLOAD_ATTRIBUTE) && sb.lastIndexOf(DOWNLOAD_ATTRIBUTE) + 5 == sb.length()) {
            sb.replace(sb.length() - 1, sb.length(), "1");
        } else {
            sb.append(DOWNLOAD_ATTRIBUTE);
            sb.append("1");
        }
        return sb.toString();
    }
}
