/*
 * Shows the details of one finished parking, passed in the launch intent as a
 * ParkingHistoryItemParcel, and lets the user have a receipt emailed. onCreate sets up the action
 * bar and layout, binds the views, unpacks the item into a field and fills in times, duration,
 * registration, zone and price. The OK button opens EmailDialog with this activity as listener.
 * onEmail may save the address as default and push settings, then starts a ReceiptSenderTask that
 * sends the receipt off the UI thread behind a progress dialog. onPause dismisses that dialog and
 * cancels the task.
 */
package no.evralia.parko.activity.summary;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.parko.R;
import no.evralia.parko.activity.base.ActionBarHelper;
import no.evralia.parko.domain.ParkingHistoryItem;
import no.evralia.parko.domain.parcel.ParkingHistoryItemParcel;
import no.evralia.parko.facade.ParkoErrorHandler;
import no.evralia.parko.facade.settings.UserSettingsFacade;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.DateTimeFormatter;
import no.evralia.parko.utils.FunctionalityVisibilityDeterminator;
import no.evralia.parko.utils.PriceFormatter;
import no.evralia.parko.views.ParkoProgressDialog;

public class SummaryActivity extends ActionBarActivity implements EmailDialog.EmailDialogListener {

    /**
     * getHistoryItem requires this extra, and createLaunchIntent is the shown way to set it.
     */
    public static final String EXTRA_HISTORY_ITEM_PARCEL = "EXTRA_HISTORY_ITEM_PARCEL";

    private ParkingHistoryItem parkingHistoryItem;

    private TextView valueRegNumber;
    private TextView valueZone;
    private TextView valuePrice;
    private TextView valueStartTime;
    private TextView valueEndTime;
    private TextView valueDuration;

    private ParkoProgressDialog progressDialog;
    private ReceiptSenderTask senderTask;

    public static Intent createLaunchIntent(Context context, ParkingHistoryItem historyItem) {
        Parcelable parcelable = new ParkingHistoryItemParcel(historyItem);

        Intent intent = new Intent(context, SummaryActivity.class);
        intent.putExtra(EXTRA_HISTORY_ITEM_PARCEL, parcelable);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configureActionBar();

        // The layout must be set before bindViews, since every findViewById there looks up views
        // in it.
        setContentView(R.layout.summary);

        bindViews();

        // Kept in a field because ReceiptSenderTask later reads its parkingId from the background
        // thread.
        parkingHistoryItem = getHistoryItem();
        writeReceipt(parkingHistoryItem);
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.actionbar_title_summary));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        valueStartTime = (TextView) findViewById(R.id.summary_starttime_value);
        valueEndTime = (TextView) findViewById(R.id.summary_endtime_value);
        valueDuration = (TextView) findViewById(R.id.summary_duration_value);

        valueRegNumber = (TextView) findViewById(R.id.summary_regnumber_value);
        valueZone = (TextView) findViewById(R.id.summary_zone_value);
        valuePrice = (TextView) findViewById(R.id.summary_price_value);

        configureZoneLabel();

        Button ok = (Button) findViewById(R.id.summary_ok_button);

        // Hiding the button is the only effect; its click listener is still attached below.
        if (!FunctionalityVisibilityDeterminator.showEmailReceipt()) {
            ok.setVisibility(View.GONE);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmailDialog();
            }
        });
    }

    private void configureZoneLabel() {
        TextView zoneLabel = (TextView) findViewById(R.id.summary_zone_label);
        zoneLabel.setText(getText(R.string.active_parking_label_zone));

    }

    private void showEmailDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // If the dialog is recreated without this reference, it falls back to the host activity,
        // which is this class and so implements the listener.
        EmailDialog emailDialog = new EmailDialog(this);
        emailDialog.show(fragmentManager, "email_fragment_dialog");
    }

    private ParkingHistoryItem getHistoryItem() {
        Intent intent = getIntent();

        if (!intent.hasExtra(EXTRA_HISTORY_ITEM_PARCEL)) {
            // Without the extra, onCreate stops with this exception.
            throw new NullPointerException("Summary can not be shown without providing EXTRA_HISTORY_ITEM_PARCEL");
        }

        ParkingHistoryItemParcel parcel = intent.getParcelableExtra(EXTRA_HISTORY_ITEM_PARCEL);
        return parcel.getItem();
    }

    private void writeReceipt(ParkingHistoryItem parking) {
        valueStartTime.setText(DateTimeFormatter.formatDateTimeForSummary(getBaseContext(), parking.startTime.getTime()));
        valueEndTime.setText(DateTimeFormatter.formatDateTimeForSummary(getBaseContext(), parking.endTime.getTime()));

        valueDuration.setText(getString(R.string.summary_duration_value, getDurationMinutes(parking)));
        valueRegNumber.setText(parking.regNo);
        valueZone.setText(parking.zoneId);
        if (parking.price == null || parking.price < 0) {
            //Missing or negative price is shown as unknown
            valuePrice.setText(getString(R.string.common_unknown));
        } else {
            // A price of zero lands here and is formatted, not shown as unknown.
            valuePrice.setText(getString(R.string.summary_price_value, PriceFormatter.formatForSummary(parking.price)));
        }
    }

    private String getDurationMinutes(ParkingHistoryItem parking) {
        // Both values are taken as milliseconds. For example, a 45 minute 30 second parking gives
        // 2,730,000 ms, then 2,730 s, then 45 by integer division, so leftover seconds are
        // dropped.
        long duration = parking.endTime.getTime() - parking.startTime.getTime();
        return String.valueOf((duration / 1000L / 60L));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActionBarHelper.navigateUp(this, NavUtils.getParentActivityIntent(this));
                break;
        }
        return true;
    }

    @Override
    public void onEmail(String email, boolean useAsDefault) {
        // Saving and pushing the default happen before the send starts, and only when the checkbox
        // was ticked.
        if (useAsDefault) {
            Settings settings = Settings.getInstance(this);
            settings.setEmail(email);
            UserSettingsFacade facade = new UserSettingsFacade(settings, null);
            facade.writeToServer();
        }

        sendReceipt(email);
    }

    private void sendReceipt(String email) {
        showProgressDialog();

        // A new task is made for each send, since an AsyncTask runs only once; the field keeps the
        // latest one so onPause can cancel it.
        senderTask = new ReceiptSenderTask();
        senderTask.execute(email);
    }

    private void showProgressDialog() {
        progressDialog = new ParkoProgressDialog(this, getString(R.string.summary_email_receipt_progress));
        progressDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (senderTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so an error from a send interrupted by
            // pausing is not reported.
            senderTask.cancel(true);
        }
    }

    private class ReceiptSenderTask extends AsyncTask<String, Void, RequestExecutorException> {
        @Override
        protected RequestExecutorException doInBackground(String... strings) {
            Settings settings = Settings.getInstance(SummaryActivity.this);

            ReceiptSender receiptSender = new ReceiptSender(settings);

            try {
                // strings[0] is the address that sendReceipt passed to execute.
                receiptSender.send(strings[0], parkingHistoryItem.parkingId);
            } catch (RequestExecutorException e) {
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(RequestExecutorException e) {
            // progressDialog refers to the most recently shown dialog.
            progressDialog.dismiss();

            if (e != null) {
                ParkoErrorHandler parkoErrorHandler = new ParkoErrorHandler(SummaryActivity.this);
                parkoErrorHandler.handleError(e);
            }
        }
    }
}
