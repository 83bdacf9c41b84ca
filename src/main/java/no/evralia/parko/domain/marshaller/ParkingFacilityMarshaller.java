/*
 * Converts an array of transport parking facilities into a list of domain ParkingFacility objects,
 * keeping their order and copying fields one by one. Two fields are transformed along the way:
 * literal backslash-n sequences in the price text become real line breaks, and the trend enum is
 * mapped to its domain counterpart.
 */
package no.evralia.parko.domain.marshaller;

import java.util.ArrayList;
import java.util.List;

import no.evralia.parko.domain.ParkingFacility;
import no.evralia.parko.domain.ParkingFacilityTrend;
import no.evralia.parko.transport.TParkingFacility;
import no.evralia.parko.transport.TParkingFacilityTrend;

public class ParkingFacilityMarshaller {
    public static List<ParkingFacility> toDomain(TParkingFacility[] tFacilities) {
        List<ParkingFacility> facilities = new ArrayList<ParkingFacility>();
        // A null array throws NullPointerException; an empty array gives an empty list.
        for (TParkingFacility tParkingFacility : tFacilities) {
            ParkingFacility facility = toDomain(tParkingFacility);
            facilities.add(facility);
        }
        return facilities;
    }

    private static ParkingFacility toDomain(TParkingFacility tFacility) {
        ParkingFacility facility = new ParkingFacility();
        facility.name = tFacility.name;
        facility.lat = tFacility.lat;
        facility.lon = tFacility.lon;
        facility.capacity = tFacility.capacity;
        facility.availability = tFacility.availability;
        facility.notification = tFacility.notification;
        facility.trend = toDomain(tFacility.trend);
        facility.imageUrl = tFacility.imageUrl;
        facility.description = tFacility.description;
        facility.address = tFacility.address;
        facility.priceInformation = unescapeNewLine(tFacility.priceInformation);
        return facility;
    }

    private static String unescapeNewLine(String s) {
        // The regex matches a backslash followed by n, and the replacement emits a real newline,
        // so the text Mon\nFri becomes two lines.
        return s == null ? null : s.replaceAll("\\\\n", "\\\n");
    }

    private static ParkingFacilityTrend toDomain(TParkingFacilityTrend tParkingFacilityTrend) {
        ParkingFacilityTrend trend = null;
        // A trend other than NORMAL or HIGH leaves the result null; a null trend makes the switch
        // throw NullPointerException.
        switch (tParkingFacilityTrend) {
            case NORMAL:
                trend = ParkingFacilityTrend.NORMAL;
                break;
            case HIGH:
                trend = ParkingFacilityTrend.HIGH;
                break;
        }

        return trend;
    }

}
