/*
 * One labelled countdown cell: a fixed label taken from a layout attribute and a value set at
 * runtime. An empty value collapses the cell, and a non-empty value fills it and shows it again.
 */
package no.evralia.parko.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.parko.R;

public class ParkingCountDownElement extends LinearLayout {

    private Context context;
    private LinearLayout root;
    private TextView label;
    private TextView value;

    public ParkingCountDownElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
        bindViews();
        setAttributes(attrs);
    }

    private void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.parking_countdown_element, this, true);
    }

    private void bindViews() {
        root = (LinearLayout) findViewById(R.id.parking_countdown_element_root);
        label = (TextView) findViewById(R.id.parking_countdown_element_label);
        value = (TextView) findViewById(R.id.parking_countdown_element_value);
    }

    private void setAttributes(AttributeSet attrs) {
        // Only index 0, the label text, is read, and the TypedArray is recycled right after.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.parking_countdown_element, 0, 0);
        label.setText(typedArray.getString(0));
        typedArray.recycle();
    }

    public void setValue(String countDownValue) {
        if (TextUtils.isEmpty(countDownValue)) {
            // Hides the inner root rather than this view itself; null and empty strings both count
            // as empty.
            root.setVisibility(GONE);
        } else {
            value.setText(countDownValue);
            root.setVisibility(LinearLayout.VISIBLE);
        }
    }
}
