/*
 * Fetches the client's account status with a GET to client/account and wraps the result in a
 * ClientAccountResponse. Before returning it, the code copies the registration number and the
 * active parking service id into Settings.
 */
package no.evralia.parko.facade.client.account;

import android.text.TextUtils;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutor;
import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.parko.facade.ParkoRequestExecutor;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.transport.TAccountStatusResponse;
import no.evralia.parko.utils.RequestFactory;

import static com.tortevio.aquarius.net.Request.Method.GET;

public class ClientAccountFacade {

    private final RequestExecutor requestExecutor;
    private final Settings settings;

    public ClientAccountFacade(Settings settings) {
        this.requestExecutor = new ParkoRequestExecutor(settings);
        this.settings = settings;
    }

    public ClientAccountResponse getClientAccount() throws RequestExecutorException {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);
        request.setPath("client/account");
        request.setMethod(GET);
        TAccountStatusResponse tResponse = requestExecutor.execute(request, TAccountStatusResponse.class);
        ClientAccountResponse response = new ClientAccountResponse(tResponse);
        storeAccountDetails(response);
        return response;
    }

    /**
     * A null or empty regNo leaves the stored primary reg number untouched. The active service id,
     * however, is passed to Settings unconditionally, even when the server sends null.
     */
    private void storeAccountDetails(ClientAccountResponse response) {
        if (!TextUtils.isEmpty(response.getRegNo())) {
            settings.setPrimaryRegNo(response.getRegNo());
        }
        settings.setCurrentParkingServiceId(response.getActiveServiceId());
    }

}
