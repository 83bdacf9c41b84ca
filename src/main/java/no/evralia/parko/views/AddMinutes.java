/*
 * A stepper view that keeps a running change in milliseconds. Each tap on its minus or plus image
 * subtracts or adds a fixed step, read from the layout attributes, and then tells the registered
 * AddMinutesCallback. The owner reads the total with getMsChange and zeroes it with reset. The
 * view itself never clamps the total.
 */
package no.evralia.parko.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.parko.R;

public class AddMinutes extends LinearLayout {

    private ImageView negativeButton;
    private ImageView positiveButton;
    private TextView valueText;
    private long msChange = 0;
    private long msValue;
    private AddMinutesCallback callback;

    /**
     * Inflation must come before binding, and binding before setAttributes, because setAttributes
     * writes into valueText.
     */
    public AddMinutes(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        bindViews();
        setAttributes(attrs);
        setClickListeners();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.add_minutes, this, true);
    }

    private void bindViews() {
        negativeButton = (ImageView) findViewById(R.id.add_time_negative_button);
        positiveButton = (ImageView) findViewById(R.id.add_time_positive_button);
        valueText = (TextView) findViewById(R.id.add_time_value_text);
    }

    private void setAttributes(AttributeSet attrs) {
        // Index 0 holds the label text and index 1 the step in minutes. An attribute of 5 gives a
        // step of 300000 ms.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.add_minutes, 0, 0);
        valueText.setText(typedArray.getString(0));
        msValue = minutesToMillis(typedArray.getInteger(1, 0));
        typedArray.recycle();
    }

    private long minutesToMillis(int minutes) {
        return minutes * 60 * 1000;
    }

    private void setClickListeners() {
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running total may go negative here; any clamping is left to the callback
                // receiver.
                msChange -= msValue;
                callback.onTotalChanged(false);
            }
        });

        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                msChange += msValue;
                callback.onTotalChanged(false);
            }
        });
    }

    public long getMsChange() {return msChange;}

    public void requestCallback(AddMinutesCallback callback) {
        this.callback = callback;
    }

    /**
     * Zeroes the total without notifying the callback, so any displayed result is refreshed only
     * by the caller.
     */
    public void reset() {msChange = 0;}
}
