// Stand-in for the Google Play services interface LocationListener, holding only the members Parko calls.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
