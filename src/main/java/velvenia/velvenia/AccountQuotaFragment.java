/*
 * Shows a dialog that asks for a library card number and, when requirePassword is set, a PIN. It
 * then checks the account quota balance against the order's total price before handing the
 * credentials to the caller. The order session and the two flags travel in the fragment arguments,
 * and the callback is held only in a field. credentialsEntered decides what Continue does: while
 * it is empty, a press starts a balance lookup; once a lookup shows enough funds, the next press
 * passes the stored credentials to onSuccess. The Cancel button, the back key, a dialog cancel and
 * onDialogDone(false) each report onCancel.
 */
package velvenia.velvenia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import java.util.Optional;

import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.model.accountquota.AccountQuotaBalance;
import velvenia.velvenia.model.accountquota.AccountQuotaCredentials;
import velvenia.velvenia.model.payloads.OrderSession;
import velvenia.velvenia.model.payloads.OrderSessionPrice;
import velvenia.velvenia.network.VelveniaServer;
import velvenia.velvenia.tools.Money;
import velvenia.velvenia.tools.ResultCallback;
import velvenia.velvenia.tools.TextWatcherAdapter;

public class AccountQuotaFragment extends DialogFragment implements VelveniaDialog.dialogDoneListener {
    public static final String PAYMENT_CHOICE_ACCOUNT_QUOTA_FRAGMENT_TAG = "payment_choice_account_quota_tag";

    /**
     * When true, the PIN field is shown, must be non-empty for Continue to be enabled, and is sent
     * with the card number; when false, the PIN is hidden and an empty Optional is sent.
     */
    private boolean requirePassword;
    private EditText libraryCardNumberInput;
    private EditText pinCodeInput;
    private LinearLayout accountQuotaForm;
    private Button buttonContinue;
    private Button buttonCancel;
    private ProgressBar spinner;
    private TextView unknownErrorText;
    private TextView invalidCredentialsText;
    private TextView invalidCredentialsWithPinText;
    private LinearLayout accountQuotaInformationLayout;
    private TextView accountQuotaFundsAmount;
    private TextView accountQuotaFundsCurrency;
    private TextView accountQuotaRemainingFundsAmount;
    private TextView accountQuotaRemainingFundsCurrency;

    private TextView insuffientFundsText;

    /**
     * Not kept in the arguments, so only the four-argument constructor sets it.
     */
    private ResultCallback<AccountQuotaCredentials> onCredentialsEntered;
    private OrderSession orderSession;
    /**
     * Stays empty until a lookup returns a balance that covers the order total. From then on,
     * Continue stops querying and hands these credentials over instead.
     */
    private Optional<AccountQuotaCredentials> credentialsEntered = Optional.empty();
    /**
     * Passed unchanged to Money.formatPrice for every amount this dialog displays.
     */
    private int majorMinorUnitFactor;

    /**
     * Used when the system recreates the fragment: the fields are then restored from the
     * arguments, but the callback stays null.
     */
    public AccountQuotaFragment() {}

    public AccountQuotaFragment(
            OrderSession orderSession,
            boolean requirePassword,
            int majorMinorUnitFactor,
            ResultCallback<AccountQuotaCredentials> onCredentialsEntered
    ) {
        // Kept in the arguments, which the system restores when it recreates the fragment.
        Bundle args = new Bundle();
        // Stored as a JSON string and read back with OrderSession.fromJSON in onCreate.
        args.putString("orderSession", new Gson().toJson(orderSession));
        args.putBoolean("requirePassword", requirePassword);
        args.putInt("majorMinorUnitFactor", majorMinorUnitFactor);
        setArguments(args);
        this.onCredentialsEntered = onCredentialsEntered;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments on every creation, fresh or recreated, so these fields are set
        // before onCreateView and the button handlers use them.
        orderSession = OrderSession.fromJSON(requireArguments().getString("orderSession"));
        requirePassword = requireArguments().getBoolean("requirePassword");
        majorMinorUnitFactor = requireArguments().getInt("majorMinorUnitFactor");
        // Recreated by the system, the dialog has lost its caller's callback, so it closes and the
        // payment choice below it is offered again.
        if (onCredentialsEntered == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_account_quota, container, false);

        setupViews(view);

        // Must follow setupViews, which is where libraryCardNumberInput is assigned.
        showSoftKeyboard(libraryCardNumberInput);

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onCredentialsEntered.onCancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back is acted on only at ACTION_UP, so one press reports one cancel. Returning true
        // consumes the key, so the dialog's own back handling and onCancel do not also run, and
        // the dialog is not dismissed here.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onCredentialsEntered.onCancel();
                return true;
            }
            return false;
        });

        return dialog;
    }

    private void setupViews(final View view) {
        spinner = view.findViewById(R.id.spinner);
        libraryCardNumberInput = view.findViewById(R.id.account_quota_library_card_number_input);
        pinCodeInput = view.findViewById(R.id.account_quota_pin_input);
        accountQuotaForm = view.findViewById(R.id.account_quota_form);
        unknownErrorText = view.findViewById(R.id.account_quota_unknown_error);
        invalidCredentialsWithPinText = view.findViewById(R.id.account_quota_invalid_card_number_with_pin);
        invalidCredentialsText = view.findViewById(R.id.account_quota_invalid_card_number);
        accountQuotaInformationLayout = view.findViewById(R.id.account_quota_information_layout);
        accountQuotaFundsAmount = view.findViewById(R.id.account_quota_available_funds_amount);
        accountQuotaFundsCurrency = view.findViewById(R.id.account_quota_available_funds_currency);
        accountQuotaRemainingFundsAmount = view.findViewById(R.id.account_quota_remaining_funds_amount);
        accountQuotaRemainingFundsCurrency = view.findViewById(R.id.account_quota_remaining_funds_currency);
        insuffientFundsText = view.findViewById(R.id.account_quota_insufficient_funds_error);


        // Without a PIN, the instruction text without PIN replaces the PIN variant, and both the
        // PIN field and its label are hidden.
        if (!requirePassword) {
            view.findViewById(R.id.account_quota_instructions_with_pin).setVisibility(View.GONE);
            view.findViewById(R.id.account_quota_instructions).setVisibility(View.VISIBLE);
            pinCodeInput.setVisibility(View.GONE);
            view.findViewById(R.id.account_quota_pin_label).setVisibility(View.GONE);
        }

        buttonContinue = view.findViewById(R.id.account_quota_continue_button);
        buttonCancel = view.findViewById(R.id.cancel_btn);

        // A first press looks up the balance; a press after a sufficient balance was found
        // delivers the stored credentials.
        buttonContinue.setOnClickListener(v -> {
            if(credentialsEntered.isPresent()) {
                onCredentialsEntered.onSuccess(credentialsEntered.get());
            } else {
                retrieveAccountQuotaInformation();
            }
        });

        buttonCancel.setOnClickListener(v -> {
            onCredentialsEntered.onCancel();
        });

        // Both fields can change validity, so each watcher recomputes whether Continue is enabled
        // from both fields.
        libraryCardNumberInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                buttonContinue.setEnabled(validCredentials());
            }
        });

        pinCodeInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                buttonContinue.setEnabled(validCredentials());
            }
        });
    }

    /**
     * Clears earlier error texts and swaps both buttons for the spinner, so a second request
     * cannot be started while one is pending. It then sends the typed card number and optional
     * PIN, with the order's paytypeId, to the server.
     */
    private void retrieveAccountQuotaInformation() {
        unknownErrorText.setVisibility(View.GONE);
        invalidCredentialsWithPinText.setVisibility(View.GONE);
        invalidCredentialsText.setVisibility(View.GONE);
        buttonCancel.setVisibility(View.GONE);
        buttonContinue.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);

        var libraryCardNumber = libraryCardNumberInput.getText().toString();
        // When no PIN is required, the result is empty even if the hidden field holds text.
        var pinCode =
                requirePassword ?
                        Optional.of(pinCodeInput.getText().toString()) :
                        Optional.<String>empty();

        var credentials = new AccountQuotaCredentials(libraryCardNumber, pinCode);

        VelveniaServer.getInstance().getAccountQuotaBalance(
                orderSession.paytypeId,
                credentials,
                new ResultCallback<Optional<AccountQuotaBalance>>() {
                    @Override
                    public void onSuccess(Optional<AccountQuotaBalance> result) {
                        // The reply may arrive off the main thread, so all view changes are posted
                        // to the UI thread. A reply after the dialog was closed is dropped.
                        final Activity activity = getActivity();
                        if (null == activity) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            spinner.setVisibility(View.GONE);

                            buttonCancel.setVisibility(View.VISIBLE);
                            buttonContinue.setVisibility(View.VISIBLE);

                            // An empty result means the credentials were rejected. The message
                            // that matches the PIN mode is shown, the form stays visible, and
                            // Continue is re-enabled so the user can correct the input and retry.
                            if(result.isEmpty()) {
                                if(requirePassword) {
                                    invalidCredentialsWithPinText.setVisibility(View.VISIBLE);
                                } else {
                                    invalidCredentialsText.setVisibility(View.VISIBLE);
                                }

                                buttonContinue.setEnabled(true);
                                accountQuotaForm.setVisibility(View.VISIBLE);
                            } else {
                                // The form is hidden here, so the inputs can no longer be edited
                                // after a balance is shown.
                                accountQuotaForm.setVisibility(View.GONE);

                                var balance = result.get();

                                accountQuotaInformationLayout.setVisibility(View.VISIBLE);
                                accountQuotaFundsAmount.setText(Money.formatPrice(balance.availableFunds(), majorMinorUnitFactor));
                                accountQuotaFundsCurrency.setText(balance.currency());

                                OrderSessionPrice orderPrice = orderSession.price;

                                // For example, funds of 5000 and a total of 1200 show 3800. Funds
                                // of 1000 and a total of 1500 show -500, and the check below then
                                // blocks Continue.
                                accountQuotaRemainingFundsAmount
                                        .setText(Money.formatPrice(balance.availableFunds() - orderPrice.totalPrice, majorMinorUnitFactor));
                                accountQuotaRemainingFundsCurrency.setText(balance.currency());

                                // The comparison is strict, so a total equal to the funds is
                                // accepted with 0 remaining. When funds are short, Continue stays
                                // disabled, the form is gone and credentialsEntered stays empty,
                                // so cancelling is the only way out.
                                if(orderPrice.totalPrice > balance.availableFunds()) {
                                    buttonContinue.setEnabled(false);
                                    insuffientFundsText.setVisibility(View.VISIBLE);
                                } else {
                                    credentialsEntered = Optional.of(credentials);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        // Only the generic error is shown. credentialsEntered stays empty, so the
                        // next press of continue queries again. A failure after the dialog was
                        // closed is dropped.
                        final Activity activity = getActivity();
                        if (null == activity) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            spinner.setVisibility(View.GONE);
                            buttonCancel.setVisibility(View.VISIBLE);
                            buttonContinue.setVisibility(View.VISIBLE);
                            // The form was never hidden on this path, so the user can edit the
                            // inputs and press Continue again.
                            unknownErrorText.setVisibility(View.VISIBLE);
                        });
                    }
                }
        );
    }

    /**
     * Does nothing when the fragment has no activity or when the view does not take focus.
     * Otherwise it asks the input method to show the keyboard with SHOW_IMPLICIT.
     */
    private void showSoftKeyboard(final View view) {
        final Activity activity = getActivity();

        if (null != activity) {
            if (view.requestFocus())
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A goBack of false reports a cancel to the caller; true leaves this dialog open with its
     * current state.
     */
    @Override
    public void onDialogDone(boolean goBack) {
        if (! goBack) {
            onCredentialsEntered.onCancel();
        }
    }

    /**
     * The card number must be non-empty, and the PIN must be non-empty only when required. For
     * example, card "123" with an empty PIN is valid without the PIN requirement and invalid with
     * it.
     */
    private boolean validCredentials() {
        if (libraryCardNumberInput.getText().length() == 0) {
            return false;
        }

        if (!requirePassword) {
            return true;
        }

        return pinCodeInput.getText().length() > 0;
    }
}
