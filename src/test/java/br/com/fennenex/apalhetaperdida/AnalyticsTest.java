/*
 * One Robolectric run from launch through the instructor pick to world select, checking afterwards
 * what the FirebaseAnalytics instance holds. Before launch, the installer is set to the Play Store
 * package and InstallerChecker's cached answer is cleared, so the from_playstore user property
 * reflects this run. After each stage, events are read as a list of names and matched by
 * membership, not order. A failing check prints the whole list.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.InstallerChecker;

import br.com.fennenex.apalhetaperdida.Backend.GameContext;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the game logs reaches Firebase Analytics through AnalyticsHub, FirebaseTracker and AnalyticsTracker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class AnalyticsTest {

    @Test
    public void screensAndChoicesOfThePlayerAreLoggedWithTheInstallSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // A new process: the installer check has not run in it yet.
        Field cached = InstallerChecker.class.getDeclaredField("cachedResult");
        cached.setAccessible(true);
        cached.set(InstallerChecker.INSTANCE, null);

        Device device = Device.launch();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        // The property holds the string "true".
        assertEquals("true", firebase.getUserProperty("from_playstore"));
        // The start screen is logged as a page view and as a screen opened, with the player's gold.
        List<String> events = firebase.getEvents();
        assertTrue(events.toString(), events.contains("page_view"));
        assertTrue(events.toString(), events.contains("open_page_start"));
        // The gold is compared as a decimal string with GameContext read at the same moment, so
        // the check holds for any starting gold.
        assertEquals(String.valueOf(GameContext.getInstance().getGold()), firebase.getUserProperty("gold"));

        // The player picks the first instructor: the screens, and the instructors the player has.
        CampaignTest.toWorldSelect(device);
        events = firebase.getEvents();
        assertTrue(events.toString(), events.contains("open_page_instructors"));
        // The count of instructors the player has, whose label equals its value: the value is not repeated.
        assertTrue(events.toString(), events.contains("instructors_instructorsComplete_2"));
        assertTrue(events.toString(), events.contains("open_page_worldSelect"));
    }
}
