/*
 * Declares an empty marshaller class with no members or behaviour.
 */
package no.evralia.parko.domain.marshaller;

public class ParkingSpacesMarshaller {
}
