/*
 * Builds a GET request for the "/zones" path, adds the required headers taken from Settings, and
 * runs it through ParkoRequestExecutor to get a TParkingZonesResponse. The call blocks, so
 * ParkingZoneFacade runs it inside its background task. Failures reach the caller as
 * RequestExecutorException.
 */
package no.evralia.parko.facade.parking.zones;

import android.content.Context;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutor;
import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.parko.facade.ParkoRequestExecutor;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.transport.TParkingZonesResponse;
import no.evralia.parko.utils.RequestFactory;

public class ParkingZoneFetcher {

    private static final String ZONE_SERVICE_PATH = "/zones";

    private final Settings settings;
    private final RequestExecutor requestExecutor;

    public ParkingZoneFetcher(Context context) {
        settings = Settings.getInstance(context);
        requestExecutor = new ParkoRequestExecutor(settings);
    }

    public TParkingZonesResponse fetchZones() throws RequestExecutorException {
        Request request = createParkingZoneRequest();
        return requestExecutor.execute(request, TParkingZonesResponse.class);
    }

    private Request createParkingZoneRequest() {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);
        request.setPath(ZONE_SERVICE_PATH);
        request.setMethod(Request.Method.GET);
        return request;
    }
}
