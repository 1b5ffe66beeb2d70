/*
 * Holds one upload, one download and one status URL in final fields set by the constructor and
 * returned unchanged by the getters, with no null checks.
 */
package velvenia.velvenia.model;

import java.net.URL;

public class FileUrlSet {
    private final URL uploadUrl;
    private final URL downloadUrl;
    private final URL statusUrl;

    public FileUrlSet(URL uploadUrl, URL downloadUrl, URL statusUrl) {
        this.uploadUrl = uploadUrl;
        this.downloadUrl = downloadUrl;
        this.statusUrl = statusUrl;
    }

    public URL getUploadUrl() {
        return uploadUrl;
    }

    public URL getDownloadUrl() {
        return downloadUrl;
    }

    public URL getStatusUrl() {
        return statusUrl;
    }
}
