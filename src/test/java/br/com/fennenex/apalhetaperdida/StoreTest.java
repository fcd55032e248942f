package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import ads.AdsRuntime;
import app.hud.PurchaseCard;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import rewarded.RewardedVideo;

/** The store: gold items, real-money coin packs, daily reward videos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class StoreTest {

    @Test
    public void goldItemsAskBeforeSpending() {
        Device device = Device.launch();
        signIn(device);
        toWorldSelect(device);
        // The player has saved up gold over long play.
        GameContext.getInstance().addGold(2000);
        openStore(device);
        assertTrue(device.describe(), device.shows("2000"));

        // A gold item asks first; closing the question spends nothing.
        tapCard(device, "Lucky case");
        device.waitSeconds(1);
        assertTrue(device.describe(), device.shows("Buy Lucky case for 300 coins?"));
        device.tap("[bt_close]");
        device.waitSeconds(1);
        assertFalse(device.shows("Buy Lucky case for 300 coins?"));
        assertEquals(2000, GameContext.getInstance().getGold());

        // Confirming spends the price and opens the case: its prizes show and are granted.
        int cards = cardsCount();
        tapCard(device, "Lucky case");
        device.waitSeconds(1);
        device.tap("Buy");
        device.waitSeconds(1);
        assertTrue(device.describe(), device.shows("1700"));
        device.waitSeconds(3);
        // A lucky case always holds instructor cards.
        assertTrue("the case gave no cards", cardsCount() > cards);
    }

    @Test
    public void dailyCoinVideosRewardOnceEachUpToThreeADay() {
        Device device = Device.launch();
        signIn(device);
        toWorldSelect(device);
        openStore(device);
        RewardedVideo video = AdsRuntime.getRewardedVideo(device.activity);

        // Closing the video before its end gives nothing.
        tapCard(device, "Daily coins");
        assertTrue("no video plays", device.until(video::isShowing, 10));
        video.close();
        device.waitSeconds(1);
        assertEquals(0, GameContext.getInstance().getGold());

        // Each video watched to its end gives its coins once.
        for (int watched = 1; watched <= 3; watched++) {
            tapCard(device, "Daily coins");
            assertTrue("no video plays", device.until(video::isShowing, 10));
            video.finishWatching();
            device.frames(3);
            video.close();
            device.waitSeconds(1);
            assertEquals(30 * watched, GameContext.getInstance().getGold());
            assertTrue(device.describe(), device.shows(String.valueOf(30 * watched)));
        }
        // The day's three are used: the card is off and a tap plays nothing.
        assertTrue(device.describe(), device.shows("Tomorrow"));
        tapCard(device, "Daily coins");
        device.waitSeconds(1);
        assertFalse(video.isShowing());
        assertEquals(90, GameContext.getInstance().getGold());

        // The next day (the device's clock runs on) the videos are back.
        SystemClock.sleep(24 * 60 * 60 * 1000L);
        device.waitSeconds(1);
        assertFalse(device.describe(), device.shows("Tomorrow"));
        tapCard(device, "Daily coins");
        assertTrue("no video the next day", device.until(video::isShowing, 10));
    }

    @Test
    public void coinPacksAndSupremeSupplementArePaidThroughBilling() {
        Device device = Device.launch();
        signIn(device);
        toWorldSelect(device);
        openStore(device);

        // The user backs out of the payment: no gold, and the store takes the next purchase.
        tapCard(device, "Coin jar");
        device.waitSeconds(2);
        assertEquals(0, GameContext.getInstance().getGold());

        // The user pays for a coin jar: buying a piggy bank is still not paid for...
        PurchaseManagerGoogleBilling.pay("jarro");
        tapCard(device, "Piggy bank");
        device.waitSeconds(2);
        assertEquals(0, GameContext.getInstance().getGold());
        // ...and the jar's coins come once.
        tapCard(device, "Coin jar");
        assertTrue("the paid jar gave no gold", device.until(() -> GameContext.getInstance().getGold() > 0, 10));
        device.waitSeconds(3);
        assertEquals(1200, GameContext.getInstance().getGold());
        assertTrue(device.describe(), device.shows("1200"));

        // The supreme supplement, paid for, gives infinite energy for good.
        assertFalse(GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever());
        PurchaseManagerGoogleBilling.pay("hiper_energy_unique_custom");
        tapCard(device, "Supreme supplement");
        assertTrue("the supplement gave nothing",
                device.until(() -> GameContext.getInstance().getPlayerData().getInfiniteEnergy().isForever(), 10));
        assertEquals(1200, GameContext.getInstance().getGold());
        assertTrue(GameContext.getInstance().getPlayerData().getInfiniteEnergy().isInfiniteEnergyActive());
    }

    private static int cardsCount() {
        int cards = 0;
        for (br.com.fennenex.apalhetaperdida.Backend.Instructor instructor : GameContext.getInstance().getInstructors()) cards += instructor.getCurrentCards();
        return cards;
    }

    /** The player signs in from the options panel, picking the account the picker offers. */
    static void signIn(Device device) {
        device.tap("Options");
        device.waitSeconds(1);
        device.tap("Sign in");
        ShadowActivity activity = shadowOf(device.activity);
        ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
        activity.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtras(picker.intent));
        assertTrue(device.until(() -> device.shows("Sign out"), 10));
        device.back();
        device.waitSeconds(1);
    }

    /** First run: picks the first instructor and reaches the world select. */
    static void toWorldSelect(Device device) {
        for (String button : new String[] {"Play", "CELINA", "Choose"}) {
            device.tap(button);
            device.settle();
        }
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("WorldSelectScreen"), 10));
        device.settle();
    }

    static void openStore(Device device) {
        device.tap("[ico-store-cart]");
        assertTrue(device.until(() -> device.screenName().equals("StoreScreen"), 10));
        device.waitSeconds(1);
        device.settle();
    }

    /** Taps the store card that shows this title, scrolling the list to it as a finger would. */
    static void tapCard(Device device, String title) {
        Actor card = null;
        for (Actor actor : allActors(device.stage().getRoot())) {
            if (actor instanceof Label && ((Label) actor).getText().toString().equals(title)) {
                card = actor;
                while (!(card instanceof PurchaseCard)) card = card.getParent();
            }
        }
        if (card == null) throw new AssertionError("no card " + title + " on " + device.describe());
        for (int i = 0; i < 10; i++) {
            Vector2 bottom = card.localToStageCoordinates(new Vector2(0, 0));
            Vector2 top = card.localToStageCoordinates(new Vector2(0, card.getHeight()));
            float height = device.stage().getViewport().getWorldHeight();
            if (bottom.y >= 0 && top.y <= height * 0.85f) break;
            drag(device, bottom.y < 0 ? 500 : -500);
        }
        device.tap(card);
    }

    /** Drags a finger up (positive) or down the screen's middle by this many pixels. */
    private static void drag(Device device, float up) {
        View view = ((AndroidGraphics) Gdx.graphics).getView();
        float x = 384, y = up > 0 ? 1000 : 300;
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        device.frames(1);
        for (int step = 1; step <= 10; step++) {
            touch(view, down, MotionEvent.ACTION_MOVE, x, y - up * step / 10);
            device.frames(1);
        }
        touch(view, down, MotionEvent.ACTION_UP, x, y - up);
        device.waitSeconds(1.5);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static List<Actor> allActors(Actor actor) {
        List<Actor> list = new ArrayList<>();
        list.add(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) list.addAll(allActors(child));
        }
        return list;
    }
}
