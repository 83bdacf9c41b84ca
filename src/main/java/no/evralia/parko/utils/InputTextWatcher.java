/*
 * Passes each finished edit of a text field on to a callback, handing over the label view given at
 * construction instead of the edited field, so one callback can tell several fields apart by their
 * labels.
 */
package no.evralia.parko.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Tells the callback, with the field's label, each time the text of the field has changed.
 */
public class InputTextWatcher implements TextWatcher {
    private final TextView label;
    private final InputTextWatcherCallback callback;

    public InputTextWatcher(TextView label, InputTextWatcherCallback callback) {
        this.label = label;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the after-change hook reports; the before and during hooks do nothing, so each edit
        // is reported once.
        callback.afterTextChanged(label);
    }

    public interface InputTextWatcherCallback {
        void afterTextChanged(TextView textView);
    }
}
