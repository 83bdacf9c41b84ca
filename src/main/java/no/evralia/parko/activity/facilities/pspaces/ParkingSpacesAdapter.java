/*
 * Adapter that renders each ParkingSpace as a row with its name and an availability indicator. The
 * activity hands it a new list through setParkingSpaces, which replaces the stored list and
 * refreshes the ListView. Rows are inflated once and then reused, with both fields set again on
 * every bind.
 */
package no.evralia.parko.activity.facilities.pspaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.domain.ParkingSpace;

class ParkingSpacesAdapter extends BaseAdapter {

    private final Context context;

    /**
     * Starts as an empty list, so getCount is 0 before the first load and never reads a null list.
     */
    private List<ParkingSpace> facilityAvailabilities;

    public ParkingSpacesAdapter(Context context) {
        this.context = context;
        facilityAvailabilities = Collections.emptyList();
    }

    @Override
    public Object getItem(int position) {
        return facilityAvailabilities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One row type, so any recycled view can be reused for any position.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return facilityAvailabilities.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getElementView(facilityAvailabilities.get(position), convertView, parent);
    }

    private View getElementView(ParkingSpace item, View convertView, ViewGroup parent) {
        ViewGroup v = (ViewGroup) convertView;

        // Reuses the recycled row when given; otherwise inflates a new one without attaching it,
        // letting the ListView add it.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = (ViewGroup) inflater.inflate(R.layout.parking_spaces_item, parent, false);
        }

        setFieldWithText(v, R.id.facility_item_name, item.getName());
        setFacilityStatus(v, item.getCount());

        return v;
    }

    private void setFieldWithText(ViewGroup v,
                                  int resourceId,
                                  String text) {
        TextView textView = (TextView) v.findViewById(resourceId);
        textView.setText(text);
    }

    private void setFacilityStatus(ViewGroup vg, Integer availabilityCount) {
        TextView statusView = (TextView) vg.findViewById(R.id.facility_item_availability);
        View colorView = vg.findViewById(R.id.facility_item_availability_color);

        // A count above zero is shown as a number on green, e.g. 3 gives "3"; null, 0 or a
        // negative count shows the no-availability text on the error color.
        if (availabilityCount != null && availabilityCount > 0) {
            statusView.setText(String.valueOf(availabilityCount));
            colorView.setBackgroundResource(R.color.button_green_normal);
        } else {
            statusView.setText(context.getString(R.string.parking_facilities_no_availability));
            colorView.setBackgroundResource(R.color.error_color);
        }
    }

    public void setParkingSpaces(List<ParkingSpace> facilityAvailabilities) {
        // Stores the given list itself rather than a copy.
        this.facilityAvailabilities = facilityAvailabilities;

        notifyDataSetChanged();
    }
}
