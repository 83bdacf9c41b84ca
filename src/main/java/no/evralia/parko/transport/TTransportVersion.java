package no.evralia.parko.transport;

import java.io.Serializable;

/**
 * The MAXIMUM_VERSION value 1.2.999 leaves room for any 1.2.x patch level. CURRENT_VERSION 1.2.1
 * must stay between the minimum and the maximum.
 */
public class TTransportVersion implements Serializable {
    /**
     * The minimum version supported by this server. If the client attempts to
     * call with a version less than this, it will get a COLUMBIA_ILLEGAL_VERSION
     */
    public static final String MINIMUM_VERSION = "1.2";

    /**
     * The maximum version supported by this server. If the client attempts to
     * call with a version greater than this, it will get a COLUMBIA_ILLEGAL_VERSION
     */
    public static final String MAXIMUM_VERSION = "1.2.999";

    /**
     * The current (latest) version of the transport layer. The client should report this
     * in all requests initially.
     */
    public static final String CURRENT_VERSION = "1.2.1";

    /**
     * Transport name (e.g. used when informing clients about a new version)
     */
    public static final String TRANSPORT_NAME = "Cardboard";


}
