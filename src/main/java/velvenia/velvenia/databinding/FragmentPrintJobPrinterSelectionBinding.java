/*
 * Holds typed references to the printer selection layout: two LinearLayout options (one named for
 * entering an id, one for QR), an id icon, the id text field, and its back and OK buttons. Both
 * inflate overloads inflate the layout and pass it to bind. bind checks six child ids in
 * declaration order and either builds the binding or throws, naming the first id that is missing.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentPrintJobPrinterSelectionBinding implements ViewBinding {
    /**
     * Cast from the view handed to bind, so the layout's top element has to be a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout printJobSelectPrinterEnterId;

    @NonNull
    public final ImageView printJobSelectPrinterIdIcon;

    @NonNull
    public final LinearLayout printJobSelectPrinterQr;

    @NonNull
    public final Button printJobSelectionByIdButtonBack;

    @NonNull
    public final Button printJobSelectionByIdButtonOk;

    /**
     * The only editable view in this binding. Nothing here reads, sets or validates its text.
     */
    @NonNull
    public final EditText printJobSelectionByIdEditText;

    /**
     * Private, so only bind creates instances, after every argument has been checked for null.
     */
    private FragmentPrintJobPrinterSelectionBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout printJobSelectPrinterEnterId,
            @NonNull ImageView printJobSelectPrinterIdIcon,
            @NonNull LinearLayout printJobSelectPrinterQr,
            @NonNull Button printJobSelectionByIdButtonBack,
            @NonNull Button printJobSelectionByIdButtonOk,
            @NonNull EditText printJobSelectionByIdEditText) {
        this.rootView = rootView;
        this.printJobSelectPrinterEnterId = printJobSelectPrinterEnterId;
        this.printJobSelectPrinterIdIcon = printJobSelectPrinterIdIcon;
        this.printJobSelectPrinterQr = printJobSelectPrinterQr;
        this.printJobSelectionByIdButtonBack = printJobSelectionByIdButtonBack;
        this.printJobSelectionByIdButtonOk = printJobSelectionByIdButtonOk;
        this.printJobSelectionByIdEditText = printJobSelectionByIdEditText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPrintJobPrinterSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPrintJobPrinterSelectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the layout's own root is returned, with layout parameters
        // built from parent when one is given. Attaching happens only through the addView below,
        // which requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_print_job_printer_selection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPrintJobPrinterSelectionBinding bind(@NonNull View rootView) {
        // After a break out of the labelled block, this holds the id whose lookup just failed, and
        // that is the id the exception names.
        int id;
        missingId: {
            id = R.id.print_job_select_printer_enter_id;
            LinearLayout printJobSelectPrinterEnterId = ViewBindings.findChildViewById(rootView, id);
            if (printJobSelectPrinterEnterId == null) {
                break missingId;
            }

            id = R.id.print_job_select_printer_id_icon;
            ImageView printJobSelectPrinterIdIcon = ViewBindings.findChildViewById(rootView, id);
            if (printJobSelectPrinterIdIcon == null) {
                break missingId;
            }

            id = R.id.print_job_select_printer_qr;
            LinearLayout printJobSelectPrinterQr = ViewBindings.findChildViewById(rootView, id);
            if (printJobSelectPrinterQr == null) {
                break missingId;
            }

            id = R.id.print_job_selection_by_id_button_back;
            Button printJobSelectionByIdButtonBack = ViewBindings.findChildViewById(rootView, id);
            if (printJobSelectionByIdButtonBack == null) {
                break missingId;
            }

            id = R.id.print_job_selection_by_id_button_ok;
            Button printJobSelectionByIdButtonOk = ViewBindings.findChildViewById(rootView, id);
            if (printJobSelectionByIdButtonOk == null) {
                break missingId;
            }

            id = R.id.print_job_selection_by_id_edit_text;
            EditText printJobSelectionByIdEditText = ViewBindings.findChildViewById(rootView, id);
            if (printJobSelectionByIdEditText == null) {
                break missingId;
            }

            // Reached only when all six lookups found a view.
            return new FragmentPrintJobPrinterSelectionBinding((LinearLayout) rootView,
                    printJobSelectPrinterEnterId, printJobSelectPrinterIdIcon,
                    printJobSelectPrinterQr, printJobSelectionByIdButtonBack,
                    printJobSelectionByIdButtonOk, printJobSelectionByIdEditText);
        }
        // Names the failing view by its full resource name. For example, if the OK button is
        // absent, the message ends with the entry print_job_selection_by_id_button_ok.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
