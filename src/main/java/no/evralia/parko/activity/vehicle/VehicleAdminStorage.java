/*
 * Stores vehicle settings in the app's default SharedPreferences under three keys. The keys hold
 * the manually chosen default plate, the user's plates joined into one comma-separated string, and
 * a flag saying whether the last used plate counts as the default. getDefault resolves the
 * effective default: when the flag is set, it is the first entry of the Settings suggestions;
 * otherwise it is the manual choice. Every write uses commit, so it is saved synchronously before
 * the method returns.
 */
package no.evralia.parko.activity.vehicle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.LicencePlateFormatter;

public class VehicleAdminStorage {
    private static final String REGNUMBER_SPLIT_STRING = ",";
    private final Context context;
    private SharedPreferences sharedPreferences;
    private static final String KEY_DEFAULT_VEHICLE_REGNUMBER = "KEY_DEFAULT_VEHICLE_REGNUMBER";
    private static final String KEY_USER_DEFINED_REGNUMBERS = "KEY_USER_DEFINED_REGNUMBERS";
    private static final String KEY_LAST_USED_AS_DEFAULT = "KEY_LAST_USED_AS_DEFAULT";

    public VehicleAdminStorage(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setManualDefault(String regNumber) {
        sharedPreferences.edit().putString(KEY_DEFAULT_VEHICLE_REGNUMBER, regNumber).commit();
    }

    /**
     * Folds an empty stored value into null so that callers only need a null check.
     */
    private String getSelectedDefault() {
        String regNumber = sharedPreferences.getString(KEY_DEFAULT_VEHICLE_REGNUMBER, null);
        if (TextUtils.isEmpty(regNumber)) {
            regNumber = null;
        }
        return regNumber;
    }

    public String getDefault() {
        return lastUsedIsDefault() ? returnLastUsedVehicle() : getManualDefault();
    }

    public String getManualDefault() {
        return sharedPreferences.getString(KEY_DEFAULT_VEHICLE_REGNUMBER, null);
    }

     private String returnLastUsedVehicle() {
        List<String> regNumbers = Settings.getInstance(context).getRegNumberSuggestions();
        return (regNumbers != null && !regNumbers.isEmpty()) ? regNumbers.get(0) : null;

    }

    public void setLastUsedIsDefault(boolean enable) {
        sharedPreferences.edit().putBoolean(KEY_LAST_USED_AS_DEFAULT, enable).commit();
    }

    public boolean lastUsedIsDefault() {
        // When the flag was never written, it defaults to true, so a fresh install uses the last
        // used plate.
        return sharedPreferences.getBoolean(KEY_LAST_USED_AS_DEFAULT, true);

    }

    public void addUserDefinedVehicle(final String regNumber) {
        // The stored list is copied because getUserDefinedRegNumbers may return a fixed-size
        // Arrays.asList view that rejects add.
        List<String> regNumbers = new ArrayList<String>(getUserDefinedRegNumbers());
        regNumbers.add(LicencePlateFormatter.normalize(regNumber));
        // For example, stored "AB1" plus new "CD2" is saved as "AB1,CD2".
        sharedPreferences.edit().putString(KEY_USER_DEFINED_REGNUMBERS, TextUtils.join(REGNUMBER_SPLIT_STRING, regNumbers)).commit();
    }

    public List<String> getUserDefinedRegNumbers() {
        String serialized = sharedPreferences.getString(KEY_USER_DEFINED_REGNUMBERS, null);
        // A missing or empty value gives a new empty, mutable list. Otherwise the result is a
        // fixed-size list split on commas.
        return !TextUtils.isEmpty(serialized) ? Arrays.asList(TextUtils.split(serialized, REGNUMBER_SPLIT_STRING)) : new ArrayList<String>();
    }

    public void removeUserDefinedVehicle(String regNumber) {
        String defaultRegNumber = getSelectedDefault();
        if(regNumber.equalsIgnoreCase(defaultRegNumber)) {
            // Under the SharedPreferences Editor contract, writing null removes the key.
            sharedPreferences.edit().putString(KEY_DEFAULT_VEHICLE_REGNUMBER, null).commit();
        }
        List<String>regNumbers = new ArrayList<String>(getUserDefinedRegNumbers()) ;
        // Removes only the first entry that matches exactly, including case.
        regNumbers.remove(regNumber);
        setUserDefinedRegNumbers(regNumbers);
    }

    private void setUserDefinedRegNumbers(List<String> regNumbers) {
        sharedPreferences.edit().putString(KEY_USER_DEFINED_REGNUMBERS, TextUtils.join(REGNUMBER_SPLIT_STRING, regNumbers)).commit();
    }
}
