/*
 * Holds a single string constant for the service-unavailable error code.
 */
package no.evralia.parko.domain;

public class ErrorCode {
    public static String ERRORCODE_SERVICE_UNAVAILABLE = "SERVICE_UNAVAILABLE";
}
