/*
 * Dialog asking for a name before an order is submitted, handing the accepted name to a
 * ResultCallback given in the constructor. onCreateView reads the four parcelables from its
 * arguments, binds views, wires OK, cancel and a text watcher, raises the keyboard, and installs
 * input filters. OK passes the name on and removes the dialog only when it is long enough,
 * otherwise it shows a hint; typing hides that hint once the length is reached. Cancel goes
 * through OrderInfoActivity.removeFragment when hosted there.
 */
package velvenia.velvenia;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import velvenia.velvenia.customControls.VelveniaDialog;
import velvenia.velvenia.model.VelveniaDocument;
import velvenia.velvenia.model.VelveniaHostData;
import velvenia.velvenia.model.VelveniaTransaction;
import velvenia.velvenia.model.PrinterData;
import velvenia.velvenia.tools.ResultCallback;

public class OrderPrintFragment extends DialogFragment implements VelveniaDialog.dialogDoneListener {

    /**
     * Inclusive lower bound: "abcd" passes while "abc" shows the hint; together with the length
     * filter, accepted names are 4 to 30 characters.
     */
    public static final int MIN_NAME_LENGTH = 4;
    public static final String PAYMENT_CHOICE_ORDER_PRINT_FRAGMENT_TAG = "payment_choice_password_tag";

    /**
     * Stays null when the system recreates the dialog through the no-argument constructor, which
     * onCreate answers by dismissing.
     */
    private ResultCallback<String> onOrderRequestSubmitted;

    private EditText editTextName;
    private Button buttonOk;
    private Button buttonCancel;

    private VelveniaTransaction transaction;
    private VelveniaDocument document;
    private VelveniaHostData velveniaHostData;
    private PrinterData printerData;

    private TextView txtCharNeeded;

    /**
     * Needed for the system to re-create the fragment; that path leaves the callback unset.
     */
    public OrderPrintFragment() {}

    /**
     * Constructor for the OrderPrintFragment
     */
    public OrderPrintFragment(ResultCallback<String> onOrderRequestSubmitted) {
        this.onOrderRequestSubmitted = onOrderRequestSubmitted;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has lost the callback it hands the name to, so it
        // closes and the payment choice below it is offered again.
        if (onOrderRequestSubmitted == null) {
            dismiss();
        }
    }

    /**
     * Method to create the view for the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_order_print, container, false);

        // Arguments are required; the keys match OrderInfoActivity's resource constants.
        Bundle extras = getArguments();
        transaction = extras.getParcelable("transaction");
        document = extras.getParcelable("document");
        velveniaHostData = extras.getParcelable("velveniaHostData");
        printerData = extras.getParcelable("printerData");

        setupViews(view);
        setupEvents();

        getDialog().setTitle(R.string.order_print_dialog_title);

        showSoftKeyboard(editTextName);

        setCharacterFilter(editTextName);

        return view;
    }

    private void setupViews(final View view) {
        buttonOk = view.findViewById(R.id.order_print_dialog_button_ok);
        buttonCancel = view.findViewById(R.id.order_print_dialog_button_cancel);
        editTextName = view.findViewById(R.id.order_print_name_edit_text);
        txtCharNeeded = view.findViewById(R.id.txtCharNeeded);
    }

    private void setupEvents() {
        buttonOk.setOnClickListener(view -> {
            if (validateNameLocally()) {
                String name = editTextName.getText().toString();
                txtCharNeeded.setVisibility(View.GONE);
                // The callback runs before the dialog removes itself.
                onOrderRequestSubmitted.onSuccess(name);
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state, instead of throwing.
                requireActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this)
                        .commitAllowingStateLoss();
            } else {
                txtCharNeeded.setVisibility(View.VISIBLE);
            }
        });

        buttonCancel.setOnClickListener(view -> {
            // Hosted in any other activity, cancel does nothing.
            if(getActivity() instanceof OrderInfoActivity) {
                ((OrderInfoActivity) getActivity()).removeFragment(this);
            }
        });

        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only hides the hint; it is shown again only by a failed OK press.
                if(validateNameLocally()){
                    txtCharNeeded.setVisibility(View.GONE);
                }
            }
        });

    }

    private boolean validateNameLocally(){
        //Should be OK with 4 characters. If needed, it can be changed
        return MIN_NAME_LENGTH <= editTextName.getText().length();
    }

    private void showSoftKeyboard(View view) {
        // The keyboard is requested only when the field actually took focus.
        if(view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDialogDone(final boolean result) {}

    public void setCharacterFilter(EditText editText) {
        // Define the filter to block specific characters
        InputFilter filter = new InputFilter() {
            private final String blockCharacterSet = "~#^|$%&*!{}[]()=:";

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Every character of the set is dropped from the input, typed or pasted, and the
                // rest is kept. Returning null keeps the input unchanged.
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (blockCharacterSet.indexOf(source.charAt(i)) < 0) {
                        kept.append(source.charAt(i));
                    }
                }
                // Typing "a#b" keeps "ab", two of three characters, so "ab" is returned in place
                // of the input; typing "ab" keeps both and returns null, leaving it as typed.
                return kept.length() == end - start ? null : kept;
            }
        };

        // Define the length filter
        InputFilter lengthFilter = new InputFilter.LengthFilter(30);

        // Set the filters on the EditText
        editText.setFilters(new InputFilter[]{filter, lengthFilter});

    }
}
