// Stand-in for the Google Play services class LocationRequest, holding only the members Parko calls.
package com.google.android.gms.location;

public class LocationRequest {
    private float smallestDisplacement;

    public LocationRequest setSmallestDisplacement(float smallestDisplacementMeters) {
        this.smallestDisplacement = smallestDisplacementMeters;
        return this;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
