/*
 * Shows parking facilities in a list and on a map inside a ViewFlipper, loading them off the main
 * thread and switching between a progress view, an empty message and the flipper.
 * onActivityCreated binds the views, builds the flip animations, finds both child fragments and
 * starts a load. loadParkingFacilities serves the first load, the retry button and the refresh
 * menu item alike. Each load cancels the previous ParkingFacilitiesTask, whose onPostExecute
 * either reports the error on the progress view or hands the list to both child fragments. The
 * flip menu item toggles the displayed child and swaps its own icon.
 */
package no.evralia.parko.activity.facilities.facilities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.activity.base.ActionBarHelper;
import no.evralia.parko.domain.ParkingFacility;
import no.evralia.parko.facade.ParkoErrorHandler;
import no.evralia.parko.facade.parking.ParkingFacade;
import no.evralia.parko.views.ProgressView;

public class ParkingFacilitiesFragment extends Fragment {

    /**
     * Flipper child positions used by the flip toggle and its icon choice; only these two values
     * are passed to setDisplayedChild.
     */
    private static final int LIST_FRAGMENT_INDEX = 0;
    private static final int MAP_FRAGMENT_INDEX = 1;
    /**
     * Duration in milliseconds shared by the in and out flip animations.
     */
    private static final int FLIP_TIME_MS = 650;

    private ProgressView progressView;
    private TextView noFacilitiesView;
    private ViewFlipper flipper;
    private ParkingFacilitiesListFragment facilityListFragment;
    private ParkingFacilitiesMapFragment facilityMapFragment;
    private ParkingFacilitiesTask facilitiesTask;
    private ParkoErrorHandler errorHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.parking_facilities, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        errorHandler = new ParkoErrorHandler(getActivity());
        setHasOptionsMenu(true);
        // Order matters: views are bound before the flipper and progress view are set up, and the
        // child fragments are found before a load can finish and call updateFacilities on them.
        bindViews(getView());
        setupViewFlipper();
        setupProgressView();
        setupFragments();
        loadParkingFacilities();
    }

    private void bindViews(View parent) {
        progressView = (ProgressView) parent.findViewById(R.id.facilities_progress_view);
        noFacilitiesView = (TextView) parent.findViewById(R.id.facilities_empty);
        flipper = (ViewFlipper) parent.findViewById(R.id.facilities_view_flipper);
    }

    private void setupViewFlipper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The animation pivot comes from the flipper's width and height, which are 0 until it
            // is laid out visible (loading hides it). Creation therefore waits for the first global
            // layout that gives it a size, and the listener then removes itself so later layouts
            // don't rebuild the animations.
            flipper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (flipper.getWidth() == 0 || flipper.getHeight() == 0) {
                        return;
                    }
                    FlipAnimation inAnimation = createInAnimation(FLIP_TIME_MS);
                    FlipAnimation outAnimation = createOutAnimation(FLIP_TIME_MS);
                    flipper.setInAnimation(inAnimation);
                    flipper.setOutAnimation(outAnimation);
                    flipper.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    private void setupProgressView() {
        progressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadParkingFacilities();
            }
        });
    }

    private void setupFragments() {
        facilityMapFragment = (ParkingFacilitiesMapFragment)
                getChildFragmentManager().findFragmentById(R.id.facilities_map_fragment);
        facilityListFragment = (ParkingFacilitiesListFragment)
                getChildFragmentManager().findFragmentById(R.id.facilities_list_fragment);
    }

    /**
     * Both animations take half of the flipper's current width and height, so they are only built
     * from the layout listener once both are non-zero; below Honeycomb no animations are set and
     * the flip is instant.
     */
    private FlipAnimation createOutAnimation(int animDuration) {
        FlipAnimation outAnimation = new FlipAnimation(0, 180, flipper.getWidth() / 2, flipper.getHeight() / 2, 1.0f, 0.0f);
        outAnimation.setDuration(animDuration);
        return outAnimation;
    }

    private FlipAnimation createInAnimation(int animDuration) {
        FlipAnimation inAnimation = new FlipAnimation(-180, 0, flipper.getWidth() / 2, flipper.getHeight() / 2, 0.0f, 1.0f);
        inAnimation.setDuration(animDuration);
        return inAnimation;
    }

    /**
     * Shows the spinner first, then cancels any running task so only the newest load's result
     * reaches the views.
     */
    private void loadParkingFacilities() {
        prepGuiForLoading();
        cancelFacilityTask();
        facilitiesTask = new ParkingFacilitiesTask(getActivity());
        facilitiesTask.execute();
    }

    private void prepGuiForLoading() {
        // Hiding the empty message here matters later, because onPostExecute derives the flipper's
        // visibility from it.
        flipper.setVisibility(View.GONE);
        noFacilitiesView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops a finished load from touching the views after they are gone. A
        // recreated view loads again from onActivityCreated.
        cancelFacilityTask();
    }

    private void cancelFacilityTask() {
        if (facilitiesTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, which keeps a superseded result
            // off the screen; true also allows the background thread to be interrupted.
            facilitiesTask.cancel(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.parking_facilities_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActionBarHelper.navigateUp(getActivity(), NavUtils.getParentActivityIntent(getActivity()));
                break;
            case R.id.parking_facilities_refresh:
                loadParkingFacilities();
                break;
            case R.id.parking_facilities_flip:
                // Toggles the children: with the list showing (0) the map (1) is shown, and the
                // icon is set to the view the next tap will bring up.
                int newIndex = (flipper.getDisplayedChild() == LIST_FRAGMENT_INDEX) ? MAP_FRAGMENT_INDEX : LIST_FRAGMENT_INDEX;
                flipper.setDisplayedChild(newIndex);
                item.setIcon(getToggleIconForPagerItem(newIndex));
                break;
        }
        // Returns true for every item, so any selection counts as handled here.
        return true;
    }

    private int getToggleIconForPagerItem(int newIndex) {
        // Stays 0 for any index other than the two known ones.
        int result = 0;
        switch (newIndex) {
            case LIST_FRAGMENT_INDEX:
                result = R.drawable.ic_branded_menu_map;
                break;
            case MAP_FRAGMENT_INDEX:
                result = R.drawable.ic_branded_menu_list;
                break;
        }
        return result;
    }

    private int getOppositeVisibility(View view) {
        // Only VISIBLE maps to INVISIBLE; GONE and INVISIBLE both map to VISIBLE.
        return (view.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE;
    }

    private void updateFacilities(List<ParkingFacility> detailedParkingFacilities) {
        facilityListFragment.updateFacilities(detailedParkingFacilities);
        facilityMapFragment.updateFacilities(detailedParkingFacilities);
    }

    /**
     * Fetches the facilities on a background thread and keeps a request failure in caught for the
     * main thread; the list stays null when the request fails.
     */
    private class ParkingFacilitiesTask extends AsyncTask<Void, Void, List<ParkingFacility>> {
        private Exception caught;
        private ParkingFacade facade;

        private ParkingFacilitiesTask(Context context) {
            this.facade = new ParkingFacade(context);
        }

        @Override
        protected List<ParkingFacility> doInBackground(Void... params) {
            // Reset on each run; onPostExecute checks caught before touching the list, so the null
            // list of a failed run is never read.
            caught = null;
            List<ParkingFacility> facilities = null;
            try {
                facilities = facade.getParkingFacilities();
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return facilities;
        }

        @Override
        protected void onPostExecute(List<ParkingFacility> detailedParkingFacilities) {
            if (caught != null) {
                // The progress view stays visible in its failed state, and its retry listener
                // calls loadParkingFacilities.
                errorHandler.handleImportant(caught);
                String errorMsg = errorHandler.getErrorMessage(caught);
                progressView.setFailed(errorMsg);
            } else {
                // An empty list shows the empty message and leaves the child fragments with their
                // previous data; a non-empty list updates both.
                if (detailedParkingFacilities.isEmpty()) {
                    noFacilitiesView.setVisibility(View.VISIBLE);
                } else {
                    updateFacilities(detailedParkingFacilities);
                }
                // Trace: with an empty list the message is VISIBLE, so the flipper becomes
                // INVISIBLE; otherwise the message is still GONE from prepGuiForLoading, so the
                // flipper becomes VISIBLE.
                flipper.setVisibility(getOppositeVisibility(noFacilitiesView));
                progressView.setVisibility(View.GONE);
            }
        }

    }
}
