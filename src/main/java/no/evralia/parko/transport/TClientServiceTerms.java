/*
 * Holds the terms URL for a client service.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

public class TClientServiceTerms implements Serializable {
   public String termsUrl;
}
