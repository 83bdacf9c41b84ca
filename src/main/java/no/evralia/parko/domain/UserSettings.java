/*
 * Holds user preferences as a map of string keys to string values and moves them to and from a
 * Settings store. readFrom fills the map from Settings: the notification threshold is converted
 * from milliseconds to whole minutes, the show flag becomes "1" or "0", and the credit card and
 * email are added. writeTo parses those entries back into Settings. Card keys end with the current
 * parking service id, so a card round-trips only while both calls see the same current service.
 * The map is copied both on construction and in getAsMap, so callers never hold this object's own
 * map.
 */
package no.evralia.parko.domain;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import no.evralia.parko.storage.Settings;

public class UserSettings {

    private final Map<String, String> props;

    public UserSettings() {
        this(Collections.<String, String>emptyMap());
    }

    public UserSettings(Map<String, String> props) {
        this.props = new HashMap<String, String>(props);
    }

    public Map<String, String> getAsMap() {
        return new HashMap<String, String>(props);
    }

    public void readFrom(Settings settings) {
        // Integer division truncates: 900000 ms gives 15, while 90000 ms (1.5 minutes) gives 1.
        long expirationThresholdMin = settings.getExpirationNotificationThresholdMs() / 1000 / 60;
        props.put(EXPIRATION_NOTIFICATION_MINUTES_THRESHOLD, Long.toString(expirationThresholdMin));

        Boolean shouldShow = settings.getShowExpirationNotification();
        props.put(SHOW_EXPIRATION_NOTIFICATION, shouldShow ? "1" : "0");

        CreditCard creditCard = settings.getCreditCard();
        if (creditCard != null) {
            props.put(getCreditCardReferenceKey(settings), creditCard.getCreditCardReference());
            props.put(getCreditCardMaskedKey(settings), creditCard.getMaskedCreditCardNumber());
        } else {
            // Without a card, the keys are kept with null values rather than removed, and
            // getCreditCard later turns this into no card.
            props.put(getCreditCardReferenceKey(settings), null);
            props.put(getCreditCardMaskedKey(settings), null);
        }
        // The email key does not depend on the parking service, so a single email is shared by all
        // services.
        props.put(getEmailReferenceKey(), settings.getEmail());
    }

    public void writeTo(Settings settings) {
        // An absent key leaves the Settings threshold untouched; 15 minutes is stored as 15 * 60 *
        // 1000 = 900000 ms.
        Long thresholdMinutes = getLong(EXPIRATION_NOTIFICATION_MINUTES_THRESHOLD);
        if (thresholdMinutes != null) {
            settings.setExpirationNotificationThresholdMs(thresholdMinutes * 60 * 1000);
        }

        Boolean showNotification = getBoolean(SHOW_EXPIRATION_NOTIFICATION);
        if (showNotification != null) {
            settings.setShowExpirationNotification(showNotification);
        }

        // Unlike the two fields above, the card is always written, so a missing or partial card
        // clears the one held in Settings.
        CreditCard cc = getCreditCard(settings);

        settings.setCreditCard(cc);
        String emailKey = getEmailReferenceKey();
        String email = props.get(emailKey);
        // The email is written even when null, overwriting any stored value.
        settings.setEmail(email);
    }

    private Boolean getBoolean(String key) {
        String value = props.get(key);

        // Missing or empty gives null; "0" and "1" are decoded as a byte, so "1" is true; any
        // other text goes through Boolean.valueOf, which is true only for "true" in any case, so
        // "yes" yields false.
        return TextUtils.isEmpty(value) ? null : (value.equals("0") || value.equals("1")) ? Byte.decode(value) == 1 : Boolean.valueOf(value);
    }

    private Long getLong(String key) {
        String value = props.get(key);

        // Only null counts as absent; any other text must parse as a long, or Long.valueOf throws
        // NumberFormatException.
        return value != null ? Long.valueOf(value) : null;
    }

    private CreditCard getCreditCard(Settings settings) {
        String masked = props.get(getCreditCardMaskedKey(settings));
        String ref = props.get(getCreditCardReferenceKey(settings));
        CreditCard cc = null;
        // Both parts must be non-empty to build a card; if either is missing, the result is null.
        if (!TextUtils.isEmpty(masked) && !TextUtils.isEmpty(ref)) {
            cc = new CreditCard(masked, ref);
        }
        return cc;
    }

    private String getCreditCardMaskedKey(Settings settings) {
        // With service id 3, the key is "active.creditcard.masked.3".
        return ACTIVE_CREDITCARD_MASKED + settings.getCurrentParkingServiceId();
    }

    private String getCreditCardReferenceKey(Settings settings) {
        return ACTIVE_CREDITCARD_REFERENCE + settings.getCurrentParkingServiceId();
    }

    private String getEmailReferenceKey() {
        return USER_EMAIL + "onepark";
    }

    static final String EXPIRATION_NOTIFICATION_MINUTES_THRESHOLD = "expiration.notification.minutes.threshold";
    static final String SHOW_EXPIRATION_NOTIFICATION = "show.expiration.notification";

    static final String ACTIVE_CREDITCARD_MASKED = "active.creditcard.masked.";
    static final String ACTIVE_CREDITCARD_REFERENCE = "active.creditcard.reference.";

    static final String USER_EMAIL = "user.email.";
}
