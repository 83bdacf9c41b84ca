/*
 * One user property: a string key with its string value, serializable.
 */
package no.evralia.moondrive.transport;

import java.io.Serializable;

public class TUserProperty implements Serializable {
    public String key;
    public String value;
}
