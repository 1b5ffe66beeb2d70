package velvenia.velvenia.tools;

import android.text.Editable;
import android.text.TextWatcher;

//simple way of ignoring the methods of the TextWatcher interface
public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        //override if needed
    }

    /**
     * Subclasses must implement onTextChanged; the other two callbacks do nothing.
     */
    @Override
    public abstract void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3);

    @Override
    public void afterTextChanged(Editable arg0) {
        //override if needed
    }
}
