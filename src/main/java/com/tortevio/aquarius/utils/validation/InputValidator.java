package com.tortevio.aquarius.utils.validation;

import android.widget.EditText;

/**
 * Checks input text, either as one value or as a comma-separated list of values.
 */
public interface InputValidator {

    boolean isValid(EditText editText);

    boolean isValid(String value);

    boolean commaSeparatedInputValid(EditText input);

    boolean commaSeparatedInputValid(String input);
}
