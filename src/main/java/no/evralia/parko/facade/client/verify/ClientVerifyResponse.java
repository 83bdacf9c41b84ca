/*
 * Holds a client/verify reply: it copies the token, user id, registration number and active
 * service id from the transport object, and converts the parking services to domain objects
 * through ParkingServiceMarshaller. The string getters return null both for missing values and for
 * the literal text "null".
 */
package no.evralia.parko.facade.client.verify;

import java.util.List;

import no.evralia.parko.domain.ParkingService;
import no.evralia.parko.domain.marshaller.ParkingServiceMarshaller;
import no.evralia.parko.transport.TClientVerificationResponse;

public class ClientVerifyResponse {
    private final String token;
    private final long userId;
    private final String regNo;
    private String activeServiceId;
    private List<ParkingService> parkingServices;

    public ClientVerifyResponse(TClientVerificationResponse tResponse) {
        this.token = tResponse.token;
        this.userId = tResponse.userId;
        this.regNo = tResponse.regNo;
        this.activeServiceId = tResponse.activeParkingServiceId;

        this.parkingServices = ParkingServiceMarshaller.toDomain(tResponse.parkingServices);
    }

    /**
     * Treats Java null and the four-character string "null" alike, e.g. a regNo of "null" makes
     * getRegNo return null.
     */
    private boolean isNull(String s) {
        return s == null || s.equals("null");
    }

    public String getToken() {
        return isNull(token) ? null : token;
    }

    public String getRegNo() {
        return isNull(regNo) ? null : regNo;
    }

    public String getActiveServiceId() {
        return isNull(activeServiceId) ? null : activeServiceId;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Returns the first service in marshalled order, or null when the list is null or empty.
     */
    public ParkingService getFirstAvailableParkingService() {
        return parkingServices != null && !parkingServices.isEmpty() ? parkingServices.get(0) : null;
    }
}
