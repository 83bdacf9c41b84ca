/*
 * Runs parking operations against the server and keeps the stored current parking in Settings in
 * step with the results. Each public call builds a request with ParkingRequestBuilder and executes
 * it with ParkoRequestExecutor. It then either returns a converted response or updates Settings;
 * since execute throws on failure, local state changes only after a successful call. Start, stop
 * and extend write the current parking, and getRecentParking replaces it only when
 * ParkingComparator says so. Status, history and facilities leave it untouched.
 */
package no.evralia.parko.facade.parking;

import android.content.Context;
import android.text.TextUtils;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import no.evralia.parko.domain.Parking;
import no.evralia.parko.domain.ParkingFacility;
import no.evralia.parko.domain.ParkingHistory;
import no.evralia.parko.domain.ParkingHistoryItem;
import no.evralia.parko.domain.marshaller.ParkingFacilityMarshaller;
import no.evralia.parko.facade.ParkoRequestExecutor;
import no.evralia.parko.facade.parking.response.ExtendParkingResponse;
import no.evralia.parko.facade.parking.response.ParkingStatusResponse;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import no.evralia.parko.transport.TExtendParkingResponse;
import no.evralia.parko.transport.TMostRecentParkingResponse;
import no.evralia.parko.transport.TParkingFacilitiesResponse;
import no.evralia.parko.transport.TParkingHistoryItem;
import no.evralia.parko.transport.TParkingHistoryResponse;
import no.evralia.parko.transport.TParkingStatusResponse;
import no.evralia.parko.transport.TStartParkingResponse;
import no.evralia.parko.transport.TStopParkingResponse;

public class ParkingFacade {
    private final ParkingRequestBuilder requestBuilder;
    private final ParkoRequestExecutor requestExecutor;
    private final Settings settings;
    private final Context context;
    /**
     * Expiry threshold in ms, read once at construction and used for parkings built by
     * getRecentParking; updateCurrent reads it again from ServiceDefinitionsStore instead.
     */
    private final int expirationThreshold;

    public ParkingFacade(Context context) {
        this.context = context;
        this.settings = Settings.getInstance(this.context);
        this.requestBuilder = new ParkingRequestBuilder(settings);
        this.requestExecutor = new ParkoRequestExecutor(settings);
        this.expirationThreshold = ServiceDefinitionsStore.getExtentionThresholdMs(context);
    }

    public void startParking(String zone, String regNo, Long durationMinutes) throws RequestExecutorException {
        Request request = requestBuilder.createStartParkingRequest(zone, regNo, durationMinutes);
        TStartParkingResponse tResponse = requestExecutor.execute(request, TStartParkingResponse.class);
        // The current parking is stored first and the zone suggestion saved after it; neither
        // happens if execute throws.
        updateCurrent(zone, regNo, tResponse);
        saveZoneSuggestion(zone);
    }

    private void updateCurrent(String requestedZone, String requestedRegNumber, TStartParkingResponse tResponse) {
        // The end time is now plus the server's remaining seconds. The service id comes from the
        // service currently selected in Settings, not from the response.
        Parking parking = new Parking(ServiceDefinitionsStore.getExtentionThresholdMs(context));
        parking.parkingId = tResponse.parkingId;
        parking.serviceId = settings.getCurrentParkingServiceId();
        parking.updateEndTimeFromNow(tResponse.totalSecondsRemaining);
        parking.regNo = requestedRegNumber;
        parking.zoneId = requestedZone;
        settings.setCurrentParking(parking);
    }

    private void saveZoneSuggestion(String requestedZone) {
        settings.addParkingZoneSuggestion(requestedZone);
    }

    public void stopParking(String parkingId) throws RequestExecutorException {
        Request request = requestBuilder.createStopParkingRequest(parkingId);
        requestExecutor.execute(request, TStopParkingResponse.class);

        // The stored current parking is updated whatever parkingId was passed, with its end time
        // set to the moment the server confirmed the stop.
        Parking current = settings.getCurrentParking();
        current.endTime = new Date(System.currentTimeMillis());
        current.setStopConfirmed(true);
        settings.setCurrentParking(current);
    }

    public ParkingStatusResponse requestStatus(String parkingId) throws RequestExecutorException {
        Request request = requestBuilder.createParkingStatusRequest(parkingId);
        TParkingStatusResponse tResponse = requestExecutor.execute(request, TParkingStatusResponse.class);

        // Only the id and the remaining seconds are passed on; nothing is stored.
        return new ParkingStatusResponse(tResponse.parkingId, tResponse.totalSecondsRemaining);
    }

    public void getRecentParking() throws RequestExecutorException {
        Request request = requestBuilder.createRecentParkingRequest();
        TMostRecentParkingResponse tResponse = requestExecutor.execute(request, TMostRecentParkingResponse.class);

        Parking current = settings.getCurrentParking();
        Parking replacement = toDomainParking(tResponse, expirationThreshold);

        // A null replacement can be stored. If the current parking has id 7 and the server sends
        // an empty id, ids 7 and "!null!" differ, so the current parking is cleared. The same id
        // with both parkings inactive leaves it unchanged.
        if (shouldReplaceCurrentParking(current, replacement)) {
            settings.setCurrentParking(replacement);
        }
    }

    /**
     * Returns null when the server sends no parking id, whether null or empty. Otherwise it
     * returns a parking whose start time is the local time of this call, not a server value, and
     * whose end time is now plus the remaining seconds.
     */
    public static Parking toDomainParking(TMostRecentParkingResponse tResponse, int expirationThreshold) {
        Parking parking;

        if (TextUtils.isEmpty(tResponse.parkingId)) {
            parking = null;
        } else {
            parking = new Parking(expirationThreshold);
            parking.parkingId = tResponse.parkingId;
            parking.zoneId = tResponse.zoneId;
            parking.regNo = tResponse.regNo;

            parking.startTime = new Date();
            parking.updateEndTimeFromNow(tResponse.totalSecondsRemaining);
        }

        return parking;
    }

    private boolean shouldReplaceCurrentParking(Parking currentParking, Parking potentialReplacement) {
        return ParkingComparator.isDifferentOrOneIsActive(currentParking, potentialReplacement);
    }

    public ParkingHistory getHistory(int maxEntries) throws RequestExecutorException {
        Request request = requestBuilder.createParkingHistoryRequest(maxEntries);
        TParkingHistoryResponse tParkingHistoryResponse = requestExecutor.execute(request, TParkingHistoryResponse.class);
        return toDomainHistory(tParkingHistoryResponse);
    }

    public static ParkingHistory toDomainHistory(TParkingHistoryResponse tHistory) {
        List<ParkingHistoryItem> items = new ArrayList<>();
        // Each transport item maps to one domain item in the same order, and the list handed to
        // ParkingHistory is read-only.
        for (TParkingHistoryItem tItem : tHistory.items) {
            ParkingHistoryItem item = toDomainHistoryItem(tItem);
            items.add(item);
        }

        return new ParkingHistory(Collections.unmodifiableList(items));
    }

    private static ParkingHistoryItem toDomainHistoryItem(TParkingHistoryItem tItem) {
        // Server times arrive in seconds. Multiplying by 1000L computes the product as a long in
        // milliseconds before each Date is built, e.g. 90 becomes 90000.
        return new ParkingHistoryItem.Builder()
                .parkingServiceId(tItem.parkingServiceId)
                .parkingId(tItem.parkingId)
                .zoneId(tItem.zoneId)
                .regNo(tItem.regNo)
                .startTime(new Date(tItem.startTime * 1000L))
                .endTime(new Date(tItem.endTime * 1000L))
                .price(tItem.price)
                .get();
    }

    public ExtendParkingResponse extendParking(String parkingId, long extentionMinutes) throws RequestExecutorException {
        Request request = requestBuilder.createExtendParkingRequest(parkingId, extentionMinutes);
        TExtendParkingResponse tResponse = requestExecutor.execute(request, TExtendParkingResponse.class);

        Parking current = settings.getCurrentParking();
        // The end time from before the extension is kept for the response; updateEndTimeFromNow
        // then recomputes it from the server's remaining seconds.
        Date oldEndTime = current.endTime;
        current.updateEndTimeFromNow(tResponse.totalSecondsRemaining);
        // The stop is confirmed only for a non-null remaining time of zero or less, e.g. 0 gives
        // true, while 600 or null gives false.
        current.setStopConfirmed(tResponse.totalSecondsRemaining != null && tResponse.totalSecondsRemaining <= 0);
        settings.setCurrentParking(current);

        return new ExtendParkingResponse(oldEndTime, extentionMinutes);
    }

    public List<ParkingFacility> getParkingFacilities() throws RequestExecutorException {
        Request request = requestBuilder.createFacilitiesRequest();
        TParkingFacilitiesResponse tParkingFacilitiesResponse = requestExecutor.execute(request, TParkingFacilitiesResponse.class);

        // Conversion of the facility list is left to ParkingFacilityMarshaller.
        return ParkingFacilityMarshaller.toDomain(tParkingFacilitiesResponse.facilities);
    }
}
