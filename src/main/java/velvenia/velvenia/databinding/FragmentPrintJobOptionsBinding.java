/*
 * Gives typed, non-null access to the views of the print job options layout: the copies stepper,
 * the colour and both-sides switches, the range selector, and their labels, values and dividers.
 * Callers either inflate the layout through one of the two inflate overloads or pass an already
 * inflated root to bind. Both paths end in bind, which looks up each required child by id and then
 * either builds the object or throws. All view references are final and set only at construction,
 * so a binding stays tied to one view tree, and getRoot returns that tree's top LinearLayout.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot without knowing the
 * concrete layout. The constructor is private, so instances come only from bind.
 */
public final class FragmentPrintJobOptionsBinding implements ViewBinding {
    /**
     * The top view of the layout itself, kept private and exposed only through getRoot. bind casts
     * the given root to LinearLayout, so a layout whose top element has another type fails there
     * with a ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout printJobLayoutStepper;

    @NonNull
    public final LinearLayout printJobOptionsColorLayout;

    @NonNull
    public final LinearLayout printJobOptionsCopiesTextLayout;

    @NonNull
    public final LinearLayout printJobOptionsDuplexLayout;

    /**
     * Minus and plus images of the copies stepper. Nothing in this class attaches listeners to
     * them or changes the text of printJobSettingsCopiesCount; it only holds the references.
     */
    @NonNull
    public final ImageView printJobOptionsStepperMinus;

    @NonNull
    public final ImageView printJobOptionsStepperPlus;

    @NonNull
    public final RelativeLayout printJobSelectNumberOfCopies;

    @NonNull
    public final TextView printJobSettingsBothSides;

    /**
     * Typed as plain View, so any view carrying this id satisfies the lookup, and widget-specific
     * methods need a cast.
     */
    @NonNull
    public final View printJobSettingsBothSidesDivider;

    @NonNull
    public final RelativeLayout printJobSettingsBothSidesSelector;

    /**
     * Unlike printJobSettingsBothSidesSelector, which is a RelativeLayout, this is the
     * SwitchCompat. Code that reads or sets the checked state must use this field, not the
     * selector.
     */
    @NonNull
    public final SwitchCompat printJobSettingsBothSidesSwitch;

    @NonNull
    public final TextView printJobSettingsBothSidesValue;

    @NonNull
    public final RelativeLayout printJobSettingsColorSelector;

    @NonNull
    public final TextView printJobSettingsCopies;

    @NonNull
    public final TextView printJobSettingsCopiesCount;

    @NonNull
    public final View printJobSettingsCopiesDivider;

    @NonNull
    public final TextView printJobSettingsHeader;

    @NonNull
    public final TextView printJobSettingsInColor;

    /**
     * Although named Selector, this field is a SwitchCompat, while printJobSettingsColorSelector
     * is a RelativeLayout. They are two separate views with separate ids.
     */
    @NonNull
    public final SwitchCompat printJobSettingsInColorSelector;

    @NonNull
    public final TextView printJobSettingsInColorValue;

    @NonNull
    public final TextView printJobSettingsRange;

    @NonNull
    public final View printJobSettingsRangeDivider;

    /**
     * This selector is a LinearLayout, unlike the two RelativeLayout selectors. The field type
     * here has to change together with the element type in the layout, or the assignment in bind
     * throws a ClassCastException.
     */
    @NonNull
    public final LinearLayout printJobSettingsRangeSelector;

    @NonNull
    public final TextView printJobSettingsRangeValue;

    /**
     * bind is the only caller, and it passes only references it has already checked for null. The
     * constructor itself stores them without any checks.
     */
    private FragmentPrintJobOptionsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout printJobLayoutStepper,
            @NonNull LinearLayout printJobOptionsColorLayout,
            @NonNull LinearLayout printJobOptionsCopiesTextLayout,
            @NonNull LinearLayout printJobOptionsDuplexLayout,
            @NonNull ImageView printJobOptionsStepperMinus,
            @NonNull ImageView printJobOptionsStepperPlus,
            @NonNull RelativeLayout printJobSelectNumberOfCopies,
            @NonNull TextView printJobSettingsBothSides,
            @NonNull View printJobSettingsBothSidesDivider,
            @NonNull RelativeLayout printJobSettingsBothSidesSelector,
            @NonNull SwitchCompat printJobSettingsBothSidesSwitch,
            @NonNull TextView printJobSettingsBothSidesValue,
            @NonNull RelativeLayout printJobSettingsColorSelector,
            @NonNull TextView printJobSettingsCopies, @NonNull TextView printJobSettingsCopiesCount,
            @NonNull View printJobSettingsCopiesDivider,
            @NonNull TextView printJobSettingsHeader, @NonNull TextView printJobSettingsInColor,
            @NonNull SwitchCompat printJobSettingsInColorSelector,
            @NonNull TextView printJobSettingsInColorValue,
            @NonNull TextView printJobSettingsRange,
            @NonNull View printJobSettingsRangeDivider,
            @NonNull LinearLayout printJobSettingsRangeSelector,
            @NonNull TextView printJobSettingsRangeValue) {
        this.rootView = rootView;
        this.printJobLayoutStepper = printJobLayoutStepper;
        this.printJobOptionsColorLayout = printJobOptionsColorLayout;
        this.printJobOptionsCopiesTextLayout = printJobOptionsCopiesTextLayout;
        this.printJobOptionsDuplexLayout = printJobOptionsDuplexLayout;
        this.printJobOptionsStepperMinus = printJobOptionsStepperMinus;
        this.printJobOptionsStepperPlus = printJobOptionsStepperPlus;
        this.printJobSelectNumberOfCopies = printJobSelectNumberOfCopies;
        this.printJobSettingsBothSides = printJobSettingsBothSides;
        this.printJobSettingsBothSidesDivider = printJobSettingsBothSidesDivider;
        this.printJobSettingsBothSidesSelector = printJobSettingsBothSidesSelector;
        this.printJobSettingsBothSidesSwitch = printJobSettingsBothSidesSwitch;
        this.printJobSettingsBothSidesValue = printJobSettingsBothSidesValue;
        this.printJobSettingsColorSelector = printJobSettingsColorSelector;
        this.printJobSettingsCopies = printJobSettingsCopies;
        this.printJobSettingsCopiesCount = printJobSettingsCopiesCount;
        this.printJobSettingsCopiesDivider = printJobSettingsCopiesDivider;
        this.printJobSettingsHeader = printJobSettingsHeader;
        this.printJobSettingsInColor = printJobSettingsInColor;
        this.printJobSettingsInColorSelector = printJobSettingsInColorSelector;
        this.printJobSettingsInColorValue = printJobSettingsInColorValue;
        this.printJobSettingsRange = printJobSettingsRange;
        this.printJobSettingsRangeDivider = printJobSettingsRangeDivider;
        this.printJobSettingsRangeSelector = printJobSettingsRangeSelector;
        this.printJobSettingsRangeValue = printJobSettingsRangeValue;
    }

    /**
     * Returns the root already narrowed to LinearLayout, the type bind cast it to, so callers need
     * no cast.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater has nothing to build layout parameters from, so the layout_
     * attributes on the layout's root are ignored. Use the three-argument form when the parent is
     * known.
     */
    @NonNull
    public static FragmentPrintJobOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPrintJobOptionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the inflater returns the layout root rather than
        // the parent. Passing the parent still lets the inflater build matching layout parameters,
        // and any attaching is done by the explicit addView below.
        View root = inflater.inflate(R.layout.fragment_print_job_options, parent, false);
        // When attachToParent is true, parent must be non-null. The null that the annotation
        // allows is only valid together with false.
        if (attachToParent) {
            parent.addView(root);
        }
        // Both inflate paths finish in bind, so a layout missing any required id fails here with
        // the same exception as a direct bind call.
        return bind(root);
    }

    /**
     * Looks up each required child in a fixed order and stops at the first one that is absent. The
     * root itself is cast, not looked up.
     */
    @NonNull
    public static FragmentPrintJobOptionsBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block so that it still holds the last id tried when a
        // break leaves the block. This is how the exception names the view that is missing.
        int id;
        // Every failed lookup breaks out of this block, and its only normal exit is the return at
        // its end. Reaching the code after the block therefore always means a view was missing.
        missingId: {
            // id is set before each lookup so it stays in step with any failure. For example, if
            // the first four lookups succeed and print_job_options_stepper_minus is absent, id
            // still holds that id when the break runs, and the message names it.
            id = R.id.print_job_layout_stepper;
            // findChildViewById searches below the root and returns null when no view has this id.
            // Its generic result is cast on assignment, so a view of the wrong type with this id
            // throws a ClassCastException instead of breaking out.
            LinearLayout printJobLayoutStepper = ViewBindings.findChildViewById(rootView, id);
            if (printJobLayoutStepper == null) {
                break missingId;
            }

            id = R.id.print_job_options_color_layout;
            LinearLayout printJobOptionsColorLayout = ViewBindings.findChildViewById(rootView, id);
            if (printJobOptionsColorLayout == null) {
                break missingId;
            }

            id = R.id.print_job_options_copies_text_layout;
            LinearLayout printJobOptionsCopiesTextLayout = ViewBindings.findChildViewById(rootView, id);
            if (printJobOptionsCopiesTextLayout == null) {
                break missingId;
            }

            id = R.id.print_job_options_duplex_layout;
            LinearLayout printJobOptionsDuplexLayout = ViewBindings.findChildViewById(rootView, id);
            if (printJobOptionsDuplexLayout == null) {
                break missingId;
            }

            id = R.id.print_job_options_stepper_minus;
            ImageView printJobOptionsStepperMinus = ViewBindings.findChildViewById(rootView, id);
            if (printJobOptionsStepperMinus == null) {
                break missingId;
            }

            id = R.id.print_job_options_stepper_plus;
            ImageView printJobOptionsStepperPlus = ViewBindings.findChildViewById(rootView, id);
            if (printJobOptionsStepperPlus == null) {
                break missingId;
            }

            id = R.id.print_job_select_number_of_copies;
            RelativeLayout printJobSelectNumberOfCopies = ViewBindings.findChildViewById(rootView, id);
            if (printJobSelectNumberOfCopies == null) {
                break missingId;
            }

            // From here on the ids are camelCase rather than snake_case. Each R.id constant must
            // match an id name in the layout exactly as written there.
            id = R.id.printJobSettingsBothSides;
            TextView printJobSettingsBothSides = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsBothSides == null) {
                break missingId;
            }

            id = R.id.printJobSettingsBothSidesDivider;
            View printJobSettingsBothSidesDivider = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsBothSidesDivider == null) {
                break missingId;
            }

            id = R.id.printJobSettingsBothSidesSelector;
            RelativeLayout printJobSettingsBothSidesSelector = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsBothSidesSelector == null) {
                break missingId;
            }

            id = R.id.printJobSettingsBothSidesSwitch;
            SwitchCompat printJobSettingsBothSidesSwitch = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsBothSidesSwitch == null) {
                break missingId;
            }

            id = R.id.printJobSettingsBothSidesValue;
            TextView printJobSettingsBothSidesValue = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsBothSidesValue == null) {
                break missingId;
            }

            id = R.id.printJobSettingsColorSelector;
            RelativeLayout printJobSettingsColorSelector = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsColorSelector == null) {
                break missingId;
            }

            id = R.id.printJobSettingsCopies;
            TextView printJobSettingsCopies = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsCopies == null) {
                break missingId;
            }

            id = R.id.printJobSettingsCopiesCount;
            TextView printJobSettingsCopiesCount = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsCopiesCount == null) {
                break missingId;
            }

            id = R.id.printJobSettingsCopiesDivider;
            View printJobSettingsCopiesDivider = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsCopiesDivider == null) {
                break missingId;
            }

            id = R.id.printJobSettingsHeader;
            TextView printJobSettingsHeader = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsHeader == null) {
                break missingId;
            }

            id = R.id.printJobSettingsInColor;
            TextView printJobSettingsInColor = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsInColor == null) {
                break missingId;
            }

            id = R.id.printJobSettingsInColorSelector;
            SwitchCompat printJobSettingsInColorSelector = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsInColorSelector == null) {
                break missingId;
            }

            id = R.id.printJobSettingsInColorValue;
            TextView printJobSettingsInColorValue = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsInColorValue == null) {
                break missingId;
            }

            id = R.id.printJobSettingsRange;
            TextView printJobSettingsRange = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsRange == null) {
                break missingId;
            }

            id = R.id.printJobSettingsRangeDivider;
            View printJobSettingsRangeDivider = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsRangeDivider == null) {
                break missingId;
            }

            id = R.id.printJobSettingsRangeSelector;
            LinearLayout printJobSettingsRangeSelector = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsRangeSelector == null) {
                break missingId;
            }

            id = R.id.printJobSettingsRangeValue;
            TextView printJobSettingsRangeValue = ViewBindings.findChildViewById(rootView, id);
            if (printJobSettingsRangeValue == null) {
                break missingId;
            }

            // Reached only after all 24 lookups have succeeded, so every argument is non-null. The
            // cast assumes the layout's top element is a LinearLayout.
            return new FragmentPrintJobOptionsBinding((LinearLayout) rootView,
                    printJobLayoutStepper, printJobOptionsColorLayout,
                    printJobOptionsCopiesTextLayout, printJobOptionsDuplexLayout,
                    printJobOptionsStepperMinus, printJobOptionsStepperPlus,
                    printJobSelectNumberOfCopies, printJobSettingsBothSides,
                    printJobSettingsBothSidesDivider, printJobSettingsBothSidesSelector,
                    printJobSettingsBothSidesSwitch, printJobSettingsBothSidesValue,
                    printJobSettingsColorSelector, printJobSettingsCopies,
                    printJobSettingsCopiesCount, printJobSettingsCopiesDivider,
                    printJobSettingsHeader, printJobSettingsInColor,
                    printJobSettingsInColorSelector, printJobSettingsInColorValue,
                    printJobSettingsRange, printJobSettingsRangeDivider,
                    printJobSettingsRangeSelector, printJobSettingsRangeValue);
        }
        // getResourceName turns the failing id into its full package:type/entry name, which is
        // appended to the message. If the id is unknown to these resources, it throws
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // An exception is thrown rather than null returned, so callers of bind and inflate get
        // either a complete binding or an exception, never a partial one.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
