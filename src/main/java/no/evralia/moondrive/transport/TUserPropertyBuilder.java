/*
 * Fluent builder for a key and value pair that copies both strings into a new TUserProperty on
 * each build; either one stays null if its setter is never called.
 */
package no.evralia.moondrive.transport;

public class TUserPropertyBuilder {

    private String key;
    private String value;

    public TUserProperty build() {
        final TUserProperty tUserProperty = new TUserProperty();
        tUserProperty.key = key;
        tUserProperty.value = value;
        return tUserProperty;
    }

    public TUserPropertyBuilder key(final String key) {
        this.key = key;
        return this;
    }

    public TUserPropertyBuilder value(final String value) {
        this.value = value;
        return this;
    }
}
