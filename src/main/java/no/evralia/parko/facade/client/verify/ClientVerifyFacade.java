/*
 * Contract for phone verification: send an SMS carrying a uuid, then ask the server to verify the
 * client by that uuid.
 */
package no.evralia.parko.facade.client.verify;

import android.content.Context;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

public interface ClientVerifyFacade {
    void sendValidationSms(Context context, String uuid) throws RequestExecutorException;

    ClientVerifyResponse verifyClient() throws RequestExecutorException;
}
