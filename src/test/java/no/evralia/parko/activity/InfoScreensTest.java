/*
 * Robolectric tests of the information screens. The terms screen starts SimpleWebViewActivity and
 * finishes itself; the started page is then built and its title and loaded terms URL are checked.
 * The airport and profile screens are checked for their action bar titles and for a
 * LinkMovementMethod on their content, so the links in their text can be tapped.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.terms.TermsActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    @Test
    public void termsOpenTheServicesTermsPage() throws Exception {
        // Sign-in comes first, as the terms screen is built for a signed-in user.
        TestSupport.signIn();
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        // The terms screen only starts the web page and finishes at once.
        assertTrue(terms.isFinishing());
        Intent intent = shadowOf(terms).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), intent.getComponent().getClassName());

        SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        assertEquals(page.getString(R.string.user_agreement_title), page.getSupportActionBar().getTitle());
        WebView webView = (WebView) page.findViewById(R.id.simple_webview);
        assertEquals("https://webservice.example/terms/greenpark.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void airportAndProfileHaveTheirTitlesAndLinks() {
        // These two screens are built without signing in.
        AirportActivity airport = Robolectric.buildActivity(AirportActivity.class).setup().get();
        TextView airportText = (TextView) airport.findViewById(R.id.airport_content);
        assertTrue(airportText.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(airport.getString(R.string.airport_activity_title), airport.getSupportActionBar().getTitle());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView profileText = (TextView) profile.findViewById(R.id.profile_content);
        assertTrue(profileText.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(profile.getString(R.string.wheel_menu_profile), profile.getSupportActionBar().getTitle());
    }
}
