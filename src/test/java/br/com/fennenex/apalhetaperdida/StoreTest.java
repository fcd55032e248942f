/*
 * Exercises the store and the ads end to end on a launched Device, reading results from
 * GameContext, the "save" preferences, the billing manager's static account and the ad runtime. A
 * tap on a real-money item pays only if PurchaseManagerGoogleBilling.pay marked that product
 * first; otherwise it counts as the user backing out. That account lives in static sets, so
 * forgetPurchases must clear them after every test. Daily limits and interstitial spacing are
 * driven by SystemClock.sleep, which advances the device clock. signIn and openStore are also used
 * by other tests.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ads.AdsRuntime;
import ads.FullScreenAd;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import rewarded.RewardedVideo;

/** The store and the ads: gold items, real-money coin packs, daily reward videos, the hiper-energy promo, interstitials after levels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class StoreTest {

    /**
     * The billing stand-in keeps its account's purchases in the test JVM, past this test's device: the
     * account forgets what this test bought, so that the next test's sign-in restores nothing.
     */
    @After
    public void forgetPurchases() throws Exception {
        // owned is the set a sign-in restores from, which a test below fills directly; both are
        // static sets, so they are cleared in place rather than replaced.
        for (String name : new String[] {"owned", "paymentsGiven"}) {
            Field field = PurchaseManagerGoogleBilling.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Set<?>) field.get(null)).clear();
        }
    }

    @Test
    public void goldItemsAskBeforeSpending() {
        Device device = Device.launch();
        signIn(device);
        CampaignTest.toWorldSelect(device);
        // The player has saved up gold over long play.
        GameContext.getInstance().addGold(2000);
        // With 2000 gold the 300-coin Lucky case is affordable: 2000 − 300 = 1700 is checked after
        // buying.
        openStore(device);
        assertTrue(device.describe(), device.shows("2000"));

        // A gold item asks first; closing the question spends nothing.
        device.tap("Lucky case");
        device.waitSeconds(1);
        assertTrue(device.describe(), device.shows("Buy Lucky case for 300 coins?"));
        // Closing the question must leave the gold untouched.
        device.tap("[bt_close]");
        device.waitSeconds(1);
        assertFalse(device.shows("Buy Lucky case for 300 coins?"));
        assertEquals(2000, GameContext.getInstance().getGold());

        // Confirming spends the price and opens the case: its prizes show and are granted.
        int cards = cardsCount();
        // Card total before buying, so the case's cards show as an increase.
        device.tap("Lucky case");
        device.waitSeconds(1);
        device.tap("Buy");
        device.waitSeconds(1);
        assertTrue(device.describe(), device.shows("1700"));
        // Waits for the opened case's prizes to be granted before the cards are counted.
        device.waitSeconds(3);
        // A lucky case always holds instructor cards.
        assertTrue("the case gave no cards", cardsCount() > cards);
    }

    @Test
    public void dailyCoinVideosRewardOnceEachUpToThreeADay() {
        Device device = Device.launch();
        signIn(device);
        CampaignTest.toWorldSelect(device);
        openStore(device);
        // Held so that later checks can ask whether a video is on screen.
        RewardedVideo video = AdsRuntime.getRewardedVideo(device.activity);

        // Closing the video before its end gives nothing.
        device.tap("Daily coins");
        // The video ends before its end here, and with true in the loop it is watched through.
        device.video(false);
        device.waitSeconds(1);
        assertEquals(0, GameContext.getInstance().getGold());

        // Each video watched to its end gives its coins once.
        for (int watched = 1; watched <= 3; watched++) {
            device.tap("Daily coins");
            device.video(true);
            device.waitSeconds(1);
            // 30 coins per video: after 1, 2 and 3 watched, the gold is 30, 60 and 90, and the
            // store shows the same number.
            assertEquals(30 * watched, GameContext.getInstance().getGold());
            assertTrue(device.describe(), device.shows(String.valueOf(30 * watched)));
        }
        // The day's three are used: the card is off and a tap plays nothing.
        assertTrue(device.describe(), device.shows("Tomorrow"));
        device.tap("Daily coins");
        device.waitSeconds(1);
        // The fourth tap of the day starts no video and adds no gold.
        assertFalse(video.isShowing());
        assertEquals(90, GameContext.getInstance().getGold());

        // The next day (the device's clock runs on) the videos are back.
        SystemClock.sleep(24 * 60 * 60 * 1000L);
        // A full day of device time resets the day's count.
        device.waitSeconds(1);
        assertFalse(device.describe(), device.shows("Tomorrow"));
        device.tap("Daily coins");
        assertTrue("no video the next day", device.until(video::isShowing, 10));
    }

    @Test
    public void coinPacksAndSupremeSupplementArePaidThroughBilling() {
        Device device = Device.launch();
        signIn(device);
        CampaignTest.toWorldSelect(device);
        openStore(device);

        // The user backs out of the payment: no gold, and the store takes the next purchase.
        device.tap("Coin jar");
        // No pay() before the tap, so the payment is backed out and gold stays 0.
        device.waitSeconds(2);
        assertEquals(0, GameContext.getInstance().getGold());

        // The user pays for a coin jar: buying a piggy bank is still not paid for...
        PurchaseManagerGoogleBilling.pay("jarro");
        // pay marks only the jar; the piggy bank tapped right after is still backed out.
        device.tap("Piggy bank");
        device.waitSeconds(2);
        assertEquals(0, GameContext.getInstance().getGold());
        // ...and the jar's coins come once.
        device.tap("Coin jar");
        assertTrue("the paid jar gave no gold", device.until(() -> GameContext.getInstance().getGold() > 0, 10));
        device.waitSeconds(3);
        // Exactly 1200 after the extra wait: the jar's coins were granted a single time.
        assertEquals(1200, GameContext.getInstance().getGold());
        assertTrue(device.describe(), device.shows("1200"));

        // The supreme supplement, paid for, gives infinite energy for good.
        assertFalse(GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever());
        PurchaseManagerGoogleBilling.pay("hiper_energy_unique_custom");
        device.tap("Supreme supplement");
        assertTrue("the supplement gave nothing",
                device.until(() -> GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever(), 10));
        // The supplement grants energy only; gold stays at the jar's 1200.
        assertEquals(1200, GameContext.getInstance().getGold());
        assertTrue(GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive());
    }

    @Test
    public void hiperEnergyPromoOnWorldSelectIsPaidThroughBillingAndShownOnce() throws Exception {
        Device device = Device.launch();
        signIn(device);
        CampaignTest.toWorldSelect(device);
        // On a later launch (signed in again as the app asks) the world select offers the promo once.
        device = device.relaunch();
        assertTrue("not signed in again", device.until(() -> MainGame.getInstance().isServicesReady(), 10));
        device.tap("Play");
        // An effectively final copy for the lambda, since device itself was reassigned.
        Device d = device;
        assertTrue(device.until(() -> d.screenName().equals("WorldSelectScreen"), 10));
        device.settle();
        device.waitSeconds(2);
        assertTrue(device.describe(), device.shows("UNLIMITED ENERGY FOREVER") && device.shows("Buy"));

        // The user pays for it: infinite energy for good, and the offer is not made again.
        PurchaseManagerGoogleBilling.pay("hiper_energy_unique_custom");
        device.tap("Buy");
        assertTrue("the promo gave nothing",
                device.until(() -> GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever(), 10));
        device.waitSeconds(3);
        assertFalse(device.describe(), device.shows("UNLIMITED ENERGY FOREVER"));
        // Both flags are persisted in the "save" preferences: the popup's shown-once mark and the
        // forever energy.
        assertTrue(Gdx.app.getPreferences("save").getBoolean("promotionalPopup"));
        assertTrue(Gdx.app.getPreferences("save").getBoolean("infiniteEnergyForever"));
    }

    @Test
    public void interstitialAfterTheFourthLevelOfTheSession() throws Exception {
        Device device = Device.launch();
        CampaignTest.toWorldSelect(device);

        // The session's first level: whatever time has passed, no interstitial before the fourth.
        CampaignTest.startLevel(device, 0, 0);
        CampaignTest.playLevel(device, 4, 4);
        // ten minutes on the device's clock (the game's time runs on it)
        SystemClock.sleep(10 * 60 * 1000L);
        // Ten minutes have passed, so only the session's level count can account for there being
        // no interstitial.
        device.tap((Actor) PracticeTest.field(device.screen(), "replayButton"));
        assertTrue(device.describe(), device.until(() -> device.screen() instanceof GameScreen, 20));
        assertEquals(null, FullScreenAd.getOnScreen());
        assertEquals(0, device.game().getInterstitialCount());

        // Two more levels this session (the game's own API stands for that play), then the fourth,
        // ten minutes after the first began: the interstitial plays, and when it closes the game goes on.
        device.game().incrementSessionCounter();
        // With the first level and these two, the replay below starts the session's fourth level.
        device.game().incrementSessionCounter();
        CampaignTest.playLevel(device, 4, 4);
        // Another ten minutes, twenty since the first level was played.
        SystemClock.sleep(10 * 60 * 1000L);
        device.tap((Actor) PracticeTest.field(device.screen(), "replayButton"));
        assertTrue("no interstitial", device.until(() -> FullScreenAd.getOnScreen() != null && FullScreenAd.getOnScreen().isShowing(), 10));
        assertEquals(1, device.game().getInterstitialCount());
        // Closing the ad must hand control back to the game screen.
        device.closeAd();
        assertTrue(device.describe(), device.until(() -> device.screen() instanceof GameScreen, 20));
    }

    @Test
    public void aCloudSaveArrivingWhileTheStoreIsOpenIsOfferedThere() {
        Device device = Device.launch();
        signIn(device);
        CampaignTest.toWorldSelect(device);
        openStore(device);
        // The cloud's answer to a load reaches the game while the store is open (a late answer to
        // the sign-in's load, asked again here the way SaveManager asks it).
        CloudSaveTest.uploadFromAnotherDevice(device);
        // uploadFromAnotherDevice puts a save in the cloud; loadSavedGame asks for it while the
        // store is the current screen.
        device.game().getGameServices().loadSavedGame();
        assertTrue(device.describe(), device.until(() -> device.shows("Saved game found"), 10));
        device.waitSeconds(1);
        device.tap("Yes");
        assertTrue(device.describe(), device.until(() -> device.shows("777"), 10));
        // 777 gold and world 1 unlocked come from the uploaded save.
        assertEquals(777, GameContext.getInstance().getGold());
        assertEquals(1, GameContext.getInstance().getProgress().getUnlockedWorld());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unlimitedEnergyBoughtOnAnotherDeviceIsRestoredWhenItsSaveComesDown() throws Exception {
        Device device = Device.launch();
        // The player bought unlimited energy forever on another device, whose save is in the cloud.
        Field owned = PurchaseManagerGoogleBilling.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((Set<String>) owned.get(null)).add("hiper_energy_unique_custom");
        CloudSaveTest.uploadFromAnotherDevice(device);
        CloudSaveTest.signIn(device);
        assertTrue(device.describe(), device.until(() -> device.shows("Saved game found"), 10));
        device.waitSeconds(1);
        // Before the save is accepted the energy is not forever, so the restore is tied to
        // accepting it.
        assertFalse(GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever());
        device.tap("Yes");
        assertTrue("not restored", device.until(() -> GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever(), 10));
    }

    /**
     * Sum of current cards over all instructors, compared before and after buying a case.
     */
    private static int cardsCount() {
        int cards = 0;
        for (br.com.fennenex.apalhetaperdida.Backend.Instructor instructor : GameContext.getInstance().getInstructors()) cards += instructor.getCurrentCards();
        return cards;
    }

    /** The player signs in from the options panel, picking the account the picker offers, and closes the panel. */
    static void signIn(Device device) {
        CloudSaveTest.signIn(device);
        // "Sign out" shows in the options panel once sign-in has succeeded; back then closes the
        // panel.
        assertTrue(device.until(() -> device.shows("Sign out"), 10));
        device.back();
        device.waitSeconds(1);
    }

    static void openStore(Device device) {
        device.tap("[ico-store-cart]");
        assertTrue(device.until(() -> device.screenName().equals("StoreScreen"), 10));
        device.waitSeconds(1);
        device.settle();
    }

    /**
     * Depth-first list of an actor and all its descendants, each parent before its children; an
     * actor that is not a Group gives a one-element list.
     */
    static List<Actor> allActors(Actor actor) {
        List<Actor> list = new ArrayList<>();
        list.add(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) list.addAll(allActors(child));
        }
        return list;
    }
}
