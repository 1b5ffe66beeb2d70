/*
 * Binds the range selection layout: under a LinearLayout root, a start and an end SeekBar, their
 * text labels, a selection text, and OK and cancel buttons. The inflate overloads route into bind,
 * which looks up the seven children in alphabetical order of their ids and throws, naming the
 * first one missing. The binding only holds these views; it sets no values, limits or listeners,
 * and nothing here links the two sliders.
 */
package velvenia.velvenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import velvenia.velvenia.R;

public final class FragmentPrintRangeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button selectRangeCancel;

    @NonNull
    public final TextView selectRangeEndText;

    @NonNull
    public final Button selectRangeOk;

    @NonNull
    public final TextView selectRangeSelection;

    /**
     * The end slider is declared before the start slider, and the constructor and bind take them
     * in that same order. Both are SeekBar, so swapping the two arguments during an edit would
     * compile and silently bind each slider to the other's field.
     */
    @NonNull
    public final SeekBar selectRangeSliderEnd;

    @NonNull
    public final SeekBar selectRangeSliderStart;

    @NonNull
    public final TextView selectRangeStartText;

    /**
     * bind is the only caller and passes the seven views in field order, end slider before start
     * slider.
     */
    private FragmentPrintRangeBinding(@NonNull LinearLayout rootView,
            @NonNull Button selectRangeCancel, @NonNull TextView selectRangeEndText,
            @NonNull Button selectRangeOk, @NonNull TextView selectRangeSelection,
            @NonNull SeekBar selectRangeSliderEnd, @NonNull SeekBar selectRangeSliderStart,
            @NonNull TextView selectRangeStartText) {
        this.rootView = rootView;
        this.selectRangeCancel = selectRangeCancel;
        this.selectRangeEndText = selectRangeEndText;
        this.selectRangeOk = selectRangeOk;
        this.selectRangeSelection = selectRangeSelection;
        this.selectRangeSliderEnd = selectRangeSliderEnd;
        this.selectRangeSliderStart = selectRangeSliderStart;
        this.selectRangeStartText = selectRangeStartText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPrintRangeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPrintRangeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root. A parent, if given, only
        // supplies layout parameters, and it must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_print_range, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPrintRangeBinding bind(@NonNull View rootView) {
        // Keeps the last id tried, so after a break it identifies the missing view. For example,
        // with select_range_ok absent, the cancel button and end text are found first, and the
        // message names select_range_ok.
        int id;
        missingId: {
            id = R.id.select_range_cancel;
            Button selectRangeCancel = ViewBindings.findChildViewById(rootView, id);
            if (selectRangeCancel == null) {
                break missingId;
            }

            id = R.id.select_range_end_text;
            TextView selectRangeEndText = ViewBindings.findChildViewById(rootView, id);
            if (selectRangeEndText == null) {
                break missingId;
            }

            id = R.id.select_range_ok;
            Button selectRangeOk = ViewBindings.findChildViewById(rootView, id);
            if (selectRangeOk == null) {
                break missingId;
            }

            id = R.id.select_range_selection;
            TextView selectRangeSelection = ViewBindings.findChildViewById(rootView, id);
            if (selectRangeSelection == null) {
                break missingId;
            }

            id = R.id.select_range_slider_end;
            SeekBar selectRangeSliderEnd = ViewBindings.findChildViewById(rootView, id);
            if (selectRangeSliderEnd == null) {
                break missingId;
            }

            id = R.id.select_range_slider_start;
            SeekBar selectRangeSliderStart = ViewBindings.findChildViewById(rootView, id);
            if (selectRangeSliderStart == null) {
                break missingId;
            }

            id = R.id.select_range_start_text;
            TextView selectRangeStartText = ViewBindings.findChildViewById(rootView, id);
            if (selectRangeStartText == null) {
                break missingId;
            }

            // All seven lookups have succeeded by this point. The cast assumes a LinearLayout top
            // element.
            return new FragmentPrintRangeBinding((LinearLayout) rootView, selectRangeCancel,
                    selectRangeEndText, selectRangeOk, selectRangeSelection, selectRangeSliderEnd,
                    selectRangeSliderStart, selectRangeStartText);
        }
        // The full resource name of the failing id goes into the exception message, so bind never
        // returns a partly filled binding.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
