/*
 * Drives a redirect-based credit card registration against the ccpay endpoints. initAdd and
 * initUpdate each send a GET and return the redirect URL from the response; initUpdate also sends
 * the reference of the card currently held in Settings. finalizeRegistration takes a Uri, forwards
 * every query parameter in it to ccpay/cc/final, and builds a CreditCard from the masked number
 * and reference in the response. Every request starts from the required headers that
 * RequestFactory builds from the shared Settings.
 */
package no.evralia.parko.facade.ccpay;

import android.net.Uri;

import com.tortevio.aquarius.net.Request;
import com.tortevio.aquarius.net.evo.RequestExecutor;
import com.tortevio.aquarius.net.evo.RequestExecutorException;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import no.evralia.parko.domain.CreditCard;
import no.evralia.parko.facade.ParkoRequestExecutor;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.transport.TCCPayFinalizeCreateCreditCardResponse;
import no.evralia.parko.transport.TCCPayInitCreateCreditCardResponse;
import no.evralia.parko.transport.TCCPayInitUpdateCreditCardResponse;
import no.evralia.parko.utils.RequestFactory;

import static com.tortevio.aquarius.net.Request.Method.GET;

public class CCPayFacade {

    private static final String UPDATE_CCPAY_PATH = "ccpay/cc/update";
    private static final String INIT_CCPAY_PATH = "ccpay/cc/init";
    private static final String FINISH_CCPAY_PATH = "ccpay/cc/final";
    private Settings settings;

    private final RequestExecutor requestExecutor;

    public CCPayFacade(Settings settings) {
        this.settings = settings;
        requestExecutor = new ParkoRequestExecutor(settings);
    }

    /**
     * @return the url to redirect to
     */
    public String initAdd() throws RequestExecutorException {
        Request request = createInitCCPayRequest();
        TCCPayInitCreateCreditCardResponse tCreateResponse = requestExecutor.execute(request, TCCPayInitCreateCreditCardResponse.class);
        return tCreateResponse.redirectUrl;
    }

    public String initUpdate() throws RequestExecutorException {
        Request request = createUpdateCCPayRequest();
        TCCPayInitUpdateCreditCardResponse tUpdateResponse = requestExecutor.execute(request, TCCPayInitUpdateCreditCardResponse.class);
        return tUpdateResponse.redirectUrl;
    }

    private Request createInitCCPayRequest() {
        return createGetRequest(INIT_CCPAY_PATH);
    }

    /**
     * Expects a card to be stored in Settings; its reference is sent as the creditCardReference
     * query parameter.
     */
    private Request createUpdateCCPayRequest() {
        CreditCard creditCard = settings.getCreditCard();
        Request request = createGetRequest(UPDATE_CCPAY_PATH);
        request.addParam("creditCardReference", creditCard.getCreditCardReference());
        return request;
    }

    private Request createGetRequest(String path) {
        Request request = RequestFactory.createRequestWithRequiredHeaders(settings);
        request.setPath(path);
        request.setMethod(GET);
        return request;
    }

    /**
     * The returned card is not written to Settings here; only the caller receives it.
     */
    public CreditCard finalizeRegistration(Uri uri) throws RequestExecutorException {
        Request request = createFinishCCPayRequest(uri);
        TCCPayFinalizeCreateCreditCardResponse tFinalizeCreateResponse = requestExecutor.execute(request, TCCPayFinalizeCreateCreditCardResponse.class);
        return new CreditCard(tFinalizeCreateResponse.maskedCreditCardNumber, tFinalizeCreateResponse.creditCardReference);
    }

    /**
     * Values come from uri.getQueryParameter, which returns the decoded value of the first
     * occurrence of a name. Together with the de-duplicated name set, a query of "a=1&a=2"
     * therefore forwards a=1 exactly once.
     */
    private Request createFinishCCPayRequest(Uri uri) {
        Request request = createGetRequest(FINISH_CCPAY_PATH);
        for (String queryParam : getQueryParameterNames(uri)) {
            String queryParamValue = uri.getQueryParameter(queryParam);
            request.addParam(queryParam, queryParamValue);
        }
        return request;
    }

    /**
     * Collects the decoded names of all query parameters, in order of appearance.
     */
    private Set<String> getQueryParameterNames(Uri uri) {
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        }
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }
        // LinkedHashSet keeps the names in order of first appearance and drops repeats.
        Set<String> names = new LinkedHashSet<>();
        int start = 0;
        // Each pass handles one segment separated by '&'. The name ends at the first '=' inside
        // the segment, or at the segment's end if it has none. For example, "a=1&b&c=3" yields the
        // names a, b and c.
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;
            int separator = query.indexOf('=', start);
            // indexOf('=') keeps searching past the current segment. An '=' found after end
            // belongs to a later parameter, so the name has to stop at end instead; in "b&c=3" the
            // name for the first segment is "b".
            if (separator > end || separator == -1) {
                separator = end;
            }
            String name = query.substring(start, separator);
            names.add(Uri.decode(name));
            // Steps past the '&'. With a trailing '&', as in "a=1&", start becomes 4, which equals
            // the length, so the loop stops without adding an empty name.
            start = end + 1;
        } while (start < query.length());
        // Callers get a read-only view of the collected names.
        return Collections.unmodifiableSet(names);
    }

}
