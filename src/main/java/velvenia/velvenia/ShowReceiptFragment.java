/*
 * Shows a receipt for a print job, built from the VelveniaReceiptData passed in the fragment
 * arguments, and lets the user save it as an image or open a help page. onCreateView unpacks the
 * arguments and prepares a binding to NetworkManager. It then calls initViews, which picks the
 * widgets and buttons for the chosen action mode, before drawReceipt fills them, so that order
 * must hold. The action mode sets both the footer text and what receiptActionButtonTapped does.
 * Saving goes through a storage-permission check, a view snapshot and a media-store write; those
 * results, and delete results from the bound service, are shown in one-button dialogs whose end in
 * onDialogDone re-enables the buttons.
 */
package velvenia.velvenia;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.io.OutputStream;

import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.memoryManagement.MemoryManager;
import velvenia.velvenia.model.VelveniaReceiptData;
import velvenia.velvenia.network.NetworkManager;
import velvenia.velvenia.tools.Money;
import velvenia.velvenia.tools.PermissionHandler;

public class ShowReceiptFragment extends Fragment implements VelveniaDialog.dialogDoneListener {

    /*
    Fragment with the function of a receipt.
 */

    //Values for the Action Button Mode
    public static final int ACTION_BUTTON_MODE_SAVE = 1;
    public static final int ACTION_BUTTON_MODE_HELP = 2;
    public static final int ACTION_BUTTON_MODE_IN_PROGRESS = 3;
    public static final int ACTION_BUTTON_MODE_QUEUED = 4;
    public static final int ACTION_BUTTON_MODE_REVIEW_AND_SAVE = 5;
    public static final int ACTION_BUTTON_MODE_PENDING_RELEASE = 6;

    /**
     * handleDeleteResult treats only the success value as success; the failure value and any other
     * code lead to the failure dialog.
     */
    public static final int DELETE_JOB_STATUS_FAILED = -1;
    public static final int DELETE_JOB_STATUS_SUCCESS = 204;

    public static final int MIN_DELETE_DELAY_QUEUED = 300;
    public static final int MIN_DELETE_DELAY_IN_PROGRESS = 600;

    //URL
    public static final String URL_FOR_HELP = "http://company.example/faq/";

    //Bundle keys
    public static final String RESOURCE_VELVENIA_RECEIPT_DATA = "velveniaReceiptData";
    /**
     * These keys are read in onCreateView; the job and transaction ids are read only for QUEUED or
     * IN_PROGRESS, otherwise both fields stay empty strings.
     */
    public static final String RESOURCE_VELVENIA_RECEIPT_ACTION_MODE = "actionMode";
    public static final String RESOURCE_VELVENIA_PRINTJOB_ID = "jobGCPId";
    public static final String RESOURCE_VELVENIA_TRANSACTION_ID = "jobTransactionId";

    // save failure reasons
    private final static int FAILURE_NO_MEDIA_WRITE_PERMISSIONS = 1;
    private final static int FAILURE_UNKNOWN_EXCEPTION = 2;



    /**
     * Static, so it is shared by every instance of this fragment; it is set when the binding
     * completes and is not cleared on disconnect.
     */
    private static NetworkManager networkManager;

    public VelveniaReceiptData receiptData;
    private int actionButtonMode;

    private View receiptView;
    private LinearLayout layoutView;
    private Button actionButton;
    private Button closeButton;

    private TextView titleLabel;
    private TextView footerLabel;
    private TextView footerSignature;

    private TextView orderIdLabel;
    private TextView nameEnteredLabel;
    private TextView nameEnteredValue;
    private TextView securityCodeLabel;
    private TextView securityCodeValue;
    private TextView cardTypeLabel;
    private TextView dateLabel;
    private TextView addressLabel;
    private TextView specLabel;
    private TextView totalLabel;
    private TextView VATAmountLabel;
    private TextView itemPriceLabel;
    private TextView totalPriceLabel;
    private TextView VATPriceLabel;
    private TextView currencyLabel1;
    private TextView currencyLabel2;
    private TextView currencyLabel3;
    private TextView paymentInfoLabel;

    private ServiceConnection networkServiceConnection;
    /**
     * Guards onResume so bindService is called only while no connection is known; it turns true
     * only in onServiceConnected.
     */
    private boolean boundToService;

    private String jobId = "";
    private String transactionId = "";

    private static final int DIALOG_SAVE_ERROR = 1;
    private static final int DIALOG_SAVE_SUCCESS = 2;
    private static final int DIALOG_DELETE_DENIED = 3;
    private static final int DIALOG_DELETE_SUCCESS = 4;
    private static final int DIALOG_DELETE_FAILED = 5;

    /**
     * -1 means no dialog is active; otherwise it holds the DIALOG_ constant of the dialog last
     * shown.
     */
    private int activeDialog = -1;

    /**
     * Holds 0 after a successful save, otherwise one of the FAILURE_ constants; trySaveReceipt
     * reads it right after saveReceipt returns false to pick the dialog message.
     */
    private int saveFailureReason = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_receipt, container, false);
        //Unpack the received data
        Bundle args = getArguments();
        receiptData = args.getParcelable(RESOURCE_VELVENIA_RECEIPT_DATA);
        // A missing mode falls back to HELP, which shows the cancelled footer and turns the action
        // button into a help link.
        actionButtonMode = args.getInt(RESOURCE_VELVENIA_RECEIPT_ACTION_MODE, ACTION_BUTTON_MODE_HELP);
        if (actionButtonMode == ACTION_BUTTON_MODE_QUEUED ||
                actionButtonMode == ACTION_BUTTON_MODE_IN_PROGRESS) {
            // transactionId is later used by handleDeleteResult to update the stored print job.
            jobId = args.getString(RESOURCE_VELVENIA_PRINTJOB_ID);
            transactionId = args.getString(RESOURCE_VELVENIA_TRANSACTION_ID);
        }

        networkServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                NetworkManager.LocalBinder localBinder;

                // The cast expects the service to hand back its LocalBinder; the delete listener
                // is registered here, so delete results can only arrive once the binding has
                // completed.
                localBinder = (NetworkManager.LocalBinder) binder;
                networkManager = localBinder.getService();
                boundToService = true;
                networkManager.setDeleteJobResultListeneer(deleteJobResult -> {
                    // Posted to the UI thread because handleDeleteResult shows dialogs and changes
                    // button state.
                    getActivity().runOnUiThread(() -> {
                        handleDeleteResult(deleteJobResult);
                    });
                });

            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                boundToService = false;
            }
        };

        // initViews must run before drawReceipt, since drawReceipt writes to the fields it sets;
        // both rely on actionButtonMode being read first.
        initViews(view);
        drawReceipt();

        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                // Shows the up arrow only when the host activity has a support action bar.
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Binding happens on every resume while not connected; BIND_AUTO_CREATE starts the service
        // if it is not running.
        if (!boundToService) {
            Intent networkIntent = new Intent(getActivity(), NetworkManager.class);
            getActivity().bindService(networkIntent, networkServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Also clears the static flag on PrintJobHistoryFragment that marks a receipt as open.
        getActivity().unbindService(networkServiceConnection);

        PrintJobHistoryFragment.isReceiptOpen = false;
    }


    private void initViews(View root) {
        //Data
        dateLabel = root.findViewById(R.id.receiptDateLabel);
        addressLabel = root.findViewById(R.id.receiptAddressLabel);
        specLabel = root.findViewById(R.id.receiptPriceSpecLabel1);
        totalLabel = root.findViewById(R.id.receiptPriceSpecLabel2);
        VATAmountLabel = root.findViewById(R.id.receiptPriceSpecLabel3);
        itemPriceLabel = root.findViewById(R.id.receiptPriceLabel1);
        totalPriceLabel = root.findViewById(R.id.receiptPriceLabel2);
        VATPriceLabel = root.findViewById(R.id.receiptPriceLabel3);
        currencyLabel1 = root.findViewById(R.id.receiptCurrencyLabel1);
        currencyLabel2 = root.findViewById(R.id.receiptCurrencyLabel2);
        currencyLabel3 = root.findViewById(R.id.receiptCurrencyLabel3);
        orderIdLabel = root.findViewById(R.id.receiptOrderIdValue);
        securityCodeLabel = root.findViewById(R.id.receiptSecurityCodeLabel);
        securityCodeValue = root.findViewById(R.id.receiptSecurityCodeValue);
        cardTypeLabel = root.findViewById(R.id.receiptPaymentInfoValue);

        receiptView = root.findViewById(R.id.receipt_fragment_view);
        layoutView = root.findViewById(R.id.receipt_layout);

        //Text
        titleLabel = root.findViewById(R.id.receiptSpecificationLabel);
        TextView orderIDText = root.findViewById(R.id.receiptOrderIdLabel);
        paymentInfoLabel = root.findViewById(R.id.receiptPaymentInfoLabel);
        Button showPricingDetails = root.findViewById(R.id.showPricingDetailsButtonButton);
        Button showTAC = root.findViewById(R.id.showTACButton);

        nameEnteredLabel = root.findViewById(R.id.receiptNameEnteredLabel);
        nameEnteredValue = root.findViewById(R.id.receiptNameEnteredValue);

        // These are default visibilities; drawReceipt later shows or hides these rows according to
        // the pay method and order id.
        nameEnteredLabel.setVisibility(View.GONE);
        nameEnteredValue.setVisibility(View.GONE);
        orderIDText.setVisibility(View.VISIBLE);
        orderIdLabel.setVisibility(View.VISIBLE);
        cardTypeLabel.setVisibility(View.GONE);
        paymentInfoLabel.setVisibility(View.GONE);
        securityCodeLabel.setVisibility(View.VISIBLE);
        securityCodeValue.setVisibility(View.VISIBLE);
        showPricingDetails.setVisibility(View.GONE);
        showTAC.setVisibility(View.GONE);

        // In SAVE mode the buttons belong to the host activity's grey bar, so the layout's own
        // action button is hidden; no click listener is set on the close button here in this mode.
        if(actionButtonMode == ACTION_BUTTON_MODE_SAVE){
            actionButton = getActivity().findViewById(R.id.grey_bar_button_1);
            closeButton = getActivity().findViewById(R.id.grey_bar_button_2);
            Button receiptActionButton = root.findViewById(R.id.receipt_button_action);
            receiptActionButton.setVisibility(View.GONE);

            closeButton.setText(getString(R.string.close));
        } else {
            // All other modes use the buttons inside this layout, with the close button labelled
            // as back.
            actionButton = root.findViewById(R.id.receipt_button_action);
            closeButton = root.findViewById(R.id.receipt_close_button);

            actionButton.setVisibility(View.VISIBLE);

            closeButton.setText(getString(R.string.back));
            // Back closes the receipt exactly as the back key does.
            closeButton.setOnClickListener(v -> getActivity().getOnBackPressedDispatcher().onBackPressed());
        }

        //Footer
        footerLabel = root.findViewById(R.id.receipt_completion_label);
        footerSignature = root.findViewById(R.id.receiptSignatureLabel);
    }


    private void drawReceipt() {
        //Populate data & text
        java.text.DateFormat format =
                android.text.format.DateFormat.getMediumDateFormat(getActivity());
        // The date uses the device locale's medium date format.
        dateLabel.setText(format.format(receiptData.getTimeStamp()));
        addressLabel.setText(receiptData.getAddress() + "\n" + receiptData.getVelveniaHostTaxNo());
        // Only exactly 1 page gets the singular word; 0 and 2 or more use the plural, e.g. 3 gives
        // the count, the pages string, the to-be-printed string and a colon.
        specLabel.setText(receiptData.getNumberOfPages() + " " +
                getString(receiptData.getNumberOfPages() == 1 ? R.string.page : R.string.pages) +
                " " + getString(R.string.to_be_printed) + ":");

        totalLabel.setText(getString(R.string.total_amount_no_vat_label));

        VATAmountLabel.setText(receiptData.isAddVAT() ? getString(R.string.included_vat_label) + " " + receiptData.getVatName() :
                receiptData.getVatName() + " " + getString(R.string.no_vat_label));

        // Population of the amounts using minor units
        int minorFactor = receiptData.getMajorMinorUnitFactor();
        itemPriceLabel.setText(Money.formatPrice(
                Math.round(receiptData.getAmount() * minorFactor), minorFactor));
        totalPriceLabel.setText(Money.formatPrice(
                Math.round(receiptData.getAmount() * minorFactor), minorFactor));
        VATPriceLabel.setText(receiptData.isAddVAT() ? Money.formatPrice(
                Math.round(receiptData.getVATamount() * minorFactor), minorFactor) : "");
        currencyLabel1.setText(receiptData.getCurrency());
        currencyLabel2.setText(receiptData.getCurrency());
        currencyLabel3.setText(receiptData.isAddVAT() ? receiptData.getCurrency() : "");

        orderIdLabel.setText(receiptData.getOrderId());

        // Two pay-method checks drive the title and rows: the first selects the print job summary
        // title, the second the invoice title with a bold payment note and the entered name, and
        // any other method gets the plain receipt title.
        boolean isEnvisionWare = receiptData.getPayMethod().equals("ENVISIONWARE");
        boolean isVelveniaPayment = receiptData.getPayMethod().equals("VELVENIA") || receiptData.getPayMethod().equals("VELVENIA-RELEASE");

        if (isEnvisionWare) {
            titleLabel.setText(R.string.print_job_summary);
        } else if (isVelveniaPayment) {
            titleLabel.setText(getString(R.string.invoice));

            TextView paidWith = receiptView.findViewById(R.id.receiptPaymentInfoLabel);

            // An order id carrying the release code tag gets the deferred pay-to-staff note
            // instead of the plain one.
            if (hasReleaseCodeTag(receiptData.getOrderId())) {
                paidWith.setText(getString(R.string.pay_to_staff_deferred));
            } else {
                paidWith.setText(getString(R.string.pay_to_staff));
            }

            paidWith.setTypeface(null, Typeface.BOLD);
            paidWith.setVisibility(View.VISIBLE);

            nameEnteredLabel.setVisibility(View.VISIBLE);
            nameEnteredValue.setVisibility(View.VISIBLE);

            nameEnteredLabel.setText(R.string.receipt_name_label);
            nameEnteredValue.setText(receiptData.getNameEntered());

        } else {
            titleLabel.setText(getString(R.string.receipt_CAP));
        }

        // For the first pay method the name rows show the user ID and the security code rows are
        // hidden; otherwise the security code rows stay only when the order id carries the release
        // code tag, with the code and the stripped id shown separately.
        if (isEnvisionWare) {
            nameEnteredLabel.setVisibility(View.VISIBLE);
            nameEnteredValue.setVisibility(View.VISIBLE);
            nameEnteredLabel.setText(R.string.ew_your_id);
            nameEnteredValue.setText(receiptData.getNameEntered());

            orderIdLabel.setText(receiptData.getOrderId());

            securityCodeLabel.setVisibility(View.GONE);
            securityCodeValue.setVisibility(View.GONE);

        } else {
            if (hasReleaseCodeTag(receiptData.getOrderId())) {
                securityCodeValue.setText(extractReleaseCode(receiptData.getOrderId()));
                orderIdLabel.setText(stripReleaseCode(receiptData.getOrderId()));
            } else {
                securityCodeLabel.setVisibility(View.GONE);
                securityCodeValue.setVisibility(View.GONE);

                orderIdLabel.setText(receiptData.getOrderId());
            }
        }

        //Button text and other button-dependent visual elements
        if (actionButtonMode == ACTION_BUTTON_MODE_HELP) {
            footerLabel.setText(getString(R.string.footer_job_cancelled));
            footerLabel.setTextColor(getResources().getColor(R.color.VelveniaRed));
            footerLabel.setVisibility(View.VISIBLE);
            footerSignature.setVisibility(View.GONE);

            actionButton.setText(getString(R.string.help));
        } else if (actionButtonMode == ACTION_BUTTON_MODE_IN_PROGRESS ||
                (actionButtonMode == ACTION_BUTTON_MODE_QUEUED && !isEnvisionWare)) {
            footerLabel.setText(getString(R.string.footer_job_pending));
            footerLabel.setTextColor(getResources().getColor(R.color.VelveniaOrange));
            footerLabel.setVisibility(View.VISIBLE);
            footerSignature.setVisibility(View.GONE);

            actionButton.setText(getString(R.string.save_to_photos));
        } else if(actionButtonMode == ACTION_BUTTON_MODE_PENDING_RELEASE) {
            footerLabel.setText(getString(R.string.footer_job_pending_deferred));
            footerLabel.setTextColor(getResources().getColor(R.color.VelveniaOrange));
            footerLabel.setVisibility(View.VISIBLE);
            footerSignature.setVisibility(View.GONE);

            actionButton.setText(getString(R.string.save_to_photos));
        }
        else {
            footerLabel.setText(getResources().getString(R.string.order_signature));
            footerLabel.setVisibility(View.GONE);
            footerSignature.setVisibility(View.VISIBLE);

            actionButton.setText(getString(R.string.save_to_photos));

            // Only SAVE mode refines the label: summary wording for the first pay method, invoice
            // wording when the pay method equals payment_type_order, and receipt wording
            // otherwise.
            if(actionButtonMode == ACTION_BUTTON_MODE_SAVE) {
                if( isEnvisionWare ) {
                    actionButton.setText(R.string.save_print_job_summary);
                }
                else {
                    boolean isInvoice = (receiptData.getPayMethod().equals("payment_type_order"));
                    if( isInvoice ) {
                        actionButton.setText(getString(R.string.save_invoice));
                    } else {
                        actionButton.setText(getString(R.string.save_receipt));
                    }

                }
            }
        }
    }

    public void receiptActionButtonTapped() {
        // Both buttons stay disabled for the whole action and are re-enabled by onDialogDone once
        // the result dialog ends; HELP re-enables them at once because opening the browser shows
        // no dialog.
        closeButton.setEnabled(false);
        actionButton.setEnabled(false);

        // The action button action depends on the mode we are in.
        switch (actionButtonMode) {
            case ACTION_BUTTON_MODE_HELP:
                closeButton.setEnabled(true);
                actionButton.setEnabled(true);
                openFAQInBrowser();
                break;
            // Both groups of modes run the same save; the split does not change the outcome.
            case ACTION_BUTTON_MODE_IN_PROGRESS:
            case ACTION_BUTTON_MODE_PENDING_RELEASE:
                trySaveReceipt();
                break;
            case ACTION_BUTTON_MODE_QUEUED:
            case ACTION_BUTTON_MODE_REVIEW_AND_SAVE:
            case ACTION_BUTTON_MODE_SAVE:
                trySaveReceipt();
                break;
        }
    }

    /**
     * Example: 'secureReleaseCode_1234_AB' splits into three parts and returns true; 'ORD42' has
     * one part and returns false. String.split drops trailing empty parts, so 'secureReleaseCode_'
     * yields one part and also returns false.
     */
    private boolean hasReleaseCodeTag(String orderId) {
        String [] items = orderId.split("_");
        if(items.length >= 2) {
            String tag = items[0];

            return tag.equals("secureReleaseCode");
        }

        return false;
    }
    /**
     * Returns the second part, e.g. '1234' for 'secureReleaseCode_1234_AB'; with fewer than two
     * parts it returns an empty string.
     */
    private String extractReleaseCode(String orderId) {
        String [] items = orderId.split("_");
        if(items.length >= 2) {
            return items[1];
        }

        return "";
    }

    /**
     * Returns the last part, e.g. 'AB' for 'secureReleaseCode_1234_AB'; with exactly two parts, as
     * in 'secureReleaseCode_1234', the last part is the code itself, so both rows show '1234'.
     */
    private String stripReleaseCode(String orderId) {
        String [] items = orderId.split("_");
        if(items.length >= 2) {
            return items[items.length-1];
        }

        return "";
    }

    //Attempts to save the receipt to the device's image collection.
    private void trySaveReceipt() {
        Context context = getContext();
        // A null context means the fragment is not attached, so nothing is saved and no dialog is
        // shown.
        if( context == null) {
            return;
        }

        // Without permission a request is made, and the flow resumes in
        // onRequestPermissionsResult, which calls this method again on grant.
        if (!PermissionHandler.hasStoragePermission(context)) {
            requestStoragePermissions();
        } else {
            boolean saved = saveReceipt();
            if (saved) {
                showSimpleDialog(DIALOG_SAVE_SUCCESS, getString(R.string.receipt_saved), getString(R.string.receipt_saved_msg));
            } else {
                // A read-only storage state gets the permissions message; any other failure gets
                // the general one.
                if (saveFailureReason == FAILURE_NO_MEDIA_WRITE_PERMISSIONS) {
                    showSimpleDialog(DIALOG_SAVE_ERROR, getString(R.string.failed_to_save_receipt), getString(R.string.failed_to_save_receipt_msg_permissions));
                } else {
                    showSimpleDialog(DIALOG_SAVE_ERROR, getString(R.string.failed_to_save_receipt), getString(R.string.failed_to_save_receipt_msg));
                }
            }
        }
    }

    // Requests storage permissions
    private void requestStoragePermissions() {
        // Both branches make the same request with MainActivity.STORAGE_REQUEST_CODE, and its
        // result returns to onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MainActivity.STORAGE_REQUEST_CODE);
        } else {
            // No explanation, just request.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MainActivity.STORAGE_REQUEST_CODE);
        }
    }

    // Handles the result of permission requests
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MainActivity.STORAGE_REQUEST_CODE: {
                // On grant the save is retried from the permission check; on denial an error
                // dialog is shown, and its end re-enables both buttons through onDialogDone.
                if (PermissionHandler.storagePermissionWasGranted(grantResults)) {
                    trySaveReceipt();
                } else {
                    showSimpleDialog(DIALOG_SAVE_ERROR,
                            getString(R.string.storage_permission_savereciept_denied_title),
                            getString(R.string.storage_permission_savereciept_denied_message));
                    actionButton.setEnabled(true);
                }
            }
        }
        super.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
    }

    private boolean saveReceipt() {
        // The drawing cache must be on before getDrawingCache so the view's current rendering is
        // captured as a bitmap; the finally block turns it back off after the write attempt.
        receiptView.setDrawingCacheEnabled(true);

        // A read-only external storage state counts as missing write permission, which selects the
        // permissions message in trySaveReceipt.
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            saveFailureReason = FAILURE_NO_MEDIA_WRITE_PERMISSIONS;
            return false;
        }

        Bitmap map = receiptView.getDrawingCache();
        String path = Environment.getExternalStorageDirectory().toString() + "/"
                + Environment.DIRECTORY_PICTURES + "/VELVENIA_" + receiptData.getTransactionId() + ".png";

        // A new row is inserted into the external images collection and its content URI is opened
        // for writing; try-with-resources closes the stream.
        Uri uri = getContext().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream imageOut = getContext().getContentResolver().openOutputStream(uri)) {
            // For PNG the quality argument is ignored, since the format is lossless.
            map.compress(Bitmap.CompressFormat.PNG, 10, imageOut);
            receiptView.invalidate();
            saveFailureReason = 0;

        } catch (Exception e) {
            e.printStackTrace();
            saveFailureReason = FAILURE_UNKNOWN_EXCEPTION;
            return false;
        } finally {
            receiptView.setDrawingCacheEnabled(false);
        }

        return true;
    }

    /**
     * Shows a one-button dialog. IllegalStateException from show, which is thrown after the state
     * has been saved, is logged and ends the dialog at once. activeDialog is set even when show
     * failed.
     */
    private void showSimpleDialog(int activeDialogConst, String title, String message) {
        // The fragment is passed as the done listener, and the cancel button is hidden, so the
        // dialog has a single button.
        VelveniaDialog dialog = new VelveniaDialog();
        dialog.setText(title, message);
        dialog.showCancel(false);
        try {
            dialog.showAndHandle(getFragmentManager(), this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onDialogDone(false);
        }
        activeDialog = activeDialogConst;
    }

    private void openFAQInBrowser() {
        // Starts a view intent for the help URL; the system picks the app that opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FOR_HELP));
        startActivity(intent);
    }

    // Adds the image file to the media store's image collection
    private void addImageToGallery(final String filePath, final Context context) {

        // Describes a PNG dated now whose file lies at filePath; the DATA column points the media
        // store at that file path rather than at a stream written through a URI.
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * Both buttons stay disabled until the dialog ends; QUEUED gets the queued wording, and any
     * other mode gets the in-progress wording.
     */
    private void showDeleteDeniedDialog() {
        actionButton.setEnabled(false);
        closeButton.setEnabled(false);

        if (actionButtonMode == ACTION_BUTTON_MODE_QUEUED) {
            showSimpleDialog(DIALOG_DELETE_DENIED, getString(R.string.cancel_not_possible),
                    getString(R.string.cancel_not_possible_queued));
        } else {
            showSimpleDialog(DIALOG_DELETE_DENIED, getString(R.string.cancel_not_possible),
                    getString(R.string.cancel_not_possible_in_progress));
        }
    }

    private void handleDeleteResult(int deleteJobResult) {
        // On success the stored print job for transactionId is updated with two true flags and the
        // ERROR status string before the cancelled dialog is shown.
        if (deleteJobResult == DELETE_JOB_STATUS_SUCCESS) {
            MemoryManager.getInstance().updatePrintJob(transactionId, true, true,
                    "ERROR");
            showSimpleDialog(DIALOG_DELETE_SUCCESS, getString(R.string.print_job_cancelled),
                    getString(R.string.print_job_cancelled_msg));
        } else {
            showSimpleDialog(DIALOG_DELETE_FAILED, getString(R.string.error),
                    getString(R.string.failed_to_cancel));
        }


    }

    @Override
    public void onDialogDone(boolean clickedOK) {
        // Runs when a simple dialog finishes, and directly when showing one failed; clickedOK does
        // not change the result, so both buttons come back and activeDialog returns to -1.
        closeButton.setEnabled(true);
        actionButton.setEnabled(true);

        activeDialog = -1;
    }
}
