/*
 * Names a parking and the email address its receipt goes to.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

public class TParkingReceiptRequest implements Serializable {
    public String parkingId;
    public String emailReceiver;
}
