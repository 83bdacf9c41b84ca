package no.evralia.parko.domain;

/**
 * The two load levels a facility can report; the trend also takes part in facility equality.
 */
public enum ParkingFacilityTrend {
    NORMAL, HIGH
}
