/*
 * Shows the parking facilities screen from its layout, with a fixed title and the up button
 * enabled in the action bar.
 */
package no.evralia.parko.activity.facilities.facilities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import no.evralia.parko.R;

public class ParkingFacilitiesActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parking_facilities_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.parking_facility_tab_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
