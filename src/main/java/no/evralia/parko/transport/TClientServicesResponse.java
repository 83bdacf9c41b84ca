/*
 * Reply carrying the client service definitions, alongside the fields inherited from
 * TBaseResponse.
 */
package no.evralia.parko.transport;

import java.io.Serializable;

import no.evralia.columbia.transport.TBaseResponse;

public class TClientServicesResponse extends TBaseResponse implements Serializable {
    public TClientServiceDefinitions services;
}
