/*
 * Checked exception for a failed HTTP call whose message names the request URL, status code and
 * reason phrase, with the response kept for callers to inspect.
 */
package velvenia.velvenia.network;

import okhttp3.Response;

public class VelveniaAPIException extends Exception {
    private final Response response;

    public VelveniaAPIException(Response response) {
        super("Request failed\n"
                + "- " + response.request().url() + "\n"
                + "- Code: " + response.code() + " (" + response.message() + ")");
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
