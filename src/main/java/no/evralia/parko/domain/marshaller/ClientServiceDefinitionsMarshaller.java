/*
 * Converts the transport form of a client's service definitions into a domain
 * ClientServiceDefinitions. Parking rules and registration are delegated to their own marshallers.
 * Card payment and terms become null when absent, while parking spaces, facilities and zone
 * suggestions are reduced to presence flags. The input object itself must be non-null, because its
 * fields are read directly.
 */
package no.evralia.parko.domain.marshaller;

import no.evralia.parko.domain.services.ClientServiceCCPay;
import no.evralia.parko.domain.services.ClientServiceDefinitions;
import no.evralia.parko.domain.services.ClientServiceTerms;
import no.evralia.parko.transport.TClientServiceCCPay;
import no.evralia.parko.transport.TClientServiceDefinitions;
import no.evralia.parko.transport.TClientServiceTerms;

public class ClientServiceDefinitionsMarshaller {

    public static ClientServiceDefinitions toDomain(TClientServiceDefinitions tServiceDefinitions) {
        ClientServiceDefinitions definitions = new ClientServiceDefinitions();
        definitions.setParkingRulesService(ClientServiceParkingRulesMarshaller.toDomain(tServiceDefinitions.prules));
        definitions.setCcPayService(toDomainCCPayService(tServiceDefinitions.ccpay));
        definitions.setTerms(toDomainTerms(tServiceDefinitions.terms));
        // The extension period is passed through unchanged, in minutes.
        definitions.setExtensionThreshold(tServiceDefinitions.extensionPeriodMinutes);
        definitions.setRegistrationService(ClientServiceRegistrationMarshaller.toDomain(tServiceDefinitions.registration));
        // Only whether these sections exist is kept; their contents are dropped.
        definitions.setPSpacesServicePresent(tServiceDefinitions.pspaces != null);
        definitions.setFacilitiesServicePresent(tServiceDefinitions.facilities != null);
        definitions.setZoneSuggestionServicePresent(tServiceDefinitions.zones != null);
        return definitions;
    }

    private static ClientServiceCCPay toDomainCCPayService(TClientServiceCCPay ccPay) {
        return ccPay == null ? null : new ClientServiceCCPay(ccPay.agreementUrl, ccPay.agreementTitle);
    }

    private static ClientServiceTerms toDomainTerms(TClientServiceTerms terms) {
        return terms == null ? null : new ClientServiceTerms(terms.termsUrl);
    }
}
