/*
 * Fluent builder that stores the given properties array and places that same array, not a copy,
 * into each TUpdateUserPropertiesRequest it builds; without a call to properties the field stays
 * null.
 */
package no.evralia.moondrive.transport;

public class TUpdateUserPropertiesRequestBuilder {

    private TUserProperty[] properties;

    public TUpdateUserPropertiesRequest build() {
        TUpdateUserPropertiesRequest tUpdateUserPropertiesRequest = new TUpdateUserPropertiesRequest();
        tUpdateUserPropertiesRequest.properties = properties;
        return tUpdateUserPropertiesRequest;
    }

    public TUpdateUserPropertiesRequestBuilder properties(TUserProperty... properties) {
        this.properties = properties;
        return this;
    }
}
