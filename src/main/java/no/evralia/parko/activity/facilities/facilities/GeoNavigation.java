/*
 * Opens driving directions to a facility, from either coordinates or an address, by building a
 * Google Maps directions URL and starting a VIEW intent for it.
 */
package no.evralia.parko.activity.facilities.facilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class GeoNavigation {

    public static void navigateTo(final Context context, LatLng location, final String facilityName) {
        // Locale.ENGLISH keeps a decimal point rather than a comma, and %f gives six decimals, so
        // 59.9139 becomes 59.913900.
        String uriString = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", location.latitude, location.longitude, facilityName);
        launchIntentWithUri(context, uriString);
    }

    public static void navigateTo(final Context context, String address, final String facilityName) {
        String uriString = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s (%s)", address, facilityName);
        launchIntentWithUri(context, uriString);
    }

    private static void launchIntentWithUri(final Context context, final String uriString) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uriString));
        // Throws ActivityNotFoundException if no installed app can handle the intent.
        context.startActivity(intent);
    }
}
