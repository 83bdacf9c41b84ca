/*
 * Compound view that inflates a text field layout and exposes it as a clickable input whose hint
 * comes from XML and whose text is set in code.
 */
package no.evralia.parko.views.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import no.evralia.parko.R;

public class EditTextButton extends FrameLayout {

    private TextView textView;

    public EditTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.edittext_button, this, true);
        bindViews();
        setAttributes(attrs);
    }

    private void bindViews() {
        textView = (TextView) findViewById(R.id.edittext_button_edittext);
    }

    private void setAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.edittext, 0, 0);
        // Index 0 of the edittext styleable is the hint; the hint color is always parko_black
        // regardless of XML.
        textView.setHint(typedArray.getString(0));
        textView.setHintTextColor(getResources().getColor(R.color.parko_black));
        typedArray.recycle();
    }

    /**
     * Puts the listener on the inner text view's parent instead of on this view.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        ((ViewGroup)textView.getParent()).setOnClickListener(listener);
    }

    public void setText(String selectedTime) {
        textView.setText(selectedTime);
    }
}
