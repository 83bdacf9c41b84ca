/*
 * Domain view of an account status response. The constructor copies the reg number and the active
 * service id, and converts the transport list of parking services into domain objects through
 * ParkingServiceMarshaller.
 */
package no.evralia.parko.facade.client.account;

import java.util.List;

import no.evralia.parko.domain.ParkingService;
import no.evralia.parko.domain.marshaller.ParkingServiceMarshaller;
import no.evralia.parko.transport.TAccountStatusResponse;

public class ClientAccountResponse {

    private final String regNo;
    private String activeServiceId;
    private List<ParkingService> parkingServices;

    public ClientAccountResponse(TAccountStatusResponse tResponse) {
        this.regNo = tResponse.regNo;
        this.activeServiceId = tResponse.activeParkingServiceId;
        this.parkingServices = ParkingServiceMarshaller.toDomain(tResponse.parkingServices);
    }


    public String getRegNo() {
        return regNo;
    }

    public String getActiveServiceId() {
        return activeServiceId;
    }

    /**
     * Returns null when the converted list is null or empty; otherwise it returns the element at
     * index 0.
     */
    public ParkingService getFirstAvailableParkingService() {
        return (parkingServices != null && !parkingServices.isEmpty()) ? parkingServices.get(0) : null;
    }
}
