package velvenia.velvenia.tools;

import android.text.Editable;
import android.text.TextWatcher;

//a TextWatcher that does nothing; subclasses override only the callback they need
public class TextWatcherAdapter implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //override if needed
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //override if needed
    }

    @Override
    public void afterTextChanged(Editable s) {
        //override if needed
    }
}
