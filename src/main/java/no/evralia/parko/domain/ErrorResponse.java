/*
 * Serializable pair of an error code and its message text.
 */
package no.evralia.parko.domain;

import java.io.Serializable;

public class ErrorResponse implements Serializable {
    public String code;
    public String message;

}
