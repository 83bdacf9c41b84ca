package no.evralia.columbia.transport;

/**
 * Serialized by constant name.
 */
public enum TResultCode {
    SUCCESS, ERROR;
}
