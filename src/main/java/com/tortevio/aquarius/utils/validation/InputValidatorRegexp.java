/*
 * Validates text against a regular expression that must match the whole value. An empty or null
 * pattern string disables checking, so every value passes; otherwise an empty value fails.
 * Comma-separated input is split and each non-blank part is checked alone.
 */
package com.tortevio.aquarius.utils.validation;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

public class InputValidatorRegexp implements InputValidator {

    private final Pattern pattern;

    public InputValidatorRegexp(final String regexp) {
        if (TextUtils.isEmpty(regexp)) {
            pattern = null;
        } else {
            pattern = Pattern.compile(regexp);
        }
    }

    @Override
    public boolean isValid(final EditText editText) {
        if (editText == null) {
            // A missing field counts as invalid, even when no pattern is set.
            return false;
        } else {
            final String value = editText.getText().toString();
            return isValid(value);
        }
    }

    @Override
    public boolean isValid(final String value) {
        return pattern == null || (!TextUtils.isEmpty(value) && pattern.matcher(value).matches());
    }

    @Override
    public boolean commaSeparatedInputValid(final EditText input) {
        if (input == null) {
            return false;
        } else {
            final String value = input.getText().toString();
            return commaSeparatedInputValid(value);
        }
    }

    @Override
    public boolean commaSeparatedInputValid(final String nameAndAddresses) {

        // For "a@b, ,c" the parts are "a@b", " " and "c"; the blank middle part is skipped after
        // trimming, and the first failing part ends the loop with false.
        final String[] split = nameAndAddresses.split(",");
        for (final String s : split) {
            final String trimmed = s.trim();
            if (!TextUtils.isEmpty(trimmed) && !isValid(trimmed)) {
                return false;
            }
        }
        return true;
    }
}
