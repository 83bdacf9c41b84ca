/*
 * Backs a list of parking facilities. Each row shows the facility's name, an alert text when it
 * has a notification, a free-space indicator, a trend note, the number of free spaces, and a
 * navigate button that opens directions through GeoNavigation. Rows are recycled through
 * convertView, so each setter writes both the shown and the hidden state rather than relying on
 * the layout's defaults. setNumberOfSpaces and setGrayedOutFields are static and are also used by
 * the map marker and info window code. updateFacilities swaps in a new list and redraws.
 */
package no.evralia.parko.activity.facilities.facilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.domain.ParkingFacility;
import no.evralia.parko.views.ParkingFacilitySpaceIndicatorImageView;

public class ParkingFacilitiesAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts as an empty list, so no rows show until updateFacilities is called. It must never be
     * null, because getCount reads its size.
     */
    private List<ParkingFacility> facilityAvailabilities;

    public ParkingFacilitiesAdapter(Context context) {
        super();
        this.context = context;
        this.facilityAvailabilities = Collections.emptyList();
    }

    @Override
    public int getCount() {
        return facilityAvailabilities.size();
    }

    @Override
    public Object getItem(int position) {
        return facilityAvailabilities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getElementView(facilityAvailabilities.get(position), convertView, parent);
    }

    private View getElementView(final ParkingFacility item, View convertView, ViewGroup parent) {
        ViewGroup v = (ViewGroup) convertView;
        // A row is inflated only when there is no recycled one to reuse. attachToRoot is false
        // because the ListView adds the row itself.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = (ViewGroup) inflater.inflate(R.layout.parking_facilities_list_item, parent, false);
        }

        setFacilityName(v, item.name);
        setFacilityStatus(v, item);
        setNavigation(v, item);

        return v;
    }

    private void setFacilityName(ViewGroup viewGroup, String name) {
        TextView nameView = (TextView) viewGroup.findViewById(R.id.parking_facility_name);
        nameView.setText(name);
    }

    private void setFacilityStatus(ViewGroup viewGroup, final ParkingFacility item) {
        TextView numberOfSpaces = (TextView) viewGroup.findViewById(R.id.parking_facility_number_of_spaces);
        TextView label = (TextView) viewGroup.findViewById(R.id.parking_facility_number_of_spaces_label);
        ParkingFacilitySpaceIndicatorImageView spaceIndicatorIcon = (ParkingFacilitySpaceIndicatorImageView) viewGroup.findViewById(R.id.parking_facility_space_indication_icon);

        setAlertMessage(viewGroup, item, numberOfSpaces, label);
        setSpaceIndicatorIcon(item, spaceIndicatorIcon);
        // The trend shows only for facilities without a notification. A recycled row may still
        // show the trend of its previous facility, so it is hidden for the others.
        if (!item.hasNotification()) {
            setTrend(viewGroup, item);
        } else {
            viewGroup.findViewById(R.id.parking_facility_trend_view).setVisibility(View.GONE);
        }
        // Runs after setAlertMessage has already set the text colors; this call only sets the
        // texts.
        setNumberOfSpaces(context, item, numberOfSpaces, label);
    }

    public static void setNumberOfSpaces(Context context, ParkingFacility item, TextView numberOfSpaces, TextView label) {
        // Null availability means there is no data, so the number shows "--" with the no-info
        // label. Negative counts are clamped: -3 shows "0", while 12 shows "12".
        if (item.availability != null) {
            numberOfSpaces.setText(String.valueOf(item.availability > 0 ? item.availability : 0));
            // The label is optional. The marker icon passes null, and then only the number is set.
            if (label != null) {
                label.setText(context.getString(R.string.parking_facility_number_of_spaces));
            }
        } else {
            numberOfSpaces.setText("--");
            if (label != null) {
                label.setText(context.getString(R.string.parking_facility_no_info_avialable));
            }
        }
    }

    private void setAlertMessage(ViewGroup viewGroup, ParkingFacility item, TextView numberOfSpaces, TextView label) {
        TextView alertMessage = (TextView) viewGroup.findViewById(R.id.parking_facility_alert_message);

        if (item.hasNotification()) {
            alertMessage.setVisibility(View.VISIBLE);
            alertMessage.setText(item.notification);
            ParkingFacilitiesAdapter.setGrayedOutFields(context, numberOfSpaces, label);
        } else {
            // Resets the colors to black, since a recycled row may still carry the gray of a
            // facility that had a notification.
            alertMessage.setVisibility(View.GONE);
            int color = context.getResources().getColor(R.color.parko_black);
            numberOfSpaces.setTextColor(color);
            label.setTextColor(color);
        }
    }

    public static void setGrayedOutFields(Context context, TextView numberOfSpaces, TextView label) {
        numberOfSpaces.setTextColor(context.getResources().getColor(R.color.parko_gray_light));
        label.setTextColor(context.getResources().getColor(R.color.parko_gray_light));
    }


    private void setTrend(ViewGroup viewGroup, ParkingFacility item) {
        TextView trendView = (TextView) viewGroup.findViewById(R.id.parking_facility_trend_view);

        switch (item.trend) {
            case HIGH:
                trendView.setVisibility(View.VISIBLE);
                trendView.setText(context.getString(R.string.parking_facility_trend_high));
                break;
            case NORMAL:
                trendView.setVisibility(View.GONE);
                break;
        }
    }

    private void setSpaceIndicatorIcon(ParkingFacility item, ParkingFacilitySpaceIndicatorImageView spaceIndicatorIcon) {
        spaceIndicatorIcon.setPercentageOfFreeSpace(item, item.hasNotification());
    }

    private void setNavigation(ViewGroup v, final ParkingFacility item) {
        final View navigationView = v.findViewById(R.id.parking_facility_navigate_view);
        // The button is hidden when the facility has no coordinates, though its listener is still
        // attached.
        navigationView.setVisibility(item.hasLatLng() ? View.VISIBLE : View.GONE);

        navigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures this row's item and is replaced each time the row is
                // rebound.
                GeoNavigation.navigateTo(context, item.getLatLng(), item.name);
            }
        });
    }

    public void updateFacilities(List<ParkingFacility> parkingFacilities) {
        // The list itself is stored, not a copy. notifyDataSetChanged makes the ListView ask again
        // for the count and the rows.
        this.facilityAvailabilities = parkingFacilities;
        notifyDataSetChanged();
    }
}
