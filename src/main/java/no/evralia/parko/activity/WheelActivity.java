/*
 * Presents a wheel menu of six screens and keeps a set of client service definitions loaded from
 * the server. The wheel reports each selection change, which stores the chosen key in `selected`
 * and shows its title. Tapping the button or the title launches that entry's Command. On create, a
 * background task requests the definitions, with a blocking progress dialog only when no
 * facilities service is stored yet. onPause dismisses the dialog and cancels a running task, and
 * onResume restarts a cancelled fetch if the facilities service is still missing. A failed fetch
 * with nothing stored shows a retry alert.
 */
package no.evralia.parko.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortevio.aquarius.net.evo.RequestExecutorException;
import com.tortevio.aquarius.utils.DebugHelper;

import java.util.HashMap;

import no.evralia.parko.R;
import no.evralia.parko.activity.facilities.facilities.ParkingFacilitiesActivity;
import no.evralia.parko.activity.findcar.FindMyCarActivity;
import no.evralia.parko.facade.client.services.ClientServicesFacade;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import no.evralia.parko.utils.CritterHelper;
import no.evralia.parko.views.ParkoAlertDialog;
import no.evralia.parko.views.ParkoProgressDialog;
import no.evralia.parko.wheel.WheelMenu;

public class WheelActivity extends Activity {

    /**
     * Key into menuItems of the entry a click will launch; starts at 1 and is replaced by each
     * position the wheel reports.
     */
    private int selected = 1;
    /**
     * Keys run from 1 to 6, so any position the wheel reports must be one of these, or get returns
     * null and the title or launch call throws.
     */
    private HashMap<Integer, MenuItem> menuItems;

    private WheelMenu wheelMenu;
    private View wheelBackground;
    private Button wheelButton;
    private TextView selectedPositionText;

    /**
     * Most recent fetch task, kept so onPause can cancel it and onResume can see whether it was
     * cancelled.
     */
    private ClientServicesTask servicesTask;
    private ParkoProgressDialog progressDialog;

    private static final String URL_CONTROL_FEE = "http://kundeweb.example/public/info/home/app/1";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel);
        initCritter();
        setMenuItems();
        bindViews();

        // One wheel division per menu entry, which gives six here.
        wheelMenu.setDivCount(menuItems.size());
        wheelMenu.setWheelImage(R.drawable.bg_wheel);

        // The button and the title text get separate listener instances that behave the same way:
        // both launch whatever `selected` holds at click time.
        wheelButton.setOnClickListener(selectionClickedListener());
        selectedPositionText.setOnClickListener(selectionClickedListener());
        // The first title comes from the wheel's own position, not from `selected`, so the two
        // agree only if the wheel also starts at 1.
        selectedPositionText.setText(menuItems.get(wheelMenu.getSelectedPosition()).getTitle());

        wheelMenu.setWheelChangeListener(new WheelMenu.WheelChangeListener() {
            @Override
            public void onSelectionChange(int position, boolean forceLaunch) {
                // Stored so a later click on the button or title launches this entry.
                selected = position;
                selectedPositionText.setText(menuItems.get(position).getTitle());
                // The selection layer is hidden while the wheel is touched and shown again once a
                // selection is reported.
                wheelBackground.setVisibility(View.VISIBLE);
                // A forced launch goes through the button's click listener, so it takes the same
                // path as a manual tap.
                if (forceLaunch) {
                    wheelButton.performClick();
                }
            }

            @Override
            public void onWheelTouched() {
                wheelBackground.setVisibility(View.GONE);
            }
        });


        // Started after the listeners are set, so views are bound before the task's result can
        // arrive.
        getServicesFromServer();
    }

    private void initCritter() {
        // The helper is initialised only outside debug mode.
        if (!DebugHelper.isDebugMode(this)) {
            CritterHelper.initCritter(getApplicationContext());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetches only when the last task was cancelled, which happens when onPause stops a
        // running task, and the facilities service is still missing; a finished or never-started
        // fetch is not repeated here.
        if (servicesTask != null && servicesTask.isCancelled() && !ServiceDefinitionsStore.haveFacilitiesService(WheelActivity.this)) {
            getServicesFromServer();
        }
    }

    private void getServicesFromServer() {
        // With a facilities service already stored, the fetch runs silently in the background and
        // no dialog blocks the wheel.
        if (!ServiceDefinitionsStore.haveFacilitiesService(this)) {
            showProgressMessage();
        }
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        servicesTask = new ClientServicesTask(this, "greenpark-onepark");
        servicesTask.execute();
    }

    private void showProgressMessage() {
        progressDialog = new ParkoProgressDialog(this, getString(R.string.wheel_fetching_services));
        // Not cancelable, so it stays until onPostExecute or onPause dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgressMessage() {
        // Null until the first fetch that needed a dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each entry pairs a localized title with a Command that opens its screen; the keys must match
     * the wheel positions.
     */
    private void setMenuItems() {
        menuItems = new HashMap<>();

        menuItems.put(1, new MenuItem(getString(R.string.wheel_menu_parking_spaces), new Command() {
            @Override
            public void execute() {
                startActivity(new Intent(WheelActivity.this, ParkingFacilitiesActivity.class));
            }
        }));
        menuItems.put(2, new MenuItem(getString(R.string.wheel_menu_find_my_car), new Command() {
            @Override
            public void execute() {
                startActivity(new Intent(WheelActivity.this, FindMyCarActivity.class));
            }
        }));
        menuItems.put(3, new MenuItem(getString(R.string.wheel_menu_parking), new Command() {
            @Override
            public void execute() {
                startActivity(new Intent(WheelActivity.this, AuthActivity.class));
            }
        }));
        // The control fee entry opens the web view screen, using the same string for the screen
        // title and the fixed URL as the page.
        menuItems.put(4, new MenuItem(getString(R.string.wheel_menu_control_fee), new Command() {
            @Override
            public void execute() {
                launchWebViewActivity(getString(R.string.wheel_menu_control_fee), URL_CONTROL_FEE);
            }
        }));
        menuItems.put(5, new MenuItem(getString(R.string.wheel_menu_airport), new Command() {
            @Override
            public void execute() {
                startActivity(new Intent(WheelActivity.this, AirportActivity.class));
            }
        }));

        menuItems.put(6, new MenuItem(getString(R.string.wheel_menu_profile), new Command() {
            @Override
            public void execute() {
                startActivity(new Intent(WheelActivity.this, ProfileActivity.class));
            }
        }));
    }

    /**
     * The title and URL reach the web view screen only as intent extras under its own keys.
     */
    private void launchWebViewActivity(String title, String url) {
        Intent intent = new Intent(this, SimpleWebViewActivity.class);
        intent.putExtra(SimpleWebViewActivity.EXTRA_ACTIVITY_TITLE, title);
        intent.putExtra(SimpleWebViewActivity.EXTRA_WEBVIEW_URL, url);
        startActivity(intent);
    }


    private void bindViews() {
        wheelMenu = (WheelMenu) findViewById(R.id.wheelMenu);
        wheelBackground = findViewById(R.id.wheel_selected_layer);
        wheelButton = (Button) findViewById(R.id.wheel_activate_function);
        selectedPositionText = (TextView) findViewById(R.id.wheel_menu_selected_item_info);
    }

    /**
     * The listener reads `selected` when clicked, not when created, so it always follows the
     * latest wheel selection.
     */
    private View.OnClickListener selectionClickedListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuItems.get(selected).launch();
            }
        };
    }


    /**
     * Immutable pair of a display title and the action run on launch.
     */
    private class MenuItem {
        private final String title;
        private final Command command;

        public MenuItem(String title, Command command) {
            this.title = title;
            this.command = command;
        }

        public String getTitle() {
            return title;
        }

        public void launch() {
            command.execute();
        }
    }

    /**
     * Single action run when a menu entry is launched.
     */
    private abstract class Command {
        public abstract void execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressMessage();
        // Only a running task is cancelled. A cancelled AsyncTask skips onPostExecute, which is
        // why the dialog is dismissed here directly.
        if (servicesTask != null) {
            if (servicesTask.getStatus() == AsyncTask.Status.RUNNING) {
                servicesTask.cancel(true);
            }
        }
    }


    /**
     * Requests client services for one service id off the UI thread and reports failure on the UI
     * thread.
     */
    private class ClientServicesTask extends AsyncTask<Void, Void, Void> {

        private Exception caught;
        private final ClientServicesFacade facade;
        private final String serviceId;

        private ClientServicesTask(Context context, String serviceId) {
            this.serviceId = serviceId;
            this.facade = new ClientServicesFacade(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared before the request so onPostExecute reacts only to a failure from this run.
            caught = null;
            try {
                // Any return value is ignored; whether definitions exist is checked later through
                // ServiceDefinitionsStore.
                facade.getClientServices(serviceId);
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressMessage();
            // A failure is reported only when no facilities service is stored; if earlier
            // definitions exist, the error is silent.
            if (caught != null && !ServiceDefinitionsStore.haveFacilitiesService(WheelActivity.this)) {
                ParkoAlertDialog dialog = new ParkoAlertDialog(WheelActivity.this);
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.wheel_no_services));
                // Retry goes back through getServicesFromServer, which shows the progress dialog
                // again and starts a fresh task.
                dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.wheel_services_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getServicesFromServer();
                    }
                });
                dialog.show();
            }
        }
    }
}
