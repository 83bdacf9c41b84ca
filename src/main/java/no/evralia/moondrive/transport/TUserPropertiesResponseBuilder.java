/*
 * Fluent builder that keeps the varargs properties array and assigns that same array to each
 * TUserPropertiesResponse it builds; properties stays null until set.
 */
package no.evralia.moondrive.transport;

public class TUserPropertiesResponseBuilder {

    private TUserProperty[] properties;

    public TUserPropertiesResponse build() {
        TUserPropertiesResponse tUserPropertiesResponse = new TUserPropertiesResponse();
        tUserPropertiesResponse.properties = properties;
        return tUserPropertiesResponse;
    }

    public TUserPropertiesResponseBuilder properties(final TUserProperty... properties) {
        this.properties = properties;
        return this;
    }
}
