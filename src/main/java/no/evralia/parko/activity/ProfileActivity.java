/*
 * Shows the profile screen, with an action bar titled from the profile menu string and an up
 * button. The profile text view is set up so that links in its content can be tapped.
 */
package no.evralia.parko.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import no.evralia.parko.R;

public class ProfileActivity extends ActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        configureActionBar();
        TextView profileText = (TextView) findViewById(R.id.profile_content);
        // LinkMovementMethod lets the user tap links inside the text.
        profileText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void configureActionBar() {
        ActionBar bar = getSupportActionBar();
        bar.setTitle(getString(R.string.wheel_menu_profile));
        bar.setDisplayHomeAsUpEnabled(true);
    }


}
