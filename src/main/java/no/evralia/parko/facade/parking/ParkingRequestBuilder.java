/*
 * Builds the Request for each parking endpoint used by ParkingFacade. Every builder starts from
 * RequestFactory.createRequestWithRequiredHeaders with the shared Settings, then sets a path and
 * an HTTP method. Each POST request carries a transport object serialized by JsonParser.buildJson
 * as its body. Optional numeric fields are filled in only when positive, and the facilities
 * request takes its parkingServiceId from Settings, with a fixed fallback.
 */
package no.evralia.parko.facade.parking;

import android.text.TextUtils;

import com.tortevio.aquarius.net.Request;

import no.evralia.parko.storage.Settings;
import no.evralia.parko.transport.TExtendParkingRequest;
import no.evralia.parko.transport.TParkingHistoryRequest;
import no.evralia.parko.transport.TParkingStatusRequest;
import no.evralia.parko.transport.TStartParkingRequest;
import no.evralia.parko.transport.TStopParkingRequest;
import no.evralia.parko.utils.JsonParser;
import no.evralia.parko.utils.RequestFactory;

public class ParkingRequestBuilder {
    private static final String PATH_START = "parking/start";
    private static final String PATH_STOP = "parking/stop";
    private static final String PATH_STATUS = "parking/status";
    private static final String PATH_RECENT = "parking/recent";
    private static final String PATH_HISTORY = "parking/history";
    private static final String PATH_EXTEND = "parking/extend";
    private static final String PATH_FACILITIES = "/parkingfacilities";

    /**
     * Passed to RequestFactory for every request, and read for the selected service id when the
     * facilities request is built.
     */
    private final Settings settings;

    public ParkingRequestBuilder(Settings settings) {
        this.settings = settings;
    }


    public Request createStartParkingRequest(String zone, String regNo, Long durationMinutes) {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);

        request.setPath(PATH_START);
        request.setMethod(Request.Method.POST);
        request.setPostContent(JsonParser.buildJson(createTStartParkingRequest(zone, regNo, durationMinutes)));

        return request;
    }

    private Object createTStartParkingRequest(String zone, String regNo, Long durationMinutes) {
        TStartParkingRequest tStartParkingRequest = new TStartParkingRequest();
        tStartParkingRequest.zoneId = zone;
        tStartParkingRequest.regNo = regNo;

        // Null, zero or negative durations leave durationInMinutes as the transport object holds
        // it by default, e.g. 0 leaves it unset while 30 sets 30.
        if (durationMinutes != null && durationMinutes > 0) {
            tStartParkingRequest.durationInMinutes = durationMinutes;
        }

        return tStartParkingRequest;
    }

    public Request createStopParkingRequest(String parkingId) {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);

        request.setPath(PATH_STOP);
        request.setMethod(Request.Method.POST);
        request.setPostContent(JsonParser.buildJson(createTStopParkingRequest(parkingId)));

        return request;
    }

    public Object createTStopParkingRequest(String parkingId) {
        TStopParkingRequest tStopParkingRequest = new TStopParkingRequest();
        tStopParkingRequest.parkingId = parkingId;
        return tStopParkingRequest;
    }

    public Request createParkingStatusRequest(String parkingId) {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);

        request.setPath(PATH_STATUS);
        // Status uses POST with the parking id in the JSON body, unlike the GET used for recent
        // parking.
        request.setMethod(Request.Method.POST);
        request.setPostContent(JsonParser.buildJson(createTParkingStatusRequest(parkingId)));

        return request;
    }

    private Object createTParkingStatusRequest(String parkingId) {
        TParkingStatusRequest tParkingStatusRequest = new TParkingStatusRequest();
        tParkingStatusRequest.parkingId = parkingId;
        return tParkingStatusRequest;
    }

    /**
     * Recent parking carries no body or parameters beyond what RequestFactory adds.
     */
    public Request createRecentParkingRequest() {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);

        request.setPath(PATH_RECENT);
        request.setMethod(Request.Method.GET);

        return request;
    }

    /**
     * maxEntries is boxed into itemCount unchanged; no range check is made here, so zero or
     * negative values are sent as given.
     */
    public Request createParkingHistoryRequest(Integer maxEntries) {
        TParkingHistoryRequest tParkingHistoryRequest = new TParkingHistoryRequest();
        tParkingHistoryRequest.itemCount = maxEntries;
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);

        request.setPath(PATH_HISTORY);
        request.setMethod(Request.Method.POST);
        request.setPostContent(JsonParser.buildJson(tParkingHistoryRequest));

        return request;
    }

    public Request createExtendParkingRequest(String parkingId, long extentionMinutes) {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);

        request.setPath(PATH_EXTEND);
        request.setMethod(Request.Method.POST);
        request.setPostContent(JsonParser.buildJson(createTExtendParkingRequest(parkingId, extentionMinutes)));

        return request;
    }

    private Object createTExtendParkingRequest(String parkingId, long extentionMinutes) {
        TExtendParkingRequest tExtendParkingRequest = new TExtendParkingRequest();
        tExtendParkingRequest.parkingId = parkingId;

        // Only positive extensions are copied, and zero or negative leaves timeExtensionMinutes at
        // its default. ParkingFacade still reports the requested minutes in ExtendParkingResponse.
        if (extentionMinutes > 0) {
            tExtendParkingRequest.timeExtensionMinutes = extentionMinutes;
        }

        return tExtendParkingRequest;
    }



    /**
     * Facilities are fetched with GET, so the service id goes as a query parameter rather than in
     * a JSON body.
     */
    public Request createFacilitiesRequest() {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);

        request.setPath(PATH_FACILITIES);
        request.setMethod(Request.Method.GET);

        // Falls back to a default parking service when none is selected
        String activeServiceId = "greenpark-onepark";

        // TextUtils.isEmpty covers both null and empty, so either one keeps the default; a stored
        // id such as "abc" is sent as it is. The getter is called twice, once to test and once to
        // read.
        if (!TextUtils.isEmpty(settings.getCurrentParkingServiceId())) {
            activeServiceId = settings.getCurrentParkingServiceId();
        }
        request.addParam("parkingServiceId", activeServiceId);

        return request;
    }
}
