/*
 * Lets the user pick a printer for a print job in a title-less dialog, either by typing its id or
 * by scanning a QR code. The dialog opens with two choice buttons. Choosing to enter an id swaps
 * them for the text field and OK button, and cancel swaps them back before it would close the
 * dialog. Edits cap the input at QRScanActivity.MAX_PRINTER_ID_LENGTH and enable OK only for
 * lengths within the min/max range. Confirming hands the text to
 * PrinterSelectionActivity.validatePrinterId, cancelling calls its onBackPressed, and both then
 * remove this fragment.
 */
package velvenia.velvenia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import velvenia.velvenia.customControls.VelveniaDialog;

/**
 * Fragment shown on PrinterSelectionActivity
 * Allows the user to enter the id of the desired printer or to scan its QR code
 */
public class PrintJobPrinterSelectionFragment extends DialogFragment implements VelveniaDialog.dialogDoneListener {
    /**
     * Request code sent with the QR scan intent; because the activity starts the scan, the result
     * is delivered with this code to the activity, not to this fragment.
     */
    public static final int QR_ACTIVITY_REQUEST_CODE = 42;
    private EditText editTextId;
    private Button buttonCancel;
    private Button buttonOk;
    private LinearLayout buttonEnterID;
    private LinearLayout buttonScanQR;
    /**
     * True while the id field and OK button are shown in place of the two choice buttons; the
     * cancel button reads it to choose between returning to the choices and closing the dialog.
     */
    private boolean isEditTextVisible;
    private Vibrator vibrator;

    /**
     * Initiate view-components
     * Set events that will be called
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_print_job_printer_selection, container);

        // Can be null, which is why vibrate() checks it before use.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        editTextId = view.findViewById(R.id.print_job_selection_by_id_edit_text);
        buttonCancel = view.findViewById(R.id.print_job_selection_by_id_button_back);
        buttonOk = view.findViewById(R.id.print_job_selection_by_id_button_ok);
        buttonScanQR = view.findViewById(R.id.print_job_select_printer_qr);
        buttonEnterID = view.findViewById(R.id.print_job_select_printer_enter_id);

        // Listeners are attached only after every view field is assigned, because the handlers
        // refer to the other views.
        setEvents();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    /**
     * Set events for views so they can respond accordingly
     */
    private void setEvents() {
        editTextId.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs after every edit, and the comparison with R.string.enter_id leaves that text
            // alone even when it is over the limit. The setText below fires this method again, but
            // the cut text is exactly the maximum length, so it is not cut twice. For example, if
            // the limit were 6, typing a seventh digit into "123456" gives "1234567", which
            // vibrates and is cut back to "123456". OK is then enabled or disabled from the
            // current length on each pass.
            public void afterTextChanged(Editable s) {
                // Printer ids are 6 characters long
                if (s.length() > QRScanActivity.MAX_PRINTER_ID_LENGTH && !s.toString().equals(getResources().getString(R.string.enter_id))) {
                    //Vibrate twice with a short pause in between
                    vibrate();
                    //Cut off extra input
                    editTextId.setText(s.subSequence(0, QRScanActivity.MAX_PRINTER_ID_LENGTH));
                    // Puts the cursor after the last kept character so typing continues at the
                    // end.
                    editTextId.setSelection(QRScanActivity.MAX_PRINTER_ID_LENGTH);
                }
                //De/-activate buttonOk
                buttonOk.setEnabled(validatePrinterIDLocally());
            }
        });
        editTextId.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Tapping the field clears any text that does not parse as an integer, such as
                    // a non-numeric prompt, while numeric input is kept.
                    Integer.parseInt(editTextId.getText().toString());
                } catch (Exception e) {
                    editTextId.setText("");
                }
            }
        });
        editTextId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    int length = editTextId.getText().toString().length();
                    // Done confirms only for a length within the inclusive min/max range, the same
                    // rule as validatePrinterIDLocally; outside it the key does nothing here.
                    if (QRScanActivity.MIN_PRINTER_ID_LENGTH <= length && length <= QRScanActivity.MAX_PRINTER_ID_LENGTH) {
                        finishDialog(true);
                    }
                }

                // Returning false leaves the action unconsumed, so the default handling for Done
                // still runs.
                return false;
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishDialog(true);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //If EditText is visible make it invisible and show the enter ID/ scan QR buttons again
                if (isEditTextVisible) {
                    buttonEnterID.setVisibility(View.VISIBLE);
                    buttonScanQR.setVisibility(View.VISIBLE);

                    // Clearing the text runs the text watcher, which sets OK's enabled state again
                    // for the empty field.
                    editTextId.setText("");
                    editTextId.setVisibility(View.GONE);
                    buttonOk.setVisibility(View.GONE);

                    isEditTextVisible = false;
                } else {
                    finishDialog(false);
                }
            }
        });
        buttonScanQR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Start QRScanActivity
                Intent qrIntent = new Intent(getActivity(), QRScanActivity.class);
                //Start scan activity from activity to catch result
                getActivity().startActivityForResult(qrIntent, QR_ACTIVITY_REQUEST_CODE);
            }
        });
        buttonEnterID.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Show Enter ID - EditText
                buttonEnterID.setVisibility(View.GONE);
                buttonScanQR.setVisibility(View.GONE);

                editTextId.setVisibility(View.VISIBLE);
                isEditTextVisible = true;
                buttonOk.setVisibility(View.VISIBLE);

                //Show the keyboard for the user
                showSoftKeyboard(editTextId);
            }
        });
    }

    /**
     * Validates the user input of the printer id
     *
     * @return Boolean
     */
    private boolean validatePrinterIDLocally() {
        // Counts characters only, not whether they are digits; both bounds are inclusive.
        int length = editTextId.getText().length();
        if (QRScanActivity.MIN_PRINTER_ID_LENGTH <= length && length <= QRScanActivity.MAX_PRINTER_ID_LENGTH) {
            return true;
        }
        return false;
    }

    /**
     * Remove this dialog fragment
     *
     * @param confirmed Boolean
     */
    private void finishDialog(Boolean confirmed) {
        FragmentActivity activity = getActivity();
        // With any other host activity nothing happens, and the dialog is not removed.
        if (activity instanceof PrinterSelectionActivity) {
            PrinterSelectionActivity activityRef = (PrinterSelectionActivity) activity;
            // Confirmed sends the raw text to the activity to be checked; not confirmed is passed
            // on as a back press on the activity.
            if (confirmed) {
                //validate the entered printer id
                activityRef.validatePrinterId(editTextId.getText().toString());
            } else {
                //back button pressed
                activityRef.onBackPressed();
            }
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where commit would throw.
            activityRef.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Vibrates the smartphone a particular time
     */
    private void vibrate() {
        if (this.vibrator != null && this.vibrator.hasVibrator()) {
            // Timings in milliseconds: start at once, vibrate 100, pause 80, vibrate 100; a repeat
            // index of -1 plays the pattern once.
            long[] mVibratePattern = new long[]{0, 100, 80, 100};
            this.vibrator.vibrate(mVibratePattern, -1);
        }
    }

    /**
     * Shows the soft keyboard for th user input of the id
     *
     * @param editText The view to focus
     */
    private void showSoftKeyboard(View editText) {
        // The keyboard is requested only when the field actually took focus.
        if (editText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Required by VelveniaDialog.dialogDoneListener; this fragment does nothing with it.
     */
    @Override
    public void onDialogDone(boolean successful) {

    }
}
