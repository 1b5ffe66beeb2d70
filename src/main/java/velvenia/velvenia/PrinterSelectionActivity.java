/*
 * Lets the user pick a printer by id and returns it to the caller. A non-cancelable selection
 * fragment is shown first, and an id arrives either through validatePrinterId(String) or from the
 * QR scanner result in onActivityResult. The id is sent to the bound NetworkManager for
 * validation; a licensed printer is then checked for online status, and each outcome opens a
 * dialog. activeDialog records which dialog is open so that onDialogDone can route the answer:
 * errors and declined choices reopen the selection fragment, a confirmed printer is returned with
 * setResult, and a confirmed discard finishes. The result listeners are registered only in
 * onServiceConnected, and networkManager is only set there too.
 */
package velvenia.velvenia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.function.Consumer;

import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.network.NetworkManager;

/* Activity to select a specific printer */
public class PrinterSelectionActivity extends AppCompatActivity implements VelveniaDialog.dialogDoneListener {

    /**
     * These three are the values stored in activeDialog to tell onDialogDone which dialog
     * answered; they are not fragment tags.
     */
    private static final String DIALOG_CANCEL = "dialog.discard_print_job";
    private static final String DIALOG_ERROR = "dialog.printer_unavailable";
    private static final String DIALOG_SUCCESS = "dialog.printer_available";
    /**
     * Used as the fragment tag when showing the selection fragment, so onActivityResult can find
     * and remove it.
     */
    private static final String PRINTER_SELECTION = "dialog.printer_selection";

    /**
     * Intent extra key under which confirmPrinterSelection returns the chosen PrinterData.
     */
    public static final String PRINTER_DATA = "printer_data";

    /**
     * Static, so it is shared by every instance of this activity. It stays null until
     * onServiceConnected assigns it.
     */
    private static NetworkManager networkManager;
    private ProgressBar progressBar;
    private ServiceConnection serviceConnection;
    /**
     * Set only by the connection callbacks; onDestroy calls unbindService only while it is true.
     */
    private boolean boundToService = false;
    /**
     * An empty string means no routed dialog is pending; onDialogDone always resets it to empty
     * after handling an answer.
     */
    private String activeDialog = "";

    /**
     * Assigned only when validation returns a licensed printer. The status listener and
     * confirmPrinterSelection read it.
     */
    private PrinterData selectedPrinter;
    /**
     * Also inserted into the 404 "not found" message by getDialogTextHandler.
     */
    private String printerId = "";

    /* Called when activity is started. Creates the view */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printer_selection);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null)
            supportActionBar.setDisplayHomeAsUpEnabled(true);

        // Binding is asynchronous, so the service and its listeners are not available yet when the
        // next lines run.
        setNetworkManager();
        initViews();
        showPrinterSelectionFragment();

        /* creates event handler for the back button */
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                VelveniaDialog dialog = new VelveniaDialog();
                dialog.setText(getString(R.string.close_dialog_question), "");
                dialog.setTextOK(getString(R.string.discard));
                dialog.setTextCancel(getString(R.string.print_job_cancel));
                dialog.show(getSupportFragmentManager(), "");
                // Set after show so the answer is routed to the DIALOG_CANCEL branch of
                // onDialogDone.
                activeDialog = DIALOG_CANCEL;
            }
        };
        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
    }

    /* Used to find a printer by its printer id */
    public void validatePrinterId(String printerID){
        // Stored before the no-argument overload runs, because that overload and the 404 message
        // both read the field.
        printerId = printerID;
        validatePrinterId();
    }

    /* initializes the screen  */
    private void initViews(){
        progressBar = findViewById(R.id.dummy_print_job_select_printer_progress);

        Button greyBarButton1 = findViewById(R.id.grey_bar_button_1);
        Button greyBarButton2 = findViewById(R.id.grey_bar_button_2);

        initGreyBarButton(greyBarButton1, R.string.preview);
        initGreyBarButton(greyBarButton2, R.string.print);
    }

    /* initializes the button at the bottom of the screen */
    private void initGreyBarButton(Button button, int string){
        button.setText(string);
        // Both bottom buttons start disabled and drawn at 70% opacity.
        button.setEnabled(false);
        button.setAlpha(0.7f);
    }

    /* shows or hides the progress spinner */
    private void toggleLoadingSpinner(boolean on){
        progressBar.setVisibility( on ? View.VISIBLE : View.GONE);
    }

    /* creates the fragment to select the printer */
    private void showPrinterSelectionFragment(){
        (new Handler(Looper.getMainLooper())).post(() -> toggleLoadingSpinner(false));
        PrintJobPrinterSelectionFragment printerSelectionFragment = new PrintJobPrinterSelectionFragment();
        // Back presses and outside taps cannot dismiss the selection fragment; the flow continues
        // only through its own actions.
        printerSelectionFragment.setCancelable(false);
        printerSelectionFragment.show(getSupportFragmentManager(), PRINTER_SELECTION);
    }

    /* Checks if a printer id exists in the api */
    private void validatePrinterId(){
        // Needs a bound networkManager. The answer arrives through the validation listener, and
        // the spinner stays visible until an error dialog or a reopened selection fragment hides
        // it.
        networkManager.startPrinterValidation(this, printerId);
        toggleLoadingSpinner(true);
    }

    /* sets up the connection to the networkManager service */
    private void setNetworkManager(){
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast to LocalBinder holds because the bind call below targets NetworkManager
                // in this process.
                NetworkManager.LocalBinder binder = (NetworkManager.LocalBinder) service;
                PrinterSelectionActivity.networkManager = binder.getService();
                boundToService = true;
                // Listeners are attached here, once the service exists, so no result callback can
                // be missed by an unset listener after binding.
                setPrinterSelectionListeners();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Only the flag is cleared; the static networkManager keeps its last reference.
                boundToService = false;
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(new Intent(this, NetworkManager.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /* sets the listeners for validation and printer status check */
    private void setPrinterSelectionListeners(){
        setPrinterValidationResultListener();
        setPrinterStatusResultListener();
    }

    /* sets the listener for right after API call to validate printer */
    private void setPrinterValidationResultListener() {
        networkManager.setOnPrinterValidationResultListener(new NetworkManager.PrinterValidationResultListener() {
            @Override
            public void onCompleted(PrinterData printerData) {
                // An unlicensed printer stops the flow here. selectedPrinter keeps its previous
                // value and no status check is made.
                if (!printerData.hasPrintingLicense()) {
                    handlePrinterSelectionErrors(new ErrorText(
                            getResources().getString(R.string.printing_disallowed_title),
                            getResources().getString(R.string.printing_disallowed_message)
                    ));
                    return;
                }
                // Stored before the status check so the status listener can hand it to the success
                // dialog.
                selectedPrinter = printerData;
                // The status check is keyed by the printer's velvenia id from the response, not by
                // the scanned printerId.
                networkManager.startPrinterStatusCheck(PrinterSelectionActivity.this, printerData.getVelveniaId());
            }

            @Override
            public void onError(int errorCode) {
                handlePrinterSelectionErrors(errorCode);
            }
        });
    }

    /* sets the listener for right after API call to check printer status */
    private void setPrinterStatusResultListener(){
        networkManager.setOnPrinterStatusResultListener(new NetworkManager.PrinterStatusResultListener() {
            @Override
            public void onCompleted(boolean online) {
                if(online){
                    // Uses the printer stored at validation time, because this callback only
                    // reports a boolean.
                    handlePrinterSelectionSuccess(selectedPrinter);
                }else{
                    handlePrinterSelectionErrors(new ErrorText(
                            getResources().getString(R.string.printer_not_online),
                            getResources().getString(R.string.printer_not_online_message)
                    ));

                }
            }

            @Override
            public void onError(int errorCode) {
                handlePrinterSelectionErrors(errorCode);
            }
        });
    }

    /* shows dialog after API call to select a printer was successful */
    private void handlePrinterSelectionSuccess(PrinterData printerData) throws IllegalStateException{
        VelveniaDialog dialog = new VelveniaDialog();

        String title = printerData.getName();
        StringBuilder message = new StringBuilder();
        // With no location description the message stays empty. Otherwise it becomes the location
        // label, a line separator, then the description.
        if(!printerData.getLocationDescription().isEmpty()){
            message.append(getString(R.string.printer_location));
            message.append(System.lineSeparator());
            message.append(printerData.getLocationDescription());
        }

        dialog.setText(title, message.toString());
        dialog.setTextOK(getString(R.string.select_this_printer));
        // When the fragment manager is already destroyed, no dialog is shown, but activeDialog is
        // still set.
        if(!(getSupportFragmentManager().isDestroyed()))
            dialog.show(getSupportFragmentManager(), "printer_found");
        activeDialog = DIALOG_SUCCESS;
    }

    /* shows dialog if an error occurred when attempting to select the printer */
    private void handlePrinterSelectionErrors(int errorCode){
        handlePrinterSelectionErrors(getDialogTextHandler(errorCode));
    }

    /* shows dialog if an error occurred when attempting to select the printer */
    private void handlePrinterSelectionErrors(Consumer<VelveniaDialog> dialogTextHandler) throws IllegalStateException{
        (new Handler(Looper.getMainLooper())).post(() -> toggleLoadingSpinner(false));
        VelveniaDialog dialog = new VelveniaDialog();
        // The handler fills in the title and message: either an ErrorText or the dialog's own
        // HTTP-error content.
        dialogTextHandler.accept(dialog);
        // Only OK is offered; onDialogDone reopens the selection fragment for DIALOG_ERROR
        // whatever the answer.
        dialog.showCancel(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        if(!(fragmentManager.isDestroyed())){
            dialog.show(fragmentManager, "");
        }
        activeDialog = DIALOG_ERROR;
    }

    private Consumer<VelveniaDialog> getDialogTextHandler(int errorCode){
        // Only 404 gets a local message that names the printer id; every other code is turned into
        // text by the dialog itself.
        if(errorCode == 404) {
            StringBuilder message = new StringBuilder();
            message.append(getResources().getString(R.string.printer_not_found_message));
            //insert the printer id before the first closing parenthesis
            int closeBraceIndex = message.indexOf(")");
            message.insert(closeBraceIndex, printerId);
            return new ErrorText(getResources().getString(R.string.printer_not_found), message.toString());
        }
        return dialog -> dialog.generateContentFromHTTPError(errorCode);
    }

    private void confirmPrinterSelection() {
        // Reuses the launching intent as the result intent, adding the printer under PRINTER_DATA.
        Intent result = getIntent();
        result.putExtra(PRINTER_DATA, selectedPrinter);
        setResult(RESULT_OK, result);
        finish();
    }

    /* whats done when the dialog is done */
    public void onDialogDone(boolean confirm){
        // The three checks cannot overlap because activeDialog holds one value. An error reopens
        // the selection, a confirmed success returns the printer, and a confirmed discard
        // finishes.
        if(activeDialog.equals(DIALOG_ERROR)){
            showPrinterSelectionFragment();
        }
        if(activeDialog.equals(DIALOG_SUCCESS)){
            if(confirm)
                confirmPrinterSelection();
            else
                showPrinterSelectionFragment();
        }
        if(activeDialog.equals(DIALOG_CANCEL)){
            if(confirm)
                finish();
            else
                showPrinterSelectionFragment();
        }

        // Cleared so that a later dialog answer with no routed dialog does nothing.
        activeDialog = "";
    }

    /* unbinds from the network service when the activity is destroyed */
    @Override
    protected void onDestroy(){
        super.onDestroy();

        if(boundToService){
            unbindService(serviceConnection);
            boundToService = false;
        }
    }

    /* When the barcode scanner result comes in this method is called */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful QR scan with data is handled; every other result goes straight to
        // super.
        if( requestCode == PrintJobPrinterSelectionFragment.QR_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && data != null){
            // "result" is the extra key that QRScanActivity writes the short printer id under.
            printerId = data.getStringExtra("result");

            /* Dismiss the printer selection fragment before validating the printer id */

            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(PRINTER_SELECTION);
            if(currentFragment != null) {
                // commitAllowingStateLoss lets the removal go through even after the activity
                // state has been saved, where a plain commit would throw.
                getSupportFragmentManager().beginTransaction()
                        .remove(currentFragment)
                        .commitAllowingStateLoss();
            }

            // Validation starts only after the selection fragment is removed, so the spinner and
            // the result dialogs are not covered by it.
            validatePrinterId();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds a fixed title and message as a Consumer, so handlePrinterSelectionErrors can apply it
     * like any other dialog text handler.
     */
    private record ErrorText(String title, String message) implements Consumer<VelveniaDialog>{
        @Override
        public void accept(VelveniaDialog dialog) {
            dialog.setText(title, message);
        }
    }
}
