/*
 * Deletes the stored credit card on the server and then clears it locally. delete builds a POST to
 * ccpay/cc/delete whose JSON body holds only the card reference read from Settings. It executes
 * that request through a ParkoRequestExecutor and, after the call returns, sets the card in
 * Settings to null.
 */
package no.evralia.parko.facade.ccpay;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutor;
import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.parko.domain.CreditCard;
import no.evralia.parko.facade.ParkoRequestExecutor;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.transport.TCCPayDeleteCreditCardRequest;
import no.evralia.parko.transport.TCCPayDeleteCreditCardResponse;
import no.evralia.parko.utils.JsonParser;
import no.evralia.parko.utils.RequestFactory;

import static com.tortevio.aquarius.net.Request.Method.POST;

public class CCPayDeleteCreditCardFacade {

    private static final String DELETE_CC_ENDPOINT = "ccpay/cc/delete";
    private final Settings settings;
    private final RequestExecutor requestExecutor;

    public CCPayDeleteCreditCardFacade(Settings settings) {
        this.settings = settings;
        requestExecutor = new ParkoRequestExecutor(settings);
    }

    /**
     * The order matters: the local card is cleared only after execute returns. If the request
     * throws RequestExecutorException, the line below never runs and Settings still holds the
     * card.
     */
    public void delete() throws RequestExecutorException {
        Request request = createRequest();
        requestExecutor.execute(request, TCCPayDeleteCreditCardResponse.class);
        settings.setCreditCard(null);
    }

    private Request createRequest() {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);
        request.setPath(DELETE_CC_ENDPOINT);
        request.setMethod(POST);
        request.setPostContent(createPostContent());
        return request;
    }

    /**
     * Expects Settings to hold a credit card when delete is called, because its reference is read
     * here while the request is being built.
     */
    private String createPostContent() {
        CreditCard creditCard = settings.getCreditCard();
        String reference = creditCard.getCreditCardReference();
        TCCPayDeleteCreditCardRequest tCCPayDeleteCreditCardRequest = new TCCPayDeleteCreditCardRequest();
        tCCPayDeleteCreditCardRequest.creditCardReference = reference;
        return JsonParser.buildJson(tCCPayDeleteCreditCardRequest);
    }

}
