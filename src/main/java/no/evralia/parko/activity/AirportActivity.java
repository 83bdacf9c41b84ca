/*
 * Displays a fixed airport information screen from the airport layout, with its title and the up
 * affordance in the action bar.
 */
package no.evralia.parko.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import no.evralia.parko.R;

public class AirportActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.airport);
        configureActionBar();
        TextView contentText = (TextView) findViewById(R.id.airport_content);
        // LinkMovementMethod makes links inside the content text respond to taps; without it they
        // render but do nothing.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

    }



    private void configureActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setTitle(getString(R.string.airport_activity_title));
        ab.setDisplayHomeAsUpEnabled(true);
    }
}
