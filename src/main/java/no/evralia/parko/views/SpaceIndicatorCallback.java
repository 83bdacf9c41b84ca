/*
 * Single-method listener interface receiving a ParkingFacility through onSpaceIndicatorDrawn.
 */
package no.evralia.parko.views;

import no.evralia.parko.domain.ParkingFacility;

public interface SpaceIndicatorCallback {
    void onSpaceIndicatorDrawn(ParkingFacility parkingFacility);
}
