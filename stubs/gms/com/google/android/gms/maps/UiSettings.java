// Stand-in for the Google Play services class UiSettings, holding only the members Parko calls.
package com.google.android.gms.maps;

public class UiSettings {
    /** The stand-in draws no zoom controls, so there is nothing to turn off. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
