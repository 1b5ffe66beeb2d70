package velvenia.velvenia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import velvenia.velvenia.contentManagement.FileManager;
import velvenia.velvenia.contentManagement.VelveniaContentManager;
import velvenia.velvenia.contentManagement.VelveniaFile;
import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.databinding.ActivityPrintJobBinding;
import velvenia.velvenia.memoryManagement.MemoryManager;
import velvenia.velvenia.model.CountryData;
import velvenia.velvenia.model.FileUrlSet;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaHostData;
import velvenia.velvenia.model.VelveniaTransaction;
import velvenia.velvenia.network.NetworkAdapter;
import velvenia.velvenia.network.NetworkManager;
import velvenia.velvenia.tools.Money;
import velvenia.velvenia.tools.OnlineDocument;

/**
 * Sets up a print job for the printer chosen in {@link PrinterSelectionActivity}: the shared file
 * is uploaded, the options fragment sets copies, colour, duplex and page range, and the pages and
 * price are shown. The print button hands the job on to {@link OrderInfoActivity}.
 */
public class PrintJobActivity extends AppCompatActivity implements VelveniaDialog.dialogDoneListener {

    private static final String TAG = "PrintJobActivity";

    /**
     * Keys stored in activeDialog so onDialogDone knows which dialog just closed.
     */
    private static final String DIALOG_CANCEL = "dialog.discard_print_job";
    private static final String DIALOG_ERROR = "dialog.print_job_error";

    /**
     * Tags the option fragments pass to showCustomDialog and removeFragmentByTag.
     */
    private static final String FRAGMENT_TAG_RANGE_SELECTION = "range_selection";
    private static final String FRAGMENT_TAG_PREVIEW = "show_preview";

    private static final float ALPHA_LEVEL = 0.7f;

    private static NetworkManager networkManager;
    private ServiceConnection networkServiceConnection;
    private boolean boundToService = false;

    /**
     * The document to print. The options fragment and the upload share this instance.
     */
    public VelveniaDocument document;
    private PrinterData printerData;
    private VelveniaHostData velveniaHostData;
    private CountryData countryData;
    private VelveniaTransaction transaction;
    private PrintJobInfo printJobInfo;

    private ActivityPrintJobBinding binding;
    private PrintJobOptionsFragment printJobOptionsFragment;
    private Button previewButton;
    private Button printButton;

    private boolean isDocumentReady = false;
    private boolean isUploadFailed = false;
    private boolean isPrintJobCancelled = false;
    private String activeDialog = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPrintJobBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        VelveniaFile velveniaFile = intent.getParcelableExtra("VELVENIA_FILE");
        printerData = intent.getParcelableExtra(PrinterSelectionActivity.PRINTER_DATA);
        // Present only when the job came from the Android print framework.
        printJobInfo = intent.getParcelableExtra("TAG_PRINT_JOB_INFO");

        if (velveniaFile != null) {
            document = VelveniaContentManager.getInstance().convertVelveniaFileToVelveniaDocument(velveniaFile);
            // The paper is the printer's default media size.
            document.setMediaWidth(printerData.getDefaultMediaWidth());
            document.setMediaHeight(printerData.getDefaultMediaHeight());
            if (printJobInfo != null) {
                document.setNumberOfCopies(printJobInfo.getCopies());
            }
        }

        transaction = new VelveniaTransaction();
        transaction.setCurrency(printerData.getCurrency());
        transaction.setMinPrice(printerData.getMinPrice());
        transaction.setIncludedPages(printerData.getNumOfPagesIncluded());

        initViews();

        // The options fragment is declared in the layout. A missing or incompatible document makes
        // it call cancelWithCompatibilityErrorDialog.
        printJobOptionsFragment = (PrintJobOptionsFragment) getSupportFragmentManager().findFragmentById(R.id.print_job_options_fragment);
        printJobOptionsFragment.setVelveniaData(createPrintJobBundle());
        updateDocumentControlsState();

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // An open preview is closed first; otherwise the user is asked to discard the job.
                if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PREVIEW) != null) {
                    removeFragmentByTag(FRAGMENT_TAG_PREVIEW);
                    return;
                }
                VelveniaDialog dialog = new VelveniaDialog();
                dialog.setText(getString(R.string.close_dialog_question), "");
                dialog.setTextOK(getString(R.string.discard));
                dialog.setTextCancel(getString(R.string.print_job_cancel));
                dialog.show(getSupportFragmentManager(), "");
                activeDialog = DIALOG_CANCEL;
            }
        };
        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);

        networkServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                PrintJobActivity.networkManager = ((NetworkManager.LocalBinder) service).getService();
                boundToService = true;
                // The listeners must be set before the requests, because the manager calls the
                // upload listener without a null check.
                setNetworkListeners();
                if (!isPrintJobCancelled) {
                    startLoadingPrintJob();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                boundToService = false;
            }
        };
        bindService(new Intent(this, NetworkManager.class), networkServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initViews() {
        binding.printJobSelectPrinterName.setText(printerData.getName());
        // The spinner runs until the printer's host data has been loaded.
        binding.printJobSelectPrinterProgress.setVisibility(View.VISIBLE);
        binding.printJobBottomBarProgressLayout.setVisibility(View.GONE);

        previewButton = binding.printJobGreyBar.greyBarButton1;
        printButton = binding.printJobGreyBar.greyBarButton2;
        previewButton.setText(R.string.preview);
        printButton.setText(R.string.print);
        previewButton.setOnClickListener(view -> showCustomDialog(FRAGMENT_TAG_PREVIEW));
        printButton.setOnClickListener(view -> startOrderInfoActivity());
        setButtonState(previewButton, false);
        setButtonState(printButton, false);
    }

    private void setButtonState(Button button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1 : ALPHA_LEVEL);
    }

    /**
     * The bundle PrintJobOptionsFragment.setVelveniaData reads. The copies count is passed so a
     * refresh keeps the count the user has set.
     */
    private Bundle createPrintJobBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("VELVENIA_DOCUMENT", document);
        bundle.putInt("SAVED_COPIES_COUNT", document != null ? document.getNumberOfCopies() : 1);
        return bundle;
    }

    /**
     * Uploads the document and loads what the order needs: the printer's host data, its pay types
     * and the region's VAT and currency data.
     */
    private void startLoadingPrintJob() {
        showUploadProgress(getString(R.string.uploading_document), -1);
        networkManager.startFileUpload(this, document);
        networkManager.startGetHostData(this, printerData.getHostId());
        networkManager.loadPaytypes(this);
        networkManager.getCountryData(this);
    }

    /**
     * The manager calls these listeners on its worker threads, so every view change is run on the
     * UI thread. Results that arrive after the job was left are ignored.
     */
    private void setNetworkListeners() {
        networkManager.setOnFileUploadResultListener(new NetworkManager.FileUploadResultListener() {
            @Override
            public void onComplete(boolean success) {
                runOnUiThread(() -> {
                    if (isFinishing()) return;
                    // With the file service an online document is only downloaded at first. It is
                    // then uploaded from the download path like a local file.
                    if (!NetworkAdapter.isLegacyMode() && success) {
                        document.setPath(FileManager.getInstance().getDownloadPath());
                        document.setIsLocatedOnline(false);
                        networkManager.startFileUpload(PrintJobActivity.this, document);
                    }
                });
            }

            @Override
            public void onError(int statusCode) {
                runOnUiThread(() -> showErrorDialog(statusCode));
            }

            @Override
            public void onUploadURLReceived(FileUrlSet fileUrlSet) {
                // Legacy mode: the printer fetches the document from this address.
                document.setRemoteUrl(fileUrlSet.getDownloadUrl().toString());
            }

            @Override
            public void onProgress(String text, int progress) {
                runOnUiThread(() -> {
                    if (isFinishing()) return;
                    showUploadProgress(text, progress);
                    // Legacy mode reports no preview; a full progress ends the upload.
                    if (NetworkAdapter.isLegacyMode() && progress == 100) {
                        onDocumentUploaded();
                    }
                });
            }

            @Override
            public void onPreviewSaved(String previewPath, boolean fileAvailableForPreview) {
                runOnUiThread(() -> {
                    if (fileAvailableForPreview) {
                        onDocumentUploaded();
                    }
                });
            }
        });

        // A changed page range is sent to the file service, which returns a new preview.
        networkManager.setOnFileUpdateResultListener(new NetworkManager.FileUploadResultListener() {
            @Override
            public void onComplete(boolean success) {
            }

            @Override
            public void onError(int statusCode) {
                runOnUiThread(() -> showErrorDialog(statusCode));
            }

            @Override
            public void onUploadURLReceived(FileUrlSet fileUrlSet) {
            }

            @Override
            public void onProgress(String text, int progress) {
                runOnUiThread(() -> {
                    if (isFinishing()) return;
                    showUploadProgress(text, progress);
                });
            }

            @Override
            public void onPreviewSaved(String previewPath, boolean fileAvailableForPreview) {
                runOnUiThread(() -> binding.printJobBottomBarProgressLayout.setVisibility(View.GONE));
            }
        });

        networkManager.setOnGetHostDataCompleteListener(new NetworkManager.GetHostDataCompleteListener() {
            @Override
            public void onGetHostDataComplete(VelveniaHostData data) {
                runOnUiThread(() -> {
                    if (isFinishing()) return;
                    velveniaHostData = data;
                    transaction.setAddVAT(data.isAddVAT());
                    transaction.setHostTaxId(data.getTaxId());
                    binding.printJobSelectPrinterProgress.setVisibility(View.GONE);
                    updatePrintButtonAndPriceState();
                });
            }

            @Override
            public void onGetHostDataError(int errorStatusCode) {
                runOnUiThread(() -> showErrorDialog(errorStatusCode));
            }
        });

        networkManager.setOnCountryDataResultListener(data -> runOnUiThread(() -> {
            if (isFinishing()) return;
            countryData = data;
            transaction.setVatName(data.getVatName());
            // The printer's location rate wins over the region's rate.
            transaction.setVATRate(printerData.getEffectiveVatRate(data.getRegionVatRate() != null ? data.getRegionVatRate() : 0));
            transaction.setMajorMinorUnitFactor(data.getMajorMinorUnitFactor());
            updatePrintButtonAndPriceState();
        }));
    }

    /**
     * Shows the upload state in the bottom bar. A negative progress is shown as indeterminate.
     */
    private void showUploadProgress(String text, int progress) {
        binding.printJobBottomBarProgressLayout.setVisibility(View.VISIBLE);
        binding.printJobProgressDescription.setText(text);
        if (progress < 0) {
            binding.printJobProgressBar.setIndeterminate(true);
            binding.printJobProgressPercent.setText("");
        } else {
            binding.printJobProgressBar.setIndeterminate(false);
            binding.printJobProgressBar.setProgress(progress);
            binding.printJobProgressPercent.setText(progress + "%");
        }
    }

    /**
     * Takes the page count of the uploaded document and enables the options. Runs once per job.
     */
    private void onDocumentUploaded() {
        if (isDocumentReady || isUploadFailed || isFinishing()) {
            return;
        }
        int pageCount;
        if (NetworkAdapter.isLegacyMode()) {
            // Converted documents and downloaded online PDFs are kept in the app's converted file,
            // which the preview then shows.
            if (document.isLocatedOnline() || !"application/pdf".equals(document.getContentType())) {
                if (document.getRemoteUrl() == null) {
                    document.setRemoteUrl(OnlineDocument.getDirectDownloadLink(document.getPath()));
                }
                document.setPath(getFileStreamPath(MemoryManager.EXPORTED_FILE_NAME).getPath());
            }
            pageCount = countPdfPages(document.getPath());
        } else {
            pageCount = FileManager.getInstance().metaData.pageCount;
        }
        document.setNumberOfPages(pageCount);
        document.setPagesToPrint(1, pageCount);
        isDocumentReady = true;

        binding.printJobBottomBarProgressLayout.setVisibility(View.GONE);
        updateDocumentControlsState();
        // Applied after the printer defaults, which enabling the controls sets.
        if (printJobInfo != null) {
            printJobOptionsFragment.updateViewsWithPrintJobInfo(printJobInfo.getCopies(),
                    printJobInfo.getAttributes().getColorMode() == PrintAttributes.COLOR_MODE_COLOR);
        }
        updatePrintButtonAndPriceState();
    }

    /**
     * Counts the pages of a local PDF. A file the renderer cannot open counts as 0 pages.
     */
    private int countPdfPages(String path) {
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            return renderer.getPageCount();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The options and the preview can be used once the document has been uploaded.
     */
    public void updateDocumentControlsState() {
        printJobOptionsFragment.updateViewsState(isDocumentReady, printerData);
        setButtonState(previewButton, isDocumentReady);
    }

    /**
     * Printing needs the uploaded document, the host data and the region's currency data.
     */
    public void updatePrintButtonAndPriceState() {
        boolean isReadyToPrint = isDocumentReady && velveniaHostData != null && countryData != null;
        setButtonState(printButton, isReadyToPrint);
        if (isDocumentReady) {
            updatePagesAndPrice(document);
        }
    }

    /**
     * Pages are the page range times the copies. The price is the printer's start price plus the
     * page price for every page beyond the included ones.
     */
    public void updatePagesAndPrice(VelveniaDocument document) {
        int pagesToPrint = (document.getPageRangeStop() - document.getPageRangeStart() + 1) * document.getNumberOfCopies();
        int pagePrice = document.isPrintInColor() ? printerData.getPagePriceColour() : printerData.getPagePriceBW();

        transaction.setPagesToPrint(pagesToPrint);
        transaction.setPagePrice(pagePrice);
        transaction.setAmount(Money.getTotalPrice(transaction.getMinPrice(), pagesToPrint, transaction.getIncludedPages(), pagePrice));

        binding.printJobSettingsTotalPagesValue.setText(Integer.toString(pagesToPrint));
        // The unit factor comes with the region's data.
        if (countryData != null) {
            binding.printJobSettingsTotalPrice.setText(Money.formatPrice(transaction.getAmount(), transaction.getMajorMinorUnitFactor()));
            binding.printJobSettingsTotalPriceCurrency.setText(transaction.getCurrency());
        }
    }

    /**
     * Shows the page range dialog or the preview.
     */
    public void showCustomDialog(String tag) {
        switch (tag) {
            case FRAGMENT_TAG_RANGE_SELECTION:
                Bundle rangeArgs = new Bundle();
                rangeArgs.putInt("VELVENIA_DOCUMENT_PAGES", document.getOriginalPageCount());
                rangeArgs.putInt(PrintRangeFragment.RESULT_FIRST_PAGE_NUMBER, document.getPageRangeStart());
                rangeArgs.putInt(PrintRangeFragment.RESULT_LAST_PAGE_NUMBER, document.getPageRangeStop());
                PrintRangeFragment printRangeFragment = new PrintRangeFragment();
                printRangeFragment.setArguments(rangeArgs);
                printRangeFragment.show(getSupportFragmentManager(), FRAGMENT_TAG_RANGE_SELECTION);
                break;
            case FRAGMENT_TAG_PREVIEW:
                Bundle previewArgs = new Bundle();
                previewArgs.putString(PrintPreviewFragment.RESOURCE_FILE_PATH, document.getPath());
                previewArgs.putInt(PrintPreviewFragment.RESOURCE_PRINT_START, document.getPageRangeStart());
                previewArgs.putInt(PrintPreviewFragment.RESOURCE_PRINT_STOP, document.getPageRangeStop());
                PrintPreviewFragment printPreviewFragment = new PrintPreviewFragment();
                printPreviewFragment.setArguments(previewArgs);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.print_job_container, printPreviewFragment, FRAGMENT_TAG_PREVIEW)
                        .commit();
                break;
        }
    }

    public void removeFragmentByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Takes the page range confirmed in PrintRangeFragment. With the file service the preview is
     * rendered again for the new range.
     */
    public void updatePageRangeText(int firstPage, int lastPage) {
        document.updatePagesToPrint(firstPage, lastPage, success -> {
            if (success) {
                printJobOptionsFragment.setVelveniaData(createPrintJobBundle());
                updatePagesAndPrice(document);
                if (!NetworkAdapter.isLegacyMode()) {
                    networkManager.startFileUpdate(this);
                }
            }
        });
    }

    /**
     * The document cannot be printed: the job ends after the dialog.
     */
    public void cancelWithCompatibilityErrorDialog() {
        isPrintJobCancelled = true;
        VelveniaDialog dialog = new VelveniaDialog();
        dialog.setText(getString(R.string.splash_dialog_content_invalid_title), getString(R.string.splash_dialog_content_invalid_desc));
        dialog.showCancel(false);
        dialog.show(getSupportFragmentManager(), "");
        activeDialog = DIALOG_ERROR;
    }

    /**
     * An upload or loading error ends the job after its dialog. Only the first error is shown.
     */
    private void showErrorDialog(int statusCode) {
        if (isUploadFailed || isFinishing()) {
            return;
        }
        Log.d(TAG, "Print job failed with status " + statusCode);
        isUploadFailed = true;
        VelveniaDialog dialog = new VelveniaDialog();
        dialog.generateContentFromHTTPError(statusCode);
        dialog.showCancel(false);
        dialog.show(getSupportFragmentManager(), "");
        activeDialog = DIALOG_ERROR;
    }

    private void startOrderInfoActivity() {
        transaction.setTransactionDate(new Date());
        Intent intent = new Intent(this, OrderInfoActivity.class);
        intent.putExtra(OrderInfoActivity.RESOURCE_VELVENIA_TRANSACTION, transaction);
        intent.putExtra(OrderInfoActivity.RESOURCE_VELVENIA_DOCUMENT, document);
        intent.putExtra(OrderInfoActivity.RESOURCE_VELVENIA_HOST_DATA, velveniaHostData);
        intent.putExtra(OrderInfoActivity.RESOURCE_PRINTER_DATA, printerData);
        startActivity(intent);
    }

    /**
     * Discarding stops the uploads still running and closes the job.
     */
    private void discardPrintJob() {
        NetworkManager.cancelAllTasks();
        finish();
    }

    @Override
    public void onDialogDone(boolean confirm) {
        if (activeDialog.equals(DIALOG_CANCEL) && confirm) {
            discardPrintJob();
        }
        if (activeDialog.equals(DIALOG_ERROR)) {
            discardPrintJob();
        }
        activeDialog = "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts the same as back. An open preview handles it itself.
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PREVIEW) == null) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (boundToService) {
            unbindService(networkServiceConnection);
            boundToService = false;
        }
    }
}
