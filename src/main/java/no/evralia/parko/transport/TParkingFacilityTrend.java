/*
 * Two-level trend value, NORMAL or HIGH, used by TParkingFacility.
 */
package no.evralia.parko.transport;

public enum TParkingFacilityTrend {
    NORMAL, HIGH;
}
