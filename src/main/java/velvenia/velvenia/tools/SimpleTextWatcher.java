package velvenia.velvenia.tools;

import android.text.Editable;
import android.text.TextWatcher;

//simple way of ignoring the methods of the TextWatcher interface
public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //override if needed
    }

    /**
     * Subclasses must implement onTextChanged; the other two callbacks do nothing.
     */
    @Override
    public abstract void onTextChanged(CharSequence s, int start, int before, int count);

    @Override
    public void afterTextChanged(Editable s) {
        //override if needed
    }
}
