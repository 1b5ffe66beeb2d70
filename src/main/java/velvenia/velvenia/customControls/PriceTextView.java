package velvenia.velvenia.customControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import velvenia.velvenia.tools.Money;

public class PriceTextView extends TextView {

    public PriceTextView(Context context, AttributeSet attrs) {
        // XML text reaches the overridden setText during this call.
        super(context, attrs);
    }

    // Text that parses as an integer is shown as a formatted price; anything else is shown as is.
    @Override
    public void setText(CharSequence sequence, TextView.BufferType type) {
        boolean parserError = false;
        int value = 0;
        try {
            // Whitespace, decimals or values outside the int range fail to parse and are shown
            // raw; null text becomes "null", fails, and passes through.
            value = Integer.parseInt(String.valueOf(sequence));
        }
        catch (NumberFormatException e) {
            parserError = true;
        }
        if (!parserError) {
            super.setText(Money.getInstance().formatPrice(value), type);
        }
        else {
            super.setText(sequence, type);
        }
    }

}
