/*
 * Fluent builder that collects a result code, an error code and an error message and copies them
 * into a new TBaseResponse on build. Setters return the builder for chaining; fields never set
 * stay null, and each build call yields a separate response object.
 */
package no.evralia.columbia.transport;

public class TBaseResponseBuilder {

    private TResultCode resultCode;
    private String errorCode;
    private String errorMessage;

    public TBaseResponse build() {
        TBaseResponse tBaseResponse = new TBaseResponse();
        tBaseResponse.resultCode = resultCode;
        tBaseResponse.errorCode = errorCode;
        tBaseResponse.errorMessage = errorMessage;
        return tBaseResponse;
    }

    public TBaseResponseBuilder resultCode(final TResultCode resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public TBaseResponseBuilder errorCode(final String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public TBaseResponseBuilder errorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }
}
