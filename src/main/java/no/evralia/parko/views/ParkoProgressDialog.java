/*
 * Full-window progress dialog with a translucent, title-less theme whose only changeable part is a
 * message text, set at construction or later through setMessage.
 */
package no.evralia.parko.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import no.evralia.parko.R;

public class ParkoProgressDialog extends Dialog {

    private TextView contentMessage;

    public ParkoProgressDialog(Context context, String message) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContent();
        // Must follow setContent, because contentMessage is only bound there; the one-argument
        // constructor leaves the layout's own text.
        setMessage(message);
    }

    public ParkoProgressDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContent();
    }

    private void setContent() {
        setContentView(R.layout.progress_dialog);
        bindViews();
    }

    private void bindViews() {
        contentMessage = (TextView) findViewById(R.id.progress_dialog_message);
    }

    public void setMessage(String message) {
        contentMessage.setText(message);
    }
}
