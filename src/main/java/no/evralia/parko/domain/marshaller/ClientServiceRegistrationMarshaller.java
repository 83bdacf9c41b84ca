/*
 * Copies the flags that say which registration fields are required from the transport form into a
 * new domain object.
 */
package no.evralia.parko.domain.marshaller;

import no.evralia.parko.domain.services.ClientServiceRegistration;
import no.evralia.parko.transport.TClientServiceRegistration;

public class ClientServiceRegistrationMarshaller {

    public static ClientServiceRegistration toDomain(TClientServiceRegistration tRegistration) {
        ClientServiceRegistration registration = new ClientServiceRegistration();
        // A missing section still yields an object, with its flags left at their initial values,
        // so callers never receive null.
        if (tRegistration != null) {
            registration.nameRequired = tRegistration.nameRequired;
            registration.streetAddressRequired = tRegistration.streetAddressRequired;
            registration.cityRequired = tRegistration.cityRequired;
            registration.zipRequired = tRegistration.zipRequired;
            registration.emailRequired = tRegistration.emailRequired;
            registration.regNoRequired = tRegistration.regNoRequired;
        }
        return registration;
    }

}
