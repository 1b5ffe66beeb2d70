/*
 * Shows a dialog in which the user picks a payment group and types its password, then asks the
 * server to authorize the order's payment with them. The order session and group flow travel as
 * JSON in the fragment arguments and are parsed back in onCreate, before setupViews reads the
 * groups. The caller's callback lives only in a field; the cancel button, back key, dialog cancel
 * and a declined help dialog all report through it, as does a successful reply. Submit is enabled
 * only while a group is selected and the password is non-empty.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Optional;

import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.model.GroupPaymentFragmentResult;
import velvenia.velvenia.model.payloads.OrderSession;
import velvenia.velvenia.model.payloads.models.paymentFlows.GroupPaymentFlow;
import velvenia.velvenia.model.payloads.models.paymentFlows.PaymentGroup;
import velvenia.velvenia.network.VelveniaAPIException;
import velvenia.velvenia.network.VelveniaServer;
import velvenia.velvenia.tools.ResultCallback;
import velvenia.velvenia.tools.TextWatcherAdapter;

public class GroupPaymentFragment extends DialogFragment implements VelveniaDialog.dialogDoneListener {

    public static final String PAYMENT_CHOICE_GROUP_PAYMENT_FRAGMENT_TAG = "payment_choice_group_payment_tag";
    private ProgressBar loadingSpinner;
    private Button buttonSubmit;
    private Button buttonCancel;
    private Spinner groupSpinner;
    private EditText passwordInput;
    private TextView invalidPasswordText;
    private TextView unknownErrorText;
    private List<PaymentGroup> groups;
    private OrderSession orderSession;
    /**
     * Empty until a group is chosen or preselected; canSubmit and the submit handler both depend
     * on it.
     */
    private Optional<PaymentGroup> selectedGroup = Optional.empty();
    private ResultCallback<GroupPaymentFragmentResult> onCredentialsEntered;

    /**
     * The system uses this constructor when it recreates the fragment, so onCredentialsEntered
     * stays null and onCreate dismisses the dialog.
     */
    public GroupPaymentFragment() {}

    /**
     * Both payloads are serialized with Gson so they survive recreation; the callback cannot go
     * into a Bundle and is kept only in the field.
     */
    public GroupPaymentFragment(OrderSession orderSession, GroupPaymentFlow groupPaymentFlow, ResultCallback<GroupPaymentFragmentResult> onCredentialsEntered) {
        // Kept in the arguments, which the system restores when it recreates the fragment.
        Bundle args = new Bundle();
        args.putString("orderSession", new Gson().toJson(orderSession));
        args.putString("groupPaymentFlow", new Gson().toJson(groupPaymentFlow));
        setArguments(args);
        this.onCredentialsEntered = onCredentialsEntered;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderSession = OrderSession.fromJSON(requireArguments().getString("orderSession"));
        // Only the group list is kept from the flow. With an empty list the spinner has no items,
        // selectedGroup never becomes present and canSubmit never returns true.
        groups = new Gson().fromJson(requireArguments().getString("groupPaymentFlow"), GroupPaymentFlow.class).groups;
        // Recreated by the system, the dialog has lost its caller's callback, so it closes and the
        // payment choice below it is offered again.
        if (onCredentialsEntered == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View userView = inflater.inflate(R.layout.fragment_group_payment, container, false);
        setupViews(userView);
        // The keyboard is raised only in the single-group case; see showSoftKeyboard.
        showSoftKeyboard(passwordInput);
        return userView;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Covers a cancel from the dialog itself; the caller is told and decides what follows.
        onCredentialsEntered.onCancel();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only the release of the back key is consumed and reported as a cancel. Other keys, and
        // the back press itself, fall through to the dialog's default handling.
        dialog.setOnKeyListener((DialogInterface dialog1, int keyCode, KeyEvent event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onCredentialsEntered.onCancel();
                    return true;
                }
                else
                    return false;
        });
        return dialog;
    }

    private void setupViews(View userView) {
        groupSpinner = userView.findViewById(R.id.group_payment_group_spinner);
        passwordInput = userView.findViewById(R.id.group_payment_password);
        unknownErrorText = userView.findViewById(R.id.group_payment_unknown_error);
        invalidPasswordText = userView.findViewById(R.id.group_payment_invalid_password_error);
        // With one group there is nothing to choose, so the chooser and its label are hidden and
        // that group is preselected. The listener added below then never fires, because the
        // spinner has no adapter.
        if (groups.size() == 1) {
            userView.findViewById(R.id.group_payment_password_instruction_with_group).setVisibility(View.GONE);
            userView.findViewById(R.id.group_payment_password_instruction).setVisibility(View.VISIBLE);
            userView.findViewById(R.id.group_payment_group_label).setVisibility(View.GONE);
            groupSpinner.setVisibility(View.GONE);
            selectedGroup = Optional.of(groups.get(0));
        } else {
            // The adapter shows each PaymentGroup by its toString. Once laid out, a spinner with
            // items reports its first item as selected, which fills selectedGroup through the
            // listener below.
            ArrayAdapter<PaymentGroup> groupAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item);
            groups.forEach(groupAdapter::add);
            groupSpinner.setAdapter(groupAdapter);
        }
        buttonCancel = userView.findViewById(R.id.cancel_btn);
        buttonSubmit = userView.findViewById(R.id.submit_btn);
        loadingSpinner = userView.findViewById(R.id.spinner);

        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes groups directly because the adapter was filled in the same
                // order.
                GroupPaymentFragment.this.selectedGroup = Optional.of(groups.get(position));
                buttonSubmit.setEnabled(canSubmit());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                GroupPaymentFragment.this.selectedGroup = Optional.empty();
                buttonSubmit.setEnabled(canSubmit());
            }
        });

        passwordInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                buttonSubmit.setEnabled(canSubmit());
            }
        });

        // Hiding both buttons while the request runs prevents a second submit or a cancel until a
        // failure brings them back.
        buttonSubmit.setOnClickListener(view -> {
            unknownErrorText.setVisibility(View.GONE);
            invalidPasswordText.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
            buttonSubmit.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.VISIBLE);
            // Calling get is safe only because the button is enabled through canSubmit, which
            // requires a present group.
            String groupId = selectedGroup.get().groupId;
            String password = passwordInput.getText().toString();
            JsonObject body = new JsonObject();
            body.addProperty("groupId", groupId);
            body.addProperty("password", password);
            // The body sends the chosen group's id and the typed password for the order's
            // paymentId; for example it becomes groupId "g1", password "abc".
            VelveniaServer.getInstance().authorizePayment(orderSession.paymentId, body, new ResultCallback<JsonObject> () {
                @Override
                public void onSuccess(JsonObject result) {
                    // Success reports an empty result. The dialog is not dismissed here. A reply
                    // after the dialog was closed is dropped.
                    Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(() -> onCredentialsEntered.onSuccess(new GroupPaymentFragmentResult()));
                }

                @Override
                public void onFailure(Exception exception) {
                    // The server callback may arrive off the main thread, so view changes and the
                    // result callback are posted to the UI thread. A failure after the dialog
                    // was closed is dropped.
                    Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(() -> {
                        buttonCancel.setVisibility(View.VISIBLE);
                        buttonSubmit.setVisibility(View.VISIBLE);
                        loadingSpinner.setVisibility(View.GONE);
                        if (exception instanceof VelveniaAPIException) {
                            int statusCode = ((VelveniaAPIException) exception).getResponse().code();
                            // Only a 403 from the API counts as a wrong password. Every other
                            // status, and any exception that is not a VelveniaAPIException, shows
                            // the generic error instead.
                            if (statusCode == 403)
                                invalidPasswordText.setVisibility(View.VISIBLE);
                            else
                                unknownErrorText.setVisibility(View.VISIBLE);
                        } else
                            unknownErrorText.setVisibility(View.VISIBLE);
                    });
                }
            });
        });

        // The dialog is not dismissed here; the caller handles closing.
        buttonCancel.setOnClickListener(view -> onCredentialsEntered.onCancel());
    }

    /**
     * Focus and the keyboard are requested only when there is exactly one group. With several
     * groups the field is left unfocused, and the keyboard is shown only if requestFocus succeeds.
     */
    private void showSoftKeyboard(View view) {
        Activity activity = getActivity();
        if (activity != null && groups.size() == 1) {
            if (view.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Called by a VelveniaDialog when it closes. A true useHelp does nothing here; false is
     * reported to the caller as a cancel.
     */
    @Override
    public void onDialogDone(boolean useHelp) {
        if (!useHelp)
            onCredentialsEntered.onCancel();
    }

    /**
     * Read after every password edit and group change. For example, the password "a" with a
     * selected group gives true, while an empty password or no selection gives false.
     */
    private boolean canSubmit() {
        return passwordInput.getText().length() > 0 && selectedGroup.isPresent();
    }
}
