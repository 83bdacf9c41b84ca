package no.evralia.parko.utils;

import no.evralia.parko.BuildConfig;

/**
 * Where the requests go: the backend of this build.
 */
public class ConnectionConfig {

    public String getBaseUrl() {
        return BuildConfig.BASE_URL;
    }
}
