/*
 * Runs the app's server requests on a background thread pool and hands their results to registered
 * callbacks. Each public start or get method packs an action string and its arguments into an
 * Intent, and addTaskToQueue wraps that Intent in a task that switches on the action on a pool
 * thread and calls the matching private handler. Handlers work synchronously through the
 * VelveniaServer singleton, or through a converter or storage client they create, and finish by
 * calling a send method that passes a result or an error code to the listeners. The queue and
 * executor are static, so every instance shares them, while velveniaServer and the static instance
 * pointer are set only in onCreate, which must run before any task executes. An upload takes one
 * of three routes chosen by legacy mode and document location, and printer validation is what sets
 * legacy mode.
 */
package velvenia.velvenia.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import velvenia.velvenia.R;
import velvenia.velvenia.contentManagement.FileManager;
import velvenia.velvenia.model.Connector;
import velvenia.velvenia.model.CountryData;
import velvenia.velvenia.model.CurrencyData;
import velvenia.velvenia.model.FileUrlSet;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaHostData;
import velvenia.velvenia.model.VelveniaSubmitResult;
import velvenia.velvenia.model.VelveniaVersionInfo;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.tools.OnlineDocument;

/**
 * Network manager class provides interface to the rest of the application. From here the application makes asynchronized requests to server and handles the return values.
 */
public class NetworkManager extends Service {

    // Update check statuses
    public static final int UPDATE_STATUS_UPDATED = 1;
    /**
     * Statuses 2 to 4 name the most significant version component that is newer on the server, and
     * 1 means nothing is newer.
     */
    public static final int UPDATE_STATUS_NEW_PATCH = 2;
    public static final int UPDATE_STATUS_NEW_FEATURE = 3;
    public static final int UPDATE_STATUS_NEW_MAJOR = 4;
    /**
     * Reported whenever the server marks the backend as disabled, whatever the version numbers
     * are.
     */
    public static final int UPDATE_STATUS_BACKEND_DOWN = 5;

    // Extras
    private static final String EXTRA_DOCUMENT = "velvenia.velvenia.extra.DOCUMENT";
    /**
     * Extras are read back inside the task built by addTaskToQueue, so each handler gets the same
     * key its starter method wrote.
     */
    private static final String EXTRA_PRINTER_ID = "velvenia.velvenia.extra.PRINTER_ID";
    private static final String EXTRA_HOST_ID = "velvenia.velvenia.extra.HOST_ID";
    /**
     * The file URL key carries the download URL for downloadFile and the sharing link for
     * getOneDriveFileInfo.
     */
    private static final String EXTRA_FILE_URL = "velvenia.velvenia.extra.EXTRA_FILE_URL";
    private static final String EXTRA_FILE_NAME = "velvenia.velvenia.extra.EXTRA_FILE_NAME";
    private static final String EXTRA_COUNTRY_CODE = "velvenia.velvenia.extra.COUNTRY_CODE";

    // Actions
    private static final String ACTION_UPLOAD_FILE = "velvenia.velvenia.action.UPLOAD_FILE";
    /**
     * Each action string selects one case of the switch in addTaskToQueue, and an action with no
     * case there makes the task do nothing.
     */
    private static final String ACTION_UPDATE_FILE = "velvenia.velvenia.action.UPDATE_FILE";
    private static final String ACTION_DOWNLOAD_FILE = "velvenia.velvenia.action.ACTION_DOWNLOAD_FILE";
    private static final String ACTION_LOAD_PAYTYPES = "velvenia.velvenia.action.LOAD_PAYTYPES";
    private static final String ACTION_GET_TUTORIAL_IMAGES = "velvenia.velvenia.action.GET_TUTORIAL_IMAGES";
    private static final String ACTION_GET_ONEDRIVE_FILE_INFO = "velvenia.velvenia.action.ACTION_GET_ONEDRIVE_FILE_INFO";
    private static final String ACTION_VALIDATE_PRINTER = "velvenia.velvenia.action.VALIDATE_PRINTER";
    private static final String ACTION_PRINTER_STATUS_CHECK = "velvenia.velvenia.action.PRINTER_STATUS";
    private static final String ACTION_CHECK_FOR_UPDATE = "velvenia.velvenia.action.CHECK_FOR_UPDATE";
    private static final String ACTION_GET_COUNTRY_DATA = "velvenia.velvenia.action.GET_COUNTRY_DATA";
    private static final String ACTION_GET_PRINT_HOST_DATA = "velvenia.velvenia.action.GET_PRINT_HOST_DATA";

    /**
     * Seconds that a thread above the core size may stay idle before the executor ends it.
     */
    private static final int KEEP_ALIVE_TIME = 20;
    /**
     * Core threads of the pool, which stay alive and take tasks from the shared queue.
     */
    private static final int INITIAL_THREAD_POOL_SIZE = 2;
    /**
     * Set per instance in the constructor and read by initiateExecutor whenever the executor is
     * rebuilt.
     */
    private final int MAX_THREAD_POOL_SIZE;

    /**
     * Created once by the first constructed instance and then reused by every executor built
     * afterwards, so queued tasks outlive a rebuild of the executor.
     */
    private static BlockingDeque<Runnable> queue;
    /**
     * Replaced by initiateExecutor both when an instance is constructed and when addTaskToQueue
     * finds it shut down.
     */
    private static ThreadPoolExecutor executor;
    /**
     * Null until onCreate runs, and every handler dereferences it without a check.
     */
    private VelveniaServer velveniaServer;
    /**
     * Upload and update each hold a single listener, which a new registration replaces; the send
     * methods call it directly, so one must be set before an upload or update task runs.
     */
    private FileUploadResultListener fileUploadResultListener;
    private FileUploadResultListener fileUpdateResultListener;
    /**
     * These lists take every registration, including repeats, and iterate over a snapshot, so a
     * listener added from another thread during a dispatch does not disturb that dispatch.
     */
    private final List<UpdateRequestCompleteListener> updateResultListeners = new CopyOnWriteArrayList<>();
    private final List<GetHostDataCompleteListener> getHostDataListeners = new CopyOnWriteArrayList<>();
    private final List<JobStatusResultListener> jobStatusResultListeners = new CopyOnWriteArrayList<>();
    private final List<DeleteJobResultListener> deleteJobResultListeners = new CopyOnWriteArrayList<>();
    private final List<PrinterValidationResultListener> printerValidationResultListeners = new CopyOnWriteArrayList<>();
    private final List<PrinterStatusResultListener> printerStatusResultListeners = new CopyOnWriteArrayList<>();
    private final List<CountryDataResultListener> countryDataResultListeners = new CopyOnWriteArrayList<>();
    private final List<GetTutorialImagesResultListener> getTutorialImagesResultListeners = new CopyOnWriteArrayList<>();
    private final List<GetOneDriveFileInfoListener> oneDriveFileInfoListeners = new CopyOnWriteArrayList<>();
    private final List<DownloadFileListener> downloadFileListeners = new CopyOnWriteArrayList<>();
    /**
     * Set in onCreate, so getInstance returns null until the system has created the service.
     */
    private static NetworkManager _instance;
    /**
     * Created with the instance and handed out on every bind, so all bound clients reach this same
     * service object.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * The constructor runs before onCreate, so it may set up only the static pool and not
     * velveniaServer or _instance.
     */
    public NetworkManager() {
        MAX_THREAD_POOL_SIZE = estimateMaxThreadPoolSize();
        if (queue == null) {
            queue = new LinkedBlockingDeque<>();
        }
        // Each new instance builds a fresh executor over the shared queue and stores it in the
        // static field.
        initiateExecutor();
    }

    public VelveniaServer getVelveniaServer() {
        return velveniaServer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before _instance so that a caller who reaches the service through getInstance
        // finds the server already set.
        velveniaServer = VelveniaServer.getInstance();
        _instance = this;
    }

    /**
     * Returns whichever instance ran onCreate most recently, or null before that.
     */
    public static NetworkManager getInstance() {
        return _instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * For in-process binding, getService returns the service object itself, so clients call its
     * methods directly and not through IPC.
     */
    public class LocalBinder extends Binder {
        public NetworkManager getService() {
            return NetworkManager.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * For example, 4 available processors give a maximum of 12 threads.
     */
    private final int estimateMaxThreadPoolSize() {
        return Runtime.getRuntime().availableProcessors() * 3;
    }

    private void initiateExecutor() {
        // Tasks beyond the two core threads wait in the shared unbounded queue until a thread is
        // free.
        executor = new ThreadPoolExecutor(INITIAL_THREAD_POOL_SIZE, MAX_THREAD_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, queue);
    }

    /**
     * Needs an instance to have been constructed first, because the queue and executor are created
     * only by the constructor.
     */
    public static void cancelAllTasks() {
        synchronized (queue) {
            // shutdownNow removes the tasks still waiting in the queue and interrupts those
            // running; the next addTaskToQueue call sees the executor shut down and builds a new
            // one.
            executor.shutdownNow();
        }
    }

    /**
     * A null context or document drops the request silently, and no listener hears about it.
     */
    public void startFileUpload(Context context, VelveniaDocument document) {
        if (context == null || document == null) {
            return;
        }
        Intent intent = new Intent(context, NetworkManager.class);
        intent.setAction(ACTION_UPLOAD_FILE);
        intent.putExtra(EXTRA_DOCUMENT, document);
        addTaskToQueue(intent);
    }

    /**
     * Carries no extras, since the update handler works only on what velveniaServer already holds.
     */
    public void startFileUpdate(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, NetworkManager.class);
        intent.setAction(ACTION_UPDATE_FILE);
        addTaskToQueue(intent);
    }

    /**
     * The result goes to the country data listeners with no separate error callback.
     */
    public void getCountryData(Context context) {
        Intent intent = new Intent(context, NetworkManager.class);
        intent.setAction(ACTION_GET_COUNTRY_DATA);
        addTaskToQueue(intent);
    }

    /**
     * Both strings go into the intent unchecked and reach velveniaServer.downloadFile as they are.
     */
    public void downloadFile(Context context, String fileUrl, String fileName) {
        Intent intent = new Intent(context, NetworkManager.class);
        intent.setAction(ACTION_DOWNLOAD_FILE);
        intent.putExtra(EXTRA_FILE_URL, fileUrl);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        addTaskToQueue(intent);
    }

    public void loadPaytypes(Context context) {
        Intent intent = new Intent(context, NetworkManager.class);
        intent.setAction(ACTION_LOAD_PAYTYPES);
        addTaskToQueue(intent);
    }

    /**
     * The sharing link travels under the file URL extra, the same key downloadFile uses.
     */
    public void getOneDriveFileInfo(Context context, String sharingUrl) {
        Intent intent = new Intent(context, NetworkManager.class);
        intent.setAction(ACTION_GET_ONEDRIVE_FILE_INFO);
        intent.putExtra(EXTRA_FILE_URL, sharingUrl);
        addTaskToQueue(intent);
    }

    /**
     * The result reaches the printer validation listeners, and a successful validation also sets
     * the shared legacy mode flag in NetworkAdapter.
     */
    public void startPrinterValidation(Context context, String printerId) {
        Intent intent = new Intent(context, NetworkManager.class);
        intent.setAction(ACTION_VALIDATE_PRINTER);
        intent.putExtra(EXTRA_PRINTER_ID, printerId);
        addTaskToQueue(intent);
    }

    /**
     * The status computed by handleCheckForUpdate goes to the update request listeners together
     * with the currency data.
     */
    public void startCheckForUpdate(Context context) {
        Intent intent = new Intent(context, NetworkManager.class);
        intent.setAction(ACTION_CHECK_FOR_UPDATE);
        addTaskToQueue(intent);
    }

    /**
     * The context is only checked for null here, because the handler is given the application
     * context instead.
     */
    public void getTutorialImages(final Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, NetworkManager.class);
        intent.setAction(ACTION_GET_TUTORIAL_IMAGES);
        addTaskToQueue(intent);
    }

    /**
     * The result goes to the printer status listeners as online, offline or an error code.
     */
    public void startPrinterStatusCheck(Context context, String printerId) {
        Intent intent = new Intent(context, NetworkManager.class);
        intent.setAction(ACTION_PRINTER_STATUS_CHECK);
        intent.putExtra(EXTRA_PRINTER_ID, printerId);
        addTaskToQueue(intent);
    }

    /**
     * The host data, or the server's last error code, goes to the host data listeners.
     */
    public void startGetHostData(Context context, String hostId) {
        Intent intent = new Intent(context, NetworkManager.class);
        intent.setAction(ACTION_GET_PRINT_HOST_DATA);
        intent.putExtra(EXTRA_HOST_ID, hostId);
        addTaskToQueue(intent);
    }

    /**
     * The Intent is never delivered to the system; it only carries the action and extras into the
     * lambda, which runs later on a pool thread.
     */
    private void addTaskToQueue(Intent intent) {
        Runnable task = () -> {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            // Logs each action as it starts, before the switch runs.
            Log.d("DEBUG", action);
            switch (action) {
                case ACTION_UPLOAD_FILE:
                    // The document comes back out of the intent as a Parcelable, so the handler
                    // receives what the intent holds and not the caller's object.
                    final VelveniaDocument document = intent.getParcelableExtra(EXTRA_DOCUMENT);
                    handleFileUpload(document);
                    break;
                case ACTION_UPDATE_FILE:
                    handleFileUpdate();
                    break;
                case ACTION_GET_COUNTRY_DATA:
                    handleGetCountryData();
                    break;
                case ACTION_DOWNLOAD_FILE:
                    final String fileUrl = intent.getStringExtra(EXTRA_FILE_URL);
                    final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
                    handleDownloadFile(fileUrl, fileName);
                    break;
                case ACTION_LOAD_PAYTYPES:
                    handleLoadPayTypes();
                    break;
                case ACTION_CHECK_FOR_UPDATE:
                    handleCheckForUpdate();
                    break;
                case ACTION_GET_ONEDRIVE_FILE_INFO:
                    final String url = intent.getStringExtra(EXTRA_FILE_URL);
                    handleGetOneDriveFileInfo(url);
                    break;
                case ACTION_GET_TUTORIAL_IMAGES:
                    // Passes the service's application context, not the context the caller gave to
                    // getTutorialImages.
                    handleGetTutorialImages(getApplicationContext());
                    break;
                case ACTION_VALIDATE_PRINTER:
                    final String printerId = intent.getStringExtra(EXTRA_PRINTER_ID);
                    handlePrinterValidation(printerId);
                    break;
                case ACTION_PRINTER_STATUS_CHECK:
                    // No printer ID is passed, so the status check depends only on the state held
                    // by velveniaServer.
                    handlePrinterStatusCheck();
                    break;
                case ACTION_GET_PRINT_HOST_DATA:
                    String hostId = intent.getStringExtra(EXTRA_HOST_ID);
                    handleGetHostData(hostId);
                    break;
            }
        };
        // After cancelAllTasks the executor rejects new work, so it is rebuilt here before the
        // task is submitted.
        if (executor.isShutdown()) {
            initiateExecutor();
        }
        executor.execute(task);
    }

    /**
     * Each outcome ends in exactly one validation callback: error code 0 when not authenticated,
     * success, or the server's last error after the retry.
     */
    private void handlePrinterValidation(String printerId) {
        // Without authentication the server is not queried at all.
        if (!velveniaServer.getAuthentication()) {
            sendPrinterValidationErrorToListeners(0);
            return;
        }
        PrinterData printer = velveniaServer.getPrinter(printerId);
        if (printer != null) {
            handlePrinterValidationCompleted(printer);
            return;
        }
        // Retry once before reporting the error
        if ((printer = velveniaServer.getPrinter(printerId)) != null) {
            handlePrinterValidationCompleted(printer);
            return;
        }
        sendPrinterValidationErrorToListeners(velveniaServer.getLastError());
    }

    /**
     * Legacy mode is kept once already set; otherwise it is turned on when the connector lacks
     * encryption or a public key ID. For example, encryption enabled with an empty key ID gives
     * legacy mode.
     */
    private void handlePrinterValidationCompleted(PrinterData printer) {
        boolean legacyMode = NetworkAdapter.isLegacyMode();
        if (!legacyMode) {
            Connector connector = velveniaServer.getConnector();
            if (connector == null) {
                // When no connector is returned, the flag stays as it was and validation is
                // reported as failed even though the printer was found.
                sendPrinterValidationErrorToListeners(velveniaServer.getLastError());
                return;
            }
            final boolean connectorHasEncryptionEnabled = connector.getEncryptionEnabled();
            final boolean connectorHasPublicKey = !connector.getPublicKeyId().isEmpty();
            legacyMode = !connectorHasEncryptionEnabled || !connectorHasPublicKey;
        }
        // Every later upload reads this flag to pick its route, so validation must finish before
        // the upload that depends on it starts.
        NetworkAdapter.setLegacyMode(legacyMode);
        sendPrinterValidationCompletedToListeners(printer);
    }

    private void handlePrinterStatusCheck() {
        // Only 1 (online) and 0 (offline) count as results; any other value is passed to listeners
        // as an error code.
        int result = velveniaServer.isPrinterOnline();
        if (result == 1) {
            sendPrinterStatusCompletedToListeners(true);
        } else if (result == 0) {
            sendPrinterStatusCompletedToListeners(false);
        } else {
            sendPrinterStatusErrorToListeners(result);
        }
    }

    /**
     * Legacy mode is checked first, so in legacy mode an online document also goes down the legacy
     * path.
     */
    private void handleFileUpload(VelveniaDocument document) {
        if (NetworkAdapter.isLegacyMode()) {
            handleLegacyFileUpload(document);
            return;
        }
        // An online document is only downloaded to the local download path, and the upload
        // completion is reported without a file service upload.
        if (document.isLocatedOnline()) {
            downloadFileAndMarkAsOffline(document);
            return;
        }
        uploadToFileService(document);
    }

    /**
     * Takes no arguments, since the file service update works on state already held by
     * velveniaServer.
     */
    private void handleFileUpdate() {
        updateFileInFileService();
    }

    /**
     * A 200 response writes the body to disk and reports success; any other status code goes to
     * the upload listener as the error code.
     */
    private void downloadFileAndMarkAsOffline(VelveniaDocument document) {
        try {
            // OnlineDocument converts the stored sharing path into a direct download link before
            // the connection opens.
            URL url = new URL(OnlineDocument.getDirectDownloadLink(document.getPath()));
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setUseCaches(false);
            if (connection.getResponseCode() == 200) {
                handleDownloadOnlineFileSuccess(connection);
            } else {
                sendFileUploadErrorToFileUploadListeners(connection.getResponseCode());
            }
        } catch (MalformedURLException e) {
            // An unparsable link is reported to the upload listener as 400.
            e.printStackTrace();
            sendFileUploadErrorToFileUploadListeners(HttpsURLConnection.HTTP_BAD_REQUEST);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed download is reported as 400, as the file service reports I/O failures.
            sendFileUploadErrorToFileUploadListeners(HttpsURLConnection.HTTP_BAD_REQUEST);
        }
    }

    /**
     * Reports progress of -1 with a downloading message, since the total size is not tracked.
     */
    private void handleDownloadOnlineFileSuccess(HttpsURLConnection connection) throws IOException {
        sendFileUploadProgressToListeners(getString(R.string.downloading_document), -1);
        // The download folder is created first so that creating the file and opening its stream do
        // not fail on a missing directory.
        File folder = new File(FileManager.getInstance().getDownloadDir());
        folder.mkdirs();
        File file = new File(FileManager.getInstance().getDownloadPath());
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.createNewFile();
        }
        // FileOutputStream truncates an existing file, so each download replaces the previous file
        // at the download path.
        try (FileOutputStream outputStream = new FileOutputStream(file);
             BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream())) {
            byte[] buffer = new byte[256000];
            int bytesRead;
            // Copies in chunks of up to 256000 bytes until read returns -1 at the end of the
            // stream; for example, a 600000-byte body takes at least three reads.
            do {
                bytesRead = inputStream.read(buffer);
                if (bytesRead != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } while (bytesRead != 0 && bytesRead != -1);
        }
        // Runs only after both streams are closed, so the file is complete when listeners hear of
        // success.
        sendFileUploadResultToFileUploadListeners(true);
    }


    private void uploadToFileService(VelveniaDocument document) {
        // Progress is forwarded as it comes; success is reported as a saved preview with
        // availability true, and failure as an error code with no onComplete call.
        NetworkWorker.UpdateListener listener = new NetworkWorker.UpdateListener() {
            @Override
            public void onProgressChange(int progress, String text) {
                sendFileUploadProgressToListeners(text, progress);
            }

            @Override
            public void onComplete(boolean success, int errorStatusCode) {
                if (!success) {
                    sendFileUploadErrorToFileUploadListeners(errorStatusCode);
                } else {
                    // The preview path comes from FileManager and not from the upload result.
                    sendPreviewDownloadResultToListeners(FileManager.getInstance().getPreviewPath(), true);
                }
            }
        };
        // Progress and the result arrive through the listener passed to the upload call.
        velveniaServer.uploadDocumentToFileService(document, listener);
    }

    private void updateFileInFileService() {
        // Same pattern as the upload, but every callback goes to the update listener, and success
        // reports the preview with availability false.
        NetworkWorker.UpdateListener listener = new NetworkWorker.UpdateListener() {
            @Override
            public void onProgressChange(int progress, String text) {
                sendFileUpdateProgressToListeners(text, progress);
            }

            @Override
            public void onComplete(boolean success, int errorStatusCode) {
                if (!success) {
                    sendFileUpdateErrorToFileUploadListeners(errorStatusCode);
                } else {
                    sendUpdatedPreviewDownloadResultToListeners(FileManager.getInstance().getPreviewPath(), false);
                }
            }
        };
        // No document is passed; the update applies to what velveniaServer holds.
        velveniaServer.updateDocumentInFileService(listener);
    }

    /**
     * Upload URLs are fetched for every document except an online PDF. A non-PDF is converted, a
     * local PDF is sent to the upload URL, and an online PDF is only downloaded into app storage.
     */
    private void handleLegacyFileUpload(VelveniaDocument document) {
        FileUrlSet urlSet = null;
        String uploadUrl = null;
        int getUrlExitStatus = 0;
        // For example, an online Word file or a local PDF fetches URLs, while an online PDF skips
        // this block with both urlSet and uploadUrl null.
        if (!document.isLocatedOnline() || !document.getContentType().equals("application/pdf")) {
            urlSet = velveniaServer.getFileURLSet(document);
            if (urlSet == null) {
                Log.d("DEBUGn", "Failed to get upload URL");
                sendFileUploadErrorToFileUploadListeners(velveniaServer.getLastError());
                // A non-zero status skips both the conversion and the upload below, and no
                // completion is reported.
                getUrlExitStatus = 1;
                return;
            } else {
                Log.d("DEBUGn", "Found upload URL: " + urlSet.getUploadUrl().toString());
                // uploadUrl is set only here, and its one reader is the local PDF branch, which
                // always passes through this block first.
                uploadUrl = urlSet.getUploadUrl().toString();
                // The upload listener receives the URL set before any conversion or upload begins.
                sendUploadUrlToFileUploadListeners(urlSet);
            }
        }
        if (getUrlExitStatus == 0) {
            // Every non-PDF fetched a URL set above, so the converter always gets a non-null
            // urlSet here.
            if (!document.getContentType().equals("application/pdf")) {
                CloudConvert cvt = new CloudConvert(this);
                cvt.setOnUpdateListener(new NetworkWorker.UpdateListener() {
                    @Override
                    public void onProgressChange(int progress, String text) {
                        sendFileUploadProgressToListeners(text, progress);
                    }

                    @Override
                    public void onComplete(boolean success, int errorStatusCode) {
                        // Conversion failures reach the upload listener through this callback;
                        // success is reported by the caller once toPdf returns.
                        if (!success) {
                            sendFileUploadErrorToFileUploadListeners(errorStatusCode);
                        }
                    }
                });
                cvt.toPdf(urlSet, document);
                // Runs as soon as toPdf returns, whatever its listener has reported.
                sendFileUploadResultToFileUploadListeners(true);
            } else {
                if (!document.isLocatedOnline()) {
                    // Errors from the upload arrive through uploadToAWS's listener, and the method
                    // then falls through to report progress 100.
                    uploadToAWS(document, uploadUrl);
                } else {
                    try {
                        URL url = new URL(OnlineDocument.getDirectDownloadLink(document.getPath()));
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                        connection.setDoOutput(false);
                        connection.setDoInput(true);
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Connection", "Keep-Alive");
                        connection.setUseCaches(false);
                        if (connection.getResponseCode() == 200) {
                            sendFileUploadProgressToListeners(getResources().getString(R.string.downloading_document), -1);
                            // openFileOutput writes into the app's private files with
                            // MODE_PRIVATE, which replaces any earlier file of this name.
                            try (FileOutputStream outputStream = openFileOutput("VelveniaConvertedDocument.pdf", MODE_PRIVATE);
                                 BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream())) {
                                byte[] buffer = new byte[256000];
                                int bytesRead;
                                // Same copy loop as the download path: up to 256000 bytes per read
                                // until the stream ends.
                                do {
                                    bytesRead = inputStream.read(buffer);
                                    if (bytesRead != -1) {
                                        outputStream.write(buffer, 0, bytesRead);
                                    }
                                } while (bytesRead != 0 && bytesRead != -1);
                            }
                            sendFileUploadResultToFileUploadListeners(true);
                        } else {
                            // Any status other than 200 goes to listeners as the error code, and
                            // the final progress report is skipped.
                            sendFileUploadErrorToFileUploadListeners(connection.getResponseCode());
                            return;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // A file that cannot be opened, locally or on the server, is reported as
                        // 400 before the broader IOException handler can catch it.
                        sendFileUploadErrorToFileUploadListeners(HttpsURLConnection.HTTP_BAD_REQUEST);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed download is reported as 400 and not as completed.
                        sendFileUploadErrorToFileUploadListeners(HttpsURLConnection.HTTP_BAD_REQUEST);
                        return;
                    }
                }
            }
        }
        // Reached only by routes that did not return early, and reports 100 percent after the
        // conversion, AWS upload or online PDF download.
        sendFileUploadProgressToListeners(getResources().getString(R.string.upload_completed), 100);
    }

    /**
     * Progress from the upload is dropped, and only a failure is reported to the upload listener.
     */
    private void uploadToAWS(VelveniaDocument document, String uploadUrl) {
        AmazonServer server = new AmazonServer(this);
        server.setOnUpdateListener(new NetworkWorker.UpdateListener() {
            @Override
            public void onProgressChange(int progress, String text) {

            }

            @Override
            public void onComplete(boolean success, int errorStatusCode) {
                if (!success) {
                    sendFileUploadErrorToFileUploadListeners(errorStatusCode);
                }
            }
        });
        // A null upload URL is not checked here; the legacy caller passes a URL only for local
        // PDFs.
        server.uploadFileToAWS(uploadUrl, document);
    }

    private void handleDownloadFile(final String url, final String fileName) {
        // The path returned by the server goes to every download listener, with no separate error
        // callback.
        String downloadPath = velveniaServer.downloadFile(url, fileName);
        sendUpdateToDownloadFileListeners(downloadPath);
    }

    private void handleGetOneDriveFileInfo(String sharingUrl) {
        // The three entries are handed on in order as name, sharing URL and direct download URL.
        String[] fileInfo = velveniaServer.getOneDriveFileInfo(sharingUrl);
        if (fileInfo == null) {
            // A null result always reaches listeners as error 404, whatever the real cause was.
            sendErrorToGetOneDriveFileInfoListeners();
        } else {
            sendUpdateToGetOneDriveFileInfoListeners(fileInfo[0], fileInfo[1], fileInfo[2]);
        }
    }

    private void handleCheckForUpdate() {
        // A null answer ends the check and reports the server's last error.
        VelveniaVersionInfo versionInfo = velveniaServer.getNewestVelveniaAppVersion();
        if (versionInfo == null) {
            sendErrorToUpdateRequestListeners(velveniaServer.getLastError());
            return;
        }
        // Starts as up to date, and the status changes only when the backend is disabled or a
        // newer version component is found.
        int updateStatus = UPDATE_STATUS_UPDATED;
        if (!versionInfo.isBackendEnabled()) {
            updateStatus = UPDATE_STATUS_BACKEND_DOWN;
        } else {
            // The first component where the versions differ decides the status, and a newer
            // supported version counts as up to date. For example, supported 1.2.3 against newest
            // 1.3.0 gives UPDATE_STATUS_NEW_FEATURE, against 1.2.4 UPDATE_STATUS_NEW_PATCH, and
            // against 1.1.9 UPDATE_STATUS_UPDATED.
            if (VelveniaServer.serverSupportedBuildVersion.getMajor() < versionInfo.getMajor()) {
                updateStatus = UPDATE_STATUS_NEW_MAJOR;
            } else if (VelveniaServer.serverSupportedBuildVersion.getMajor() == versionInfo.getMajor()
                    && VelveniaServer.serverSupportedBuildVersion.getMinor() < versionInfo.getMinor()) {
                updateStatus = UPDATE_STATUS_NEW_FEATURE;
            } else if (VelveniaServer.serverSupportedBuildVersion.getMajor() == versionInfo.getMajor()
                    && VelveniaServer.serverSupportedBuildVersion.getMinor() == versionInfo.getMinor()
                    && VelveniaServer.serverSupportedBuildVersion.getPatch() < versionInfo.getPatch()) {
                updateStatus = UPDATE_STATUS_NEW_PATCH;
            }
        }
        // The currency data from the version response travels with every status, including backend
        // down.
        sendUpdateToUpdateRequestListeners(updateStatus, versionInfo.getCurrencyInfo());
    }

    private void handleGetHostData(String hostId) {
        // A null result counts as failure and passes on the server's last error code.
        VelveniaHostData data = velveniaServer.getHostData(hostId);
        if (data != null) {
            sendUpdateToGetHostDataListeners(data);
        } else {
            sendErrorToGetHostDataListeners(velveniaServer.getLastError());
        }
    }

    /**
     * Public and unchecked, so a direct call runs the request on the caller's thread and passes on
     * whatever the server returns, including null.
     */
    public void handleGetCountryData() {
        sendUpdateToCountryDataResultListeners(velveniaServer.getCountryData());
    }

    /**
     * No listener is notified here; any result stays inside velveniaServer.
     */
    public void handleLoadPayTypes() {
        velveniaServer.loadPayTypes();
    }

    /**
     * Public, so a direct call blocks the caller's thread until the images are fetched.
     */
    public void handleGetTutorialImages(final Context context) {
        VelveniaServer server = VelveniaServer.getInstance();
        // The progress listener is set on the shared singleton, so its progress during
        // getTutorialImages goes to the tutorial listeners, and completion is ignored.
        server.setOnUpdateListener(new NetworkWorker.UpdateListener() {
            @Override
            public void onProgressChange(int progress, String text) {
                sendTutorialDownloadProgressToListeners(text, progress);
            }

            @Override
            public void onComplete(boolean success, int errorStatusCode) {

            }
        });
        // The image file array is returned synchronously and passed to the listeners once the
        // download ends.
        sendUpdateToGetTutorialImageResultListener(server.getTutorialImages(context));
    }

    /**
     * Listeners accumulate and are never removed here, so registering the same object twice makes
     * it receive each result twice.
     */
    public void setOnCountryDataResultListener(CountryDataResultListener listener) {
        countryDataResultListeners.add(listener);
    }

    public void setOnGetOneDriveFileInfoListener(GetOneDriveFileInfoListener listener) {
        oneDriveFileInfoListeners.add(listener);
    }

    public void setOnUpdateRequestCompleteListener(UpdateRequestCompleteListener listener) {
        updateResultListeners.add(listener);
    }


    public void setOnDownloadFileListener(DownloadFileListener listener) {
        downloadFileListeners.add(listener);
    }

    /**
     * Clears the list before adding, so only the most recent delete job listener is kept.
     */
    public void setDeleteJobResultListeneer(DeleteJobResultListener listener) {
        deleteJobResultListeners.clear();
        deleteJobResultListeners.add(listener);
    }

    public void setOnJobStatusResultListener(JobStatusResultListener listener) {
        jobStatusResultListeners.add(listener);
    }

    public void setOnGetHostDataCompleteListener(GetHostDataCompleteListener listener) {
        getHostDataListeners.add(listener);
    }

    /**
     * Replaces any earlier upload listener, so only one screen at a time receives upload events.
     */
    public void setOnFileUploadResultListener(FileUploadResultListener listener) {
        this.fileUploadResultListener = listener;
    }

    /**
     * The update listener is a separate field, so uploads and updates can report to different
     * objects of the same interface.
     */
    public void setOnFileUpdateResultListener(FileUploadResultListener listener) {
        this.fileUpdateResultListener = listener;
    }

    public void setOnPrinterValidationResultListener(PrinterValidationResultListener listener) {
        printerValidationResultListeners.add(listener);
    }

    public void setOnPrinterStatusResultListener(PrinterStatusResultListener listener) {
        printerStatusResultListeners.add(listener);
    }

    public void setOnTutorialImageResultListener(GetTutorialImagesResultListener listener) {
        getTutorialImagesResultListeners.add(listener);
    }

    /**
     * Listeners are called on the thread that ran the task, so any UI work must be moved to the
     * main thread by the listener.
     */
    private void sendUpdateToCountryDataResultListeners(CountryData data) {
        for (CountryDataResultListener listener : countryDataResultListeners) {
            listener.onCompleted(data);
        }
    }

    private void sendUpdateToGetOneDriveFileInfoListeners(String name, String sharingUrl, String directDownloadUrl) {
        for (GetOneDriveFileInfoListener listener : oneDriveFileInfoListeners) {
            listener.onCompleted(name, sharingUrl, directDownloadUrl);
        }
    }

    private void sendErrorToGetOneDriveFileInfoListeners() {
        // The error code is always 404, even when the failure had another cause.
        for (GetOneDriveFileInfoListener listener : oneDriveFileInfoListeners) {
            listener.onError(404);
        }
    }

    private void sendUpdateToUpdateRequestListeners(int status, ArrayList<CurrencyData> currencyInfo) {
        for (UpdateRequestCompleteListener listener : updateResultListeners) {
            listener.onUpdateRequestComplete(status, currencyInfo);
        }
    }

    private void sendErrorToUpdateRequestListeners(int errorCode) {
        for (UpdateRequestCompleteListener listener : updateResultListeners) {
            listener.onUpdateRequestError(errorCode);
        }
    }

    private void sendUpdateToGetHostDataListeners(VelveniaHostData data) {
        for (GetHostDataCompleteListener listener : getHostDataListeners) {
            listener.onGetHostDataComplete(data);
        }
    }

    private void sendErrorToGetHostDataListeners(int errorCode) {
        for (GetHostDataCompleteListener listener : getHostDataListeners) {
            listener.onGetHostDataError(errorCode);
        }
    }

    /**
     * Passes the job data and status code unchanged to every job status listener.
     */
    private void sendUpdateToJobResultListeners(String data, int errorStatusCode) {
        for (JobStatusResultListener listener : jobStatusResultListeners) {
            listener.onJobStatusResult(data, errorStatusCode);
        }
    }

    /**
     * Only one listener can be in this list, because registration clears it first.
     */
    private void sendUpdateToDeleteJobResultListeners(int errorStatusCode) {
        for (DeleteJobResultListener listener : deleteJobResultListeners) {
            listener.onDeleteRequestComplete(errorStatusCode);
        }
    }

    private void sendUpdateToGetTutorialImageResultListener(String[] imageFiles) {
        for (GetTutorialImagesResultListener listener : getTutorialImagesResultListeners) {
            listener.onCompleted(imageFiles);
        }
    }

    /**
     * The arguments arrive in text, progress order but the listener takes them as progress, text.
     */
    private void sendTutorialDownloadProgressToListeners(String callbackText, int progress) {
        for (GetTutorialImagesResultListener listener : getTutorialImagesResultListeners) {
            listener.onProgressUpdate(progress, callbackText);
        }
    }

    /**
     * Calls the single upload listener directly, so a progress report needs a registered listener.
     */
    private void sendFileUploadProgressToListeners(String text, int progress) {
        fileUploadResultListener.onProgress(text, progress);
    }

    private void sendFileUpdateProgressToListeners(String text, int progress) {
        fileUpdateResultListener.onProgress(text, progress);
    }

    private void sendUploadUrlToFileUploadListeners(FileUrlSet urlSet) {
        fileUploadResultListener.onUploadURLReceived(urlSet);
    }

    /**
     * Reports onComplete to the single upload listener; the online download and legacy paths use
     * it, while the file service path reports onPreviewSaved instead.
     */
    private void sendFileUploadResultToFileUploadListeners(boolean success) {
        fileUploadResultListener.onComplete(success);
    }

    private void sendPreviewDownloadResultToListeners(final String previewPath, final boolean success) {
        fileUploadResultListener.onPreviewSaved(previewPath, success);
    }

    /**
     * Used only by the update flow, with availability false.
     */
    private void sendUpdatedPreviewDownloadResultToListeners(final String previewPath, final boolean success) {
        fileUpdateResultListener.onPreviewSaved(previewPath, success);
    }

    private void sendUpdateToDownloadFileListeners(String filePath) {
        for (DownloadFileListener listener : downloadFileListeners) {
            listener.onCompleted(filePath);
        }
    }

    /**
     * Status codes here come from an HTTP response, from the server's last error, or are 400 for a
     * bad link or I/O failure.
     */
    private void sendFileUploadErrorToFileUploadListeners(int statusCode) {
        fileUploadResultListener.onError(statusCode);
    }

    private void sendFileUpdateErrorToFileUploadListeners(int statusCode) {
        fileUpdateResultListener.onError(statusCode);
    }

    /**
     * Status 0 means the user was not authenticated, and other codes come from the server's last
     * error.
     */
    private void sendPrinterValidationErrorToListeners(int statusCode) {
        for (PrinterValidationResultListener listener : printerValidationResultListeners) {
            listener.onError(statusCode);
        }
    }

    private void sendPrinterValidationCompletedToListeners(PrinterData printer) {
        for (PrinterValidationResultListener listener : printerValidationResultListeners) {
            listener.onCompleted(printer);
        }
    }

    private void sendPrinterStatusCompletedToListeners(boolean ready) {
        for (PrinterStatusResultListener listener : printerStatusResultListeners) {
            listener.onCompleted(ready);
        }
    }

    private void sendPrinterStatusErrorToListeners(int statusCode) {
        for (PrinterStatusResultListener listener : printerStatusResultListeners) {
            listener.onError(statusCode);
        }
    }

    public interface CountryDataResultListener {
        void onCompleted(CountryData countryData);
    }

    public interface GetTutorialImagesResultListener {
        void onCompleted(String[] imageFiles);

        void onProgressUpdate(int progress, String text);
    }

    public interface GetOneDriveFileInfoListener {
        void onCompleted(String name, String sharingUrl, String directDownloadUrl);

        void onError(int statusCode);
    }

    /**
     * Serves both uploads and updates: onComplete and onUploadURLReceived are called only for
     * uploads, while progress, errors and saved previews come from both.
     */
    public interface FileUploadResultListener {
        void onComplete(boolean success);

        void onError(int statusCode);

        void onUploadURLReceived(FileUrlSet fileUrlSet);

        void onProgress(String text, int progress);

        /**
         * The flag is true after a file service upload and false after an update.
         */
        void onPreviewSaved(String previewPath, boolean fileAvailableForPreview);
    }

    public interface GetSubmitResultListener {
        void onGetSumbitCompletedData(VelveniaSubmitResult submitData);
    }

    public interface GetHostDataCompleteListener {
        void onGetHostDataComplete(VelveniaHostData data);

        void onGetHostDataError(int errorStatusCode);
    }

    public interface UpdateRequestCompleteListener {
        /**
         * The first argument holds one of the UPDATE_STATUS constants.
         */
        void onUpdateRequestComplete(int hasUpdate, ArrayList<CurrencyData> currencyInfo);

        void onUpdateRequestError(int errorStatusCode);
    }

    public interface JobStatusResultListener {
        void onJobStatusResult(String data, int errorStatusCode);
    }

    public interface DownloadFileListener {
        void onCompleted(String downloadPath);
    }

    public interface DeleteJobResultListener {
        void onDeleteRequestComplete(int errorStatusCode);
    }

    public interface PaymentLinkCreationListener {
        void onSuccess(String redirectUrl);

        void onError(int errorStatusCode);
    }

    public interface PasswordValidationResultListener {
        void onCompleted(String oldPassword, boolean success);

        void onError(String oldPassword, int errorStatusCode);
    }

    /**
     * A success result means the printer was found and the legacy mode flag has been set for later
     * uploads.
     */
    public interface PrinterValidationResultListener {
        void onCompleted(PrinterData data);

        void onError(int statusCode);
    }

    /**
     * onCompleted is true for online and false for offline; any other server value comes through
     * onError.
     */
    public interface PrinterStatusResultListener {
        void onCompleted(boolean ready);

        void onError(int errorCode);
    }

}
