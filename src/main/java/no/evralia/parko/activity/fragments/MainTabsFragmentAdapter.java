package no.evralia.parko.activity.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import no.evralia.parko.activity.facilities.facilities.ParkingFacilitiesFragment;

/**
 * Pages of the main screen with tabs: the parking ticket first, then the parking facilities. The
 * order matches the action bar tabs.
 */
public class MainTabsFragmentAdapter extends FragmentPagerAdapter {
    private static final int TICKET_PAGE = 0;

    public MainTabsFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        return position == TICKET_PAGE ? new ParkingTicketFragment() : new ParkingFacilitiesFragment();
    }
}
