// Stand-in for the Google Play services class BitmapDescriptor, holding only the members Parko calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A marker image: a bitmap or a drawable resource.
 */
public class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * Draws the image in the map's view of a marker.
     */
    public void showIn(ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(resourceId);
        }
    }
}
