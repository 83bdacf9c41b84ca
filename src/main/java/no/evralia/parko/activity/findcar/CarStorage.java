/*
 * Keeps one parked-car record in the app's default SharedPreferences as four string entries:
 * latitude, longitude, location text and note text. Reading parses the coordinate strings back
 * into doubles and rebuilds a PositionedCar, returning null when nothing valid is stored. Writing
 * and removing each change all four keys in one committed edit.
 */
package no.evralia.parko.activity.findcar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

public class CarStorage {
    private static final String KEY_FIND_MY_CAR_LOCATION_LATITUDE = "KEY_FIND_MY_CAR_LOCATION_LATITUDE";
    private static final String KEY_FIND_MY_CAR_LOCATION_LONGITUDE = "KEY_FIND_MY_CAR_LOCATION_LONGITUDE";
    private static final String KEY_FIND_MY_CAR_TEXT_FIELD_LOCATION = "KEY_FIND_MY_CAR_TEXT_FIELD_LOCATION";
    private static final String KEY_FIND_MY_CAR_TEXT_FIELD_NOTE = "KEY_FIND_MY_CAR_TEXT_FIELD_NOTE";

    private SharedPreferences sharedPreferences;

    protected CarStorage(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public PositionedCar getPositionedCar() {
        // A missing latitude or longitude falls back to "0", and getLatLng treats 0 as no
        // position.
        double lat = Double.parseDouble(sharedPreferences.getString(KEY_FIND_MY_CAR_LOCATION_LATITUDE, "0"));
        double lon = Double.parseDouble(sharedPreferences.getString(KEY_FIND_MY_CAR_LOCATION_LONGITUDE, "0"));
        String locationText = sharedPreferences.getString(KEY_FIND_MY_CAR_TEXT_FIELD_LOCATION, "");
        String noteText = sharedPreferences.getString(KEY_FIND_MY_CAR_TEXT_FIELD_NOTE, "");

        PositionedCar car = new PositionedCar(getLatLng(lat, lon), locationText, noteText);

        // Returns null rather than an empty car. After removePositionedCar every key is gone, so
        // the read gives (null, "", ""), which fails hasValidData.
        if (car.hasValidData()) {
            return car;
        } else {
            return null;
        }
    }

    /**
     * Either coordinate being exactly 0 yields null. For example (59.9, 0.0) returns null, so that
     * car keeps only its texts.
     */
    private LatLng getLatLng(double lat, double lon) {
        if (lat != 0 && lon != 0) {
            return new LatLng(lat, lon);
        }
        return null;
    }

    public void removePositionedCar() {
        // commit() writes synchronously, so a getPositionedCar call straight after this sees no
        // car.
        sharedPreferences.edit().
                remove(KEY_FIND_MY_CAR_LOCATION_LATITUDE).
                remove(KEY_FIND_MY_CAR_LOCATION_LONGITUDE).
                remove(KEY_FIND_MY_CAR_TEXT_FIELD_LOCATION).
                remove(KEY_FIND_MY_CAR_TEXT_FIELD_NOTE).commit();
    }

    public void persistPositionedCar(PositionedCar car) {
        // Coordinates stay null when the car has no LatLng. SharedPreferences treats putString
        // with a null value as a removal, so a later read falls back to "0" and gets no position.
        String latitude = null;
        String longitude = null;
        LatLng latLng = car.getLatLng();
        if (latLng != null) {
            latitude = String.valueOf(latLng.latitude);
            longitude = String.valueOf(latLng.longitude);
        }

        sharedPreferences.edit().
                putString(KEY_FIND_MY_CAR_LOCATION_LATITUDE, latitude).
                putString(KEY_FIND_MY_CAR_LOCATION_LONGITUDE, longitude).
                putString(KEY_FIND_MY_CAR_TEXT_FIELD_LOCATION, car.getLocationText()).
                putString(KEY_FIND_MY_CAR_TEXT_FIELD_NOTE, car.getNoteText()).commit();
    }

}
