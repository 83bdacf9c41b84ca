/*
 * Lists parking spaces with their availability, reloading them each time the screen resumes.
 * onCreate wires the adapter, list, progress view and empty-state view; onResume calls
 * loadParkingSpaces, which shows the progress state and starts a background task that asks
 * ParkingSpacesFacade for the spaces. The task catches request failures and, back on the UI
 * thread, either reports the error through the progress view, whose retry button reloads, or hands
 * the list to the adapter. onPause cancels the running task, so a result from a paused screen does
 * not update the views.
 */
package no.evralia.parko.activity.facilities.pspaces;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import java.util.Collections;
import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.activity.base.ActionBarHelper;
import no.evralia.parko.domain.ParkingSpace;
import no.evralia.parko.domain.RegistrationForm;
import no.evralia.parko.facade.ParkoErrorHandler;
import no.evralia.parko.facade.realtime.facilities.ParkingSpacesFacade;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.views.ProgressView;

public class ParkingSpacesActivity extends ActionBarActivity {

    private ParkoErrorHandler errorHandler;
    private ParkingSpacesAdapter adapter;
    private ListView listView;
    private ProgressView progressView;
    private ParkingSpacesTask parkingSpacesTask;
    private View noSpacesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parking_spaces);
        configureActionBar();

        errorHandler = new ParkoErrorHandler(this);

        adapter = new ParkingSpacesAdapter(this);

        listView = (ListView) findViewById(R.id.parking_facilities_location_list);
        listView.setAdapter(adapter);
        // The list is filled and shown, but stays disabled.
        listView.setEnabled(false);

        progressView = (ProgressView) findViewById(R.id.parking_facilities_progress_or_failed);
        progressView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadParkingSpaces();
            }
        });

        noSpacesView = findViewById(R.id.parking_facilities_no_facilities);
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.parking_facilities_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the data each time the screen comes back
        // to the foreground.
        loadParkingSpaces();
    }

    @Override
    protected void onPause() {
        super.onPause();

        cancelTask();
    }

    private void cancelTask() {
        if (parkingSpacesTask != null) {
            parkingSpacesTask.cancel(true);
        }
    }

    private void loadParkingSpaces() {
        prepGuiForLoading();

        // Cancelling the previous task first keeps a retry or resume from leaving two loads that
        // would both update the views; a cancelled AsyncTask gets onCancelled instead of
        // onPostExecute.
        cancelTask();
        parkingSpacesTask = new ParkingSpacesTask(this);
        parkingSpacesTask.execute();
    }

    private void prepGuiForLoading() {
        listView.setVisibility(View.GONE);
        noSpacesView.setVisibility(View.GONE);

        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActionBarHelper.navigateUp(this, NavUtils.getParentActivityIntent(this));
                break;

            default:
                break;
        }

        // True is returned for every item, including ones not handled above.
        return true;
    }

    private class ParkingSpacesTask extends AsyncTask<RegistrationForm, Void, List<ParkingSpace>> {

        private final ParkingSpacesFacade facade;

        /**
         * Holds the request failure from the background thread until onPostExecute reads it; reset
         * at the start of each run.
         */
        private Exception caught;

        private ParkingSpacesTask(Context context) {
            facade = new ParkingSpacesFacade(Settings.getInstance(context));
        }

        @Override
        protected List<ParkingSpace> doInBackground(RegistrationForm... forms) {
            caught = null;
            List<ParkingSpace> parkingSpaces = null;

            try {
                // Only RequestExecutorException is caught; the list stays null when it is thrown.
                parkingSpaces = facade.getParkingSpaces();
            } catch (RequestExecutorException exception) {
                caught = exception;
            }

            return parkingSpaces;
        }

        @Override
        protected void onPostExecute(List<ParkingSpace> parkingSpaces) {
            if (caught != null) {
                handleError(caught);
            } else {
                onParkingSpacesSuccess(parkingSpaces);
            }
        }
    }

    public void handleError(Exception exception) {
        errorHandler.handleImportant(exception);
        String errorMsg = errorHandler.getErrorMessage(exception);

        // Puts the progress view into its failed state with the message; its retry button calls
        // loadParkingSpaces again.
        progressView.setFailed(errorMsg);
    }

    public void onParkingSpacesSuccess(List<ParkingSpace> parkingSpaces) {

        // A null and an empty result both show the no-spaces view and clear the rows of an
        // earlier load.
        if (parkingSpaces == null || parkingSpaces.isEmpty()) {
            noSpacesView.setVisibility(View.VISIBLE);
            adapter.setParkingSpaces(Collections.<ParkingSpace>emptyList());
        } else {
            adapter.setParkingSpaces(parkingSpaces);
        }

        // The list is made visible in both branches; with an empty adapter it shows no rows
        // beneath the no-spaces view.
        listView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }
}
