/*
 * Supplies the Google Maps info window for a facility marker. Callers register each marker with
 * its ParkingFacility through addMarkerData. When a window opens, the facility is looked up by its
 * marker, and a fresh info view is inflated and filled with the name, the free-space indicator and
 * the count, using the static helpers of ParkingFacilitiesAdapter. clear drops all registrations.
 */
package no.evralia.parko.activity.facilities.facilities;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

import no.evralia.parko.R;
import no.evralia.parko.domain.ParkingFacility;
import no.evralia.parko.views.ParkingFacilitySpaceIndicatorImageView;

public class MarkerInfoViewAdapter implements GoogleMap.InfoWindowAdapter {
    private final Context context;
    /**
     * Keyed by the Marker object; an unregistered marker yields null.
     */
    private HashMap<Marker, ParkingFacility> markedFacilities;

    public MarkerInfoViewAdapter(Context context) {
        this.context = context;
        this.markedFacilities = new HashMap<Marker, ParkingFacility>();
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // The marker must have been registered first, because populateView reads fields of the
        // facility.
        ParkingFacility facility = getFacility(marker);
        View view = inflateInfoWindowLayout();
        populateView(context, facility, view);
        return view;
    }

    private void populateView(Context context, ParkingFacility facility, View view) {
        ParkingFacilitySpaceIndicatorImageView spaceIndicatorIcon = (ParkingFacilitySpaceIndicatorImageView) view.findViewById(R.id.parking_facility_infoview_availability);
        TextView header = (TextView) view.findViewById(R.id.parking_facility_marker_header);
        TextView numberTextView = (TextView) view.findViewById(R.id.parking_facility_infoview_availability_number);
        TextView labelTextView = (TextView) view.findViewById(R.id.parking_facility_infoview_availability_label);

        setSpaceIndicator(facility, spaceIndicatorIcon);
        ParkingFacilitiesAdapter.setNumberOfSpaces(context, facility, numberTextView, labelTextView);
        header.setText(facility.name);

        // Facilities with a notification get a grayed-out number and label.
        if (facility.hasNotification()) {
            ParkingFacilitiesAdapter.setGrayedOutFields(context, numberTextView, labelTextView);
        }

        // TODO: add trending view
    }

    private void setSpaceIndicator(ParkingFacility facility, ParkingFacilitySpaceIndicatorImageView spaceIndicatorIcon) {
        spaceIndicatorIcon.setPercentageOfFreeSpace(facility, facility.hasNotification());
        // Redraws the indicator with the percentage just set.
        spaceIndicatorIcon.invalidate();
    }

    private View inflateInfoWindowLayout() {
        return View.inflate(context, R.layout.parking_facility_map_marker_infoview, null);
    }

    /**
     * The map never consults this while getInfoWindow returns a view, and getInfoWindow returns
     * one for every marker.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Registering the same marker again replaces its facility.
     */
    public void addMarkerData(Marker marker, ParkingFacility facility) {
        markedFacilities.put(marker, facility);
    }

    public ParkingFacility getFacility(Marker marker) {
        return markedFacilities.get(marker);
    }

    public void clear() {
        markedFacilities.clear();
    }
}
