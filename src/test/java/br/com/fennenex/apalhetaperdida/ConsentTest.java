/*
 * Checks that the first launch puts the ads consent form on screen, that choosing non-personalised
 * ads removes the form and stores the answer in the launcher's "consentStatus" preferences, and
 * that the next launch finds the status known and shows no form. Device drives the launch, the
 * answer and the relaunch.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ads consent check at start: the form shows while the status is unknown, and the answer is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class ConsentTest {

    @Test
    public void theConsentFormShowsAtStartUntilTheUserAnswersIt() throws Exception {
        Device device = Device.launch();
        // getOnScreen gives the form currently showing, or null.
        ConsentForm form = ConsentForm.getOnScreen();
        assertNotNull("no consent form at the first start", form);
        assertTrue(form.isShowing());
        assertEquals("https://www.game.example/privacy-policy.html", form.getPrivacyUrl().toString());

        // The user asks for non-personalised ads: the launcher keeps that for its ad requests.
        device.consent(ConsentStatus.NON_PERSONALIZED);
        assertNull(ConsentForm.getOnScreen());
        // The flag under "consentKey" is expected to be true after the non-personalised answer;
        // false is the default if it was never written.
        assertTrue(device.activity.getSharedPreferences("consentStatus", Context.MODE_PRIVATE).getBoolean("consentKey", false));

        // The next start checks again; the status is known now, so no form shows.
        device = device.relaunch();
        // With no form in the way, the relaunch ends on the start screen.
        assertEquals("StartScreen", device.screenName());
        // The status given in the first launch is still reported after the relaunch.
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(device.activity).getConsentStatus());
        assertNull(ConsentForm.getOnScreen());
    }
}
