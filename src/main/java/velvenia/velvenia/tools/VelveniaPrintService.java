/*
 * Print service that saves each queued job's document as a PDF file in the app's external files
 * directory and then opens it in the app. A queued job is recorded by id and handed to a
 * main-thread handler, which starts it, picks a file name from the job label and copies the
 * document data on a background task. Success completes the job and launches SplashActivity with
 * the file, and an I/O error fails the job. Cancellation drops the pending message, cancels the
 * copy task or cancels the job directly. onConnected must run before jobs arrive because it
 * creates the handler.
 */
package velvenia.velvenia.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;
import android.util.ArrayMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.HttpUrl;

import velvenia.velvenia.SplashActivity;

public class VelveniaPrintService extends PrintService {
    /**
     * Static and holds each job's copy task by job id; onPostExecute and onCancelled remove it.
     */
    private static final Map<PrintJobId, AsyncTask<ParcelFileDescriptor, Void, Void>> mPrintTasks = new ArrayMap<>();

    /**
     * Jobs by id, filled in onPrintJobQueued and read both when the handler runs and when
     * cancellation is requested.
     */
    private final Map<PrintJobId, PrintJob> mProcessedPrintJobs = new ArrayMap<PrintJobId, PrintJob>();
    /**
     * Bound to the main looper, and null until onConnected.
     */
    private Handler mHandler;
    private VelveniaPrintDiscoverySession session;

    @Override
    protected PrinterDiscoverySession onCreatePrinterDiscoverySession() {
        session = new VelveniaPrintDiscoverySession(this);
        return session;
    }

    @Override
    protected void onConnected() {
        mHandler = new PrintHandler(this.getMainLooper());
    }

    @Override
    protected void onDisconnected() {
        // A session exists only after the framework has asked for one, hence the null check.
        if (session != null) {
            session.removeAllPrinters();
        }
    }

    @Override
    protected void onRequestCancelPrintJob(final PrintJob printJob) {
        // A pending message for this job means copying has not begun, so dropping its message and
        // cancelling the job is enough. Messages hold the job object stored at queue time.
        final PrintJob queuedPrintJob = mProcessedPrintJobs.get(printJob.getId());
        if (queuedPrintJob != null && mHandler.hasMessages(PrintHandler.MSG_HANDLE_DO_PRINT_JOB, queuedPrintJob)) {
            mHandler.removeMessages(PrintHandler.MSG_HANDLE_DO_PRINT_JOB, queuedPrintJob);
            if (printJob.isQueued() || printJob.isStarted()) {
                printJob.cancel();
            }
        } else if (mPrintTasks.get(printJob.getId()) != null) {
            mPrintTasks.get(printJob.getId()).cancel(true);
        } else {
            if (printJob.isQueued() || printJob.isStarted()) {
                printJob.cancel();
            }
        }
    }

    @Override
    protected void onPrintJobQueued(PrintJob printJob) {

        // Recorded before posting, so handleQueuedPrintJob can look the job up by id.
        mProcessedPrintJobs.put(printJob.getId(), printJob);

        final Message message = mHandler.obtainMessage(
                PrintHandler.MSG_HANDLE_DO_PRINT_JOB, printJob);
        // A zero delay still defers the work to a later turn of the main looper, after this
        // callback returns.
        mHandler.sendMessageDelayed(message, 0);
    }

    private void handleQueuedPrintJob(PrintJobId printJobId) {
        final PrintJob printJob = mProcessedPrintJobs.get(printJobId);

        if (printJob == null) {
            return;
        }
        // Do the actual print job

        if (printJob.isQueued()) {
            // A job that has already started is not started again.
            printJob.start();
        }

        PrintJobInfo info = printJob.getInfo();

        String label = info.getLabel();

        // Label "report.docx" gives extension docx, so the file becomes report.docx.pdf, while
        // "Scan.PDF" lowercases to pdf and keeps its name. A label with no dot is taken whole as
        // the extension.
        String extension = label.substring(label.lastIndexOf(".") + 1).toLowerCase();

        String fileName = (extension.equals("pdf")) ? label : label + ".pdf";

        // Separators are replaced so the name stays a single file inside the external files
        // directory, which lies outside the data directory that LocalFile refuses.
        File cache = new File(getExternalFilesDir(null), getReformattedFilename(fileName).replace(File.separatorChar, '_'));

        // Copies the document data into cache. The worker thread touches only the streams and the
        // file, while onPostExecute and onCancelled run on the main thread and settle the job.
        final AsyncTask<ParcelFileDescriptor, Void, Void> printTask = new AsyncTask<ParcelFileDescriptor, Void, Void>() {
            private IOException error;

            @Override
            protected Void doInBackground(ParcelFileDescriptor... params) {

                InputStream in = new BufferedInputStream(new FileInputStream(
                        params[0].getFileDescriptor()));
                OutputStream out = null;

                try {
                    out = new BufferedOutputStream(new FileOutputStream(cache));
                    byte[] buffer = new byte[8192];
                    int length;

                    // The cancel flag is checked before each 8192-byte read, so a cancelled copy
                    // stops at the next chunk.
                    while (!this.isCancelled() && (length = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, length);
                    }

                } catch (IOException ioe) {
                    // Kept for onPostExecute, which fails the job on the main thread.
                    error = ioe;
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A cancelled copy leaves a partial file behind, so it is deleted here.
                    if (this.isCancelled()) {
                        cache.delete();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The task has finished, so cancellation no longer treats it as a running copy.
                mPrintTasks.remove(printJobId);
                if (error != null) {
                    printJob.fail(error.getMessage());
                    return;
                }
                // complete is called only on a started job, but the copied file is opened either
                // way.
                if (printJob.isStarted()) {
                    printJob.complete();
                }
                // Made readable by all users, not only the owner, before its file URI is put into
                // the intent.
                cache.setReadable(true, false);


                PrintJobInfo printJobInfo = printJob.getInfo();

                Bundle extras = new Bundle();
                // The job info travels to SplashActivity under the key TAG_PRINT_JOB_INFO,
                // alongside the PDF's file URI.
                extras.putParcelable("TAG_PRINT_JOB_INFO", printJobInfo);
                Intent intent = new Intent(VelveniaPrintService.this, SplashActivity.class);
                intent.setDataAndType(Uri.fromFile(cache), "application/pdf");
                intent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
                // also clears any existing task for that activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtras(extras);
                startActivity(intent);
            }

            @Override
            protected void onCancelled(Void result) {
                // Runs instead of onPostExecute once the task is cancelled, so the job is
                // cancelled here if it had started.
                mPrintTasks.remove(printJobId);
                if (printJob.isStarted()) {
                    printJob.cancel();
                }
            }
        };
        mPrintTasks.put(printJobId, printTask);
        // The serial executor runs copies one at a time, and the job's document data supplies the
        // descriptor read as params[0].
        printTask.executeOnExecutor(
                AsyncTask.SERIAL_EXECUTOR, printJob.getDocument().getData());
    }


    /**
     * Inner handler, so each message can call back into this service. Only MSG_HANDLE_DO_PRINT_JOB
     * is acted on; any other code is ignored.
     */
    private final class PrintHandler extends Handler {
        public static final int MSG_HANDLE_DO_PRINT_JOB = 1;

        public PrintHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_HANDLE_DO_PRINT_JOB: {
                    // The message carries the PrintJob object stored at queue time, which is also
                    // the object that cancellation matches against.
                    final PrintJob printJob = (PrintJob) message.obj;

                    PrintJobId printJobId = printJob.getId();

                    handleQueuedPrintJob(printJobId);
                    break;
                }
            }
        }
    }

    /**
     * Gets a reformatted file name which can be used to save the file
     * @param filename A filename
     * @return The reformatted filename.
     */
    private static String getReformattedFilename(String filename) {
        // Check if the filename a url or path to a file
        String[] filenameSplit = filename.split("/");
        // Any slash marks the name as a URL. split drops trailing empty parts, so "name/" still
        // counts as a plain name.
        boolean isUrl = filenameSplit.length > 1;

        if (isUrl) {
            String schemeSuffixUrl = addSchemeIfNeeded(filename);
            HttpUrl url = HttpUrl.parse(schemeSuffixUrl);
            // HttpUrl.parse returns null for input it cannot parse, which falls back to a fixed
            // name.
            if (url == null) {
                return "webdocument.pdf";
            }

            // For "example.com/docs/a.pdf", https is added, the last segment is a.pdf, and the
            // result is "a (example.com).pdf". A URL ending in a slash has an empty last segment,
            // which gives " (example.com).pdf".
            String lastFragment = url.pathSegments().get(url.pathSegments().size() - 1);
            // Every ".pdf" in the segment is removed, matching case, and .pdf is then added back
            // once.
            String fileName = lastFragment.replace(".pdf", ""); // Remove .pdf file extension if any
            return fileName + " (" + url.host() + ").pdf";
        } else {
            return filename; // The filename is not a url
        }
    }

    /**
     * Adds scheme to url if needed ('http' or 'https' supported)
     * @param url The URL as a string
     * @return The URL with a scheme
     */
    private static String addSchemeIfNeeded(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return "https://" + url;
    }
}
