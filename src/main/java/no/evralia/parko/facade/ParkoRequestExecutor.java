/*
 * Request executor built on the shared connection config and the JSON stream converter. Before
 * each request it clears the client time out-of-sync flag, and after a response it passes the
 * X-ApolloTime header to the settings. checkForServiceError turns a failed TBaseResponse into a
 * typed exception by error code: payment, client verification or card registration cancellation.
 * Any other code becomes a ServiceErrorException, and for two codes the stored current parking is
 * first marked as stop-confirmed.
 */
package no.evralia.parko.facade;

import android.text.TextUtils;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutorException;
import com.tortevio.aquarius.net.evo.RequestExecutorImpl;

import java.lang.reflect.Type;

import no.evralia.columbia.transport.TBaseResponse;
import no.evralia.columbia.transport.TResultCode;
import no.evralia.parko.domain.Parking;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.ConnectionConfig;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class ParkoRequestExecutor extends RequestExecutorImpl {

    private final Settings settings;

    public ParkoRequestExecutor(Settings settings) {
        super(new ConnectionConfig(), ParkoResponseStreamConverter.getInstance());
        this.settings = settings;
    }

    @Override
    public void checkForServiceError(Object response) throws RequestExecutorException {
        // Responses that are not TBaseResponse, and successful ones, pass through without any
        // check.
        if (response instanceof TBaseResponse && ((TBaseResponse) response).resultCode != TResultCode.SUCCESS) {
            // The checks run in order and the first match throws; the codes they test are
            // distinct, so the order does not change the outcome.
            if (isPaymentError(((TBaseResponse) response))) {
                throw new PaymentException(((TBaseResponse) response).errorCode, ((TBaseResponse) response).errorMessage);
            }
            if (isClientVerifyError((TBaseResponse) response)) {
                throw new ClientVerifyException(((TBaseResponse) response).errorCode, ((TBaseResponse) response).errorMessage);
            }
            if (isCCPayCancellation((TBaseResponse) response)) {
                throw new CCRegCancelledException(((TBaseResponse) response).errorCode, ((TBaseResponse) response).errorMessage);
            }
            // createServiceError always throws, so a failed response never returns from this
            // method.
            createServiceError(((TBaseResponse) response));
        }
    }

    private boolean isPaymentError(TBaseResponse response) {
        // TextUtils.isEmpty is true for null or empty, so equals is never called on a null code.
        return !TextUtils.isEmpty(response.errorCode) && (response.errorCode.equals("PAYMENT_METHOD_NOT_FOUND") || response.errorCode.equals("PAYMENT_METHOD_EXPIRED"));
    }

    private boolean isClientVerifyError(TBaseResponse response) {
        return !TextUtils.isEmpty(response.errorCode) && response.errorCode.equals("UNKNOWN_CLIENT_VERIFICATION_KEY");
    }

    private boolean isCCPayCancellation(TBaseResponse response) {
        return !TextUtils.isEmpty(response.errorCode) && response.errorCode.equals("CC_REG_CANCELLED_BY_USER");
    }

    private void createServiceError(final TBaseResponse tBaseResponse) throws RequestExecutorException {
        String code = tBaseResponse.errorCode;
        // Calling equals on the constant keeps this safe when the code is null.
        if ("TOO_LATE_FOR_TIME_EXTENSION".equals(code)) {
            // For these two codes the stored current parking is marked stop-confirmed and saved
            // before the exception is thrown, so the flag stays set even though the call fails.
            confirmCurrentStopped();
        } else if ("PARKING_ENDED_ERROR".equals(code)) {
            confirmCurrentStopped();
        }
        throw new ServiceErrorException(tBaseResponse.errorMessage);
    }

    private void confirmCurrentStopped() {
        // Read, change and write back; this relies on settings holding a current parking.
        Parking current = settings.getCurrentParking();
        current.setStopConfirmed(true);
        settings.setCurrentParking(current);
    }

    @Override
    public Object execute(Request request, Type returnType) throws RequestExecutorException {
        // Cleared before every request; the time sync status is then updated from this response's
        // X-ApolloTime header when one is present.
        settings.setClientTimeOutOfSync(false);
        return super.execute(request, returnType);
    }

    @Override
    protected void extractHeaders(HttpResponse response) {
        persistServerTimeSyncStatus(response);
    }

    private void persistServerTimeSyncStatus(HttpResponse response) {
        Header apolloTimeHeader = response.getFirstHeader("X-ApolloTime");
        if (apolloTimeHeader != null) {
            String apolloTime = apolloTimeHeader.getValue();
            if (!TextUtils.isEmpty(apolloTime)) {
                // The header value is parsed as a long, so a non-numeric value makes
                // Long.parseLong throw NumberFormatException.
                settings.updateClientServerTimeSyncStatus(Long.parseLong(apolloTime));
            }
        }
    }


}
