/*
 * Receives zone lists from ParkingZoneFacade, where null signals a failed fetch.
 */
package no.evralia.parko.facade.parking.zones;

import java.util.List;

import no.evralia.parko.domain.ParkingZone;

public interface ParkingZoneCallback {
    void onZoneSuggestions(List<ParkingZone> parkingZones);
}
