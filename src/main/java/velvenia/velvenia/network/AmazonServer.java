/*
 * Uploads a local document to a given URL with one HTTPS PUT, streaming the file in chunks whose
 * count comes from fileUploadChunks in NetworkWorker, and reports progress to listeners before
 * each chunk. Only failures are reported from here: a non-200 response, a bad URL, or an
 * IOException once the retries are used up. An IOException starts the whole upload again through a
 * recursive call. Interrupting the thread stops the chunk loop and prevents any further retry.
 */
package velvenia.velvenia.network;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import velvenia.velvenia.R;
import velvenia.velvenia.model.VelveniaDocument;

/**
 * Server for uploading the converted document to AWS
 */
class AmazonServer extends NetworkWorker {
    private static final String GOOGLE_FILE = "google.file";
    /**
     * Kept on the instance and only decremented, so later calls on the same object get only the
     * retries still left.
     */
    private int numberOfRetries = 3;

    /**
     * Upload a file to AWS S3
     * @param awsURL The upload URL
     * @param doc The local document to upload, the converted version of the original document
     */
    public void uploadFileToAWS(String awsURL, VelveniaDocument doc) {
        HttpsURLConnection conn = null;
        BufferedOutputStream outputStream = null;
        FileInputStream docInputStream = null;

        try {
            int chunks = fileUploadChunks(doc.getSize());
            // Rounding up lets the chunks cover the whole file; e.g. 1000 bytes in 3 chunks gives
            // 334 bytes each, and the last read returns 332.
            int bytesPerChunk = (int) Math.ceil(doc.getSize() / (double) chunks);
            URL url = new URL(awsURL);

            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("PUT");

            conn.setRequestProperty("Content-Type", "application/pdf");
            conn.setRequestProperty("charset", "utf-8");

            conn.setDoOutput(true);
            // The request body must be exactly doc.getSize() bytes, so the file must still have
            // that length when it is read.
            conn.setFixedLengthStreamingMode(doc.getSize());

            byte[] buffer = new byte[bytesPerChunk];
            outputStream = new BufferedOutputStream(conn.getOutputStream());
            docInputStream = new FileInputStream(doc.getPath());

            int progress = 0;
            int bytesRead = 0;

            while (progress < chunks && !Thread.currentThread().isInterrupted()) {
                // The percentage is taken before each read; with 4 chunks it reports 0, 25, 50 and
                // 75, never 100.
                int percent = (int) (((double) progress / (double) chunks) * 100);
                sendUpdateToListeners(percent, context.getResources().getString(R.string.uploading_document));

                bytesRead = docInputStream.read(buffer, 0, bytesPerChunk);

                // Checked again after the blocking read, so a cancel stops the upload before the
                // chunk is written.
                if (Thread.currentThread().isInterrupted()) break;
                if (bytesRead != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    outputStream.flush();
                }
                progress++;
            }

            // Reading the response code finishes the request; a 200 sends no completion from this
            // method.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                sendCompletedToListeners(false, conn.getResponseCode());
            }

        } catch (MalformedURLException m) {
            m.printStackTrace();
            sendCompletedToListeners(false, 0);
        } catch (IOException e) {
            e.printStackTrace();
            // Each retry opens a new connection and uploads again from the first byte. A cancelled
            // (interrupted) upload is not retried.
            if (numberOfRetries > 0 && !Thread.currentThread().isInterrupted()) {
                numberOfRetries--;
                uploadFileToAWS(awsURL, doc);
            } else {
                sendCompletedToListeners(false, 0);
            }
        } finally {
            try {
                // Any of the three may still be null if an exception came before it was set; the
                // catches absorb that.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException ne) {
                // Not initialised
            }
            try {
                docInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException ne) {
                // Not initialised
            }
            try {
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AmazonServer(Context context) {
        super(context);
    }
}
