/*
 * Immutable holder of a terms URL; it does not override equals, so two instances compare by
 * identity.
 */
package no.evralia.parko.domain.services;

public class ClientServiceTerms {
    private final String termsUrl;

    public ClientServiceTerms(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }
}
