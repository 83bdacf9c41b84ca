/*
 * Dialog that asks for an email address, prefilled from the stored Settings email, with a checkbox
 * for keeping it as the default. OK checks the text with FieldValidator. A valid address goes to
 * the listener's onEmail with the checkbox state and the dialog closes, while an invalid one only
 * shows a toast and leaves the dialog open. Cancel just dismisses. The listener comes from the
 * constructor or, when that is null, from the host activity.
 */
package no.evralia.parko.activity.summary;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import no.evralia.parko.R;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.FieldValidator;

public class EmailDialog extends DialogFragment {

    /**
     * Receives only addresses that passed FieldValidator.isValidEmail.
     */
    public interface EmailDialogListener {
        void onEmail(String email, boolean useAsDefault);
    }

    private EmailDialogListener listener;
    private EditText emailInput;
    private CheckBox defaultCheck;

    public EmailDialog(EmailDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The framework recreates fragments through this constructor; such an instance takes its host
     * activity as the listener once its view is created.
     */
    @SuppressWarnings("UnusedDeclaration")
    public EmailDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null only when the fragment is shown as a dialog, as SummaryActivity
        // does through show().
        getDialog().setTitle(getActivity().getString(R.string.email_dialog_title));
        View rootView = inflater.inflate(R.layout.email_dialog, container);

        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView) {
        emailInput = (EditText) rootView.findViewById(R.id.email_dialog_input);

        Settings settings = Settings.getInstance(getActivity());
        emailInput.setText(settings.getEmail());

        defaultCheck = (CheckBox) rootView.findViewById(R.id.email_dialog_default_checkbox);

        bindCancel(rootView);

        bindOk(rootView);
    }

    private void bindCancel(View rootView) {
        Button negativeButton = (Button) rootView.findViewById(R.id.alert_dialog_negative_button);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(getActivity().getString(R.string.common_cancel));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void bindOk(View rootView) {
        if (listener == null) {
            // The cast throws ClassCastException if the host activity does not implement
            // EmailDialogListener.
            listener = (EmailDialogListener) getActivity();
        }
        Button positiveButton = (Button) rootView.findViewById(R.id.alert_dialog_positive_button);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(getActivity().getString(R.string.common_ok));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, so edits made after the prefill are what get
                // validated and sent.
                if (FieldValidator.isValidEmail(emailInput.getText().toString())) {
                    listener.onEmail(emailInput.getText().toString(), defaultCheck.isChecked());
                    dismiss();
                } else {
                    // There is no dismiss here, so the user can correct the address.
                    Toast.makeText(getActivity(), getActivity().getString(R.string.email_dialog_invalid_email), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
