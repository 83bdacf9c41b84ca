/*
 * Covers SMS sign-in and registration screen by screen, with the test playing the phone network.
 * @Before starts a new process state and a fresh Settings, and @After destroys the last
 * LoginActivity so its tasks cannot answer into a later test. smsFrom opens LoginActivity and
 * waits for its SMS. When the send succeeds it hands the text to BackendServer, then fires the
 * sent PendingIntent with the chosen result code. Robolectric does not launch activities, so later
 * screens are built by hand from the intent that waitForStart collects.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.main.MainActivity;
import no.evralia.parko.facade.client.services.ClientServicesFacade;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.FieldValidator;
import no.evralia.parko.views.ParkoProgressDialog;
import standin.BackendServer;

/** Sign-in by SMS (AuthActivity, LoginActivity) and registration (RegistrationActivity, or AuthActivity alone). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Context context = TestSupport.context();
    /**
     * Re-read in signedOut after newProcess, so each test works on the Settings instance of its
     * fresh process.
     */
    private Settings settings;
    /**
     * Controller of the most recent LoginActivity, kept so leaveLogin can finish its lifecycle; it
     * is null until smsFrom first runs.
     */
    private ActivityController<LoginActivity> lastLogin;

    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    @Before
    public void signedOut() {
        TestSupport.newProcess();
        settings = Settings.getInstance(context);
    }

    private static void pressOk() {
        // Clicks the positive button of the dialog shown last, so callers must have waited for the
        // dialog they mean.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive_button).performClick();
    }

    private static Intent waitForStart(Activity activity) {
        // peek leaves the intent queued; only once one is there does getNextStartedActivity remove
        // and return it.
        TestSupport.waitFor("next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Leaves the last LoginActivity, which cancels its tasks: none answers into a later sign-in or test. */
    @After
    public void leaveLogin() {
        if (lastLogin != null) {
            lastLogin.pause().stop().destroy();
        }
    }

    /** Opens LoginActivity (leaving the previous one) and plays the phone network for its sign-in SMS: delivered on RESULT_OK. */
    private LoginActivity smsFrom(String phone, int sendResult) throws Exception {
        leaveLogin();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Clearing the last sent SMS makes the following wait see only the new screen's message,
        // not one from an earlier sign-in.
        sms.clearLastSentTextMessageParams();
        lastLogin = Robolectric.buildActivity(LoginActivity.class, new Intent(context, LoginActivity.class)).setup();
        LoginActivity login = lastLogin.get();
        TestSupport.waitFor("sign-in SMS", () -> sms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("1960", sent.getDestinationAddress());
        // Only a successful send reaches the backend; after a failed send the server never sees
        // the text, so no session can arise.
        if (sendResult == Activity.RESULT_OK) {
            BackendServer.deliverSms(phone, "1960", sent.getText());
        }
        // The sent PendingIntent is fired with the chosen result code, as the radio layer would
        // report it, and the main looper is idled so the activity's receiver runs before
        // returning.
        sent.getSentIntent().send(context, sendResult, null);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private void waitForRegistrationOffer() {
        // The expected offer is formatted with the app name and the OK label, so it matches the
        // dialog text exactly.
        String offer = context.getString(R.string.login_active_service_not_found, context.getString(R.string.app_name), context.getString(R.string.common_ok));
        TestSupport.waitFor("registration offer", () -> offer.equals(TestSupport.dialogMessage()));
    }

    @Test
    public void smsSignInStoresTheSessionAndEachPhoneHasItsOwnAccount() throws Exception {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, new Intent(context, AuthActivity.class)).setup().get();
        // AuthActivity first shows the SMS verification notice, and pressing OK moves on to
        // LoginActivity.
        assertEquals(context.getString(R.string.sms_verification_message, context.getString(R.string.app_name)), TestSupport.dialogMessage());
        pressOk();
        assertEquals(LoginActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());

        // A new number has no registered service, so sign-in succeeds and the registration offer
        // follows.
        smsFrom(TestSupport.newPhoneNumber(), Activity.RESULT_OK);
        waitForRegistrationOffer();
        String firstToken = settings.getToken();
        Long firstUser = settings.getUserId();
        // A session and user id exist even though no parking service is set yet.
        assertTrue(settings.hasToken() && firstUser != null);
        assertNull(settings.getCurrentParkingServiceId());

        smsFrom(TestSupport.newPhoneNumber(), Activity.RESULT_OK);
        // Signing in with another new number replaces the token; the wait ends when the token
        // changes, and the user id must differ as well.
        TestSupport.waitFor("second sign-in", () -> !firstToken.equals(settings.getToken()));
        assertNotEquals(firstUser, settings.getUserId());
    }

    @Test
    public void failedSmsSendIsShown() throws Exception {
        // RESULT_ERROR_RADIO_OFF skips delivery, so no token is stored and the failure text
        // includes the radio-off reason.
        LoginActivity login = smsFrom(TestSupport.newPhoneNumber(), SmsManager.RESULT_ERROR_RADIO_OFF);
        TextView failed = (TextView) login.findViewById(R.id.progressview_text_failed);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(context.getString(R.string.login_auth_sms_failed, context.getString(R.string.login_auth_sms_radio_off)), failed.getText().toString());
        assertFalse(settings.hasToken());
    }

    @Test
    public void registrationFormRegistersThenSignInGoesToMain() throws Exception {
        String phone = TestSupport.newPhoneNumber();
        LoginActivity login = smsFrom(phone, Activity.RESULT_OK);
        waitForRegistrationOffer();
        pressOk();
        // The OK press started the registration form, and its intent is taken from the login
        // screen.
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, waitForStart(login)).setup().get();
        // greenpark-onepark requires every field but the e-mail: only its label is marked optional.
        String optional = context.getString(R.string.registration_form_label_postfix_optional);
        assertFalse(((TextView) registration.findViewById(R.id.registration_name_label)).getText().toString().contains(optional));
        assertTrue(((TextView) registration.findViewById(R.id.registration_email_label)).getText().toString().contains(optional));
        // The name has a double space, the registration is lowercase with a space and the optional
        // e-mail is empty, and the form still accepts them.
        fill(registration, "Kari  Nordmann", "Storgata 1", "0155", "Oslo", "", "ab 12345");
        registration.findViewById(R.id.registration_button_send).performClick();

        // A successful send starts AuthActivity, which goes on to MainActivity once the service id
        // is stored.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, waitForStart(registration)).setup().get();
        assertEquals(MainActivity.class.getName(), waitForStart(auth).getComponent().getClassName());
        assertEquals("greenpark-onepark", settings.getCurrentParkingServiceId());

        // Signing in again with the same phone finds the registered service.
        LoginActivity again = smsFrom(phone, Activity.RESULT_OK);
        // The same phone now has a registered service, so the found-service dialog appears instead
        // of the registration offer.
        TestSupport.waitFor("service found", () -> context.getString(R.string.login_active_service_found).equals(TestSupport.dialogMessage()));
        assertEquals("greenpark-onepark", settings.getCurrentParkingServiceId());
        pressOk();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private static void fill(Activity registration, String... values) {
        // Values map by position to name, address, zip, city, e-mail and registration, so callers
        // pass all six.
        int[] fields = {R.id.registration_name_field, R.id.registration_address_field, R.id.registration_zip_field,
                R.id.registration_city_field, R.id.registration_email_field, R.id.registration_regno_field};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) registration.findViewById(fields[i])).setText(values[i]);
        }
    }

    @Test
    public void authActivityRegistersAServiceThatRequiresNoFields() throws Exception {
        smsFrom(TestSupport.newPhoneNumberWithoutCardService(), Activity.RESULT_OK);
        waitForRegistrationOffer();
        // The user leaves the offer and comes back through the wheel.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, new Intent(context, AuthActivity.class)).setup().get();
        // AuthActivity alone registers the service that needs no fields, then moves on to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), waitForStart(auth).getComponent().getClassName());
        assertEquals("bypark-express", settings.getCurrentParkingServiceId());
        assertTrue(settings.isClientSuccessfullyRegistered());
    }

    @Test
    public void registrationScreenRegistersAServiceThatRequiresNoFieldsAtOnceButNothingWithoutAService() throws Exception {
        smsFrom(TestSupport.newPhoneNumberWithoutCardService(), Activity.RESULT_OK);
        waitForRegistrationOffer();
        // A null service id leads the screen, after its background work, to the no-service dialog.
        RegistrationActivity none = Robolectric.buildActivity(RegistrationActivity.class, RegistrationActivity.createLaunchIntent(context, null)).setup().get();
        TestSupport.waitForBackgroundTasks();
        assertEquals(context.getString(R.string.registration_no_service), TestSupport.dialogMessage());
        // Back leaves the dialog up, so the form's Send can't post a registration without a service.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pressOk();
        // OK finishes the screen instead of returning to the form.
        assertTrue(none.isFinishing());

        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class,
                RegistrationActivity.createLaunchIntent(context, "bypark-express")).setup().get();
        // A service that needs no fields is registered at once and the screen goes to
        // AuthActivity, with no progress dialog left showing.
        assertEquals(AuthActivity.class.getName(), waitForStart(registration).getComponent().getClassName());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ParkoProgressDialog && d.isShowing()));
    }

    @Test
    public void invalidFormIsRefusedBeforeAnythingIsPosted() throws Exception {
        // The client services for this service are fetched before the registration screen is
        // built.
        new ClientServicesFacade(context).getClientServices("greenpark-onepark");
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class,
                RegistrationActivity.createLaunchIntent(context, "greenpark-onepark")).setup().get();
        // This e-mail has no dot after the @ and fails isValidEmail, as fieldRules shows, so only
        // the e-mail label takes the error colour.
        fill(registration, "Kari Nordmann", "Storgata 1", "0155", "Oslo", "kari@example", "AB12345");
        registration.findViewById(R.id.registration_button_send).performClick();
        assertEquals(context.getString(R.string.registration_invalid_form), TestSupport.dialogMessage());
        pressOk();
        TextView emailLabel = (TextView) registration.findViewById(R.id.registration_email_label);
        TextView nameLabel = (TextView) registration.findViewById(R.id.registration_name_label);
        assertEquals(context.getColor(R.color.error_color), emailLabel.getCurrentTextColor());
        assertNotEquals(context.getColor(R.color.error_color), nameLabel.getCurrentTextColor());
        // Blanks pass the screen's street check, but the form refuses them; no progress dialog is left.
        fill(registration, "Ingrid Solberg", "   ", "7010", "Trondheim", "", "zx 45678");
        registration.findViewById(R.id.registration_button_send).performClick();
        assertEquals(context.getString(R.string.registration_invalid_form), TestSupport.dialogMessage());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ParkoProgressDialog && d.isShowing()));
        // Nothing is stored or started: no e-mail in settings and no next activity.
        assertNull(settings.getEmail());
        assertNull(shadowOf(registration).getNextStartedActivity());
    }

    @Test
    public void fieldRules() {
        // An e-mail needs a dotted domain and no spaces, while a plus in the local part is
        // allowed.
        assertTrue(FieldValidator.isValidEmail("kari.nordmann+p@mail.example.no"));
        assertFalse(FieldValidator.isValidEmail("kari@example") || FieldValidator.isValidEmail("kari nordmann@example.no"));
        // A full name needs at least two words of letters; extra spaces pass but a digit does not.
        assertTrue(FieldValidator.isValidFullName(" Kari   Nordmann "));
        assertFalse(FieldValidator.isValidFullName("Kari") || FieldValidator.isValidFullName("Kari N0rdmann"));
        // A zip code is four digits: three digits fail, and so does a letter O in place of a zero.
        assertTrue(FieldValidator.isValidZipCode("0155"));
        assertFalse(FieldValidator.isValidZipCode("155") || FieldValidator.isValidZipCode("O155"));
        // Registration numbers allow spaces and hyphens, but not a single letter or punctuation
        // such as "!".
        assertTrue(FieldValidator.isValidRegNumber("ab 123-45"));
        assertFalse(FieldValidator.isValidRegNumber("A") || FieldValidator.isValidRegNumber("AB12345!"));
        // Trims the ends and collapses each run of spaces and tabs into one space.
        assertEquals("Kari Nordmann", FieldValidator.singleWhitespaceOnly(" Kari \t Nordmann "));
    }
}
