package velvenia.velvenia.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import velvenia.velvenia.R;
import velvenia.velvenia.model.FileUrlSet;
import velvenia.velvenia.model.VelveniaDocument;

/**
 * Server for uploading the original Document and get a converted one back to the device
 */
public class CloudConvert extends NetworkWorker {

    private static final String CLOUD_CONVERT_BASE_URL = VelveniaServerApiConstants.CLOUD_CONVERT_DOWNLOAD_ROOT;
    private static final String BOUNDARY = "Boundary-7MA4YWxkTLLu0UIW";
    private static final String GOOGLE_FILE = "google.file";
    private final String TWO_HYPHENS = "--";
    private final String NEWLINE = "\r\n";
    /**
     * The three weights add up to 1.0. Upload covers 0–40 of the progress bar, conversion 40–60
     * and download 60–100.
     */
    private final double PROGRESS_WEIGHT_UPLOAD = 0.4; // Percent of entire progress loader to be used for upload progress
    private final double PROGRESS_WEIGHT_CONVERT = 0.2; // same, but for converting progress
    private final double PROGRESS_WEIGHT_DOWNLOAD = 0.4; // same, but for downloading progress
    /**
     * Every request reassigns this field, including each status poll. After polling it holds the
     * last connection that was opened.
     */
    private HttpsURLConnection connection;

    /**
     * Helper class for determining if the file has been converted by Cloudconvert
     * And getting the download url and download size
     */
    private class StatusResult {
        /**
         * status stays false on a non-200 response or an exception. An exception keeps the poll
         * loop in toPdf going; a non-200 response ends it with responseCode.
         */
        public boolean status = false; // If the file has been converted to pdf by cloudconvert
        public int responseCode = HttpURLConnection.HTTP_OK;
        public String downloadUrl = "";
        public long downloadSize = 0;
    }

    public CloudConvert(Context context) {
        super(context);
    }

    /**
     * Send the file to CloudConvert and return the result
     * @param fileUrl URLs to determine status and download urls
     * @param doc The doc that should be converted
     */
    public void toPdf(final FileUrlSet fileUrl, final VelveniaDocument doc) {
        // PDFs return right away without notifying any listener.
        if (doc.getExtension().equalsIgnoreCase("pdf")) {
            // The file is already a pdf
            return;
        }

        int chunks = fileUploadChunks(doc.getSize());
        int bytesPerChunk = (int) Math.ceil(doc.getSize() / (double) chunks);

        URL url = null;
        try {

            String postUrl = fileUrl.getUploadUrl().toString();

            String urlString = buildUploadURLString(doc, postUrl);

            url = new URL(urlString);

            String preBody;
            String postBody;

            // Local files are sent as multipart form data
            if (!doc.isLocatedOnline()) {
                preBody = TWO_HYPHENS + BOUNDARY + NEWLINE +
                        "Content-Disposition: form-data; name=\"file\"; filename=\"" + getFailsafeFileTitle(doc) + "\"" +
                        NEWLINE +
                        NEWLINE;
                postBody = NEWLINE + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + NEWLINE;
            } else {
                preBody = "";
                postBody = "";
            }

            connection = (HttpsURLConnection) url.openConnection();
            int fixedHeaderLength = 0;
            if (!doc.isLocatedOnline()) {
                // The fixed streaming length is the file size plus the UTF-8 byte count of the
                // multipart framing. The bytes written below must match this total exactly.
                fixedHeaderLength = preBody.getBytes(StandardCharsets.UTF_8).length +
                        postBody.getBytes(StandardCharsets.UTF_8).length;
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                connection.setRequestProperty("charset", "UTF-8");

                connection.setUseCaches(false);
                connection.setFixedLengthStreamingMode(doc.getSize() + fixedHeaderLength);
            } else {
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");

                connection.setUseCaches(false);
            }

            if (!doc.isLocatedOnline()) {
                byte[] buffer = new byte[bytesPerChunk];
                BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
                FileInputStream docInputStream = new FileInputStream(doc.getPath());

                outputStream.write(preBody.getBytes());
                outputStream.flush();

                int progress = 0;
                int bytesRead = 0;

                // "Uploading file"
                while (progress < chunks && !Thread.interrupted()) {
                    // Upload progress is scaled into 0–40. For example, 2 of 4 chunks gives 0.5 ×
                    // 100 × 0.4 = 20.
                    sendUpdateToListeners((int) (((double) progress / (double) chunks) * 100 * PROGRESS_WEIGHT_UPLOAD),
                            context.getResources().getString(R.string.uploading_document));

                    bytesRead = docInputStream.read(buffer, 0, bytesPerChunk);

                    if (Thread.interrupted()) break;
                    if (bytesRead != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        outputStream.flush();
                    }
                    progress++;
                }

                // Thread.interrupted() clears the interrupt flag each time it is called. A later
                // check only sees an interrupt that arrives after this one.
                if (!Thread.interrupted()) {
                    outputStream.write(postBody.getBytes());
                    outputStream.flush();
                }

                outputStream.close();
                docInputStream.close();
            }

            if (!Thread.interrupted() && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StatusResult statusResult;
                URL statusUrl = fileUrl.getStatusUrl();

                // Polls every 100 ms with no limit on attempts. It ends on a finished status, on a
                // fault status from the converter or when the while condition sees an interrupt.
                do {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Kept for the checks below, so that a cancel ends the polling
                        Thread.currentThread().interrupt();
                    }

                    statusResult = isConversionCompleted(statusUrl, !doc.isLocatedOnline());

                } while (!statusResult.status && statusResult.responseCode == HttpURLConnection.HTTP_OK
                        && !Thread.currentThread().isInterrupted());

                if (statusResult.responseCode != HttpURLConnection.HTTP_OK) {
                    sendCompletedToListeners(false, statusResult.responseCode);
                    return;
                }

                // The download URL comes from FileUrlSet. The status response only supplies the
                // size, which is used for download progress.
                url = fileUrl.getDownloadUrl();

                // After the conversion has finished, send a second request to download
                if (Thread.interrupted()) return;

                connection = (HttpsURLConnection) url.openConnection();
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Connection", "Keep-Alive");

                connection.setUseCaches(false);

                // Check if the response code was a 200: Everything went fine -> downloading file
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && !Thread.interrupted()) {
                    DataInputStream inputStream;
                    inputStream = new DataInputStream(connection.getInputStream());
                    saveAsPDF(inputStream, statusResult.downloadSize);
                } else {
                    Log.e("DownloadErrorCC", "Problem downloading converted file from CloudConvert");
                    sendCompletedToListeners(false, connection.getResponseCode());
                }

            } else {
                // A non-200 upload response is reported with its code. The exceptions caught below
                // are reported with 0.
                sendCompletedToListeners(false, connection.getResponseCode());
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            sendCompletedToListeners(false, 0);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            sendCompletedToListeners(false, 0);
        } catch (IOException ex) {
            ex.printStackTrace();
            sendCompletedToListeners(false, 0);
        }
    }

    /**
     *
     * @param doc The needed document to determine the file title
     * @return A string representing the file title, with all periods removed except the one before the extension
     */
    String getFailsafeFileTitle(VelveniaDocument doc) {
        // For example, title "my.report.docx" with extension "docx" becomes "myreport.docx". A
        // title with no dot after the first character is returned unchanged.
        String tag = "";
        if (!stringContains(doc.getTitle(), '.')) {
            return doc.getTitle();
        } else {
            if (doc.getExtension() == null) {
                tag = "";
            } else {
                tag = doc.getExtension();
            }
            return addExtension(removeExtension(doc.getTitle(), tag).replace(".", ""), tag);
        }
    }

    static boolean stringContains(String of, char which) {
        // This is true only if the last occurrence is past index 0. A string whose only dot is the
        // first character counts as not containing it.
        return of.lastIndexOf(which) > 0;
    }

    /**
     * @param path A file path, i.e. document.pdf
     * @param replace The file extension, i.e. pdf
     * @return The string with the extension removed, i.e. document
     */
    static String removeExtension(String path, String replace) {
        // Every occurrence is removed, not just a trailing one. "a.pdf.pdf" with "pdf" gives "a".
        return path.replace("." + replace, "");
    }

    /**
     *
     * @param base A string representing the file title, i.e. doc.title
     * @param ext The file extension, i.e. jpg
     * @return The new file path, i.e. doc.title.jpg
     */
    static String addExtension(String base, String ext) {
        // An empty extension returns base without a trailing dot.
        if (ext.length() < 1) {
            return base;
        } else {
            return base + "." + ext;
        }
    }

    /**
     * Reads from the inputStream and writes to the file stream until a pdf is complete
     * @param dis The stream corresponding to the downloaded (converted) file from CloudConvert
     * @param fileSize The expected filesize
     */
    private void saveAsPDF(DataInputStream dis, long fileSize) {
        try {
            // "Downloading file"
            sendUpdateToListeners(60, context.getResources().getString(R.string.downloading_document));

            // MODE_PRIVATE truncates the file, so every call overwrites the same file.
            FileOutputStream fileOutputStream = context.openFileOutput("VelveniaConvertedDocument.pdf", Context.MODE_PRIVATE);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(dis);

            byte[] buffer = new byte[256000]; // Chunks of the file to write
            int bytesRead;
            long actualBytes = 0;

            // The loop stops when read returns 0 or -1.
            do {
                bytesRead = bufferedInputStream.read(buffer);
                actualBytes += bytesRead;

                if (bytesRead != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }

                // Download progress is mapped into 60–100. Half of fileSize gives 0.5 × 100 × 0.4
                // + 60 = 80.
                sendUpdateToListeners((int) ((double) actualBytes / (double) fileSize * 100 * PROGRESS_WEIGHT_DOWNLOAD + 60),
                        context.getResources().getString(R.string.downloading_document));
            } while (bytesRead != 0 && bytesRead != -1);

            fileOutputStream.close();
            sendUpdateToListeners(100, context.getResources().getString(R.string.downloading_document));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            sendCompletedToListeners(false, 0);
        } catch (IOException e) {
            e.printStackTrace();
            // The partly written file is no converted document
            context.deleteFile("VelveniaConvertedDocument.pdf");
            sendCompletedToListeners(false, 0);
        }
    }

    /**
     * @param url The status url obtained from velvenia
     * @param isLocalFile If the document was uploaded from the device
     * @return If the file has been converted to a pdf by cloudconvert and the current status
     */
    private StatusResult isConversionCompleted(URL url, boolean isLocalFile) {
        StatusResult result = new StatusResult();

        try {
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "Keep-Alive");

            connection.setUseCaches(false);

            // Get a status update about the file being converted
            result.responseCode = connection.getResponseCode();
            if (result.responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                JsonParser parser = new JsonParser();
                // The status body is parsed from its first line only, and it must be a JSON object
                // with "percent" and "step".
                JsonElement element = parser.parse(in.readLine());
                in.close();
                Double percent = Double.valueOf(((JsonObject) element).get("percent").getAsString());
                String step = ((JsonObject) element).get("step").getAsString();

                long size = 0;

                // If the conversion is completed
                if (percent == 100 && step.equals("finished")) {
                    size = ((JsonObject) element).get("output").getAsJsonObject().get("size").getAsLong();
                    result.downloadSize = size;
                    result.status = true;
                }

                // Uploaded files already used the upload share of the progress
                if (isLocalFile) {
                    // Uploaded files start at 40, the end of the upload share, and add up to 20.
                    // At 50 percent converted this gives 50.
                    sendUpdateToListeners((int) (20+20+ (percent*PROGRESS_WEIGHT_CONVERT)), context.getResources().getString(R.string.converting_document));
                } else {
                    // Online files have no upload stage, so conversion covers 0–60. At 50 percent
                    // converted this gives 30.
                    sendUpdateToListeners((int) (percent*(PROGRESS_WEIGHT_UPLOAD+PROGRESS_WEIGHT_CONVERT)), context.getResources().getString(R.string.converting_document));
                }
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (ProtocolException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Build URL string used in the upload process
     */
    private String buildUploadURLString(VelveniaDocument doc, String postUrl) {
        return postUrl;
    }
}
