package no.evralia.parko.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A round menu of equal divisions that the user turns with a finger. Division 1 starts under the
 * top marker and the others follow clockwise. A drag turns the wheel with the finger around the
 * centre; on release it settles with the nearest division under the marker, which becomes the
 * selection. A tap on a division turns that division to the marker and launches it.
 */
public class WheelMenu extends View {

    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private Drawable wheelImage;
    private int divCount = 1;
    private float divAngle = 360f;
    /**
     * Clockwise turn of the wheel in degrees; 0 puts division 1 under the marker.
     */
    private float rotation;
    private int selectedPosition = 1;
    private WheelChangeListener wheelChangeListener;

    private float lastTouchAngle;
    private float downX;
    private float downY;
    private boolean isTap;

    public WheelMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dividerPaint.setColor(Color.WHITE);
        dividerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDivCount(int divCount) {
        this.divCount = divCount;
        divAngle = 360f / divCount;
        setRotationForPosition(selectedPosition);
    }

    public void setWheelImage(int drawableId) {
        wheelImage = getResources().getDrawable(drawableId);
        invalidate();
    }

    /**
     * The division under the top marker, from 1 to the number of divisions.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setWheelChangeListener(WheelChangeListener wheelChangeListener) {
        this.wheelChangeListener = wheelChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = getRadius();
        canvas.save();
        canvas.rotate(rotation, centerX, centerY);
        if (wheelImage != null) {
            wheelImage.setBounds(Math.round(centerX - radius), Math.round(centerY - radius), Math.round(centerX + radius), Math.round(centerY + radius));
            wheelImage.draw(canvas);
        }
        // Divider lines between the divisions, so that the turn and the divisions show.
        for (int i = 0; i < divCount && divCount > 1; i++) {
            canvas.save();
            canvas.rotate(i * divAngle + divAngle / 2, centerX, centerY);
            canvas.drawLine(centerX, centerY, centerX, centerY - radius, dividerPaint);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                isTap = true;
                lastTouchAngle = getTouchAngle(event.getX(), event.getY());
                if (wheelChangeListener != null) {
                    wheelChangeListener.onWheelTouched();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    isTap = false;
                }
                if (!isTap) {
                    float touchAngle = getTouchAngle(event.getX(), event.getY());
                    rotation += normalizeDelta(touchAngle - lastTouchAngle);
                    lastTouchAngle = touchAngle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isTap && isOnWheel(event.getX(), event.getY())) {
                    // The division under the finger: its angle on the wheel is the screen angle
                    // less the turn of the wheel.
                    float wheelAngle = getTouchAngle(event.getX(), event.getY()) - rotation;
                    settle(getPositionAt(wheelAngle), true);
                } else {
                    settle(getPositionAt(-rotation), false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(getPositionAt(-rotation), false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void settle(int position, boolean forceLaunch) {
        selectedPosition = position;
        setRotationForPosition(position);
        if (wheelChangeListener != null) {
            wheelChangeListener.onSelectionChange(position, forceLaunch);
        }
    }

    private void setRotationForPosition(int position) {
        rotation = -(position - 1) * divAngle;
        invalidate();
    }

    /**
     * The division, from 1, whose centre is nearest to the given angle on the wheel (clockwise
     * from division 1).
     */
    private int getPositionAt(float wheelAngle) {
        int index = Math.round(wheelAngle / divAngle) % divCount;
        if (index < 0) {
            index += divCount;
        }
        return index + 1;
    }

    /**
     * Angle of a point around the centre in degrees, clockwise from straight up.
     */
    private float getTouchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
    }

    private boolean isOnWheel(float x, float y) {
        return Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f) <= getRadius();
    }

    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /**
     * Keeps a change of angle within -180 to 180, so that crossing straight down does not jump
     * a full turn.
     */
    private float normalizeDelta(float delta) {
        if (delta > 180) {
            return delta - 360;
        } else if (delta < -180) {
            return delta + 360;
        }
        return delta;
    }

    public interface WheelChangeListener {
        void onSelectionChange(int position, boolean forceLaunch);

        void onWheelTouched();
    }
}
