package no.evralia.parko;

import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.evralia.parko.storage.Settings;

@RunWith(RobolectricTestRunner.class)
public class SignInSupportTest {
    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    @Test
    public void signsIn() throws Exception {
        Settings settings = TestSupport.signIn();
        assertNotNull(settings.getToken());
        assertNotNull(settings.getUserId());
    }
}
