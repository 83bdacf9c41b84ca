/*
 * Receives the stop and extend button taps forwarded by ParkingTicket.
 */
package no.evralia.parko.views;

public interface ParkingTicketCallback {
    void onStopButtonClicked();
    void onExtendButtonClicked();
}
