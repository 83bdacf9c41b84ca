/*
 * Immutable record of a parked car that holds an optional position and two texts, trimmed when it
 * is built. hasValidData accepts the record when at least one of the three is present.
 */
package no.evralia.parko.activity.findcar;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

public class PositionedCar {
    private final LatLng latLng;
    private final String locationText;
    private final String noteText;

    public PositionedCar(LatLng latLng, String locationText, String noteText) {
        this.latLng = latLng;
        this.locationText = locationText != null ? locationText.trim() : null;
        this.noteText = noteText != null ? noteText.trim() : null;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getLocationText() {
        return locationText;
    }

    public String getNoteText() {
        return noteText;
    }

    public boolean hasValidData() {
        // For example, (null, "  ", null) trims to an empty text and gives false, while (null,
        // "P2", "") gives true.
        return latLng != null || !TextUtils.isEmpty(locationText) || !TextUtils.isEmpty(noteText);
    }
}
