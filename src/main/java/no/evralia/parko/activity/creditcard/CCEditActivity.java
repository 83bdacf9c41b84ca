/*
 * Starts a credit-card update for CCActivity. A background task asks ccPayFacade.initUpdate for a
 * URL, then passes either that URL or the caught request failure back on the UI thread.
 * cancelTasks stops the task.
 */
package no.evralia.parko.activity.creditcard;

import android.os.AsyncTask;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.parko.R;

public class CCEditActivity extends CCActivity {

    private EditCCTask editCCTask;

    @Override
    protected void initCCPay() {
        this.editCCTask = new EditCCTask();
        this.editCCTask.execute();
    }

    @Override
    protected String getCCTitle() {
        return getString(R.string.cc_edit_title);
    }

    @Override
    protected void cancelTasks() {
        if (this.editCCTask != null) {
            // Interrupts the running request if it can. A cancelled AsyncTask does not call
            // onPostExecute, so neither result callback fires.
            this.editCCTask.cancel(true);
        }
    }

    private class EditCCTask extends AsyncTask<Void, Void, String> {

        private Exception caught;

        @Override
        protected String doInBackground(Void... params) {
            String ccPayLoadUrl = null;
            this.caught = null;

            // Only RequestExecutorException is caught. When it is thrown, the URL stays null and
            // the failure is kept for onPostExecute.
            try {
                ccPayLoadUrl = ccPayFacade.initUpdate();
            } catch (RequestExecutorException e) {
                this.caught = e;
            }

            return ccPayLoadUrl;
        }

        @Override
        protected void onPostExecute(String ccPayLoadUrl) {
            if (caught != null) {
                onCCPayOperationFailed(caught);
            } else {
                onCCPayOperationInitialized(ccPayLoadUrl);
            }
        }

    }

}
