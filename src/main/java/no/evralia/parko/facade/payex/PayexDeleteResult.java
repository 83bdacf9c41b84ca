/*
 * Wraps the result of a credit card delete by parsing it once, in the constructor, from a JSON
 * string. Success means that the result code equals TResultCode.SUCCESS, and the error message is
 * read from the parsed response.
 */
package no.evralia.parko.facade.payex;

import com.tortevio.aquarius.net.ServiceResult;

import no.evralia.columbia.transport.TResultCode;
import no.evralia.parko.transport.TCCPayDeleteCreditCardResponse;
import no.evralia.parko.utils.JsonParser;

public class PayexDeleteResult implements ServiceResult {
    private final TCCPayDeleteCreditCardResponse response;

    public PayexDeleteResult(Object result) {
        // The result must be a String, or the cast throws ClassCastException.
        this.response = (TCCPayDeleteCreditCardResponse) JsonParser.parseJson((String) result, TCCPayDeleteCreditCardResponse.class);
    }

    @Override
    public boolean wasSuccess() {
        return response.resultCode == TResultCode.SUCCESS;
    }

    public TCCPayDeleteCreditCardResponse getResponse() {
        return response;
    }

    public String getErrorMessage() {
        return response.errorMessage;
    }
}
