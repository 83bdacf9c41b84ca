/*
 * Acts as the entry point for persisting and querying the client service definitions. store splits
 * one definitions object across the default SharedPreferences. The card-payment, parking-rules and
 * registration parts go to their own store classes, while the facilities, parking-spaces, terms,
 * extension-threshold and zone-suggestion values are written here under this class's keys. The
 * getters and have-checks read the same default preferences back, falling back to absent, false or
 * zero when nothing was stored.
 */
package no.evralia.parko.storage.clientservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import no.evralia.parko.domain.services.ClientServiceCCPay;
import no.evralia.parko.domain.services.ClientServiceDefinitions;
import no.evralia.parko.domain.services.ClientServiceParkingRules;
import no.evralia.parko.domain.services.ClientServiceRegistration;
import no.evralia.parko.domain.services.ClientServiceTerms;

public class ServiceDefinitionsStore {

    private static final String KEY_P_SPACES = "KEY_P_SPACES";
    private static final String KEY_FACILITIES = "KEY_FACILITIES";
    private static final String KEY_TERMS = "KEY_TERMS";
    private static final String KEY_EXTENSION_MINUTES_THRESHOLD = "KEY_EXTENSION_MINUTES_THRESHOLD";
    /**
     * These key strings name entries already saved on the device, so values written under an
     * earlier key text are no longer read if a key changes.
     */
    private static final String KEY_ZOONE_SUGGESTIONS_AVAILABLE = "KEY_ZOONE_SUGGESTIONS_AVAILABLE";

    /**
     * definitions must be non-null. Each sub-store and each helper commits its own editor, so the
     * values are written in eight separate synchronous commits rather than one. An exception
     * part-way leaves the earlier parts already saved.
     */
    public static void store(Context context, ClientServiceDefinitions definitions) {
        SharedPreferences preferences = getSharedPreferences(context);

        ServiceParkingRulesDefinitionStore.store(preferences, definitions.getParkingRulesService());
        ServiceCCPayDefinitionStore.store(preferences, definitions.getCcPayService());
        ServiceRegistrationDefinitionStore.store(preferences, definitions.getRegistrationService());

        storeFacilities(preferences, definitions.getFacilitiesServicePresent());
        storePSpaces(preferences, definitions.getPSpacesServicePresent());
        storeTerms(preferences, definitions.getTerms());
        storeExtensionThreshold(preferences, definitions.getExtensionThreshold());
        storeZoneSuggestionAvailability(preferences, definitions.isZoneSuggestionServicePresent());
    }

    /**
     * Must return the default preferences, because the get methods of the sub-stores read those
     * and would otherwise not see what store wrote.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void storeFacilities(SharedPreferences preferences, boolean facilitiesPresent) {
        preferences.edit().putBoolean(KEY_FACILITIES, facilitiesPresent).commit();
    }
    private static void storePSpaces(SharedPreferences preferences, boolean pSpacesPresent) {
        preferences.edit().putBoolean(KEY_P_SPACES, pSpacesPresent).commit();
    }

    /**
     * Null terms remove the entry, so getTerms and haveTerms then report no terms.
     */
    private static void storeTerms(SharedPreferences preferences, ClientServiceTerms clientServiceTerms) {
        if (clientServiceTerms != null) {
            preferences.edit().putString(KEY_TERMS, clientServiceTerms.getTermsUrl()).commit();
        } else {
            preferences.edit().putString(KEY_TERMS, null).commit();
        }
    }

    private static void storeExtensionThreshold(SharedPreferences preferences, int extensionThreshold) {
        preferences.edit().putInt(KEY_EXTENSION_MINUTES_THRESHOLD, extensionThreshold).commit();
    }

    private static void storeZoneSuggestionAvailability(SharedPreferences preferences, boolean isAvailable) {
        preferences.edit().putBoolean(KEY_ZOONE_SUGGESTIONS_AVAILABLE, isAvailable).commit();
    }

    public static ClientServiceParkingRules getParkingRulesService(Context context) {
        return ServiceParkingRulesDefinitionStore.get(context);
    }

    public static ClientServiceCCPay getCCPayService(Context context) {
        return ServiceCCPayDefinitionStore.get(context);
    }

    public static ClientServiceRegistration getRegistrationService(Context context) {
        return ServiceRegistrationDefinitionStore.get(context);
    }

    public static ClientServiceTerms getTerms(Context context) {
        String terms = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_TERMS, null);
        return terms != null ? new ClientServiceTerms(terms) : null;
    }

    /**
     * The stored value is in minutes and is converted to milliseconds in int arithmetic. For
     * example, 15 gives 15 * 60 * 1000 = 900000 and a never-stored value gives 0. The result stays
     * within int range only up to 35791 minutes.
     */
    public static int getExtentionThresholdMs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_EXTENSION_MINUTES_THRESHOLD, 0) * 60 * 1000;
    }

    /**
     * Presence is decided by rebuilding the full definition from preferences and checking it for
     * null.
     */
    public static boolean haveCCPayService(Context context) {
        return ServiceCCPayDefinitionStore.isValid(context);
    }

    public static boolean haveParkingRules(Context context) {
        return ServiceParkingRulesDefinitionStore.isValid(context);
    }

    /**
     * Terms count as present exactly when a URL string was stored.
     */
    public static boolean haveTerms(Context context) {
        return getTerms(context) != null;
    }

    /**
     * The boolean flags read here default to false when store has never run.
     */
    public static boolean haveFacilitiesService(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_FACILITIES, false);
    }

    public static boolean havePSpacesService(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_P_SPACES, false);
    }

    public static boolean isZoneSuggestionsAvailable(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ZOONE_SUGGESTIONS_AVAILABLE, false);
    }

}
