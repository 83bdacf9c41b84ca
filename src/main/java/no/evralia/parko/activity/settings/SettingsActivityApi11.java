/*
 * Shows the app's preference screen from R.xml.preferences in a PreferenceFragment that fills the
 * activity's content area, under an action bar titled for settings with up navigation. A
 * UserSettingsFacade built in onCreate over the shared Settings pushes the settings to the server
 * on every onPause. Changes made in the fragment are therefore sent whenever the screen leaves the
 * foreground. The fragment also puts a fixed build label into the about-app preference's summary.
 */
package no.evralia.parko.activity.settings;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import no.evralia.parko.R;
import no.evralia.parko.activity.base.ActionBarHelper;
import no.evralia.parko.facade.settings.UserSettingsFacade;
import no.evralia.parko.storage.Settings;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivityApi11 extends ActionBarActivity {
    private UserSettingsFacade facade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureActionBar();

        facade = new UserSettingsFacade(Settings.getInstance(this), null);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new ParkoPreferenceFragment()).commit();
    }

    private void configureActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.settings_settings));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        facade.writeToServer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActionBarHelper.navigateUp(this, NavUtils.getParentActivityIntent(this));
                break;
        }
        // Every item is reported as handled, including items other than home.
        return true;
    }

    public static class ParkoPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // The preferences XML must declare a preference with this key, or setSummary is called
            // on null.
            Preference aboutAppPreference = getPreferenceManager().findPreference(getString(R.string.settings_key_about_app));
            aboutAppPreference.setSummary("onepark-2.0.2-onepark");
        }
    }
}
