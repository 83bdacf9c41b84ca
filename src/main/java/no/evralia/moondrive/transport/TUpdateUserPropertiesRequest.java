/*
 * Serializable holder of an array of user properties, each key and value.
 */
package no.evralia.moondrive.transport;

import java.io.Serializable;

public class TUpdateUserPropertiesRequest implements Serializable {
    public TUserProperty[] properties;
}
