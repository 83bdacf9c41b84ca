/*
 * Response carrying user properties plus TBaseResponse's result code and error fields.
 */
package no.evralia.moondrive.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TUserPropertiesResponse extends TBaseResponse implements Serializable {
    public TUserProperty[] properties;
}
