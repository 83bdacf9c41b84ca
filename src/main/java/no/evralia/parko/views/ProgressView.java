/*
 * Layout-inflated status view that switches between a progress state (progress frame shown,
 * failure text and retry button hidden) and a failed state (the reverse). Initial progress and
 * failure texts come from XML attributes, and the failure text from XML is kept as the fallback
 * setFailed uses when given no message. Callers wire the retry button through
 * setRetryClickListener and can hide or show single parts without switching state.
 */
package no.evralia.parko.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.parko.R;

public class ProgressView extends FrameLayout {

    private LinearLayout progressLayout;
    private TextView failedTextView;
    private TextView progressTextView;
    private Button retryButton;
    private String initFailedText;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        bindViews();
        setAttributes(attrs);
    }

    private void inflateLayout(Context context) {
        // attachToRoot is true so the inflated views become children of this FrameLayout, which
        // lets bindViews find them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.progressview, this, true);
    }

    private void bindViews() {
        progressLayout = (LinearLayout) findViewById(R.id.progressview_progress_frame);
        progressTextView = (TextView) findViewById(R.id.progressview_text_progress);
        failedTextView = (TextView) findViewById(R.id.progressview_text_failed);
        retryButton = (Button) findViewById(R.id.progressview_button_retry);
    }

    private void setAttributes(AttributeSet attributeSet) {
        // Index 0 of the progress styleable holds the progress text and index 1 the failure text;
        // each is applied only if set in XML.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.progress, 0, 0);
        if (typedArray.hasValue(0)) {
            progressTextView.setText(typedArray.getString(0));
        }
        if (typedArray.hasValue(1)) {
            initFailedText = typedArray.getString(1);
            failedTextView.setText(initFailedText);
        }
        typedArray.recycle();
    }

    public void setProgress(String progressText) {
        this.progressTextView.setText(progressText);
        setProgress();
    }

    public void setProgress() {
        progressLayout.setVisibility(VISIBLE);
        failedTextView.setVisibility(GONE);
        retryButton.setVisibility(GONE);
    }

    public void setFailed() {
        setFailed(null);
    }

    /**
     * A null or empty errorMsg falls back to initFailedText; if XML gave no failure text, that
     * fallback is null.
     */
    public void setFailed(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            failedTextView.setText(errorMsg);
        } else {
            failedTextView.setText(initFailedText);
        }
        setVisibilityForFailed();
    }

    private void setVisibilityForFailed() {
        progressLayout.setVisibility(GONE);
        failedTextView.setVisibility(VISIBLE);
        retryButton.setVisibility(VISIBLE);
    }

    public void setRetryClickListener(OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    /**
     * Hides only the progress frame and leaves the failure text and retry button as they were.
     */
    public void hideProgressLayout() {
        progressLayout.setVisibility(GONE);
    }

    public void hideRetryButton() {
        retryButton.setVisibility(GONE);
    }

    public void showRetryButton() {
        retryButton.setVisibility(VISIBLE);
    }
}
