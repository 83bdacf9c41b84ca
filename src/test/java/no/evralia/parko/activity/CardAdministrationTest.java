/*
 * Robolectric tests of the card administration screen, run against a backend started once per
 * class. Before each test a user signs in and registers a card, so the screen always opens with a
 * card to show. One test deletes the card through the confirmation dialog, then checks the screen,
 * the local Settings and the server-side settings. The other starts a parking first and checks
 * that both change and delete are refused with a dialog, that no screen is opened and that the
 * card remains.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.creditcard.CCAdministrationActivity;
import no.evralia.parko.facade.parking.ParkingFacade;
import no.evralia.parko.storage.Settings;

@RunWith(RobolectricTestRunner.class)
public class CardAdministrationTest {
    /**
     * Settings from sign-in, kept so each test can check the local card state after working the
     * screen.
     */
    private Settings settings;

    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    /** A signed-in user with a card registered through the app's card facade. */
    @Before
    public void signInWithCard() throws Exception {
        settings = TestSupport.signIn();
        TestSupport.registerCard(settings);
    }

    @Test
    public void showsAndDeletesCard() throws Exception {
        // setup() runs create, start and resume, so the screen has read the card registered in the
        // setup before anything is asserted.
        CCAdministrationActivity admin = Robolectric.buildActivity(CCAdministrationActivity.class).setup().get();
        assertEquals("**** **** **** 1111", text(admin.findViewById(R.id.cc_admin_text_ccnumber)));
        admin.findViewById(R.id.cc_admin_btn_delete).performClick();
        assertEquals(admin.getString(R.string.cc_delete_confirm_message), TestSupport.dialogMessage());
        // Deletion goes on after the dialog closes, so the test waits until the title switches to
        // the no-card text instead of asserting at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive_button).performClick();

        TestSupport.waitFor("card deleted", () -> admin.getString(R.string.cc_admin_no_card).equals(text(admin.findViewById(R.id.cc_admin_text_title))));
        assertNull(settings.getCreditCard());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.cc_admin_btn__add).getVisibility());
        assertEquals(View.GONE, admin.findViewById(R.id.cc_admin_text_ccnumber).getVisibility());
        // The server settings keep the key for the masked card, but no text containing the card's
        // last four digits may remain there.
        String stored = TestSupport.serverSettings(settings);
        assertTrue(stored.contains("active.creditcard.masked.greenpark-onepark") && !stored.contains("1111"));
    }

    @Test
    public void refusesChangeAndDeleteDuringParking() throws Exception {
        // A running parking is what makes the screen refuse changes; it must exist before the
        // screen is built.
        new ParkingFacade(TestSupport.context()).startParking("3001", "AB12345", 60L);
        CCAdministrationActivity admin = Robolectric.buildActivity(CCAdministrationActivity.class).setup().get();
        // Each button must raise the same refusal; dismissing that dialog before the next click
        // means the next dialogMessage() read returns the new dialog.
        for (int button : new int[]{R.id.cc_admin_btn_change, R.id.cc_admin_btn_delete}) {
            admin.findViewById(button).performClick();
            assertEquals(admin.getString(R.string.cc_no_modify_message), TestSupport.dialogMessage());
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive_button).performClick();
        }
        // Neither button may have started a change screen, and the local card must be untouched.
        assertNull(shadowOf(admin).getNextStartedActivity());
        assertTrue(settings.haveCreditCard());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
