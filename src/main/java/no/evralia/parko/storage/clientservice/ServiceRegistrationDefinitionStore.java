/*
 * Saves and reloads which registration fields are required, as one boolean entry per field in
 * SharedPreferences. store writes into the preferences it is given, while get reads the default
 * preferences.
 */
package no.evralia.parko.storage.clientservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import no.evralia.parko.domain.services.ClientServiceRegistration;

public class ServiceRegistrationDefinitionStore {

    private static final String KEY_NAME_REQUIRED = "KEY_NAME_REQUIRED";
    private static final String KEY_STREET_REQUIRED = "KEY_STREET_REQUIRED";
    private static final String KEY_ZIP_REQUIRED = "KEY_ZIP_REQUIRED";
    private static final String KEY_CITY_REQUIRED = "KEY_CITY_REQUIRED";
    private static final String KEY_EMAIL_REQUIRED = "KEY_EMAIL_REQUIRED";
    private static final String KEY_REGNUMBER_REQUIRED = "KEY_REGNUMBER_REQUIRED";

    public static void store(SharedPreferences preferences, ClientServiceRegistration registration) {
        SharedPreferences.Editor editor = preferences.edit();
        // A null definition writes nothing, so flags saved earlier stay in place and get keeps
        // returning them. commit still runs, with an empty edit.
        if (registration != null) {
            editor.putBoolean(KEY_NAME_REQUIRED, registration.nameRequired);
            editor.putBoolean(KEY_STREET_REQUIRED, registration.streetAddressRequired);
            editor.putBoolean(KEY_ZIP_REQUIRED, registration.zipRequired);
            editor.putBoolean(KEY_CITY_REQUIRED, registration.cityRequired);
            editor.putBoolean(KEY_EMAIL_REQUIRED, registration.emailRequired);
            editor.putBoolean(KEY_REGNUMBER_REQUIRED, registration.regNoRequired);
        }
        editor.commit();
    }

    /**
     * Never returns null, so the absence of a registration definition cannot be detected here.
     * Unstored flags fall back to defaults: name, street, zip and city are required, while email
     * and registration number are not.
     */
    public static ClientServiceRegistration get(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ClientServiceRegistration registration = new ClientServiceRegistration();
        registration.nameRequired = preferences.getBoolean(KEY_NAME_REQUIRED, true);
        registration.streetAddressRequired = preferences.getBoolean(KEY_STREET_REQUIRED, true);
        registration.zipRequired = preferences.getBoolean(KEY_ZIP_REQUIRED, true);
        registration.cityRequired = preferences.getBoolean(KEY_CITY_REQUIRED, true);
        registration.emailRequired = preferences.getBoolean(KEY_EMAIL_REQUIRED, false);
        registration.regNoRequired = preferences.getBoolean(KEY_REGNUMBER_REQUIRED, false);
        return registration;
    }
}
