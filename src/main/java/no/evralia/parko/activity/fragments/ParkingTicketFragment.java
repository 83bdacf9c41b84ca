/*
 * Shows the user's current parking as a ticket with a live countdown, plus a start button whenever
 * no parking is active. When the host activity is created, a background task fetches the most
 * recent parking from the server. On each resume the fragment redraws from the stored settings,
 * listens for countdown and parking-change broadcasts, reads user settings, starts the countdown
 * service and handles a pending extend request from MainActivity. The ticket's stop and extend
 * buttons call back into the fragment, which runs AsyncTasks through ParkingFacade; after each one
 * it rereads the current parking from Settings instead of using a task's return value.
 */
package no.evralia.parko.activity.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import no.evralia.parko.R;
import no.evralia.parko.activity.ExtendParkingActivity;
import no.evralia.parko.activity.StartParkingActivity;
import no.evralia.parko.activity.creditcard.CCAddActivity;
import no.evralia.parko.activity.creditcard.CCAgreementActivity;
import no.evralia.parko.activity.main.MainActivity;
import no.evralia.parko.domain.Parking;
import no.evralia.parko.facade.ParkoErrorHandler;
import no.evralia.parko.facade.parking.ParkingFacade;
import no.evralia.parko.facade.parking.response.ExtendParkingResponse;
import no.evralia.parko.facade.settings.UserSettingsCallback;
import no.evralia.parko.facade.settings.UserSettingsFacade;
import no.evralia.parko.service.countdown.CountDownManager;
import no.evralia.parko.service.countdown.CountDownService;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.utils.ParkoNotificationManager;
import no.evralia.parko.views.ParkingTicket;
import no.evralia.parko.views.ParkingTicketCallback;
import no.evralia.parko.views.ParkoProgressDialog;

public class ParkingTicketFragment extends Fragment implements UserSettingsCallback, ParkingTicketCallback {


    /**
     * Handles two actions, and a countdown broadcast without the millis extra is ignored. It is
     * registered in onResume and unregistered in onPause, so updates arrive only while the
     * fragment is resumed.
     */
    private BroadcastReceiver countDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(CountDownService.ACTION_COUNT_DOWN_BROADCAST) && intent.hasExtra(CountDownService.EXTRA_BROADCAST_COUNTDOWN_MILLIS)) {
                    onCountDownUpdated(intent.getLongExtra(CountDownService.EXTRA_BROADCAST_COUNTDOWN_MILLIS, 0));
                } else if (action.equals(Settings.ACTION_PARKING_CHANGED)) {
                    onParkingStateChanged();
                }
            }
        }
    };
    /**
     * These request codes tell results apart in onActivityResult; REQUEST_CC_REGISTER has no case
     * there, so the card registration result is not acted on.
     */
    private static final int REQUEST_CC_AGREEMENT = 100;
    private static final int REQUEST_CC_REGISTER = 200;
    private static final int REQUEST_PARKING_END_TIME = 300;
    private ParkingTicket parkingTicket;
    private Button startParking;

    /**
     * One dialog is shared by all tasks and settings reads; showProgressDialog closes the previous
     * one first, so at most one is shown.
     */
    private ParkoProgressDialog progressDialog;
    /**
     * The latest task of each kind is kept so that onPause can cancel it.
     */
    private ExtendParkingTask extendTask;
    private RecentParkingTask recentTask;
    private StopParkingTask stopTask;
    private Settings settings;
    private ParkoErrorHandler errorHandler;
    private CountDownManager countDownManager;
    private ParkoNotificationManager notificationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is null, so the inflated view is not attached here; the fragment framework adds
        // it to the container.
        return inflater.inflate(R.layout.parking_ticket_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here because getView() returns the view only after onCreateView has run.
        bindMenuButtons();
        bindActiveParkingElement();
        notificationManager = new ParkoNotificationManager(getActivity());
        countDownManager = CountDownManager.getInstance(getActivity());
        errorHandler = new ParkoErrorHandler(getActivity());
        settings = Settings.getInstance(getActivity());
        // Runs after the managers and settings are set, because the task's completion uses all of
        // them.
        getMostRecentParking();
        getActivity().supportInvalidateOptionsMenu();
    }

    private void bindMenuButtons() {
        startParking = (Button) getView().findViewById(R.id.main_menu_item_start);
        startParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), StartParkingActivity.class));
            }
        });
    }

    private void bindActiveParkingElement() {
        parkingTicket = (ParkingTicket) getView().findViewById(R.id.main_parking_ticket);
        parkingTicket.registerForButtonCallbacks(this);
    }

    private void getMostRecentParking() {
        // Not cancelable, so the user waits for the parking status before acting on the ticket.
        showProgressDialog(getString(R.string.progress_parking_status), false);
        recentTask = new RecentParkingTask(getActivity());
        recentTask.execute();
    }

    private void onCountDownUpdated(long millisUntilFinished) {
        // At zero the stored parking is reread so the ticket shows its ended state, and the start
        // button returns, before the countdown is updated.
        if (millisUntilFinished == 0) {
            onParkingStateChanged();
        }
        parkingTicket.updateCountDown(millisUntilFinished);
    }

    /**
     * Cancelable dialogs (stop, extend) can be closed with back, but closing one does not cancel
     * its task.
     */
    private void showProgressDialog(String msg, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new ParkoProgressDialog(getActivity());
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStopButtonClicked() {
        stopCurrentParking();
    }

    /**
     * Assumes a current parking is stored; this holds while the ticket and its stop button are
     * visible, since the ticket is hidden when no parking is stored.
     */
    private void stopCurrentParking() {
        showProgressDialog(getString(R.string.progress_parking_stop), true);
        Parking parking = settings.getCurrentParking();
        stopTask = new StopParkingTask(getActivity());
        stopTask.execute(parking.parkingId);
    }

    @Override
    public void onExtendButtonClicked() {
        requestEndTime();
    }

    /**
     * Called only when createUserSettingsCallback returned this fragment, which is also the only
     * case in which readUserSettings showed a dialog.
     */
    @Override
    public void onUserSettingsFinished() {
        dismissProgressDialog();
        presentCreditCardDialogIfNecessary();
    }

    @Override
    public void onPause() {
        super.onPause();
        // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no task
        // touches the views after the fragment pauses.
        cancelTasks();
        dismissProgressDialog();
        // Pairs with registerCountDownReceiver in onResume; each pause follows a resume, so the
        // receiver is always registered here.
        getActivity().unregisterReceiver(countDownReceiver);
    }

    private void cancelTasks() {
        if (recentTask != null) {
            recentTask.cancel(true);
        }
        if (extendTask != null) {
            extendTask.cancel(true);
        }
        if (stopTask != null) {
            stopTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the countdown right away so the ticket doesn't show a stale time until the first
        // broadcast.
        setTimeRemaining();
        registerCountDownReceiver();
        // The stored parking may have changed while paused, so the layout and start button are
        // redrawn from it.
        onParkingStateChanged();
        readUserSettings();
        // Started on every resume; if the service is already running, Android only delivers
        // another start command to it.
        getActivity().startService(new Intent(getActivity(), CountDownService.class));
        // Runs last, so the extend screen opens after the ticket and receiver are set up.
        checkExtendRequested();
    }

    private void checkExtendRequested() {
        // Assumes the host is MainActivity. The flag is cleared whether or not it was set, so one
        // request opens the extend screen once.
        MainActivity parentActivity = (MainActivity) getActivity();
        if (parentActivity.isExtendRequested()) {
            onExtendButtonClicked();
        }
        parentActivity.setExtendRequested(false);
    }

    private void setTimeRemaining() {
        parkingTicket.updateCountDown(countDownManager.getTimeRemaining());
    }

    private void registerCountDownReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CountDownService.ACTION_COUNT_DOWN_BROADCAST);
        filter.addAction(Settings.ACTION_PARKING_CHANGED);
        getActivity().registerReceiver(countDownReceiver, filter);
    }

    /**
     * With a null callback no dialog is shown and the server read runs without reporting back to
     * this fragment.
     */
    private void readUserSettings() {
        UserSettingsCallback userSettingsCallback = createUserSettingsCallback();
        if (userSettingsCallback != null) {
            showProgressDialog(getString(R.string.user_settings_progress_get), false);
        }
        UserSettingsFacade userSettingsFacade = new UserSettingsFacade(settings, userSettingsCallback);
        userSettingsFacade.readFromServer();
    }

    // A callback is only needed when the credit card dialog may have to be offered
    private UserSettingsCallback createUserSettingsCallback() {
        // A stored card gives null, and so does missing CC pay service; only a user without a card
        // where the service exists gets this fragment as callback.
        return settings.haveCreditCard() || !ServiceDefinitionsStore.haveCCPayService(getActivity()) ? null : this;
    }

    private void presentCreditCardDialogIfNecessary() {
        // Marked as shown before it appears, so leaving and resuming does not offer it again
        // unless shouldShowCreditCardDialog allows it.
        if (settings.shouldShowCreditCardDialog()) {
            settings.setHaveShownCreditCardDialog();
            DialogFactory.showRegisterCreditCardDialog(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CCAgreementActivity.class);
                    startActivityForResult(intent, REQUEST_CC_AGREEMENT);
                }
            }, null);
        }
    }

    private void requestEndTime() {
        Intent intent = new Intent(getActivity(), ExtendParkingActivity.class);
        startActivityForResult(intent, REQUEST_PARKING_END_TIME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped. An accepted agreement leads straight on to
        // adding a card.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CC_AGREEMENT:
                    startActivityForResult(new Intent(getActivity(), CCAddActivity.class), REQUEST_CC_REGISTER);
                    break;
                case REQUEST_PARKING_END_TIME:
                    // Only extends when the extra is present, so the default of 0 is never used.
                    if (data.hasExtra(ExtendParkingActivity.EXTRA_EXTENSION_MINUTES)) {
                        extendParking(data.getLongExtra(ExtendParkingActivity.EXTRA_EXTENSION_MINUTES, 0));
                    }
                    break;
            }
        }
    }

    /**
     * Captures the current parking when the task is made, so the extension applies to the parking
     * stored at this moment.
     */
    public void extendParking(long extensionMinutes) {
        showProgressDialog(getString(R.string.progress_parking_extend), true);
        extendTask = new ExtendParkingTask(settings.getCurrentParking());
        extendTask.execute(extensionMinutes);
    }

    private void onParkingStateChanged() {
        Parking parking = settings.getCurrentParking();
        setParkingTicketLayout(parking);
        setStartButtonVisibility(parking);
    }

    private void setParkingTicketLayout(Parking parking) {
        // A null parking hides the ticket; otherwise its layout is set for the parking's state
        // before it becomes visible.
        if (parking == null) {
            parkingTicket.setVisibility(View.GONE);
        } else {
            parkingTicket.setLayoutForCurrentState(parking);
            parkingTicket.setVisibility(View.VISIBLE);
        }
    }

    private void setStartButtonVisibility(Parking parking) {
        // Shown when no parking is stored or the stored one has ended, so an ended ticket and the
        // start button can be visible together.
        if (parking == null || !parking.isActive()) {
            startParking.setVisibility(View.VISIBLE);
        } else {
            startParking.setVisibility(View.GONE);
        }
    }

    private void showGetRecentParkingError(String serverMessage) {
        // An empty or null server message adds nothing; a message Busy becomes two newlines and
        // "Busy" in quotes after the base text.
        String errorMsg = "";
        if (!TextUtils.isEmpty(serverMessage)) {
            errorMsg = "\n\n\"" + serverMessage + "\"";
        }
        // Retry calls getMostRecentParking again, which shows a fresh dialog and starts a new
        // task.
        DialogFactory.createRetryDialog(getActivity(), getString(R.string.recent_parking_error) + errorMsg, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMostRecentParking();
            }
        }).show();
    }

    /**
     * All task failures pass through the shared error handler.
     */
    private void handleError(Exception caught) {
        errorHandler.handleError(caught);
    }

    /**
     * Takes extension minutes and returns the server response; a null response with no exception
     * leaves only the dialog dismissal.
     */
    private class ExtendParkingTask extends AsyncTask<Long, Void, ExtendParkingResponse> {
        private ParkingFacade facade;
        private Exception caught;
        private final Parking parking;

        private ExtendParkingTask(Parking parking) {
            this.parking = parking;
            facade = new ParkingFacade(getActivity());
        }

        @Override
        protected ExtendParkingResponse doInBackground(Long... params) {
            ExtendParkingResponse response = null;
            // Cleared before each run so that a failure from an earlier run is not reported again.
            caught = null;
            try {
                // params[0] holds the minutes passed by extendParking.
                response = facade.extendParking(parking.parkingId, params[0]);
            } catch (Exception e) {
                caught = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(ExtendParkingResponse response) {
            dismissProgressDialog();
            if (caught != null) {
                handleError(caught);
            } else if (response != null) {
                onParkingStateChanged();
                // The updated parking is read from Settings, so the stored parking must still
                // exist after the call.
                notificationManager.cancelExpiredNotificationIfNecessary(settings.getCurrentParking().isStopConfirmed());
                countDownManager.startService();
                // The response is compared with the stored end time, and a dialog tells the user
                // when the extension differs from the request.
                if (!response.isExtendedAsRequested(settings.getCurrentParking().endTime)) {
                    DialogFactory.showNotExtendedAsExpectedDialog(getActivity());
                }
            }
        }
    }

    /**
     * The fetched parking reaches the screen only through Settings, which is why doInBackground
     * returns nothing.
     */
    private class RecentParkingTask extends AsyncTask<Void, Void, Void> {
        private ParkingFacade facade;
        private Exception caught;

        private RecentParkingTask(Context context) {
            facade = new ParkingFacade(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            caught = null;
            try {
                facade.getRecentParking();
            } catch (Exception e) {
                caught = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressDialog();
            if (caught != null) {
                handleError(caught);
                // The retry dialog appears only when no parking is stored; with an older parking
                // stored the user still sees it, so only the general error handling runs.
                boolean noParkingAvailable = settings.getCurrentParking() == null;
                if (noParkingAvailable) {
                    showGetRecentParkingError(errorHandler.getErrorMessage(caught));
                }
            } else {
                onParkingStateChanged();
                Parking current = settings.getCurrentParking();
                // No parking counts as stop-confirmed, so notification handling treats it like a
                // stopped parking.
                boolean isStopConfirmed = current == null || current.isStopConfirmed();
                notificationManager.cancelExpiredNotificationIfNecessary(isStopConfirmed);
                // The countdown service restarts with the fetched parking.
                countDownManager.startService();
            }
        }
    }


    /**
     * Takes the parking id as its single parameter and stores no result of its own.
     */
    private class StopParkingTask extends AsyncTask<String, Void, Void> {
        private ParkingFacade facade;
        private Exception caught;

        private StopParkingTask(Context context) {
            facade = new ParkingFacade(context);
        }

        @Override
        protected Void doInBackground(String... parkingIds) {
            caught = null;
            try {
                facade.stopParking(parkingIds[0]);
            } catch (Exception e) {
                caught = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressDialog();
            if (caught != null) {
                handleError(caught);
            } else {
                onParkingStateChanged();
                // Passes true because the parking has just been stopped, whatever the stored
                // parking says.
                notificationManager.cancelExpiredNotificationIfNecessary(true);
            }
        }
    }
}
