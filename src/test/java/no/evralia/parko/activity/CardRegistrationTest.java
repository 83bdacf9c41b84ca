/*
 * Robolectric tests of card registration and replacement, where each card page is served by
 * BackendServer and shown in a WebView. Adding runs from the administration screen, to the
 * agreement screen, to the add screen; each Intent is taken from the screen that started it and
 * used to build the next screen by hand. In both the add and the edit screen, loadedCardPage waits
 * for the card page URL and BackendServer.submitCardPage turns it into the return URL the page
 * would redirect to. handReturn then hands that URL to the screen's web client, which completes or
 * cancels the registration.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.creditcard.CCActivity;
import no.evralia.parko.activity.creditcard.CCAddActivity;
import no.evralia.parko.activity.creditcard.CCAdministrationActivity;
import no.evralia.parko.activity.creditcard.CCAgreementActivity;
import no.evralia.parko.activity.creditcard.CCEditActivity;
import no.evralia.parko.domain.CreditCard;
import no.evralia.parko.storage.Settings;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CardRegistrationTest {
    /**
     * Settings of the signed-in user, read after each flow to see which card, if any, was stored.
     */
    private Settings settings;

    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    @Before
    public void signIn() throws Exception {
        settings = TestSupport.signIn();
    }

    @Test
    public void registersCardAfterAgreement() throws Exception {
        CCAdministrationActivity admin = Robolectric.buildActivity(CCAdministrationActivity.class).setup().get();
        admin.findViewById(R.id.cc_admin_btn__add).performClick();
        // The same Intent both builds the agreement screen and is later fed back to the
        // administration screen as the request that was answered.
        Intent agreementIntent = shadowOf(admin).getNextStartedActivity();
        CCAgreementActivity agreement = Robolectric.buildActivity(CCAgreementActivity.class, agreementIntent).setup().get();
        assertEquals("https://agreements.example/ccpay/greenpark-agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.user_agreement_webview)).getLastLoadedUrl());
        agreement.findViewById(R.id.user_agreement_btn_proceed).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        // Once the agreement is accepted, the flag that asks for it is cleared, so it is not shown
        // again.
        assertFalse(settings.shouldShowCCAgreement());

        // Robolectric does not pass results back on its own; receiveResult plays the agreement's
        // RESULT_OK into the administration screen, which then starts the add screen.
        shadowOf(admin).receiveResult(agreementIntent, Activity.RESULT_OK, null);
        CCActivity add = Robolectric.buildActivity(CCAddActivity.class, shadowOf(admin).getNextStartedActivity()).setup().get();
        // submitCardPage fills the loaded page with a card number and expiry, submits it and
        // returns the URL the page redirects to.
        String returnUrl = BackendServer.submitCardPage(loadedCardPage(add), "4111111111111111", "12/30");
        handReturn(add, returnUrl);

        TestSupport.waitFor("success dialog", () -> TestSupport.dialogMessage().equals(add.getString(R.string.dialog_credit_card_registered_message)));
        CreditCard card = settings.getCreditCard();
        // Stored masked number: twelve asterisks followed by the last four digits, 1111.
        assertEquals("************1111", card.getMaskedCreditCardNumber());
        // The server settings hold the new card reference as a JSON "value" entry.
        assertTrue(TestSupport.serverSettings(settings).contains("\"value\":\"" + card.getCreditCardReference() + "\""));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive_button).performClick();
        // Dismissing the success dialog sets RESULT_OK and finishes the add screen.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
    }

    @Test
    public void replacesCardThroughUpdate() throws Exception {
        // An existing card gives an old reference that the edit flow must replace.
        TestSupport.registerCard(settings);
        String oldReference = settings.getCreditCard().getCreditCardReference();

        CCActivity edit = Robolectric.buildActivity(CCEditActivity.class).setup().get();
        handReturn(edit, BackendServer.submitCardPage(loadedCardPage(edit), "5555555555554444", "01/31"));

        TestSupport.waitFor("success dialog", () -> TestSupport.dialogMessage().equals(edit.getString(R.string.dialog_credit_card_registered_message)));
        assertEquals("************4444", settings.getCreditCard().getMaskedCreditCardNumber());
        // A replacement gets a new reference, not an update of the old one.
        assertNotEquals(oldReference, settings.getCreditCard().getCreditCardReference());
        assertTrue(TestSupport.serverSettings(settings).contains("************4444"));
    }

    @Test
    public void returnBeforeSubmitCancels() throws Exception {
        CCActivity add = Robolectric.buildActivity(CCAddActivity.class).setup().get();
        String page = loadedCardPage(add);
        handReturn(add, "parko://ccinit?session=" + page.substring(page.lastIndexOf('/') + 1));

        TestSupport.waitFor("cancel message", () -> TestSupport.dialogMessage().startsWith("The card registration was cancelled"));
        assertNull(settings.getCreditCard());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive_button).performClick();
        assertTrue(add.isFinishing());
    }

    /**
     * The page URL is set asynchronously after the screen starts, so this waits until the WebView
     * has loaded something and then returns that URL.
     */
    private static String loadedCardPage(Activity activity) {
        WebView webView = (WebView) activity.findViewById(R.id.simple_webview);
        TestSupport.waitFor("card page", () -> shadowOf(webView).getLastLoadedUrl() != null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Hands the card page's return to the web client, as the WebView does. */
    private static void handReturn(Activity activity, String returnUrl) {
        WebView webView = (WebView) activity.findViewById(R.id.simple_webview);
        // The client must claim the URL (return true), so the screen handles the return itself
        // instead of letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, returnUrl));
    }
}
