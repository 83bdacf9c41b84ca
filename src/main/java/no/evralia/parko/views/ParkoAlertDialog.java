/*
 * Custom alert dialog built from an inflated layout with a title, a message and up to two buttons.
 * The constructor inflates the layout, binds the views, then gives both buttons a plain dismiss
 * listener, so a dialog shown without any setButton call still closes on either button. setButton
 * later replaces a button's listener with one that runs the caller's listener first and then
 * dismisses.
 */
package no.evralia.parko.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import no.evralia.parko.R;

public class ParkoAlertDialog extends Dialog {

    private TextView titleView;
    private TextView contentMessage;
    private Button negativeButton;
    private Button positiveButton;

    public ParkoAlertDialog(Context context) {
        super(context, R.style.Parko_Translucent_NoTitleBar);
        // Must run before bindViews, since findViewById only finds views in the content view
        // already set.
        setContentView(R.layout.alert_dialog);
        bindViews();
        setDismissListeners();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.alert_dialog_title_text);
        contentMessage = (TextView) findViewById(R.id.alert_dialog_message_text);
        negativeButton = (Button) findViewById(R.id.alert_dialog_negative_button);
        positiveButton = (Button) findViewById(R.id.alert_dialog_positive_button);
    }

    private void setDismissListeners() {
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
        negativeButton.setOnClickListener(dismissListener);
        positiveButton.setOnClickListener(dismissListener);
    }

    /**
     * Takes a String, so it is an overload: Dialog's own setTitle(CharSequence) and setTitle(int)
     * do not write to titleView.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        contentMessage.setText(message);
    }

    /**
     * Any whichButton other than BUTTON_NEGATIVE or BUTTON_POSITIVE, for example BUTTON_NEUTRAL,
     * hides the negative button and configures the positive one, giving a single-button dialog.
     */
    public void setButton(int whichButton, String string, final View.OnClickListener listener) {
        View.OnClickListener listenerWithDismiss = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        };
        if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            setButton(negativeButton, string, listenerWithDismiss);
        } else if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            setButton(positiveButton, string, listenerWithDismiss);
        } else {
            negativeButton.setVisibility(View.GONE);
            setButton(positiveButton, string, listenerWithDismiss);
        }
    }

    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        if (listener != null) {
            button.setOnClickListener(listener);
        }
    }
}
