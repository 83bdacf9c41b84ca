/*
 * Password field that shows its text in plain form while its compound drawable is touched and
 * masks it again on release. Each change of transformation method is followed by moving the caret
 * to the end of the text. Every constructor makes the view take its drawable state from its
 * parent.
 */
package com.tortevio.aquarius.view.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

public class ShowPasswordEditText extends ClickableCompoundEditText {
    public ShowPasswordEditText(final Context context) {
        super(context);
        setDuplicateParentStateEnabled(true);
    }

    public ShowPasswordEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setDuplicateParentStateEnabled(true);
    }

    public ShowPasswordEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setDuplicateParentStateEnabled(true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShowPasswordEditText(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setDuplicateParentStateEnabled(true);
    }

    protected void onCompoundTouched() {
        // A null transformation method displays the characters unmasked.
        setTransformationMethod(null);
        setSelectionToEnd();
    }

    protected void onCompoundTouchReleased() {
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        setSelectionToEnd();
    }

    private void setSelectionToEnd() {
        // Skipped for empty text, so setSelection is never called on a field with nothing in it.
        if (!TextUtils.isEmpty(getText())) {
            setSelection(getText().length());
        }
    }
}
