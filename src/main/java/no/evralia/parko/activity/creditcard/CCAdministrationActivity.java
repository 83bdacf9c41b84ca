/*
 * Shows whether a card is stored and offers add, change and delete. Adding first goes through an
 * agreement screen started for a result, and only an OK result opens the add screen. Change and
 * delete are refused with an info dialog while a parking is active. Delete asks for confirmation,
 * shows progress, and then runs DeleteCCTask, which deletes the card through the facade and writes
 * user settings to the server before refreshing. Every resume re-reads Settings, so changes made
 * on other screens appear on return.
 */
package no.evralia.parko.activity.creditcard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import no.evralia.parko.domain.CreditCard;
import no.evralia.parko.facade.ParkoErrorHandler;
import no.evralia.parko.facade.ccpay.CCPayDeleteCreditCardFacade;
import no.evralia.parko.facade.settings.UserSettingsCallback;
import no.evralia.parko.facade.settings.UserSettingsFacade;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.views.ParkoAlertDialog;
import no.evralia.parko.views.ParkoProgressDialog;

public class CCAdministrationActivity extends ActionBarActivity {

    private Button deleteButton;
    private Button addButton;
    private Button editButton;
    private TextView titleView;
    private TextView ccNumberView;
    private DeleteCCTask deleteTask;
    private ParkoProgressDialog progressDialog;
    private ParkoErrorHandler errorHandler;
    /**
     * Request code that identifies the agreement screen's result in onActivityResult.
     */
    private static final int REQUEST_USER_AGREEMENT = 199;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_admin);
        configureActionBar();
        errorHandler = new ParkoErrorHandler(this);
        bindViews();
        setOnClickListeners();
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.cc_admin_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        deleteButton = (Button) findViewById(R.id.cc_admin_btn_delete);
        addButton = (Button) findViewById(R.id.cc_admin_btn__add);
        editButton = (Button) findViewById(R.id.cc_admin_btn_change);
        titleView = (TextView) findViewById(R.id.cc_admin_text_title);
        ccNumberView = (TextView) findViewById(R.id.cc_admin_text_ccnumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads Settings each time the screen returns, so cards added or changed elsewhere are
        // shown.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending delete is cancelled on pause, and its progress dialog is dismissed with it.
        if (deleteTask != null) {
            deleteTask.cancel(true);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void refresh() {
        // The layout follows whether Settings currently holds a card.
        if (Settings.getInstance(this).haveCreditCard()) {
            configureWithCreditCard();
        } else {
            configureWithoutCreditCard();
        }
    }

    private void setOnClickListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An active parking blocks deletion; the info dialog has no click action.
                if (haveActiveParking()) {
                    ParkoAlertDialog dialog = DialogFactory.createInfoDialog(CCAdministrationActivity.this, getString(R.string.cc_no_modify_message), null);
                    dialog.show();
                } else {
                    showConfirmDeleteDialog();
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CCAdministrationActivity.this, CCAgreementActivity.class);
                // The card is not added directly; onActivityResult starts CCAddActivity only if
                // the agreement screen returns OK.
                startActivityForResult(intent, REQUEST_USER_AGREEMENT);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (haveActiveParking()) {
                    ParkoAlertDialog dialog = DialogFactory.createInfoDialog(CCAdministrationActivity.this, getString(R.string.cc_no_modify_message), null);
                    dialog.show();
                } else {
                    Intent intent = new Intent(CCAdministrationActivity.this, CCEditActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private boolean haveActiveParking() {
        return Settings.getInstance(this).haveActiveParking();
    }

    private void showConfirmDeleteDialog() {

        ParkoAlertDialog alertDialog =
                DialogFactory.createConfirmDialog(this, getString(R.string.cc_delete_confirm_message), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteCreditCard();
                    }
                }, null);
        alertDialog.show();
    }

    private void deleteCreditCard() {
        // Shown before the task starts because both the error path and onUserSettingsFinished
        // dismiss this dialog.
        showDeleteProgressDialog();
        deleteTask = new DeleteCCTask(Settings.getInstance(this));
        deleteTask.execute();
    }

    private void showDeleteProgressDialog() {
        progressDialog = new ParkoProgressDialog(this, getString(R.string.cc_delete_card_progress_message));
        progressDialog.show();
    }

    private void configureWithoutCreditCard() {
        addButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        ccNumberView.setVisibility(View.GONE);
        titleView.setText(getString(R.string.cc_admin_no_card));
    }

    /**
     * Shows the change and delete buttons with the stored card's masked number; add is hidden
     * while a card exists.
     */
    private void configureWithCreditCard() {
        addButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        CreditCard creditCard = Settings.getInstance(this).getCreditCard();
        ccNumberView.setVisibility(View.VISIBLE);
        ccNumberView.setText(creditCard.getMaskedCreditCardNumberSeparated());
        titleView.setText(getString(R.string.cc_admin_your_card));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and any non-OK agreement result, are ignored.
        if (requestCode == REQUEST_USER_AGREEMENT) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, CCAddActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigates to the declared parent. Every item returns true, so all menu
                // selections count as handled.
                Intent intent = NavUtils.getParentActivityIntent(this);
                ActionBarHelper.navigateUp(this, intent);
                break;
        }
        return true;
    }

    private class DeleteCCTask extends AsyncTask<Void, Void, Void> implements UserSettingsCallback {
        private Exception caught;
        private UserSettingsFacade settingsFacade;
        private CCPayDeleteCreditCardFacade ccFacade;

        public DeleteCCTask(Settings settings) {
            // Both facades share one Settings instance, so the settings write sees the state left
            // by the delete.
            ccFacade = new CCPayDeleteCreditCardFacade(settings);
            settingsFacade = new UserSettingsFacade(settings, this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            caught = null;

            try {
                // Runs off the UI thread; only a RequestExecutorException is turned into an error
                // report.
                ccFacade.delete();
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (caught != null) {
                handleError(caught);
            } else {
                // Settings are written to the server only after a successful delete, and the
                // progress dialog stays up until that write finishes.
                settingsFacade.writeToServer();
            }
        }

        @Override
        public void onUserSettingsFinished() {
            // refresh re-reads Settings to choose the card or no-card layout after the delete.
            progressDialog.dismiss();
            refresh();
        }
    }

    /**
     * Dismisses the delete progress dialog before the error handler shows the error.
     */
    private void handleError(Exception caught) {
        progressDialog.dismiss();
        errorHandler.handleError(caught);
    }


}
