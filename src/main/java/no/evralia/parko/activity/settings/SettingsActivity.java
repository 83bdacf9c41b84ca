package no.evralia.parko.activity.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import no.evralia.parko.R;
import no.evralia.parko.facade.settings.UserSettingsFacade;
import no.evralia.parko.storage.Settings;

/**
 * The settings screen below API 11, where SettingsActivityApi11 cannot run. Like that one, it
 * pushes the settings to the server each time the screen pauses.
 */
public class SettingsActivity extends PreferenceActivity {
    private UserSettingsFacade facade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.settings_settings));
        facade = new UserSettingsFacade(Settings.getInstance(this), null);
        addPreferencesFromResource(R.xml.preferences);

        Preference aboutAppPreference = findPreference(getString(R.string.settings_key_about_app));
        aboutAppPreference.setSummary("onepark-2.0.2-onepark");
    }

    @Override
    protected void onPause() {
        super.onPause();
        facade.writeToServer();
    }
}
