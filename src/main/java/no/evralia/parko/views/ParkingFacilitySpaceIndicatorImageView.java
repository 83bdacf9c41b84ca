/*
 * An icon view that shows how full a parking facility is by fading part of a bitmap.
 * setPercentageOfFreeSpace computes availability over capacity, picks either a no-info icon or a
 * normal or gray icon, and then draws. drawBitmap copies the source pixels into a shared array,
 * dims the top rows in proportion to the free fraction, and sets the result as the image. onDraw
 * repeats this on every draw.
 */
package no.evralia.parko.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import no.evralia.parko.R;
import no.evralia.parko.domain.ParkingFacility;

public class ParkingFacilitySpaceIndicatorImageView extends ImageView {
    private Bitmap bitmapSrc; // the original Bitmap of the indicator icon
    private int[] pixels; // the pixel data of the original Bitmap
    private double percentageOfFreeSpace;

    public ParkingFacilitySpaceIndicatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBitmap();
    }

    private void adjustAlphaOfColorArray() {
        int bitmapwidth = bitmapSrc.getWidth();
        // Only the first numberOfRows rows are visited, counted from the top, and the bounds check
        // keeps the index inside the array.
        for (int i = 0; i < numberOfRows() * bitmapwidth; i++) {
            if ((i < pixels.length) && (!isPixelTransparent(pixels[i]))) {
                pixels[i] = adjustAlphaOfColor(pixels[i], 0.3f);
            }
        }
    }

    public int adjustAlphaOfColor(int color, float ratio) {
        // Only alpha changes. With ratio 0.3, alpha 255 becomes round(76.5) = 77, and the colour
        // channels stay as they are.
        int newAlpha = Math.round(ratio * Color.alpha(color));
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(newAlpha, r, g, b);
    }

    private boolean isPixelTransparent(int colorRepresentation) {
        // Only a pixel whose full ARGB value is 0 is skipped; other pixels are faded even if their
        // alpha is already 0.
        return colorRepresentation == 0;
    }

    private int numberOfRows() {
        int totalRows = pixels.length / bitmapSrc.getWidth();
        // With a 50-row icon and 0.4 free space this gives 20 rows. The cast truncates, so 0.39
        // gives 19 rows.
        return (int) (totalRows * percentageOfFreeSpace);
    }

    public void setPercentageOfFreeSpace(ParkingFacility parkingFacility, boolean inRedZone) {
        percentageOfFreeSpace = calculatePercentageOfFreeSpace(parkingFacility);

        if (percentageOfFreeSpace == 0) {
            setNoIndicationAvailable();
        } else {
            setPercentageIndication(inRedZone);
        }

        Bitmap bitmapToDraw = drawBitmap();
        if (bitmapToDraw != null) {
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            measure(measureSpec, measureSpec);
            Canvas c = new Canvas(bitmapToDraw);
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            this.draw(c);
        }
    }

    private Bitmap drawBitmap() {
        Bitmap altered = null;
        if (bitmapSrc == null) return null;
        // Pixels are reloaded from the unchanged source each time, so repeated draws never fade
        // the same rows twice.
        bitmapSrc.getPixels(pixels, 0, bitmapSrc.getWidth(), 0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight());
        adjustAlphaOfColorArray();
        // A mutable copy is needed because setPixels is not allowed on an immutable bitmap.
        altered = bitmapSrc.copy(Bitmap.Config.ARGB_8888, true);
        altered.setPixels(pixels, 0, bitmapSrc.getWidth(), 0, 0, bitmapSrc.getWidth(), bitmapSrc.getHeight());
        setImageBitmap(altered);
        return altered;
    }

    private double calculatePercentageOfFreeSpace(ParkingFacility parkingFacility) {
        // With 30 free of 120 spaces the result is 0.25. Null values or a capacity of zero or less
        // give 0, the same value as a full facility, so both show the no-info icon.
        if (parkingFacility.availability != null && parkingFacility.capacity != null && parkingFacility.capacity > 0)
            return (double) parkingFacility.availability / parkingFacility.capacity;
        return 0;
    }

    private void setPercentageIndication(boolean inRedZone) {
        bitmapSrc = inRedZone ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_parkingspace_gray) : BitmapFactory.decodeResource(getResources(), R.drawable.ic_parkingspace);
        pixels = new int[bitmapSrc.getWidth() * bitmapSrc.getHeight()];
    }

    public void setNoIndicationAvailable() {
        bitmapSrc = BitmapFactory.decodeResource(getResources(), R.drawable.ic_noinfo);
        pixels = new int[bitmapSrc.getWidth() * bitmapSrc.getHeight()];
    }
}
