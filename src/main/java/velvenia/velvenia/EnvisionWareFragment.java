/*
 * Shows a dialog that asks for a user ID and passes the typed text to the caller's callback. An
 * input filter drops a fixed set of symbols and caps the text at 60 characters. Submit becomes
 * enabled once the text reaches the minimum length. The Cancel button, the back key, a dialog
 * cancel and onDialogDone(false) each report onCancel.
 */
package velvenia.velvenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.tools.ResultCallback;
import velvenia.velvenia.tools.TextWatcherAdapter;

public class EnvisionWareFragment extends DialogFragment implements VelveniaDialog.dialogDoneListener {
    public final static String PAYMENT_CHOICE_ENVISIONWARE_FRAGMENT_TAG = "payment_choice_envisionware_tag";
    /**
     * Submit accepts text of at least this length: "abcd" is rejected and "abcde" is accepted.
     */
    public final static int MIN_USER_ID_LENGTH = 5;
    private EditText userIdInput;

    /**
     * Not kept in arguments, so only the one-argument constructor sets it.
     */
    private ResultCallback<String> onNameEntered;

    /**
     * Used when the system recreates the fragment; the callback is then null.
     */
    public EnvisionWareFragment() {}

    public EnvisionWareFragment(
            ResultCallback<String> onNameEntered
    ) {
        this.onNameEntered = onNameEntered;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has lost the callback it hands the user ID to, so
        // it closes and the payment choice below it is offered again.
        if (onNameEntered == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_envision_ware, container, false);

        setupViews(view);

        showSoftKeyboard(userIdInput);
        // Must follow setupViews, which assigns userIdInput.
        setCharacterFilter(userIdInput);

        return view;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        onNameEntered.onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Handled as in the card dialog: only ACTION_UP reports a cancel, and the key is consumed
        // without dismissing the dialog.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onNameEntered.onCancel();
                return true;
            }
            return false;
        });

        return dialog;
    }

    private void setupViews(final View view) {
        final Button buttonSubmit = view.findViewById(R.id.submit_btn);
        final Button cancelButton = view.findViewById(R.id.cancel_btn);
        userIdInput = view.findViewById(R.id.user_id_input);

        // Validity is checked again at the tap. Submit disables itself before calling onSuccess,
        // so repeated taps cannot send the ID twice; only a later edit re-enables it through the
        // watcher.
        buttonSubmit.setOnClickListener(v -> {
            if (userIdIsValid()) {
                String userId = userIdInput.getText().toString();
                buttonSubmit.setEnabled(false);
                onNameEntered.onSuccess(userId);
            }
        });

        cancelButton.setOnClickListener(v -> {
            onNameEntered.onCancel();
        });

        userIdInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputed after every edit, filtered text included, so the button tracks the
                // minimum length.
                buttonSubmit.setEnabled(userIdIsValid());
            }
        });
    }

    private boolean userIdIsValid() {
        return MIN_USER_ID_LENGTH <= userIdInput.getText().length();
    }

    private void showSoftKeyboard(final View view) {
        final Activity activity = getActivity();

        if (null != activity) {
            if (view.requestFocus())
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDialogDone(boolean goBack) {
        if (! goBack) {
            onNameEntered.onCancel();
        }
    }

    /**
     * Replaces any filters already on the field with two: the symbol filter runs first, then the
     * 60-character length cap is applied.
     */
    public void setCharacterFilter(EditText userIdInput) {
        userIdInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    private final String blockCharacterSet = "~#^|$%&*!{}[]()=:";

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Every character of the set is dropped from the inserted text, so
                        // typing "#" is dropped and pasting "a#" keeps "a". Returning null keeps
                        // the insert unchanged.
                        StringBuilder kept = new StringBuilder();
                        for (int i = start; i < end; i++) {
                            if (blockCharacterSet.indexOf(source.charAt(i)) < 0) {
                                kept.append(source.charAt(i));
                            }
                        }
                        // When nothing was dropped, null keeps the insert as it is; otherwise the
                        // kept characters replace the inserted text.
                        return kept.length() == end - start ? null : kept;
                    }
                },
                new InputFilter.LengthFilter(60)
        });
    }
}
