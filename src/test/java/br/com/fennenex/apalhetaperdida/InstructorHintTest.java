/*
 * Checks the instructor's two hint popups and how each one closes. The first is the sign-in
 * balloon on the world select, and the second is the preview of a locked instructor in the
 * collection. Each step taps a control, waits in game seconds and then checks the on-screen text.
 * Every assertion passes device.describe() as its failure message.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The instructor's hints: the world select's balloon and the collection's preview, and how they close. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class InstructorHintTest {
    /**
     * Exact balloon text; shows() must find it while the hint is open and must stop finding it
     * once the hint closes.
     */
    private static final String SIGN_IN_HINT = "Sign in so you never lose your progress!";

    @Test
    public void theWorldSelectAndCollectionHintsShowAndClose() {
        Device device = Device.launch();
        CampaignTest.toWorldSelect(device);
        device.waitSeconds(2);

        // Signed out, the instructor asks to sign in; a tap on the hint closes it and opens the
        // sign-in dialog, whose close button closes that too.
        assertTrue(device.describe(), device.shows(SIGN_IN_HINT));
        device.tap("[hintbox]");
        device.waitSeconds(1.5);
        assertFalse(device.describe(), device.shows(SIGN_IN_HINT));
        assertTrue(device.describe(), device.shows("Sign in"));
        device.tap("[bt_close]");
        device.waitSeconds(1.5);
        assertFalse(device.describe(), device.shows("Sign in"));

        // The collection previews an instructor still to unlock; its close button closes it.
        device.tap("[bt_collection]");
        // The collection screen loads asynchronously, so the test polls for up to 10 seconds
        // before it looks for the preview.
        assertTrue(device.until(() -> device.screenName().equals("InstructorSelectScreen"), 10));
        device.waitSeconds(2);
        assertTrue(device.describe(), preview(device));
        device.tap("[hintbox_close_bt]");
        device.waitSeconds(1.5);
        assertFalse(device.describe(), preview(device));
        assertTrue(device.describe(), device.shows("Choose who will teach you"));
    }

    /**
     * Matches by substring rather than with shows(), so the preview is found even when that
     * sentence is only part of a longer label.
     */
    private static boolean preview(Device device) {
        for (String text : device.texts()) if (text.contains("Collect cards to unlock")) return true;
        return false;
    }
}
