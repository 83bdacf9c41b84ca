/*
 * Builds ParkoAlertDialogs with a message and either one OK button or a positive and a negative
 * button. The create methods return the dialog unshown, so the caller can adjust it first. The
 * show methods build and show it, and some make it non-cancelable, so that only a button can close
 * it.
 */
package no.evralia.parko.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import no.evralia.parko.R;
import no.evralia.parko.views.ParkoAlertDialog;

/**
 * The app's standard dialogs. The create methods return the dialog for the caller to show; the
 * show methods show it at once. Every button closes its dialog after running its listener.
 */
public class DialogFactory {

    /**
     * Error, info and success dialogs are built alike by createOkDialog; only the caller's message
     * and listener differ.
     */
    public static ParkoAlertDialog createErrorDialog(Context context, String message, View.OnClickListener listener) {
        return createOkDialog(context, message, listener);
    }

    public static ParkoAlertDialog createInfoDialog(Context context, String message, View.OnClickListener listener) {
        return createOkDialog(context, message, listener);
    }

    public static ParkoAlertDialog createSuccessDialog(Context context, String message, View.OnClickListener listener) {
        return createOkDialog(context, message, listener);
    }

    public static ParkoAlertDialog createConfirmDialog(Context context, String message, View.OnClickListener yesListener, View.OnClickListener noListener) {
        // Yes is the positive button and no the negative one, with texts from the resources.
        return createTwoButtonDialog(context, message, context.getString(R.string.yes), yesListener, context.getString(R.string.no), noListener);
    }

    public static ParkoAlertDialog createRetryDialog(Context context, String message, View.OnClickListener retryListener) {
        // Cancel is given a null listener.
        return createTwoButtonDialog(context, message, context.getString(R.string.common_retry), retryListener, context.getString(R.string.common_cancel), null);
    }

    public static ParkoAlertDialog createOutOfSyncDialog(Context context) {
        // The message comes from the resources and the button has no listener.
        return createOkDialog(context, context.getString(R.string.dialog_out_of_sync_message), null);
    }

    public static void showErrorDialog(Context context, String message) {
        createErrorDialog(context, message, null).show();
    }

    public static void showAlreadyRegisteredDialog(Context context, View.OnClickListener retryListener, View.OnClickListener reRegisterListener) {
        ParkoAlertDialog dialog = createTwoButtonDialog(context, context.getString(R.string.dialog_already_registered_message),
                context.getString(R.string.common_retry), retryListener,
                context.getString(R.string.dialog_already_registered_register), reRegisterListener);
        // Not cancelable, so back cannot dismiss it; the user must choose retry or register again.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showRegisterCreditCardDialog(Context context, View.OnClickListener yesListener, View.OnClickListener noListener) {
        createConfirmDialog(context, context.getString(R.string.dialog_register_credit_card_message), yesListener, noListener).show();
    }

    public static void showCCSuccessDialog(Context context, View.OnClickListener listener) {
        ParkoAlertDialog dialog = createSuccessDialog(context, context.getString(R.string.dialog_credit_card_registered_message), listener);
        // Not cancelable, so the dialog leaves only through OK, which runs the caller's listener.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showNotExtendedAsExpectedDialog(Context context) {
        createInfoDialog(context, context.getString(R.string.dialog_not_extended_as_expected_message), null).show();
    }

    /**
     * The only way on is the app's store page; an activity behind the dialog is closed.
     */
    public static void showForcedUpgradeDialog(final Context context) {
        ParkoAlertDialog dialog = createOkDialog(context, context.getString(R.string.dialog_forced_upgrade_message), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store address is built from this app's package name, so each build opens its
                // own listing.
                Uri storePage = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                // NEW_TASK lets the start work when the context is not an Activity.
                context.startActivity(new Intent(Intent.ACTION_VIEW, storePage).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // Only an Activity context can be finished; any other context is left as it is.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        // Not cancelable, so the dialog stays until the store button is pressed.
        dialog.setCancelable(false);
        dialog.show();
    }

    private static ParkoAlertDialog createOkDialog(Context context, String message, View.OnClickListener listener) {
        ParkoAlertDialog dialog = new ParkoAlertDialog(context);
        dialog.setMessage(message);
        // Neither positive nor negative: the single button is the positive one.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.common_ok), listener);
        return dialog;
    }

    /**
     * Each of the two buttons gets its own text and listener; a null listener is passed on as it
     * is.
     */
    private static ParkoAlertDialog createTwoButtonDialog(Context context, String message, String positiveText, View.OnClickListener positiveListener,
                                                         String negativeText, View.OnClickListener negativeListener) {
        ParkoAlertDialog dialog = new ParkoAlertDialog(context);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        return dialog;
    }
}
