/*
 * Turns a transport array of parking services into a list of domain ParkingService objects in the
 * same order, copying only id and name. A null array gives an empty list rather than null.
 */
package no.evralia.parko.domain.marshaller;

import java.util.ArrayList;
import java.util.List;

import no.evralia.parko.domain.ParkingService;
import no.evralia.parko.transport.TParkingService;

public class ParkingServiceMarshaller {

    public static List<ParkingService> toDomain(TParkingService[] tArray) {
        List<ParkingService> services = new ArrayList<ParkingService>();
        if (tArray != null) {
            for (TParkingService tService : tArray) {
                services.add(toParkingService(tService));
            }
        }
        return services;
    }

    private static ParkingService toParkingService(TParkingService tService) {
        return new ParkingService(tService.id, tService.name);
    }
}
