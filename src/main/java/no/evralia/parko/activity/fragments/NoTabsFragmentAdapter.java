/*
 * Gives the main screen without tabs a single page, a new ParkingTicketFragment; with getCount at
 * 1 the pager asks only for position 0, and the adapter then keeps that fragment.
 */
package no.evralia.parko.activity.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main screen without tabs: the parking ticket only.
 */
public class NoTabsFragmentAdapter extends FragmentPagerAdapter {

    public NoTabsFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        return new ParkingTicketFragment();
    }
}
