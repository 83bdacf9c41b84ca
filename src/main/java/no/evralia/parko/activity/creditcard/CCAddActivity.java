/*
 * Adds a new card: initCCPay runs AddCCTask, which gets an add-flow redirect URL from the facade
 * in the background and passes it, or the failure, to the base class. cancelTasks stops it on
 * pause.
 */
package no.evralia.parko.activity.creditcard;

import android.os.AsyncTask;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import no.evralia.parko.R;

public class CCAddActivity extends CCActivity {
    private AddCCTask addCCTask;


    @Override
    protected void initCCPay() {
        addCCTask = new AddCCTask();
        addCCTask.execute();
    }

    @Override
    protected String getCCTitle() {
        return getString(R.string.cc_register_title);
    }

    @Override
    protected void cancelTasks() {
        if (addCCTask != null) {
            addCCTask.cancel(true);
        }
    }

    private class AddCCTask extends AsyncTask<Void, Void, String> {
        private Exception caught;


        @Override
        protected String doInBackground(Void... voids) {
            String redirectUrl = null;
            caught = null;
            try {
                // A null URL on success would still be passed on to the base class to load.
                redirectUrl = ccPayFacade.initAdd();
            } catch (RequestExecutorException e) {
                caught = e;
            }
            return redirectUrl;
        }

        @Override
        protected void onPostExecute(String redirectUrl) {
            if (caught != null) {
                onCCPayOperationFailed(caught);
            } else {
                onCCPayOperationInitialized(redirectUrl);
            }
        }
    }
}
