/*
 * Fetches real-time parking availability by sending a GET request to the facilities endpoint with
 * the headers required by Settings. The transport response is mapped into a list of ParkingSpace
 * objects. The request runs synchronously on the calling thread.
 */
package no.evralia.parko.facade.realtime.facilities;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutor;
import com.tortevio.aquarius.net.evo.RequestExecutorException;

import java.util.ArrayList;
import java.util.List;

import no.evralia.parko.domain.ParkingSpace;
import no.evralia.parko.facade.ParkoRequestExecutor;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.transport.TFacilityAvailability;
import no.evralia.parko.transport.TFacilityAvailabilityResponse;
import no.evralia.parko.utils.RequestFactory;

public class ParkingSpacesFacade {

    private static final String FACILITIES_ENDPOINT = "/realtime/facilities";

    private final RequestExecutor requestExecutor;
    private Settings settings;

    public ParkingSpacesFacade(Settings settings) {
        this.settings = settings;
        this.requestExecutor = new ParkoRequestExecutor(settings);
    }

    /**
     * Blocks until the request completes. A RequestExecutorException from the executor goes
     * straight to the caller, and no partial list is returned.
     */
    public List<ParkingSpace> getParkingSpaces() throws RequestExecutorException {
        Request request = createFacilitiesRequest();
        TFacilityAvailabilityResponse tResponse = requestExecutor.execute(request, TFacilityAvailabilityResponse.class);
        return toDomain(tResponse.facilities);
    }

    /**
     * Builds one ParkingSpace per facility from its count and name, keeping the order in which the
     * response lists them.
     */
    private List<ParkingSpace> toDomain(TFacilityAvailability[] tFacilities) {
        List<ParkingSpace> facilities = new ArrayList<ParkingSpace>();
        for (TFacilityAvailability tFacility : tFacilities) {
            ParkingSpace parkingSpace = new ParkingSpace(tFacility.count, tFacility.name);
            facilities.add(parkingSpace);
        }
        return facilities;
    }

    private Request createFacilitiesRequest() {
        // The request starts from the factory's headers for these settings, and then the path and
        // method are set on it.
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);
        request.setPath(FACILITIES_ENDPOINT);
        request.setMethod(Request.Method.GET);

        return request;
    }
}
