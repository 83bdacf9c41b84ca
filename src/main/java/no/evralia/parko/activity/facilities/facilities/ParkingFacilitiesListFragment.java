/*
 * Shows the facilities in a ListView backed by ParkingFacilitiesAdapter, and opens a facility's
 * detail screen when its row is tapped. The adapter is created in onActivityCreated, and the
 * parent fragment later pushes each loaded list through updateFacilities.
 */
package no.evralia.parko.activity.facilities.facilities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.domain.ParkingFacility;

public class ParkingFacilitiesListFragment extends Fragment {

    private ParkingFacilitiesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.parking_facilities_list_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ParkingFacilitiesAdapter(getActivity());
        ListView listView = (ListView) getView().findViewById(R.id.parking_facilities_list_fragment_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so the cast holds only while the adapter serves
                // ParkingFacility objects.
                ParkingFacility facility = (ParkingFacility) parent.getItemAtPosition(position);
                launchDetails(facility);
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // delivers item clicks.
                return false;
            }
        });
    }

    private void launchDetails(ParkingFacility facility) {
        Intent intent = ParkingFacilityActivity.createLaunchIntent(getActivity(), facility);
        startActivity(intent);
    }

    public void updateFacilities(List<ParkingFacility> detailedParkingFacilities) {
        // The adapter exists only after onActivityCreated, so this must not be called before then.
        adapter.updateFacilities(detailedParkingFacilities);
    }
}
