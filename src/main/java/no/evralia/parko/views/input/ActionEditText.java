/*
 * Text field that turns a finger lift on one of its compound drawables into a call to an
 * overridable per-slot hook for subclasses; all other touches go to the normal EditText handling.
 */
package no.evralia.parko.views.input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ActionEditText extends EditText {

    /**
     * Slot indices into the four-element array from getCompoundDrawables, ordered left, top,
     * right, bottom.
     */
    private static final int DRAWABLE_LEFT = 0;
    private static final int DRAWABLE_TOP = 1;
    private static final int DRAWABLE_RIGHT = 2;
    private static final int DRAWABLE_BOTTOM = 3;
    /**
     * Extra pixels added to the drawable's width when sizing the touch zone.
     */
    private static final int COMPOUND_DRAWABLE_TOUCH_PADDING = 50;

    public ActionEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        if (getCompoundDrawables() != null) {
            // Only ACTION_UP is intercepted; slots are tested left, top, right, bottom and the
            // first hit wins. A hit calls the hook and requests focus without passing the event to
            // super, so the method returns false.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (touchedDrawable(DRAWABLE_LEFT, event)) {
                    onLeftDrawableTouched();
                    requestFocus();
                } else if (touchedDrawable(DRAWABLE_TOP, event)) {
                    onTopDrawableTouched();
                    requestFocus();
                } else if (touchedDrawable(DRAWABLE_RIGHT, event)) {
                    onRightDrawableTouched();
                    requestFocus();
                } else if (touchedDrawable(DRAWABLE_BOTTOM, event)) {
                    onBottomDrawableTouched();
                    requestFocus();
                } else {
                    result = super.onTouchEvent(event);
                }
            } else {
                result = super.onTouchEvent(event);
            }
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Empty hooks; subclasses override the slots they use.
     */
    protected void onLeftDrawableTouched() {
    }

    protected void onTopDrawableTouched() {
    }

    protected void onRightDrawableTouched() {
    }

    protected void onBottomDrawableTouched() {
    }

    /**
     * True when the drawable at that slot exists and x is no further left than its width plus 50
     * px from the right edge of the view.
     */
    private boolean touchedDrawable(int drawablePos, MotionEvent event) {
        // Example: a view 500 px wide with a drawable 40 px wide counts any x from 410 upward as a
        // hit.
        Drawable drawable = getCompoundDrawables()[drawablePos];
        return drawable != null && event.getX() >= (getWidth() -
                getCompoundDrawables()[drawablePos].getBounds().width() - COMPOUND_DRAWABLE_TOUCH_PADDING);
    }
}
