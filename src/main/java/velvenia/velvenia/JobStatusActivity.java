/*
 * Shows the outcome of a print job once the app is bound to the network service, and lets the user
 * open a receipt or invoice, get help, or close. Each service connection runs submitPrintJob,
 * which reads the transaction, document, host and printer data from the launching intent. An order
 * print is treated as pending release at once; for other jobs the server is asked for the job's
 * status, and handlePrintJobResult then picks the texts, action-button mode and history entry. The
 * action button, back key and up button move between the result layout and a receipt fragment on
 * the back stack, and closing after a result may first offer a rate-the-app dialog.
 */
package velvenia.velvenia;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import velvenia.velvenia.contentManagement.FileManager;
import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.memoryManagement.MemoryManager;
import velvenia.velvenia.model.DatabasePrintJob;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaHostData;
import velvenia.velvenia.model.VelveniaReceiptData;
import velvenia.velvenia.model.VelveniaTransaction;
import velvenia.velvenia.model.PrintJobStatus;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.network.NetworkAdapter;
import velvenia.velvenia.network.NetworkManager;
import velvenia.velvenia.network.VelveniaServer;
import velvenia.velvenia.tools.ResultCallback;

/**
 * Also listens for the rate-app dialog it shows itself; onDialogDone acts only when activeDialog
 * names that dialog.
 */
public class JobStatusActivity
    extends AppCompatActivity
    implements VelveniaDialog.dialogDoneListener
{

    /**
     * Intent extra keys: submitPrintJob reads the four parcelables, and handlePrintJobResult reads
     * the entered name.
     */
    public static final String RESOURCE_VELVENIA_TRANSACTION = "transaction";
    public static final String RESOURCE_VELVENIA_DOCUMENT = "document";
    public static final String RESOURCE_PRINTER_DATA = "printerData";
    public static final String RESOURCE_VELVENIA_HOST_DATA = "velveniaHostData";
    /**
     * Not an extra key here but the prefix that getReleaseCodeStringWithTag puts before the
     * release code.
     */
    public static final String RESOURCE_SECURE_RELASE_TAG = "secureReleaseCode";
    public static final String RESOURCE_NAME_ENTERED = "nameEntered";

    /**
     * Receipt and invoice modes both open the receipt fragment, and help mode opens the FAQ page.
     * The mode also picks the label that the button gets back when the fragment closes.
     */
    public static final int ACTION_BUTTON_MODE_RECEIPT = 1;
    public static final int ACTION_BUTTON_MODE_HELP = 2;
    public static final int ACTION_BUTTON_MODE_INVOICE = 3;
    /**
     * Alpha for disabled buttons in setButtonsState.
     */
    public static final float ALPHA_LEVEL = 0.7f;

    /**
     * Values of activeView, which tell jobStatusActionTapped and switchFragment whether the
     * receipt fragment or the result layout is showing.
     */
    private static final int VIEW_FRAGMENT_RECEIPT = 5;
    private static final int VIEW_LAYOUT_RESULT = 6;
    private static final String DIALOG_RATE_APP = "dialog_rate_app";
    //Set references to NetworkManager
    private static NetworkManager networkManager;
    /**
     * Created in onCreate before the first bind in onResume. onServiceConnected stores the service
     * in the static networkManager, which every release-code and deferred-release lookup below
     * reads.
     */
    private ServiceConnection networkServiceConnection;
    /**
     * Filled from the intent in submitPrintJob, so they stay null until the first service
     * connection.
     */
    private VelveniaTransaction transaction;
    private VelveniaDocument document;
    private VelveniaHostData velveniaHostData;
    private PrinterData printerData;

    private TextView statusTitleLabel;
    private TextView statusTextLabel;
    private ProgressBar statusProgressBar;
    private Button statusButtonAction;
    private Button statusCloseButton;

    /**
     * Set after the user accepts the rate prompt and goes to the store; the next onResume then
     * returns to the main activity.
     */
    private boolean shouldRestartOnResume = false;

    /**
     * Count above which shouldDisplayRateDialog resets its counter.
     */
    private final int LAUNCHES_UNTIL_PROMPT = 4;
    private int activeView;
    private int actionButtonMode = ACTION_BUTTON_MODE_RECEIPT;
    private ShowReceiptFragment showReceiptFragment;
    private String nameEntered;
    /**
     * Tag of the dialog now showing, or empty; lets onDialogDone tell which dialog reported.
     */
    private String activeDialog = "";
    /**
     * True once handlePrintJobResult has run. It decides whether closing offers the rate prompt
     * and which label the action button gets back after the receipt.
     */
    private boolean printJobWasSubmitted = false;
    /**
     * Keeps onResume from binding again while connected; a disconnect clears it, so the next
     * resume binds anew.
     */
    private boolean boundToService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_status);

        initViews();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.job_status_title);
        }

        //Prepare for service Binding
        networkServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // We've bound to LocalService, cast the IBinder and get LocalService instance
                NetworkManager.LocalBinder binder = (NetworkManager.LocalBinder) service;
                // Stored before submitPrintJob runs, since the release-code helpers it reaches
                // read the service's adapter.
                networkManager = binder.getService();
                boundToService = true;
                // Runs on every connection, so a rebind after a disconnect reads the intent and
                // asks for the status again.
                submitPrintJob();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                boundToService = false;
            }
        };

        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // The back key never pops the fragment stack by itself; switchFragment pops the
                // receipt if one is shown, and otherwise leaves for the main activity.
                switchFragment(VIEW_LAYOUT_RESULT);
            }
        };

        this.getOnBackPressedDispatcher().addCallback(callback);

    }

    /**
     * Builds the success word, a blank line and the labelled release code, and enlarges only the
     * code line by 1.5 times. The span starts right after the two newlines: with a 7-character
     * success word it runs from index 9 to 9 plus the code line's length, which is the end of the
     * string.
     */
    private SpannableString getSecureReleaseSuccessTitle() {

        String successTitle = getString(R.string.success) + "\n\n";
        String releaseCodeText = getString(R.string.receipt_release_code_label) + ": " + networkManager.getVelveniaServer().networkAdapter
                .secureReleaseCode;

        int startSuccess = successTitle.length();
        int endSuccess = releaseCodeText.length() + startSuccess;

        SpannableString styledSuccessTitle = new SpannableString(successTitle + releaseCodeText);

        styledSuccessTitle.setSpan(
                new RelativeSizeSpan(1.5f),
                startSuccess,
                endSuccess, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledSuccessTitle;
    }

    /**
     * Runs on the UI thread with the job's app state. The first pay-method check wins over the
     * second, and the second wins over order prints and the network state ORDERED; anything else
     * is a plain submission. Each branch sets the button mode and label and the status texts, and
     * saves exactly one history entry.
     */
    private void handlePrintJobResult(int JobState) {

        statusProgressBar.setVisibility(View.INVISIBLE);
        statusTitleLabel.setText(R.string.job_status_completed);
        // Converted once here; used for the ORDERED test and stored in the history by the
        // non-ordered branches.
        String networkState = NetworkAdapter.appStateToNetworkState(JobState);
        // Buttons stay disabled from initViews until a result arrives here, or the status request
        // fails.
        setButtonsState(true);
        printJobWasSubmitted = true;

        // Shows instruction text with the entered name below it in bold, switches to invoice mode
        // with the job-summary label, and saves a non-ordered entry with the converted state.
        if (isResultFromEnvisionWare()) {

            nameEntered = getIntent().getStringExtra(RESOURCE_NAME_ENTERED);
            transaction.setNameEntered(nameEntered);

            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.ew_job_status_instructions)).append("\n\n").append(nameEntered);

            SpannableStringBuilder ssb = new SpannableStringBuilder().append(builder.toString());

            // The bold span starts after the instructions and the two newlines appended above:
            // with 30-character instructions and a three-letter name, it covers indices 32 to 35,
            // the end of the text.
            int start_bold = getString(R.string.ew_job_status_instructions).length() + 2;
            int end_bold = start_bold + nameEntered.length();
            ssb.setSpan(new StyleSpan(Typeface.BOLD), start_bold, end_bold, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            setStatus(
                    getString(R.string.ew_job_status_instructions_title),
                    ssb,
                    false);

            actionButtonMode = ACTION_BUTTON_MODE_INVOICE;
            statusButtonAction.setText(R.string.view_print_job_summary);

            savePrintJobToHistory(false, true, networkState, transaction.getTransactionId());

        } else if (isResultFromEasyPay()) {

            actionButtonMode = ACTION_BUTTON_MODE_INVOICE;
            statusButtonAction.setText(getString(R.string.view_invoice));

            getReleaseCodeStringWithTag();
            // Prefixes the order id with the tagged release code before the history entry saves
            // the transaction.
            addReleaseCodeToOrderId();

            setStatus(
                    getSecureReleaseSuccessTitle(),
                    getString(R.string.printjob_easypay_success_description, networkManager.getVelveniaServer().networkAdapter
                            .secureReleaseCode),
                    false
            );
            savePrintJobToHistory(true, true, "ORDERED",
                    transaction.getTransactionId());

        } else if (isResultFromOrderPrint() || networkState.equals("ORDERED")) {

             // switchFragment later passes this name to the receipt when release is not deferred.
             nameEntered = getIntent().getStringExtra(RESOURCE_NAME_ENTERED);
             transaction.setNameEntered(nameEntered);

            actionButtonMode = ACTION_BUTTON_MODE_INVOICE;
            statusButtonAction.setText(getString(R.string.view_invoice));

            // With deferred release the user needs the release code, so it goes into the title,
            // the description and the order id; otherwise a plain success is shown.
            if (networkManager.getVelveniaServer().networkAdapter.shouldDeferRelease) {
                getReleaseCodeStringWithTag();
                addReleaseCodeToOrderId();

                setStatus(
                        getSecureReleaseSuccessTitle(),
                        getString(R.string.printjob_ordered_success_description_deferred, networkManager.getVelveniaServer().networkAdapter
                                .secureReleaseCode),
                        false
                );
                savePrintJobToHistory(true, true, "ORDERED",
                        transaction.getTransactionId());


            } else {

                setStatus(
                        getString(R.string.success),
                        getString(R.string.printjob_ordered_success_description),
                        false
                );
                savePrintJobToHistory(true, true, "ORDERED", transaction.getTransactionId());
            }
        } else {
            statusButtonAction.setText(getString(R.string.view_receipt));
            actionButtonMode = ACTION_BUTTON_MODE_RECEIPT;

            // Plain submissions keep receipt mode. Deferred release still shows the code and
            // prefixes the order id, but the history entry keeps ordered false and the converted
            // network state.
            if (networkManager.getVelveniaServer().networkAdapter.shouldDeferRelease) {
                SpannableString secureReleaseTitle = getSecureReleaseSuccessTitle();
                addReleaseCodeToOrderId();

                setStatus(
                        secureReleaseTitle,
                        getString(R.string.printjob_submitted_success_deferred),
                        false
                );
                savePrintJobToHistory(false, true, networkState, transaction.getTransactionId());
            } else {

                setStatus(
                        getString(R.string.success),
                        getString(R.string.printjob_submit_success_description),
                        false);
                savePrintJobToHistory(false, true, networkState, transaction.getTransactionId());
            }
        }
    }

    /**
     * Either opens the rate dialog and records it in activeDialog so onDialogDone handles the
     * answer, or goes straight to the main activity. The counter in shouldDisplayRateDialog
     * advances on each call.
     */
    private void showRateAppDialog() {

        boolean shouldDisplayDialog = shouldDisplayRateDialog();

        if (shouldDisplayDialog) {

            VelveniaDialog rateAppDialog = new VelveniaDialog();

            rateAppDialog.setTextOK(getString(R.string.yes));
            rateAppDialog.setTextCancel(getString(R.string.not_now));
            rateAppDialog.setText(getString(R.string.rate_app), getString(R.string.rate_app_text));
            rateAppDialog.showCancel(true);
            rateAppDialog.show(getSupportFragmentManager(), "diag");

            activeDialog = DIALOG_RATE_APP;
        } else {
            finishActivityAndStartMainActivity();
        }
    }

    /**
     * The two flags clear the task, so the main activity becomes its only activity; the cache is
     * cleared before this activity finishes.
     */
    private void finishActivityAndStartMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        FileManager.getInstance().clearApplicationCache();
        JobStatusActivity.this.finish();
    }

    /**
     * Counts closes after a result in the default preferences, and never returns true once
     * user_has_rated is set. The stored count is read plus one: call 1 gives 1 and shows; calls 2
     * to 4 do not show; call 5 gives 5, above the limit of 4, so 0 is stored; call 6 gives 1 and
     * shows again. The prompt therefore comes every fifth call.
     */
    private boolean shouldDisplayRateDialog() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        //Don't show dialog again if user has already rated
        if (prefs.getBoolean("user_has_rated", false)) {
            return false;
        }

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        //Always show dialog on first time
        if (launch_count == 1) {
            // The incremented count must be saved on this early return too, or the next call would
            // see 1 again.
            editor.apply();
            return true;
        }

        //Reset the counter once it exceeds LAUNCHES_UNTIL_PROMPT
        if (launch_count > LAUNCHES_UNTIL_PROMPT) {
            editor.putLong("launch_count", 0);
        }

        editor.apply();

        return false;
    }

    /**
     * On yes, opens the store listing, marks the app as rated even when no app can open the link,
     * and lets onResume restart once the user returns. On no, leaves at once. For any dialog the
     * buttons are enabled and activeDialog is cleared.
     */
    @Override
    public void onDialogDone(boolean ok) {
        if (activeDialog.equals(DIALOG_RATE_APP)) {

            if (ok) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=velvenia.velvenia"));
                    startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    // No app can open the store link; ignore
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("user_has_rated", true);
                editor.apply();
                shouldRestartOnResume = true;
            } else {
                finishActivityAndStartMainActivity();
            }
        }
        setButtonsState(true);
        activeDialog = "";
    }

    //Start print job transaction
    private void submitPrintJob() {

        // The extras are read before either path because handlePrintJobResult and the history
        // entry use them. Order prints skip the server and count as pending release. Other jobs
        // ask the server for the document's status, and the callbacks move back to the UI thread
        // because they touch views.
        Intent intent = getIntent();
        transaction = intent.getParcelableExtra(RESOURCE_VELVENIA_TRANSACTION);
        document = intent.getParcelableExtra(RESOURCE_VELVENIA_DOCUMENT);
        velveniaHostData = intent.getParcelableExtra(RESOURCE_VELVENIA_HOST_DATA);
        printerData = intent.getParcelableExtra(RESOURCE_PRINTER_DATA);

        if (transaction.isOrderPrint()) {
            handlePrintJobResult(PrintJobHistoryFragment.JOB_STATUS_PENDING_RELEASE);
        } else {
            VelveniaServer.getInstance().getPrintJobStatus(document.getDocumentId(), new ResultCallback<PrintJobStatus>() {
                @Override
                public void onSuccess(PrintJobStatus printJobStatus) {
                    int jobState = printJobStatus.getStatus();
                    runOnUiThread(() -> handlePrintJobResult(jobState));
                }

                @Override
                public void onFailure(Exception e) {
                    // The failure is shown, and the action button offers help.
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        // On failure no history entry is saved and printJobWasSubmitted stays
                        // false, so closing skips the rate prompt.
                        setStatus(getString(R.string.error), getString(R.string.payment_unknown_error), false);
                        actionButtonMode = ACTION_BUTTON_MODE_HELP;
                        statusButtonAction.setText(R.string.help);
                        setButtonsState(true);
                    });
                }
            });
        }
    }

    /**
     * Wires the two bar buttons to the action and close handlers and marks the result layout as
     * the active view.
     */
    private void initViews() {

        statusTitleLabel = findViewById(R.id.job_status_label);
        statusTextLabel = findViewById(R.id.job_status_text);
        statusProgressBar = findViewById(R.id.job_status_progress_bar);
        statusButtonAction = findViewById(R.id.grey_bar_button_1);
        statusCloseButton = findViewById(R.id.grey_bar_button_2);

        statusButtonAction.setText(R.string.view_receipt);
        statusCloseButton.setText(R.string.close);

        statusButtonAction.setOnClickListener(view -> jobStatusActionTapped());
        statusCloseButton.setOnClickListener(view -> closePrintJob());

        setButtonsState(false);

        activeView = VIEW_LAYOUT_RESULT;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding is asynchronous; submitPrintJob runs later from onServiceConnected, not here.
        if (!boundToService) {
            Intent networkManagerIntent = new Intent(this, NetworkManager.class);
            bindService(networkManagerIntent, networkServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Set when the user went to the store from the rate dialog; coming back ends this screen.
        if (shouldRestartOnResume) {
            this.shouldRestartOnResume = false;
            finishActivityAndStartMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds the connection bound in onResume; the static networkManager is not cleared here.
        super.onDestroy();
        FileManager.getInstance().clearApplicationCache();
        unbindService(networkServiceConnection);
    }

    /**
     * Sets both labels to 15 sp on every call, overriding the layout sizes. The progress bar
     * becomes INVISIBLE rather than GONE, so it keeps its space.
     */
    public void setStatus(CharSequence title, CharSequence text, boolean showProgress) {
        statusTitleLabel.setText(title);
        statusTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        statusTextLabel.setText(text);
        statusTextLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        statusProgressBar.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * With release code 1234 and order id A7, the order id becomes secureReleaseCode_1234_A7. Each
     * call adds another prefix.
     */
    public void addReleaseCodeToOrderId() {

        String transactionOrderId = transaction.getOrderId();
        String fullRelaseCodeString = getReleaseCodeStringWithTag();
        String updatedOrderId = fullRelaseCodeString + "_" + transactionOrderId;
        transaction.setOrderId(updatedOrderId);
    }

    private boolean isResultFromOrderPrint() {
        return transaction.isOrderPrint();
    }

    private boolean isResultFromEasyPay() {
        return transaction.isPayMethod("VELVENIA_PAYMENT_CONNECTOR");
    }

    private boolean isResultFromEnvisionWare() {
        return transaction.isPayMethod("ENVISIONWARE");
    }

    /**
     * Disabled buttons are also dimmed to ALPHA_LEVEL, so their state shows.
     */
    private void setButtonsState(boolean enabled) {
        statusButtonAction.setEnabled(enabled);
        statusCloseButton.setEnabled(enabled);
        if (enabled) {
            statusButtonAction.setAlpha(1);
            statusCloseButton.setAlpha(1);
        } else {
            statusButtonAction.setAlpha(ALPHA_LEVEL);
            statusCloseButton.setAlpha(ALPHA_LEVEL);
        }
    }

    /**
     * In the result layout the mode decides: receipt and invoice open the receipt fragment, and
     * help opens the FAQ page. In the receipt view the tap goes to the fragment, and a missing
     * fragment raises NullPointerException.
     */
    private void jobStatusActionTapped() {
        if (activeView == VIEW_LAYOUT_RESULT) {
            switch (actionButtonMode) {
                case ACTION_BUTTON_MODE_RECEIPT:
                case ACTION_BUTTON_MODE_INVOICE:
                    switchFragment(VIEW_FRAGMENT_RECEIPT);
                    break;
                case ACTION_BUTTON_MODE_HELP:
                    openFAQInBrowser();
                default:
                    break;
            }
        } else if (activeView == VIEW_FRAGMENT_RECEIPT) {

            if(showReceiptFragment != null) {
                showReceiptFragment.receiptActionButtonTapped();
            } else {
                throw new NullPointerException("ShowReceiptFragment not initialized");
            }
        }
    }

    /**
     * Tag, an underscore, then the adapter's current release code. It reads the static
     * networkManager, so the service must have connected first.
     */
    public String getReleaseCodeStringWithTag() {
        return RESOURCE_SECURE_RELASE_TAG + "_" + networkManager.getVelveniaServer().networkAdapter.secureReleaseCode;
    }

    /**
     * Moves between the result layout and the receipt fragment and keeps activeView in step with
     * what is shown.
     */
    private void switchFragment(int viewId) {

        switch (viewId) {

            case VIEW_FRAGMENT_RECEIPT:

                // Enables the buttons again so they stay usable in the fragment view.
                setButtonsState(true);

                Bundle fragArgs = new Bundle();
                fragArgs.putParcelable("velveniaReceiptData",
                        VelveniaReceiptData.createReceipt(transaction, printerData));
                fragArgs.putInt("actionMode", ShowReceiptFragment.ACTION_BUTTON_MODE_SAVE);

                // Order prints pass the tagged release code when release is deferred, else the
                // entered name. The check after this one then sets the entered name for the
                // name-entry pay method.
                if(isResultFromOrderPrint()) {
                    if (networkManager.getVelveniaServer()
                            .networkAdapter.shouldDeferRelease) {
                        fragArgs.putString("nameEntered", getReleaseCodeStringWithTag());
                    } else {
                        fragArgs.putString("nameEntered", nameEntered);
                    }
                }

                if(isResultFromEnvisionWare()){
                    fragArgs.putString("nameEntered", nameEntered);
                }

                showReceiptFragment = new ShowReceiptFragment();
                showReceiptFragment.setArguments(fragArgs);

                FragmentTransaction receiptFragTransaction = getSupportFragmentManager()
                        .beginTransaction();

                // Added to the back stack so VIEW_LAYOUT_RESULT can pop it and can tell from the
                // stack count whether a fragment is showing.
                receiptFragTransaction.addToBackStack("ShowReceiptFragment");

                receiptFragTransaction
                        .replace(R.id.job_status_container, showReceiptFragment)
                        .commit();

                activeView = VIEW_FRAGMENT_RECEIPT;
                break;

            case VIEW_LAYOUT_RESULT:
                // An empty back stack means the result layout is already shown, so back or up
                // leaves for the main activity.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();

                    // Without a submitted job the action button becomes a help button; otherwise
                    // it gets back the label of its mode.
                    if(printJobWasSubmitted) {
                        statusButtonAction.setText(getString(actionButtonMode == ACTION_BUTTON_MODE_RECEIPT ? R.string.view_receipt
                                : isResultFromEnvisionWare() ? R.string.view_print_job_summary : R.string.view_invoice));
                    } else {
                        statusButtonAction.setText(getString(R.string.help));
                    }

                    // Cleared so a later action tap cannot reach the popped fragment.
                    showReceiptFragment = null;

                    if (getSupportActionBar() != null) {
                        // Turns the up arrow off again for the result layout.
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    }

                } else {
                    finishActivityAndStartMainActivity();
                }

                activeView = VIEW_LAYOUT_RESULT;
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up button takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            switchFragment(VIEW_LAYOUT_RESULT);
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The rate prompt comes only after a result; after an error the screen closes at once.
     */
    public void closePrintJob() {
        if (printJobWasSubmitted) {
            showRateAppDialog();
        } else {
            finishActivityAndStartMainActivity();
        }
    }

    /**
     * Each call adds one DatabasePrintJob built from the intent data and the transaction as they
     * are now, so the order-id prefix has to be added before saving.
     */
    private void savePrintJobToHistory(boolean isOrdered, boolean isSubmitted, String networkState,
                                       String transactionId) {
        DatabasePrintJob dbPrintJob = new DatabasePrintJob(document, printerData, transaction, velveniaHostData, isOrdered,
                isSubmitted, networkState, transactionId);
        MemoryManager.getInstance().addPrintJob(dbPrintJob);
    }

    //open FAQ page in the browser
    private void openFAQInBrowser() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://help.example/faq/"));
        startActivity(browserIntent);
    }

}
