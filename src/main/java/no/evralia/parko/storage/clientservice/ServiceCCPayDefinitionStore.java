/*
 * Saves and reloads the card-payment service definition in SharedPreferences as a presence flag
 * plus an agreement URL and title. store writes into the preferences it is given, but get and
 * isValid read the default preferences. A round trip therefore works only when store receives the
 * default instance, which is what ServiceDefinitionsStore passes.
 */
package no.evralia.parko.storage.clientservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import no.evralia.parko.domain.services.ClientServiceCCPay;

public class ServiceCCPayDefinitionStore {

    private static final String KEY_CCPAY_PRESENT = "KEY_CCPAY_PRESENT";
    private static final String KEY_AGREEMENT_URL = "KEY_AGREEMENT_URL";
    private static final String KEY_AGREEMENT_TITLE = "KEY_AGREEMENT_TITLE";

    public static void store(SharedPreferences preferences, ClientServiceCCPay ccPay) {
        SharedPreferences.Editor editor = preferences.edit();

        // A null definition stores the flag as false, and putString with null removes the URL and
        // title entries.
        if (ccPay != null) {
            boolean ccpayPresent = true;
            editor.putBoolean(KEY_CCPAY_PRESENT, ccpayPresent);
            editor.putString(KEY_AGREEMENT_URL, ccPay.getAgreementUrl());
            editor.putString(KEY_AGREEMENT_TITLE, ccPay.getAgreementTitle());
        } else {
            boolean ccpayPresent = false;
            editor.putBoolean(KEY_CCPAY_PRESENT, ccpayPresent);
            editor.putString(KEY_AGREEMENT_URL, null);
            editor.putString(KEY_AGREEMENT_TITLE, null);
        }
        editor.commit();
    }

    public static ClientServiceCCPay get(Context context) {
        ClientServiceCCPay ccPay = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag alone decides presence: if it is true but the URL or title is missing, the
        // object is still built with null fields.
        boolean hasCCPay = preferences.getBoolean(KEY_CCPAY_PRESENT, false);
        if (hasCCPay) {
            String agreementUrl = preferences.getString(KEY_AGREEMENT_URL, null);
            String agreementTitle = preferences.getString(KEY_AGREEMENT_TITLE, null);
            ccPay = new ClientServiceCCPay(agreementUrl, agreementTitle);
        }
        return ccPay;
    }

    /**
     * Presence is checked by rebuilding the full object from preferences and testing it for null.
     */
    public static boolean isValid(Context context) {
        return get(context) != null;
    }

}
