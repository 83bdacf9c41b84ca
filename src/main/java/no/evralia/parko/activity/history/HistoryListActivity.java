/*
 * Shows the user's parking history as a list and opens a summary screen for a tapped entry. On
 * resume, when the adapter holds no entries, loadHistory cancels any running HistoryTask, hides
 * the list and empty views behind a progress indicator, and starts a task that fetches up to
 * MAX_HISTORY_ENTRIES items off the main thread. The task's onPostExecute either shows an error
 * whose retry calls loadHistory again, or hands the result to the adapter and chooses which view
 * to show. When the launch intent names a parking id found in the loaded entries, the screen jumps
 * once to that entry's summary, and returnedFromSummary stops it from jumping again.
 */
package no.evralia.parko.activity.history;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.parko.R;
import no.evralia.parko.activity.base.ActionBarHelper;
import no.evralia.parko.activity.summary.SummaryActivity;
import no.evralia.parko.domain.ParkingHistory;
import no.evralia.parko.domain.ParkingHistoryItem;
import no.evralia.parko.facade.ParkoErrorHandler;
import no.evralia.parko.facade.parking.ParkingFacade;
import no.evralia.parko.views.ProgressView;

public class HistoryListActivity extends ActionBarActivity {

    /**
     * Upper bound on the number of entries requested from the facade in one load.
     */
    static final int MAX_HISTORY_ENTRIES = 30;
    /**
     * Intent extra key for a parking id whose summary should open as soon as the history has
     * loaded.
     */
    private static final String EXTRA_REQUESTED_PARKING_ID = "EXTRA_REQUESTED_PARKING_ID";
    /**
     * Lets onActivityResult tell a return from the summary screen apart from other results.
     */
    private static final int REQUEST_CODE_SUMMARY = 1;
    /**
     * The most recently started load, kept so that a new load or onPause can cancel it.
     */
    private HistoryTask historyTask;
    /**
     * Set by the background task to the fetched history, and cleared after the result is handled,
     * on failure or on cancel.
     */
    private ParkingHistory lastHistoryResult;
    private HistoryListAdapter adapter;
    private ListView listView;
    private View emptyHistoryView;
    private ParkoErrorHandler errorHandler;
    private ProgressView progressView;
    /**
     * Becomes true the first time a summary returns, so the requested-id redirect happens at most
     * once per activity instance.
     */
    private boolean returnedFromSummary = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_list);

        configureActionBar();
        lastHistoryResult = null;
        errorHandler = new ParkoErrorHandler(this);

        adapter = new HistoryListAdapter(this);
        listView = (ListView) findViewById(R.id.history_list_list);
        listView.setAdapter(adapter);
        // Tapping a row opens the summary for that row's item; the cast holds because the adapter
        // returns ParkingHistoryItem entries.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                startActivityForResult(SummaryActivity.createLaunchIntent(HistoryListActivity.this, (ParkingHistoryItem) adapter.getItem(position)), REQUEST_CODE_SUMMARY);
            }
        });

        progressView = (ProgressView) findViewById(R.id.history_list_progress_or_failed);
        // Retry from the failed state restarts the whole load, including cancelling any task still
        // running.
        progressView.setRetryClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadHistory();
            }
        });
        emptyHistoryView = findViewById(R.id.history_list_empty);
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.history_list_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Loads only while the adapter is empty, so coming back from a summary to a filled list keeps
     * the data instead of fetching again; an empty or failed result leaves the adapter empty, so
     * the next resume fetches again.
     */
    protected void onResume() {
        super.onResume();
        if (shouldLoadHistory()) {
            loadHistory();
        }
    }

    private boolean shouldLoadHistory() {
        return adapter.getHistory().isEmpty();
    }

    /**
     * Cancelling before pausing keeps a late result from updating views while the screen is in the
     * background; the next onResume reloads if nothing was stored.
     */
    protected void onPause() {
        cancelLastHistoryCall();
        super.onPause();
    }

    private void cancelLastHistoryCall() {
        if (historyTask != null) {
            // cancel(true) may interrupt the running request, and AsyncTask then skips
            // onPostExecute, so that task's result is dropped.
            historyTask.cancel(true);
            lastHistoryResult = null;
        }
    }

    private void loadHistory() {
        // Only one load runs at a time: an earlier task is cancelled before a new one is created,
        // and a new instance is needed because an AsyncTask can execute only once.
        cancelLastHistoryCall();
        prepGuiForLoading();

        historyTask = new HistoryTask(this);
        historyTask.execute();
    }

    /**
     * Leaves only the progress view visible; onPostExecute or the failed state decide what shows
     * next.
     */
    private void prepGuiForLoading() {
        listView.setVisibility(View.GONE);
        emptyHistoryView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress();
    }

    /**
     * True when the launch intent names the parking id of a loaded entry and no summary has
     * returned to this screen yet.
     */
    private boolean summaryRequested() {
        return getIntent().hasExtra(EXTRA_REQUESTED_PARKING_ID) && !returnedFromSummary
                && adapter.getItemByParkingId(getIntent().getStringExtra(EXTRA_REQUESTED_PARKING_ID)) != null;
    }

    /**
     * An empty or missing id, or an id not found among the loaded items, starts nothing.
     */
    private void redirectToSummary() {
        String parkingId = getIntent().getStringExtra(EXTRA_REQUESTED_PARKING_ID);
        if (!TextUtils.isEmpty(parkingId)) {
            ParkingHistoryItem historyItem = adapter.getItemByParkingId(parkingId);
            if (historyItem != null) {
                startActivityForResult(SummaryActivity.createLaunchIntent(this, historyItem), REQUEST_CODE_SUMMARY);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returning summary marks the redirect as done and restores the list or the empty view,
        // since the list stays hidden when the redirect happened straight after loading.
        if (requestCode == REQUEST_CODE_SUMMARY) {
            returnedFromSummary = true;
            if (adapter.getHistory().isEmpty()) {
                emptyHistoryView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled, by navigating up to the parent activity; true is returned
        // for every item, so no other handler sees a menu selection.
        switch (item.getItemId()) {
            case android.R.id.home:
                ActionBarHelper.navigateUp(this, (NavUtils.getParentActivityIntent(this)));
                break;
        }

        return true;
    }

    /**
     * Fetches on a background thread and updates views on the main thread; any exception is
     * carried from doInBackground to onPostExecute in the caught field.
     */
    private class HistoryTask extends AsyncTask<Void, Void, ParkingHistory> {
        private ParkingFacade facade;
        private Exception caught;

        private HistoryTask(Context context) {
            facade = new ParkingFacade(context);
        }

        @Override
        protected ParkingHistory doInBackground(Void... params) {
            ParkingHistory history = null;
            caught = null;
            try {
                // RequestExecutorException is the only exception caught; when it is thrown,
                // history stays null and caught is set.
                lastHistoryResult = facade.getHistory(MAX_HISTORY_ENTRIES);
                history = lastHistoryResult;
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return history;
        }

        @Override
        protected void onPostExecute(ParkingHistory history) {
            // On failure the handler reports the exception and its message is shown in the
            // progress view's failed state, where retry calls loadHistory.
            if (caught != null) {
                errorHandler.handleImportant(caught);
                String errorMsg = errorHandler.getErrorMessage(caught);
                progressView.setFailed(errorMsg);
                lastHistoryResult = null;
            } else {
                // An empty result shows the empty view but does not touch the adapter, which
                // therefore stays empty and makes the next resume load again.
                if (history.isEmpty()) {
                    emptyHistoryView.setVisibility(View.VISIBLE);
                } else {
                    adapter.updateHistory(history);
                }
                // After a redirect the list stays hidden until onActivityResult shows it. Example:
                // a requested id "A" whose entry is in the result opens A's summary, while an id
                // "B" that is absent shows the list as usual.
                if (summaryRequested()) {
                    redirectToSummary();
                } else if (!history.isEmpty()) {
                    listView.setVisibility(View.VISIBLE);
                }

                progressView.setVisibility(View.GONE);
                lastHistoryResult = null;
            }
        }
    }
}
