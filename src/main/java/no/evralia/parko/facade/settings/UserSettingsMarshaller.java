package no.evralia.parko.facade.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.evralia.moondrive.transport.TUpdateUserPropertiesRequest;
import no.evralia.moondrive.transport.TUserPropertiesResponse;
import no.evralia.moondrive.transport.TUserProperty;
import no.evralia.parko.domain.UserSettings;

public class UserSettingsMarshaller {

    public static UserSettings toDomain(TUserPropertiesResponse transport) {
        Map<String, String> props = new HashMap<String, String>();
        for (TUserProperty tProp : transport.properties) {
            // A key that appears twice in the response keeps the value from its last occurrence.
            props.put(tProp.key, tProp.value);
        }
        return new UserSettings(props);
    }

    public static TUpdateUserPropertiesRequest toTransportRequest(UserSettings domain) {
        List<TUserProperty> props = new ArrayList<TUserProperty>();
        for (Map.Entry<String, String> e : domain.getAsMap().entrySet()) {
            TUserProperty tProp = new TUserProperty();
            tProp.key = e.getKey();
            tProp.value = e.getValue();
            props.add(tProp);
        }
        TUpdateUserPropertiesRequest tRequest = new TUpdateUserPropertiesRequest();
        tRequest.properties = props.toArray(new TUserProperty[props.size()]);
        return tRequest;
    }
}
