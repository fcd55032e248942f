/*
 * Checks energy in the game's GameContext: units coming back while the app runs and while it is
 * closed, the out-of-energy balloon's video and store buttons, and infinite energy. Each test
 * launches the app through Device and sets up play through GameContext's own calls. Robolectric's
 * SystemClock.sleep moves the device's clock forward, and frames or settle then let the game see
 * the new time. relaunch closes the app, edits the "save" preferences and launches again,
 * recording in launchUptime how long that launch took; the closed-app test reads that value right
 * after calling it.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static br.com.fennenex.apalhetaperdida.PracticeTest.field;

import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ads.AdsRuntime;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.InfiniteEnergy;
import rewarded.RewardedVideo;

/** Energy: regeneration while the game runs and while it is closed, the out-of-energy balloon, infinite energy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class EnergyTest {
    /**
     * Six minutes in milliseconds (360000), the time one unit takes to come back; the tests'
     * expected counts and regenerated's arithmetic assume it.
     */
    private static final long PERIOD = 6 * 60 * 1000L;

    @Test
    public void energyComesBackOneUnitAPeriodUpToThirtyWhileRunning() {
        Device device = Device.launch();
        CampaignTest.toWorldSelect(device);
        // A fresh launch starts full, so spending 20 below leaves exactly 10.
        assertEquals(30, GameContext.getInstance().getEnergy());
        // The player has spent energy on many levels (the game's own API stands for that play).
        GameContext.getInstance().spendEnergy(20);
        // The frames let the game update once before the count is read.
        device.frames(2);
        assertEquals(10, GameContext.getInstance().getEnergy());

        // One unit once a whole period has passed, not before.
        long left = GameContext.getInstance().getPlayerData().getEnergyTimeLeft();
        // Sleeping to two seconds before the countdown ends must still leave 10; the next 2000 ms
        // crosses it and gives the eleventh unit.
        SystemClock.sleep(left - 2000);
        device.frames(2);
        assertEquals(10, GameContext.getInstance().getEnergy());
        SystemClock.sleep(2000);
        device.frames(2);
        assertEquals(11, GameContext.getInstance().getEnergy());
        // A long wait fills it up to thirty, no further.
        SystemClock.sleep(40 * PERIOD);
        device.frames(2);
        assertEquals(30, GameContext.getInstance().getEnergy());
    }

    @Test
    public void energyComesBackForTheTimeTheAppWasClosed() throws Exception {
        Device device = Device.launch();
        // The player has spent energy on many levels (the game's own API stands for that play).
        GameContext.getInstance().spendEnergy(20);
        device.frames(2);

        // Closed three periods and a minute ago with a whole period to go: the period's end gives one
        // unit and each further whole period one more.
        device = relaunch(device, prefs -> {
            // Worked case: closed 3P + 60 s ago with P left, so regenerated(P, 3P + 60000) = 1 +
            // (2P + 60000) / P = 3, and 10 + 3 = 13; the spare minute is not carried into the new
            // countdown.
            prefs.putLong("saveLocalTime", System.currentTimeMillis() - 3 * PERIOD - 60_000);
            prefs.putLong("energyTimeLeft", PERIOD);
        });
        // The new countdown starts at a whole period when the save is read, and runs on while the launch goes on.
        assertEquals(13, GameContext.getInstance().getEnergy());
        long left = GameContext.getInstance().getPlayerData().getEnergyTimeLeft();
        // The countdown can only have dropped by the launch's own time, plus 100 ms for the steps
        // since then.
        assertTrue("left " + left, left <= PERIOD && left >= PERIOD - launchUptime - 100);

        // The level select's header shows it.
        CampaignTest.toWorldSelect(device);
        openWorld(device, 0);
        // The header pads the count to two digits, so 13 reads "13/30".
        assertTrue(device.describe(), device.shows(String.format("%02d/30", GameContext.getInstance().getEnergy())));
    }

    @Test
    public void outOfEnergyBalloonOffersClosingAVideoAndTheStore() throws Exception {
        Device device = Device.launch();
        StoreTest.signIn(device);
        CampaignTest.toWorldSelect(device);
        openWorld(device, 0);
        // The player has spent all energy on many levels (the game's own API stands for that play). A level
        // costs two: a unit coming back while the test runs still leaves too little.
        GameContext.getInstance().spendEnergy(GameContext.getInstance().getEnergy());
        assertEquals(0, GameContext.getInstance().getEnergy());
        // The balloon is read from the screen once and reused below to reach its videoButton and
        // storeButton.
        Object balloon = field(device.screen(), "helpPopup");

        // A level with too little energy: the balloon, and nothing spent. Backing out closes it on the level select.
        tapLevel(device, 0);
        assertTrue(device.describe(), device.until(() -> device.shows("You are out of energy!"), 10));
        // Compared with 2 rather than 0 because a unit may come back while waiting for the
        // balloon, but one unit still cannot pay for a level.
        assertTrue(GameContext.getInstance().getEnergy() < 2);
        device.back();
        assertTrue(device.until(() -> !device.shows("You are out of energy!"), 5));
        device.settle();
        assertEquals("LevelSelectScreen", device.screenName());

        // The video, watched to its end, gives five energy once and starts the ten-minute wait for the next.
        tapLevel(device, 0);
        assertTrue(device.describe(), device.until(() -> device.shows("You are out of energy!"), 10));
        RewardedVideo video = AdsRuntime.getRewardedVideo(device.activity);
        int before = GameContext.getInstance().getEnergy();
        long left = GameContext.getInstance().getPlayerData().getEnergyTimeLeft();
        long start = SystemClock.elapsedRealtime();
        device.tap((Actor) field(balloon, "videoButton"));
        device.video(true);
        // Waits until the count exceeds what the countdown alone could have given, meaning the
        // five-unit reward has arrived.
        device.until(() -> GameContext.getInstance().getEnergy() > before + regenerated(left, SystemClock.elapsedRealtime() - start), 10);
        device.waitSeconds(0.5);
        long elapsed = SystemClock.elapsedRealtime() - start;
        // Exact check: with before 0, left 100000 and elapsed 3000, regenerated gives 0, so energy
        // must be 5.
        assertEquals(before + 5 + regenerated(left, elapsed), GameContext.getInstance().getEnergy());
        assertEquals("LevelSelectScreen", device.screenName());
        long wait = GameContext.getInstance().getPlayerData().getRewardVideoTimeLeft();
        // The wait started somewhere during the elapsed time, so it lies above 600000 - elapsed
        // and never above 600000.
        assertTrue("wait " + wait, wait > 600_000 - elapsed && wait <= 600_000);
        // Ten minutes on, the wait is over.
        SystemClock.sleep(600_000);
        device.frames(3);
        assertEquals(0, GameContext.getInstance().getPlayerData().getRewardVideoTimeLeft());

        // Out of energy again: the balloon's cart opens the store.
        GameContext.getInstance().spendEnergy(GameContext.getInstance().getEnergy());
        device.settle();
        tapLevel(device, 0);
        assertTrue(device.describe(), device.until(() -> device.shows("You are out of energy!"), 10));
        // storeButton is a Container; the tap goes to the actor it holds.
        device.tap(((Container<?>) field(balloon, "storeButton")).getActor());
        assertTrue(device.until(() -> device.screenName().equals("StoreScreen"), 10));
        device.waitSeconds(1);
        device.settle();

        // The wait is the one every video shares. Short of gold, the coin balloon offers its video...
        buyLuckyCaseShortOfGold(device);
        // The shared wait has run out, so the coin balloon shows no countdown before its video is
        // watched.
        assertFalse(device.describe(), device.shows("Next video in"));
        device.tap("[ico_watch_video]");
        device.video(true);
        // The coin video's reward must bring gold to exactly ten.
        assertTrue(device.until(() -> GameContext.getInstance().getGold() == 10, 10));
        device.waitSeconds(1);
        // ...and, opened again within ten minutes, shows the wait over it; then no more.
        buyLuckyCaseShortOfGold(device);
        // Watching the coin video restarted the wait that all videos share, so the balloon now
        // shows it.
        assertTrue(device.describe(), device.shows("Next video in"));
        SystemClock.sleep(600_000);
        device.frames(3);
        assertFalse(device.describe(), device.shows("Next video in"));
        assertEquals(0, GameContext.getInstance().getPlayerData().getRewardVideoTimeLeft());
    }

    /**
     * Opens the Lucky case and tries to buy it, requiring the not-enough-coins balloon; the caller
     * must already be short of gold for that balloon to appear.
     */
    private static void buyLuckyCaseShortOfGold(Device device) {
        device.tap("Lucky case");
        device.waitSeconds(0.5);
        device.tap("Buy");
        assertTrue(device.describe(), device.until(() -> device.shows("You do not have enough coins!"), 10));
        device.waitSeconds(0.5);
    }

    @Test
    public void infiniteEnergyForItsPeriodThenLevelsCostAgain() throws Exception {
        Device device = Device.launch();
        CampaignTest.toWorldSelect(device);
        openWorld(device, 0);
        // The player holds a day of infinite energy (a day-long supplement bought in an earlier version
        // and kept in the save: the store's cards no longer sell it), and has spent energy before it.
        GameContext.getInstance().spendEnergy(10);
        GameContext.getInstance().addInfiniteEnergy();
        InfiniteEnergy infinite = GameContext.getInstance().getPlayerData().getInfiniteEnergy();
        // With infinite energy active the count reads 30, although 10 were spent just before.
        assertEquals(30, GameContext.getInstance().getEnergy());

        // While it lasts a level spends none.
        tapLevel(device, 0);
        assertTrue(device.until(() -> device.screen() instanceof GameScreen, 30));
        assertEquals(30, GameContext.getInstance().getEnergy());
        device.settle();
        // the player skips the new chords' walkthrough and leaves the level from its pause menu
        if (device.buttons().contains("OK!")) {
            device.tap("OK!");
            device.waitSeconds(1);
        }
        if (device.until(() -> device.buttons().contains("Skip"), 10)) device.tap("Skip");
        device.waitSeconds(1.5);
        device.back();
        assertTrue(device.describe(), device.until(() -> device.buttons().contains("Quit"), 5));
        device.tap("Quit");
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("LevelSelectScreen"), 20));
        device.settle();
        device.waitSeconds(1);

        // A day and a minute later (the saved start moved back as the device's clock would have moved
        // on) it is over and a level costs its energy again.
        infinite.setInitialTime(infinite.getInitialTime() - InfiniteEnergy.DURATION_TIME - 60_000);
        tapLevel(device, 0);
        assertTrue(device.until(() -> device.screen() instanceof GameScreen, 30));
        // The level's cost of two comes off a full 30, leaving 28.
        assertEquals(28, GameContext.getInstance().getEnergy());
        assertFalse(infinite.isInfiniteEnergyActive());
        // Expiry also leaves the supplement's count at zero.
        assertEquals(0, GameContext.getInstance().getPlayerData().getInfiniteEnergy().getCount());
    }

    // ---- driving the screens

    private static void openWorld(Device device, int world) throws Exception {
        // Taps the world card up to three times, stopping as soon as the level select shows; the
        // assert below fails if it never does.
        for (int tries = 0; tries < 3 && !device.screenName().equals("LevelSelectScreen"); tries++) {
            // worldCards holds Containers; the tap goes to the card actor inside the one at index
            // world.
            device.tap(((Container<?>) ((Array<?>) field(device.screen(), "worldCards")).get(world)).getActor());
            device.until(() -> device.screenName().equals("LevelSelectScreen"), 5);
        }
        assertEquals(device.describe(), "LevelSelectScreen", device.screenName());
        device.settle();
        device.waitSeconds(1);
    }

    private static void tapLevel(Device device, int level) throws Exception {
        device.tap((Actor) ((Array<?>) field(device.screen(), "levelButtons")).get(level));
    }

    /** The units the energy countdown gives in this time, from this much left of its period. */
    private static int regenerated(long left, long elapsed) {
        // Worked numbers: left 60000 and elapsed 59999 give 0; elapsed 60000 gives 1; elapsed
        // 60000 + 2 × PERIOD gives 3.
        return elapsed < left ? 0 : 1 + (int) ((elapsed - left) / PERIOD);
    }

    /**
     * The change a test makes to the saved data while the app is closed.
     */
    interface SavedDataEdit {
        void edit(Preferences prefs);
    }

    /** How far the last relaunch's launch moved the device's uptime clock. */
    private static long launchUptime;

    /** Device.relaunch, with the saved data edited while the app is closed. */
    static Device relaunch(Device device, SavedDataEdit edit) throws Exception {
        // The app is left before editing so the new launch reads the edited values; flush writes
        // them out before that launch.
        device.leave();
        Preferences prefs = Gdx.app.getPreferences("save");
        edit.edit(prefs);
        prefs.flush();
        long before = SystemClock.elapsedRealtime();
        Device launched = Device.launch();
        // Measured around the launch alone, so the closed-app test can bound how far the new
        // countdown ran while launching.
        launchUptime = SystemClock.elapsedRealtime() - before;
        return launched;
    }
}
