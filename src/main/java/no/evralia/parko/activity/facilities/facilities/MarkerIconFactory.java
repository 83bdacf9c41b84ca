/*
 * Renders a facility's map marker layout, including its availability count, into a Bitmap. The
 * constructor inflates the view and fills it in. makeIcon then measures, lays out and draws the
 * view off screen, since it is never attached to a window.
 */
package no.evralia.parko.activity.facilities.facilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.evralia.parko.R;
import no.evralia.parko.domain.ParkingFacility;

public class MarkerIconFactory {

    private TextView availabilityView;
    private LinearLayout markerView = null;

    public MarkerIconFactory(Context context, ParkingFacility parkingFacility) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout params are set by hand below.
        this.markerView = (LinearLayout) inflater.inflate(R.layout.parking_facility_map_marker, null);
        markerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bindViews();
        setAvailability(context, parkingFacility);
    }

    private void bindViews() {
        availabilityView = (TextView) markerView.findViewById(R.id.parking_facility_infoview_availability);
    }

    private void setAvailability(Context context, ParkingFacility facility) {
        // Passing a null label means only the number text is set.
        ParkingFacilitiesAdapter.setNumberOfSpaces(context, facility, availabilityView, null);
    }

    public Bitmap makeIcon() {
        measureMarkerView();
        return processBitmap();
    }

    private void measureMarkerView() {
        // UNSPECIFIED lets the view take its natural wrap-content size.
        this.markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    private Bitmap processBitmap() {
        // A view that measures to zero width or height makes createBitmap throw.
        Bitmap returnedBitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(), markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // Layout must follow measure and come before draw; otherwise the children have no
        // positions to draw at.
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        markerView.draw(canvas);
        return returnedBitmap;
    }

}
