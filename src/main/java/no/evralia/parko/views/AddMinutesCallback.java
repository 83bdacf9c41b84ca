/*
 * Told when a stepper's total changes; silent true skips vibration in ParkingTimeChanger.
 */
package no.evralia.parko.views;

public interface AddMinutesCallback {
    void onTotalChanged(boolean silent);
}
