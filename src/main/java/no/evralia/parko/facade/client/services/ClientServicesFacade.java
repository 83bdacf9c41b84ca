/*
 * Downloads the service definitions for one parking service and persists them. getClientServices
 * sends a GET to client/services with a parkingServiceId parameter. It converts the response's
 * services block with ClientServiceDefinitionsMarshaller and writes the result through
 * ServiceDefinitionsStore. Nothing is returned, so the result can only be read back from that
 * store. Settings are looked up from the Context, and the Context is kept for the store call.
 */
package no.evralia.parko.facade.client.services;

import android.content.Context;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutor;
import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.parko.domain.marshaller.ClientServiceDefinitionsMarshaller;
import no.evralia.parko.domain.services.ClientServiceDefinitions;
import no.evralia.parko.facade.ParkoRequestExecutor;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import no.evralia.parko.transport.TClientServiceDefinitions;
import no.evralia.parko.transport.TClientServicesResponse;
import no.evralia.parko.utils.RequestFactory;

import static com.tortevio.aquarius.net.Request.Method.GET;

public class ClientServicesFacade {

    private static final String PATH_CLIENT_SERVICES = "client/services";
    private static final String PARAM_PARKING_SERVICE_ID = "parkingServiceId";

    private final RequestExecutor requestExecutor;
    private final Settings settings;
    /**
     * Used only as the argument to ServiceDefinitionsStore.store.
     */
    private final Context context;

    public ClientServicesFacade(Context context) {
        this.context = context;
        this.settings = Settings.getInstance(context);
        requestExecutor = new ParkoRequestExecutor(settings);
    }

    public void getClientServices(String parkingServiceId) throws RequestExecutorException {
        Request request = createServiceRequest(parkingServiceId);
        TClientServicesResponse tResponse = requestExecutor.execute(request, TClientServicesResponse.class);
        // When the response has no services block, the store is not called, so any definitions
        // already stored stay as they are.
        if (tResponse.services != null) {
            TClientServiceDefinitions tServiceDefinitions = tResponse.services;
            ClientServiceDefinitions definitions = ClientServiceDefinitionsMarshaller.toDomain(tServiceDefinitions);
            ServiceDefinitionsStore.store(context, definitions);
        }
    }

    private Request createServiceRequest(String parkingServiceId) {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);
        request.setPath(PATH_CLIENT_SERVICES);
        request.setMethod(GET);
        request.addParam(PARAM_PARKING_SERVICE_ID, parkingServiceId);
        return request;
    }

}
