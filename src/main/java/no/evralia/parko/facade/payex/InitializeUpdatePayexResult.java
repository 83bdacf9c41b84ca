/*
 * Wraps a service result by parsing it once, in the constructor, from a JSON string into a credit
 * card update initialization response. Success means that the result code equals
 * TResultCode.SUCCESS, and the redirect URL is read straight from the parsed response.
 */
package no.evralia.parko.facade.payex;

import com.tortevio.aquarius.net.ServiceResult;

import no.evralia.columbia.transport.TResultCode;
import no.evralia.parko.transport.TCCPayInitUpdateCreditCardResponse;
import no.evralia.parko.utils.JsonParser;

public class InitializeUpdatePayexResult implements ServiceResult {
    private TCCPayInitUpdateCreditCardResponse response;

    public InitializeUpdatePayexResult(Object result) {
        // The result must be a String, or the cast throws ClassCastException.
        this.response = (TCCPayInitUpdateCreditCardResponse) JsonParser.parseJson((String) result, TCCPayInitUpdateCreditCardResponse.class);
    }

    @Override
    public boolean wasSuccess() {
        return response.resultCode == TResultCode.SUCCESS;
    }

    public TCCPayInitUpdateCreditCardResponse getResponse() {
        return response;
    }

    public String getRedirectUrl() {
        return response.redirectUrl;
    }
}
