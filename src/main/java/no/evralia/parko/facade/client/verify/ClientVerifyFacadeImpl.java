/*
 * Verifies a client by SMS. sendValidationSms records a uuid and texts it, with a fixed code word,
 * to a fixed number. verifyClient later posts that same uuid to client/verify and retries while
 * the server signals a ClientVerifyException. A successful reply is wrapped in
 * ClientVerifyResponse, and its token, user id, registration number and active service id are
 * saved into Settings as a new UserSession. The uuid field links the two calls, so
 * sendValidationSms must run first on the same instance; until then verifyClient posts a null
 * uuid.
 */
package no.evralia.parko.facade.client.verify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutor;
import com.tortevio.aquarius.net.evo.RequestExecutorException;
import com.tortevio.aquarius.utils.PhoneUtils;

import no.evralia.parko.domain.UserSession;
import no.evralia.parko.facade.ClientVerifyException;
import no.evralia.parko.facade.ParkoRequestExecutor;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.transport.TClientVerificationRequest;
import no.evralia.parko.transport.TClientVerificationResponse;
import no.evralia.parko.utils.JsonParser;
import no.evralia.parko.utils.RequestFactory;

public class ClientVerifyFacadeImpl implements ClientVerifyFacade {
    /**
     * Counts attempts, not extra retries: at most four requests are made. A retryable failure
     * sleeps RETRY_DELAY_MS after each attempt, the last one included, so the worst case adds 4 ×
     * 3000 ms = 12 s of waiting.
     */
    private static final int MAX_RETRY_COUNT = 4;
    private static final long RETRY_DELAY_MS = 3000;
    public static final String ACTION_SMS_SENT = "SMS_SENT";
    private static final String SMS_VALIDATION_CODE_WORD = "PARKERING auth ";
    private static final String SMS_VALIDATION_RECIPIENT_NUMBER = "1960";

    protected final Settings settings;
    protected RequestExecutor requestExecutor;
    /**
     * Set by sendValidationSms and read by verifyClient; it is protected so subclasses can set it
     * as well.
     */
    protected String uuid = null;

    public ClientVerifyFacadeImpl(Settings settings) {
        this.settings = settings;
        this.requestExecutor = new ParkoRequestExecutor(settings);
    }

    @Override
    public void sendValidationSms(Context context, String uuid) throws RequestExecutorException {
        this.uuid = uuid;
        // Broadcast PendingIntent for the SMS_SENT action, with request code 0 and no flags; it is
        // handed to PhoneUtils.sendSms together with the message.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_SMS_SENT), 0);

        // The message text is the code word followed directly by the uuid, e.g. uuid abc gives
        // "PARKERING auth abc".
        PhoneUtils.sendSms(SMS_VALIDATION_RECIPIENT_NUMBER, SMS_VALIDATION_CODE_WORD + uuid, sentPI);
    }

    @Override
    public ClientVerifyResponse verifyClient() throws RequestExecutorException {
        // A fresh executor is built on every call, replacing the one made in the constructor or
        // left by an earlier call.
        requestExecutor = new ParkoRequestExecutor(settings);
        Request request = createVerificationRequest(uuid);
        int retryCount = 0;
        RequestExecutorException lastKnownError = null;

        // The post-increment tests the old count, so values 0 to 3 pass and exactly
        // MAX_RETRY_COUNT attempts are made.
        while (retryCount++ < MAX_RETRY_COUNT) {
            try {
                TClientVerificationResponse tResponse = requestExecutor.execute(request, TClientVerificationResponse.class);
                ClientVerifyResponse response = new ClientVerifyResponse(tResponse);

                // Session data is written to Settings before returning, so the new token is
                // already stored when verifyClient returns.
                storeAccountDetails(response);
                return response;
            } catch (RequestExecutorException e) {
                lastKnownError = e;

                // Any other RequestExecutorException ends the loop at once, without a delay.
                if (!shouldAutoRetry(e)) {
                    throw e;
                }

                try {
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (InterruptedException e1) {
                    // Cancelled: the flag is kept and the last error ends the retries.
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }

        // Reached only after every attempt failed with a retryable error; the error from the last
        // attempt is rethrown.
        throw lastKnownError;
    }

    /**
     * Replaces the stored user data with a new UserSession. The getters turn the literal string
     * "null" into null, so such values are stored as real nulls.
     */
    private void storeAccountDetails(ClientVerifyResponse response) {
        UserSession sessionData = new UserSession();
        sessionData.token = response.getToken();
        sessionData.userId = response.getUserId();
        sessionData.regNo = response.getRegNo();
        sessionData.serviceId = response.getActiveServiceId();

        settings.setUserData(sessionData);
    }

    private Request createVerificationRequest(String uuid) {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);

        request.setPath("client/verify");
        request.setMethod(Request.Method.POST);

        request.setPostContent(JsonParser.buildJson(createTClientVerificationRequest(uuid)));

        return request;
    }


    private Object createTClientVerificationRequest(String uuid) {
        TClientVerificationRequest verificationRequest = new TClientVerificationRequest();
        verificationRequest.uuid = uuid;
        return verificationRequest;
    }

    /**
     * Only ClientVerifyException and its subclasses count as retryable, since instanceof is used.
     */
    private boolean shouldAutoRetry(RequestExecutorException caught) {
        return caught instanceof ClientVerifyException;
    }
}
