package com.tortevio.aquarius.view.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that reports a press and the following release on its right compound drawable to
 * overridable hooks; touches elsewhere get the normal handling.
 */
public class ClickableCompoundEditText extends EditText {

    private static final int DRAWABLE_RIGHT = 2;
    private static final int COMPOUND_DRAWABLE_TOUCH_PADDING = 50;
    private boolean compoundTouched;

    public ClickableCompoundEditText(final Context context) {
        super(context);
    }

    public ClickableCompoundEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableCompoundEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClickableCompoundEditText(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchedCompound(event)) {
            compoundTouched = true;
            onCompoundTouched();
            return true;
        }
        if (compoundTouched) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                compoundTouched = false;
                onCompoundTouchReleased();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    protected void onCompoundTouched() {
    }

    protected void onCompoundTouchReleased() {
    }

    /**
     * True when the right drawable exists and x is no further left than its width plus 50 px from
     * the right edge of the view.
     */
    private boolean touchedCompound(MotionEvent event) {
        Drawable drawable = getCompoundDrawables()[DRAWABLE_RIGHT];
        return drawable != null && event.getX() >= (getWidth() - drawable.getBounds().width() - COMPOUND_DRAWABLE_TOUCH_PADDING);
    }
}
