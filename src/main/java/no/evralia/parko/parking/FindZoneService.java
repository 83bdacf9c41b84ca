/*
 * Asks the server for the parking zone at a location and maps the reply to a ParkingZone. Each
 * call creates a new ParkoRequestExecutor and sends a GET to "zones/near" with the coordinates as
 * lat and lon parameters. The request runs synchronously on the caller's thread. Executor failures
 * reach the caller as RequestExecutorException.
 */
package no.evralia.parko.parking;

import android.location.Location;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutor;
import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.parko.domain.ParkingZone;
import no.evralia.parko.facade.ParkoRequestExecutor;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.transport.TParkingZone;
import no.evralia.parko.transport.TParkingZoneResponse;
import no.evralia.parko.utils.RequestFactory;

public class FindZoneService {
    private static final String END_POINT = "zones/near";

    private final Settings settings;

    public FindZoneService(Settings settings) {
        this.settings = settings;
    }

    private static String unescapeNewLine(String s) {
        // The regex matches a literal backslash followed by n, and the replacement produces a real
        // newline, so text such as "Mon\nFri" sent as those characters becomes two lines; null
        // passes through.
        return s == null ? null : s.replaceAll("\\\\n", "\\\n");
    }

    public ParkingZone findZoneForPosition(Location location) throws RequestExecutorException {
        RequestExecutor executor = new ParkoRequestExecutor(settings);
        Request request = createRequest(location);
        TParkingZoneResponse tParkingZoneResponse = executor.execute(request,
                TParkingZoneResponse.class);
        // A reply without a zone yields null rather than an exception.
        return toDomainZone(tParkingZoneResponse.parkingZone);
    }

    private ParkingZone toDomainZone(TParkingZone tZone) {
        ParkingZone zone;
        if (tZone == null) {
            zone = null;
        } else {
            zone = new ParkingZone();
            zone.zoneId = tZone.zoneId;
            zone.name = tZone.name;
            // Only the two free-text fields are unescaped; the id and name are copied unchanged.
            zone.otherInformation = unescapeNewLine(tZone.otherInformation);
            zone.priceInformation = unescapeNewLine(tZone.priceInformation);
        }
        return zone;
    }

    private Request createRequest(Location location) {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);
        request.setMethod(Request.Method.GET);
        request.setPath(END_POINT);
        // Coordinates use Java's default double-to-string form, for example 59.91 becomes "59.91".
        request.addParam("lat", String.valueOf(location.getLatitude()));
        request.addParam("lon", String.valueOf(location.getLongitude()));
        return request;
    }
}
