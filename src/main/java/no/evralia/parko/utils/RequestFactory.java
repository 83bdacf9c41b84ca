/*
 * Builds network requests carrying the stored user token and the build's partner ID as headers.
 */
package no.evralia.parko.utils;

import com.tortevio.aquarius.net.Request;

import no.evralia.parko.BuildConfig;
import no.evralia.parko.storage.Settings;

public class RequestFactory {
    private static final String TOKEN = "X-Token";
    private static final String PARTNER = "X-PartnerId";

    public static Request createRequestWithRequiredHeaders(Settings settings) {
        Request request = new Request();
        request.addHeader(TOKEN, settings.getToken());
        request.addHeader(PARTNER, BuildConfig.PARTNER_ID);
        return request;
    }

}
