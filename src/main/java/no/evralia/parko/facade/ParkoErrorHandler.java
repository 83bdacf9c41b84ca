/*
 * Turns request errors into dialogs for the user. Both handleError overloads go through one path:
 * handleImportant takes an outdated protocol error (forced upgrade dialog) or an unauthorized
 * error (dialog that leads to re-login), and any other error gets a message from getErrorMessage
 * shown in a non-cancelable error dialog. That message depends on the error type and, for executor
 * exceptions, on the wrapped cause. Subclasses can extend showReLogin to add steps after the login
 * screen is started.
 */
package no.evralia.parko.facade;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tortevio.aquarius.net.BaseErrorHandler;
import com.tortevio.aquarius.net.HttpInvalidStatusCodeException;
import com.tortevio.aquarius.net.UnexpectedResponseException;
import com.tortevio.aquarius.net.UnmarshalException;
import com.tortevio.aquarius.net.evo.InvalidResponseException;
import com.tortevio.aquarius.net.evo.OutdatedProtocolVersionException;
import com.tortevio.aquarius.net.evo.RequestExecutorException;
import com.tortevio.aquarius.net.evo.UnauthorizedException;

import java.io.IOException;
import java.net.UnknownHostException;

import no.evralia.parko.R;
import no.evralia.parko.activity.LoginActivity;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.views.ParkoAlertDialog;

public class ParkoErrorHandler extends BaseErrorHandler {

    public ParkoErrorHandler(Context context) {
        super(context);
    }

    @Override
    public void handleError(Object error) {
        handleWithListener(error, null);
    }

    /**
     * The listener is handed to the error dialog as its click handler; the one-argument overload
     * passes null.
     */
    public void handleError(final Object error, final View.OnClickListener listener) {
        handleWithListener(error, listener);
    }

    private void handleWithListener(Object error, View.OnClickListener listener) {
        // Errors with a dialog of their own return true, so the generic error dialog is skipped
        // and the user never sees two dialogs.
        boolean handled = handleImportant(error);
        if (!handled) {
            String errorMsg = getErrorMessage(error);
            handleWithErrorDialog(errorMsg, listener);
        }
    }

    public String getErrorMessage(Object error) {
        // The ServiceErrorException check must come before the general executor branch, because it
        // is itself a RequestExecutorException; otherwise the server message would be replaced by
        // cause-based text. Other executor exceptions, such as PaymentException, get the
        // cause-based text.
        if (error instanceof UnexpectedResponseException) {
            return getUnexpectedResponseMsg();
        } else if (error instanceof ServiceErrorException) {
            return ((ServiceErrorException) error).getMessage();
        } else if (error instanceof RequestExecutorException) {
            return getRequestExecutorErrorMsg((RequestExecutorException) error);
        } else {
            return getUnknownErrorMsg();
        }
    }

    public boolean handleImportant(Object error) {
        boolean handled = true;
        // Returns true only when this method showed a dialog for the error.
        if (error instanceof OutdatedProtocolVersionException) {
            DialogFactory.showForcedUpgradeDialog(context);
        } else if (error instanceof UnauthorizedException) {
            handleUnauthorized();
        } else {
            handled = false;
        }
        return handled;
    }

    private void handleWithErrorDialog(String errorMessage, View.OnClickListener onClickListener) {
        ParkoAlertDialog errorDialog = DialogFactory.createErrorDialog(context, errorMessage, onClickListener);
        // With setCancelable(false), cancelling cannot dismiss the dialog, so the user has to
        // answer it.
        errorDialog.setCancelable(false);
        errorDialog.show();
    }

    private void handleUnauthorized() {
        ParkoAlertDialog errorDialog = DialogFactory.createErrorDialog(context, context.getString(R.string.error_unauthorized), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridable method, so a subclass such as the authentication
                // handler also runs its extra steps.
                showReLogin();
            }
        });
        errorDialog.setCancelable(false);
        errorDialog.show();
    }

    protected void showReLogin() {
        // User data is cleared before the login screen starts, so login opens without the previous
        // session's data.
        Settings.getInstance(context).clearUserData();
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    private String getRequestExecutorErrorMsg(RequestExecutorException exception) {
        // Starts from the unknown-error text, which stays when there is no cause or no branch
        // matches; the first matching branch wins. For example, a wrapped UnknownHostException
        // gives the communication error text.
        Throwable cause = exception.getCause();
        String message = getUnknownErrorMsg();
        if (cause != null) {
            if (cause instanceof HttpInvalidStatusCodeException) {
                message = getServiceErrorMsg();
            } else if (cause instanceof UnmarshalException) {
                message = getServiceErrorMsg();
            } else if (cause instanceof InvalidResponseException) {
                message = getUnexpectedResponseMsg();
            } else if (cause instanceof UnknownHostException) {
                message = getIoErrorMsg();
            } else if (cause instanceof IOException) {
                message = getIoErrorMsg();
            }
        }
        return message;
    }

    private String getIoErrorMsg() {
        return context.getString(R.string.error_communication);
    }

    private String getUnexpectedResponseMsg() {
        return context.getString(R.string.error_unexpected_response);
    }

    private String getUnknownErrorMsg() {
        return context.getString(R.string.error_unknown);
    }

    private String getServiceErrorMsg() {
        return context.getString(R.string.error_server);
    }

}
