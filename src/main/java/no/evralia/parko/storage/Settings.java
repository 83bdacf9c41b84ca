/*
 * Keeps the app's per-user state in the default SharedPreferences: the current parking, the
 * session token and user id, autocomplete suggestion lists, notification settings, the clock
 * offset against the server, the registration flag, and credit-card data. One shared instance
 * serves all callers, and each write is committed before its method returns. The current parking
 * is held both in preferences and in an in-memory field; setCurrentParking writes both and then
 * broadcasts, while getCurrentParking rebuilds the field from preferences when it has no parking
 * id. Credit-card keys end with the current service id, so setCurrentParkingServiceId or
 * setUserData decides which stored card getCreditCard sees.
 */
package no.evralia.parko.storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.evralia.parko.R;
import no.evralia.parko.activity.vehicle.VehicleAdminStorage;
import no.evralia.parko.domain.CreditCard;
import no.evralia.parko.domain.Parking;
import no.evralia.parko.domain.UserSession;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import no.evralia.parko.utils.SuggestionListConverter;

public class Settings {

    private final static String KEY_CURRENT_PARKING_SERVICE_ID = "KEY_CURRENT_PARKING_SERVICE_ID";
    private final static String KEY_CURRENT_PARKING_PARKING_ID = "KEY_CURRENT_PARKING_PARKING_ID";
    private final static String KEY_CURRENT_PARKING_ZONE_ID = "KEY_CURRENT_PARKING_ZONE_ID";
    private final static String KEY_CURRENT_PARKING_REG_NUMBER = "KEY_CURRENT_PARKING_REG_NUMBER";
    private final static String KEY_CURRENT_PARKING_CLIENT_START_TIME = "KEY_CURRENT_PARKING_CLIENT_START_TIME";
    private final static String KEY_CURRENT_PARKING_CLIENT_END_TIME = "KEY_CURRENT_PARKING_CLIENT_END_TIME";
    private final static String KEY_CURRENT_PARKING_STOP_CONFIRMED = "KEY_CURRENT_PARKING_STOP_CONFIRMED";
    private final static String KEY_TOKEN = "KEY_TOKEN";
    private final static String KEY_USER_ID = "KEY_USER_ID";
    private final static String KEY_CLIENT_SERVER_MS_DIFF = "KEY_CLIENT_SERVER_MS_DIFF";
    private final static String KEY_CLIENT_TIME_OUT_OF_SYNC = "KEY_CLIENT_TIME_OUT_OF_SYNC";
    private final static String KEY_CLIENT_SUCCESSFULLY_REGISTERED = "KEY_CLIENT_SUCCESSFULLY_REGISTERED";
    private final static String KEY_REG_NUMBER_SUGGESTIONS = "KEY_REG_NUMBER_SUGGESTIONS";
    private final static String KEY_PARKING_ZONE_SUGGESTIONS = "KEY_PARKING_ZONE_SUGGESTIONS";
    private final static String KEY_CURRENT_SERVICE_ID = "KEY_CURRENT_SERVICE_ID";
    private final static String KEY_CC_AGREEMENT = "KEY_CC_AGREEMENT";

    private final static String KEY_EMAIL = "KEY_EMAIL";

    private final static String KEY_CC_MASKED_NUMBER = "KEY_CC_MASKED_NUMBER";
    /**
     * Used as a prefix joined with the current service id; a null id gives the suffix "null"
     * through string concatenation, so cards stored with no service id share that one key.
     */
    private final static String KEY_CC_REFERENCE = "KEY_CC_REFERENCE_";

    private final static String KEY_CC_MISSING_DIALOG = "KEY_CC_MISSING_DIALOG";

    /**
     * addAutoCompleteSuggestion trims each list to this many entries, dropping the oldest.
     */
    private final static int MAX_AUTOCOMPLETE_SUGGESTIONS = 5;
    /**
     * In seconds, matching updateClientServerTimeSyncStatus: 2 * 60 = 120 seconds.
     */
    private final static long TIME_SYNC_SECOND_THRESHOLD = 2 * 60;

    private static Settings INSTANCE = null;

    /**
     * Sent by broadCastParkingChanged after every setCurrentParking call, including a null one;
     * receivers must register for this exact string.
     */
    public final static String ACTION_PARKING_CHANGED = "PACKAGE_NAME.ACTION_PARKING_CHANGED";


    private SharedPreferences preferenceManager;
    private Context context;
    /**
     * In-memory copy of the stored parking; getCurrentParking trusts it only while it has a
     * non-empty parking id.
     */
    private Parking currentParking = null;

    private Settings(Context context) {
        this.context = context;
        this.preferenceManager = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Only the first call builds the instance, from the application context of the given context;
     * later calls ignore their argument.
     */
    public static Settings getInstance(Context contextAcitvity) {
        if (null == INSTANCE) {
            INSTANCE = new Settings(contextAcitvity.getApplicationContext());
        }
        return INSTANCE;
    }


    /**
     * Adds the number to the user-defined vehicles, makes it the manual default and clears the
     * last-used-is-default flag.
     */
    public void setPrimaryRegNo(String regNo) {
        VehicleAdminStorage vehicleAdminStorage = new VehicleAdminStorage(context);
        vehicleAdminStorage.addUserDefinedVehicle(regNo);
        vehicleAdminStorage.setManualDefault(regNo);
        vehicleAdminStorage.setLastUsedIsDefault(false);
    }

    /**
     * A null parking stores null strings, zero times and a false stop flag; putString with null
     * removes the key. An eternal parking stores end time 0, which getCurrentParking reads back as
     * setEternal.
     */
    public void setCurrentParking(Parking currentParking) {
        preferenceManager.edit()
                .putString(KEY_CURRENT_PARKING_SERVICE_ID, (null == currentParking) ? null : currentParking.serviceId)
                .putString(KEY_CURRENT_PARKING_PARKING_ID, (null == currentParking) ? null : currentParking.parkingId)
                .putString(KEY_CURRENT_PARKING_ZONE_ID, (null == currentParking) ? null : currentParking.zoneId)
                .putString(KEY_CURRENT_PARKING_REG_NUMBER, (null == currentParking) ? null : currentParking.regNo)
                .putLong(KEY_CURRENT_PARKING_CLIENT_START_TIME, (null == currentParking) ? 0 : currentParking.startTime.getTime())
                .putLong(KEY_CURRENT_PARKING_CLIENT_END_TIME, (null == currentParking || currentParking.isEternal()) ? 0 : currentParking.endTime.getTime())
                .putBoolean(KEY_CURRENT_PARKING_STOP_CONFIRMED, (null != currentParking && currentParking.isStopConfirmed()))
                .commit();
        this.currentParking = currentParking;
        // Runs after the commit and cache update, so receivers that call getCurrentParking see the
        // new values.
        broadCastParkingChanged();
    }

    private void broadCastParkingChanged() {
        Intent intent = new Intent();
        intent.setAction(ACTION_PARKING_CHANGED);
        context.sendBroadcast(intent);
    }

    public boolean haveActiveParking() {
        Parking currentParking = getCurrentParking();
        return currentParking != null && currentParking.isActive();
    }

    /**
     * If the cache lacks a parking id, a new Parking built with the service extension threshold
     * replaces it and is filled from preferences. Other fields load and the object is returned
     * only when the stored parking id is non-empty; otherwise this returns null and the blank
     * object stays cached, so the next call reads preferences again.
     */
    public Parking getCurrentParking() {
        Parking parking = null;
        if (null != currentParking && !TextUtils.isEmpty(currentParking.parkingId)) {
            parking = currentParking;
        } else {
            currentParking = new Parking(ServiceDefinitionsStore.getExtentionThresholdMs(context));
            currentParking.serviceId = preferenceManager.getString(KEY_CURRENT_PARKING_SERVICE_ID, null);
            currentParking.parkingId = preferenceManager.getString(KEY_CURRENT_PARKING_PARKING_ID, null);
            if (!TextUtils.isEmpty(currentParking.parkingId)) {
                currentParking.zoneId = preferenceManager.getString(KEY_CURRENT_PARKING_ZONE_ID, null);
                currentParking.regNo = preferenceManager.getString(KEY_CURRENT_PARKING_REG_NUMBER, null);
                // A missing start time reads as 0, the epoch.
                currentParking.startTime.setTime(preferenceManager.getLong(KEY_CURRENT_PARKING_CLIENT_START_TIME, 0));
                long parkingEnd = preferenceManager.getLong(KEY_CURRENT_PARKING_CLIENT_END_TIME, 0);
                // 0 is what setCurrentParking writes for an eternal or cleared parking.
                if (parkingEnd == 0) {
                    currentParking.setEternal();
                } else {
                    currentParking.endTime.setTime(parkingEnd);
                }
                currentParking.setStopConfirmed(preferenceManager.getBoolean(KEY_CURRENT_PARKING_STOP_CONFIRMED, false));
                parking = currentParking;
            }
        }
        return parking;
    }


    public List<String> getRegNumberSuggestions() {
        return getSuggestionList(KEY_REG_NUMBER_SUGGESTIONS);
    }

    public List<String> getParkingZoneSuggestions() {
        return getSuggestionList(KEY_PARKING_ZONE_SUGGESTIONS);
    }

    /**
     * A missing key yields a new empty list; either way the caller gets a list it may change
     * before writing it back.
     */
    private List<String> getSuggestionList(String key) {
        List<String> suggestions;
        String fullString = preferenceManager.getString(key, null);
        if (null != fullString) {
            suggestions = SuggestionListConverter.toArrayList(fullString);
        } else {
            suggestions = new ArrayList<>();
        }
        return suggestions;
    }

    public void addRegNumberSuggestion(String regNumber) {
        addAutoCompleteSuggestion(regNumber, KEY_REG_NUMBER_SUGGESTIONS);
    }

    public void addParkingZoneSuggestion(String parkingZone) {
        addAutoCompleteSuggestion(parkingZone, KEY_PARKING_ZONE_SUGGESTIONS);
    }

    /**
     * Example with five entries [A,B,C,D,E]: adding C gives [C,A,B,D,E] with nothing trimmed;
     * adding F gives [F,A,B,C,D,E], and the loop drops E.
     */
    private void addAutoCompleteSuggestion(String suggestion, String key) {
        // Ensure the same suggestion doesn't appear twice in the list
        List<String> suggestions = getSuggestionList(key);
        // Matching uses String equals, so only an exact, case-sensitive duplicate is removed.
        if (suggestions.contains(suggestion)) {
            suggestions.remove(suggestion);
        }
        suggestions.add(0, suggestion);
        // Limiting the size of the autocomplete
        while (suggestions.size() > MAX_AUTOCOMPLETE_SUGGESTIONS) {
            suggestions.remove(suggestions.size() - 1);
        }
        setAutoCompleteSuggestions(suggestions, key);
    }


    /**
     * The whole list is stored as one string built by SuggestionListConverter and read back by
     * getSuggestionList.
     */
    private void setAutoCompleteSuggestions(List<String> suggestions, String key) {
        preferenceManager.edit()
                .putString(key, SuggestionListConverter.toSingleString(suggestions))
                .commit();
    }

    /**
     * Besides naming the service, this id selects which credit-card keys are read and written.
     */
    public void setCurrentParkingServiceId(String currentParkingServiceId) {
        preferenceManager.edit()
                .putString(KEY_CURRENT_SERVICE_ID, currentParkingServiceId)
                .commit();
    }

    public String getCurrentParkingServiceId() {
        return preferenceManager.getString(KEY_CURRENT_SERVICE_ID, null);
    }

    /**
     * Clears every preference in the file, including suggestions, time sync state and dialog
     * flags, not just the session, and forgets the cached parking.
     */
    public void clearUserData() {
        preferenceManager.edit().clear().commit();
        // Dropping the cache makes the next getCurrentParking read the now-empty preferences and
        // return null.
        currentParking = null;
    }

    /**
     * A null user id is stored as null, which removes the key. The registration number becomes the
     * primary vehicle only when it is non-empty, so an empty one leaves vehicle storage as it was.
     */
    public void setUserData(UserSession sessionData) {
        preferenceManager.edit()
                .putString(KEY_TOKEN, sessionData.token)
                .putString(KEY_USER_ID, null != sessionData.userId ? sessionData.userId.toString() : null)
                .putString(KEY_CURRENT_SERVICE_ID, sessionData.serviceId)
                .commit();
        if (!TextUtils.isEmpty(sessionData.regNo)) {
            setPrimaryRegNo(sessionData.regNo);
        }
    }

    public String getToken() {
        return preferenceManager.getString(KEY_TOKEN, null);
    }

    /**
     * Returns null when no id is stored; otherwise the stored text is parsed with Long.valueOf,
     * which throws if it is not a number.
     */
    public Long getUserId() {
        String userId = preferenceManager.getString(KEY_USER_ID, null);
        return (null != userId) ? Long.valueOf(userId) : null;
    }


    public boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    public void setExpirationNotificationThresholdMs(long expirationNotificationThreshold) {
        preferenceManager.edit()
                .putString(context.getString(R.string.settings_key_expiration_notification_time), Long.toString(expirationNotificationThreshold))
                .commit();
    }

    /**
     * Stored as a string under a key from resources; the default 600000 ms is ten minutes, and
     * Long.parseLong throws on non-numeric text.
     */
    public long getExpirationNotificationThresholdMs() {
        return Long.parseLong(preferenceManager.getString(context.getString(R.string.settings_key_expiration_notification_time), "600000"));
    }

    public void setShowExpirationNotification(boolean showExpirationNotification) {
        preferenceManager.edit()
                .putBoolean(context.getString(R.string.settings_key_show_expiration_notification), showExpirationNotification)
                .commit();
    }

    public boolean getShowExpirationNotification() {
        // Defaults to true when the user has never set it.
        return preferenceManager.getBoolean(context.getString(R.string.settings_key_show_expiration_notification), true);
    }

    public void setClientTimeOutOfSync(boolean isClientTimeOutOfSync) {
        preferenceManager.edit().putBoolean(KEY_CLIENT_TIME_OUT_OF_SYNC, isClientTimeOutOfSync).commit();
    }

    /**
     * The difference is server minus client, so it is positive when the client clock is behind.
     * Example: server 1000 s and client 880 s give 120, which is not above the 120-second
     * threshold, so the clock is in sync; 121 would mark it out of sync.
     */
    public void updateClientServerTimeSyncStatus(long timeServerSeconds) {
        long timeClientSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        long clientServerTimeDiffSeconds = (timeServerSeconds - timeClientSeconds);
        boolean isClientTimeOutOfSync = Math.abs(clientServerTimeDiffSeconds) > TIME_SYNC_SECOND_THRESHOLD;

        preferenceManager.edit()
                .putLong(KEY_CLIENT_SERVER_MS_DIFF, clientServerTimeDiffSeconds * 1000)
                .putBoolean(KEY_CLIENT_TIME_OUT_OF_SYNC, isClientTimeOutOfSync).commit();
    }

    public boolean isClientTimeOutOfSync() {
        return preferenceManager.getBoolean(KEY_CLIENT_TIME_OUT_OF_SYNC, false);
    }

    /**
     * Reads 0 until updateClientServerTimeSyncStatus has run.
     */
    public long getClientServerDiffMs() {
        return preferenceManager.getLong(KEY_CLIENT_SERVER_MS_DIFF, 0);
    }

    public void setClientSuccessfullyRegistered(boolean clientSuccessfullyRegistered) {
        preferenceManager.edit().putBoolean(KEY_CLIENT_SUCCESSFULLY_REGISTERED, clientSuccessfullyRegistered).commit();
    }

    public boolean isClientSuccessfullyRegistered() {
        return preferenceManager.getBoolean(KEY_CLIENT_SUCCESSFULLY_REGISTERED, false);
    }

    /**
     * Both values go under keys for the current service id only; a null card clears that service's
     * pair and leaves cards stored for other services in place.
     */
    public void setCreditCard(CreditCard creditCard) {
        if (null != creditCard) {
            preferenceManager.edit()
                    .putString(getCreditCardMaskedKey(), creditCard.getMaskedCreditCardNumber())
                    .putString(getCreditCardReferenceKey(), creditCard.getCreditCardReference())
                    .commit();
        } else {
            preferenceManager.edit()
                    .putString(getCreditCardMaskedKey(), null)
                    .putString(getCreditCardReferenceKey(), null)
                    .commit();
        }
    }


    /**
     * A card is returned only when both masked number and reference are non-empty for the current
     * service.
     */
    public CreditCard getCreditCard() {
        String number = preferenceManager.getString(getCreditCardMaskedKey(), null);
        String reference = preferenceManager.getString(getCreditCardReferenceKey(), null);
        return (TextUtils.isEmpty(number) || TextUtils.isEmpty(reference)) ? null : new CreditCard(number, reference);
    }

    public boolean haveCreditCard() {
        return null != getCreditCard();
    }

    public void setHaveShownCreditCardDialog() {
        preferenceManager.edit().putBoolean(KEY_CC_MISSING_DIALOG, true).commit();
    }

    /**
     * True only if the dialog has not been marked shown, the current service has no stored card,
     * and ServiceDefinitionsStore reports a credit-card pay service.
     */
    public boolean shouldShowCreditCardDialog() {
        boolean haveShownCreditCardDialog = preferenceManager.getBoolean(KEY_CC_MISSING_DIALOG, false);
        return !haveShownCreditCardDialog && !haveCreditCard() && ServiceDefinitionsStore.haveCCPayService(context);
    }

    private String getCreditCardReferenceKey() {
        return KEY_CC_REFERENCE + getCurrentParkingServiceId();
    }

    private String getCreditCardMaskedKey() {
        return KEY_CC_MASKED_NUMBER + getCurrentParkingServiceId();
    }

    /**
     * Sets the flag that shouldShowCCAgreement checks.
     */
    public void setCCAgreementAccepted() {
        preferenceManager.edit().putBoolean(KEY_CC_AGREEMENT, true).commit();
    }

    /**
     * Same conditions as shouldShowCreditCardDialog, but keyed on whether the agreement has been
     * accepted.
     */
    public boolean shouldShowCCAgreement() {
        boolean haveShownCCAgreement = preferenceManager.getBoolean(KEY_CC_AGREEMENT, false);
        return !haveShownCCAgreement && !haveCreditCard() && ServiceDefinitionsStore.haveCCPayService(context);
    }

    public void setEmail(String email) {
        preferenceManager.edit().putString(KEY_EMAIL, email).commit();
    }

    public String getEmail() {
        return preferenceManager.getString(KEY_EMAIL, null);
    }
}
