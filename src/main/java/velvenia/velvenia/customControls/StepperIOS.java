/*
 * Compound stepper control that inflates a two-button layout into this LinearLayout and returns
 * the decrease and increase buttons. It handles no clicks itself, so callers attach their own
 * handlers through the getters.
 */
package velvenia.velvenia.customControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import velvenia.velvenia.R;

public class StepperIOS extends LinearLayout {
    // Variables
    private final Button decreaseBtn;
    private final Button increaseBtn;

    // Methods
    public StepperIOS(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children straight to this layout.
        layoutInflater.inflate(R.layout.layout_ios_stepper, this);
        decreaseBtn = this.findViewById(R.id.stepperNegative);
        increaseBtn = this.findViewById(R.id.stepperPositive);
    }

    /**
     * Uses the decrease button's text baseline, so a parent that aligns by baseline lines the
     * stepper up with the text next to it.
     */
    @Override
    public int getBaseline() {
        return decreaseBtn.getBaseline();
    }

    public final Button getButtonIncrease() {
        return increaseBtn;
    }

    public final Button getButtonDescrease() {
        return decreaseBtn;
    }

}
