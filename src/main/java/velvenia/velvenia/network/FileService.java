/*
 * Sends a document to a file server and stores the preview the server returns, while reporting one
 * combined progress figure to the listeners that NetworkWorker manages. A Builder supplies the
 * document, the device connector, the base URL and the bearer token. uploadFile posts the file as
 * a multipart form and replaces the file metadata from the reply headers. updateFile posts only
 * JSON options to the base URL followed by the stored file id, and merges the reply headers into
 * the existing metadata. Both paths read the whole reply body as the preview and save it through
 * FileManager, and upload, download and save progress are weighted and summed in updateProgress.
 */
package velvenia.velvenia.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import velvenia.velvenia.R;
import velvenia.velvenia.contentManagement.FileManager;
import velvenia.velvenia.model.Connector;
import velvenia.velvenia.model.VelveniaDocument;

public class FileService extends NetworkWorker {

    /**
     * The three weights add up to one, so each part's fraction (0 to 1) scales its share of the
     * total progress.
     */
    private static final float UPLOAD_WEIGHT = 0.45f;
    private static final float DOWNLOAD_WEIGHT = 0.45f;
    private static final float SAVE_PREVIEW_WEIGHT = 0.1f;
    /**
     * The number of milliseconds in a day, 86400000, sent as text in the "ttl" form field of an
     * upload.
     */
    private static final String FILE_SERVICE_TTL = Long.toString(24 * 60 * 60 * 1000);
    /**
     * Set by the constructor, so it refers to the most recently constructed service.
     */
    public static FileService instance;

    private FileManager fileManager;
    /**
     * Each value is a fraction from 0 to 1, written by the progress callbacks and read by
     * updateProgress.
     */
    private float uploadProgress = 0, downloadProgress = 0, saveProgress = 0;

    private VelveniaDocument document;
    private Connector deviceConnector;
    private URL url;
    private String authToken;

    private FileService(Context context) {
        super(context);
        instance = this;
        fileManager = FileManager.getInstance();
    }

    /**
     * Only requests built after this call use the new token, because the Authorization header is
     * read when a request is built.
     */
    public void updateAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void uploadFile() {
        try {
            // The request is built here, so an unreadable file blob fails before anything is sent.
            sendRequest(getUploadRequest(), true);
        } catch (IOException e) {
            e.printStackTrace();
            // A document that cannot be read is reported to listeners as 400 Bad Request.
            sendCompletedToListeners(false, HttpURLConnection.HTTP_BAD_REQUEST);
        }
    }

    public void updateFile() {
        // An update sends no file, so the upload's share of the progress is complete.
        uploadProgress = 1;
        try {
            sendRequest(getUpdateRequest(), false);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            sendCompletedToListeners(false, HttpURLConnection.HTTP_BAD_REQUEST);
        }
    }

    /**
     * Runs the request synchronously and turns exceptions into a failed completion: network or
     * interrupt errors give 400, and a full disk while saving the preview gives 507.
     */
    private void sendRequest(Request request, boolean isUpload) {
        try {
            executeRequestAndHandleResponse(request, isUpload);
        } catch (IOException | InterruptedException e) {
            sendCompletedToListeners(false, HttpURLConnection.HTTP_BAD_REQUEST);
            e.printStackTrace();
        } catch (FileManager.OutOfSpaceException e) {
            // 507 Insufficient Storage
            sendCompletedToListeners(false, 507);
            e.printStackTrace();
        }
    }

    private Request getUploadRequest() throws IOException {
        return new Request.Builder()
               .header("Authorization", "Bearer " + authToken)
               .addHeader("Content-Type", MultipartBody.FORM.toString())
               .post(getUploadBody(document))
               .url(url)
               .build();
    }

    /**
     * Needs fileManager.metaData from an earlier upload, because the target id and the fileKey are
     * read from it.
     */
    private Request getUpdateRequest() throws MalformedURLException {
        // The updated file's options are sent as JSON.
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(getUpdateJson().toString(), mediaType);

        String pdfFileId = fileManager.metaData.pdfFileId;
        // The id is appended as plain text, so the base URL must already end where the id belongs;
        // a base ending in "/" plus id "abc" gives that base followed by "abc".
        URL url = new URL(this.url + pdfFileId);

        return new Request.Builder()
                .header("Authorization", "Bearer " + authToken)
                .addHeader("Content-Type", "application/json")
                .post(body)
                .url(url)
                .build();
    }

    /**
     * Upload progress is reported as determinate until the body is fully sent. At 100 percent the
     * server is still converting, so the message switches and progress becomes indeterminate.
     */
    private RequestBody getUploadBody(final VelveniaDocument doc) throws IOException {
        final String uploadingText =
                context.getResources().getString(R.string.uploading_document);
        final String convertingText =
                context.getString(R.string.converting_document);

        // Describe how the body should be uploaded
        ProgressRequestBody fileBody = new ProgressRequestBody(
                doc.getFileBlob(),
                MediaType.parse(doc.getContentType()),
                percent -> {
                    // For example, 50 percent sent gives 0.5, which contributes 0.225 to the
                    // total.
                    uploadProgress = percent / 100.0f;
                    boolean isConverting = percent >= 100;
                    updateProgress(
                            isConverting ? convertingText : uploadingText,
                            !isConverting);
                });
        return getUploadFormData(fileBody);
    }

    /**
     * The file part takes the document's title as its file name, next to the key id, the ttl and
     * the options as text.
     */
    private MultipartBody getUploadFormData(RequestBody requestBody) {
        // The document information is sent as multipart MIME
        return new MultipartBody.Builder()
               .setType(MultipartBody.FORM)
               .addFormDataPart("file", document.getTitle(), requestBody)
               .addFormDataPart("publicKeyId", deviceConnector.getPublicKeyId())
               .addFormDataPart("ttl", FILE_SERVICE_TTL)
               .addFormDataPart("options", document.getUploadOptions(true).toString())
               .build();
    }

    /**
     * Carries the key and options that identify and reconfigure the file already on the server,
     * instead of the file bytes.
     */
    private JsonObject getUpdateJson() {
        JsonObject json = new JsonObject();
        json.addProperty("fileKey", fileManager.metaData.fileKey);
        json.addProperty("publicKeyId", deviceConnector.getPublicKeyId());
        json.add("options", document.getUploadOptions());
        return json;
    }

    private void executeRequestAndHandleResponse(Request request, boolean isUpload)
            throws IOException, InterruptedException, FileManager.OutOfSpaceException {
        Call call = getClient().newCall(request);
        // Blocks until the server answers, and reading the body further below drives the
        // interceptor's download progress.
        Response response = call.execute();
        String downloadingText =
                context.getResources().getString(R.string.downloading_document);

        if (!response.isSuccessful()) {
            // The server's HTTP status is passed to listeners unchanged, and no preview is saved.
            sendCompletedToListeners(false, response.code());
        } else {

            // Store the meta information returned by the server.
            try {
                if (isUpload) {
                    // An upload creates new metadata from the headers, while an update changes the
                    // existing object in place.
                    fileManager.metaData = new FileManager.FileMetaData(response.headers());
                } else {
                    fileManager.metaData.updateMeta(response.headers());
                }
            } catch (FileManager.FileMetaData.MalformedMetadataException e) {
                // Malformed metadata is only logged, and the preview is still saved afterwards.
                e.printStackTrace();
            }

            // The response body holds the file's preview; report the progress of saving it.
            ProgressRequestBody.ProgressListener saveProgressListener =
                (percent) -> {
                    saveProgress = percent / 100.0f;
                    updateProgress(downloadingText);
                };

            // Read its bytes from the response into internal storage.
            byte[] previewData = response.body().bytes();
            try {
                fileManager.savePreview(previewData, saveProgressListener);
            } catch (FileManager.OutOfSpaceException e) {
                // Rethrown so that sendRequest reports 507.
                throw new FileManager.OutOfSpaceException();
            }
        }
        response.close();
    }

    /**
     * A new client is built for each request, and its network interceptor wraps every reply body
     * so that reads report download progress.
     */
    private OkHttpClient getClient() {
        final String downloadingText =
                context.getString(R.string.downloading_document);
        return new OkHttpClient.Builder()
               .addNetworkInterceptor(chain -> {
                   Response originalResponse = chain.proceed(chain.request());
                   ProgressRequestBody.ProgressListener progressListener =
                       p -> {
                           // For example, 100 percent downloaded gives 1.0, which contributes 0.45
                           // to the total.
                           downloadProgress = p / 100.0f;
                           updateProgress(downloadingText);
                       };
                   return originalResponse
                          .newBuilder()
                          .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                          .build();
               })
               .build();
    }

    // The different bits of progress from uploading, downloading and saving the preview are given
    // different weights in the total progress. Sum them according to these weights and update.
    private void updateProgress(String message) {
        updateProgress(message, true);
    }

    private void updateProgress(String message, boolean isDeterminate) {
        // With upload and download done and the save at 50 percent, the sum is 0.45 + 0.45 + 0.05
        // = 0.95, which is reported as 95.
        float avgProgress = uploadProgress * UPLOAD_WEIGHT
                            + downloadProgress * DOWNLOAD_WEIGHT
                            + saveProgress * SAVE_PREVIEW_WEIGHT;

        // We want to send percent complete, which may not always be well defined.
        int progressPercent = isDeterminate ? (int) (avgProgress * 100.0f) : -1;
        // Indeterminate progress is sent as -1, which always falls below 100 and so stays an
        // update.
        if (progressPercent < 100) {
            sendUpdateToListeners(progressPercent, message);
        } else {
            // Completion is posted to the main thread's looper, so listeners receive it there,
            // while ordinary updates are sent on the calling thread.
            new Handler(Looper.getMainLooper()).post(
                    () -> sendCompletedToListeners(true, 0));
        }
    }

    public static class Builder {
        private VelveniaDocument document;
        private Connector deviceConnector;
        private URL url;
        private String authToken;

        public Builder setDocument(VelveniaDocument document) {
            this.document = document;
            return this;
        }

        public Builder setDeviceConnector(Connector deviceConnector) {
            this.deviceConnector = deviceConnector;
            return this;
        }

        public Builder setUrl(URL url) {
            this.url = url;
            return this;
        }

        public Builder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public FileService build(Context context) throws MissingParameterException {
            // The service, and so the static instance, is constructed before the parameters are
            // checked.
            FileService uploadTask = new FileService(context);
            // All four values are required, and any one left null causes the exception below.
            if (document != null
                    && deviceConnector != null
                    && url != null
                    && authToken != null) {
                // Pass values to the new service
                uploadTask.document = document;
                uploadTask.deviceConnector = deviceConnector;
                uploadTask.url = url;
                uploadTask.authToken = authToken;

            } else {
                throw new MissingParameterException(
                        "FileService Builder requires a document, a connector, a URL and an auth"
                        + " token.");
            }
            return uploadTask;
        }

        // Error to throw if the required parameters are not set.
        public static class MissingParameterException extends Exception {
            public MissingParameterException(String message) {
                super(message);
            }
        }
    }

    /* ProgressResponseBody wraps an OKHttp3 response handler and counts the number of bytes read as
     * a percentage of the content length. The listener must be defined elsewhere. */
    private static class ProgressResponseBody extends ResponseBody {
        /**
         * The wrapped body, which supplies the type, the length and the raw bytes.
         */
        private final ResponseBody responseBody;
        private final ProgressRequestBody.ProgressListener progressListener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody,
                             ProgressRequestBody.ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapping source is created once and reused, so the byte count keeps growing
            // across reads of the same body.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // A running total over all reads, which is divided by the content length on each
                // read.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);

                    // read() returns -1 when the source is exhausted; nothing is counted then.
                    totalBytesRead +=
                            bytesRead != -1 ? bytesRead : 0;

                    // For example, 512 of 2048 bytes read gives 25 percent. An exhausted source is
                    // 100 percent, also when the length is unknown (-1, as in a chunked reply).
                    int percent = bytesRead == -1 ? 100 : (int) (((float) totalBytesRead
                            / (float) responseBody.contentLength())
                                             * 100);
                    // The listener is called on every read, including the final one that reports
                    // 100.
                    progressListener.onProgressUpdate(percent);
                    return bytesRead;
                }
            };
        }
    }
}
