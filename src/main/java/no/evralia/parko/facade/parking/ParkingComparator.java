/*
 * Decides whether a fetched parking should replace the stored one: it should when their ids differ
 * or either parking is active. A null parking counts as inactive with the placeholder id "!null!".
 * Two nulls therefore compare equal and give false, while null against a parking with id 42 gives
 * true.
 */
package no.evralia.parko.facade.parking;

import no.evralia.parko.domain.Parking;

public class ParkingComparator {
    public static boolean isDifferentOrOneIsActive(Parking left, Parking right) {
        return isDifferentParkingTickets(left, right) || atLeastOneIsActive(left, right);
    }

    private static boolean atLeastOneIsActive(Parking a, Parking b) {
        boolean isActive_A = nullSafeIsActive(a);
        boolean isActive_B = nullSafeIsActive(b);

        return isActive_A || isActive_B;
    }

    private static boolean nullSafeIsActive(Parking p) {
        return p != null && p.isActive();
    }

    private static boolean isDifferentParkingTickets(Parking a, Parking b) {
        String id_A = nullSafeGetId(a);
        String id_B = nullSafeGetId(b);

        return !id_A.equals(id_B);
    }

    private static String nullSafeGetId(Parking p) {
        return p != null ? p.parkingId : "!null!";
    }

}
