/*
 * Takes a reward case through its whole life on a launched Device: delivery on the world select,
 * unlocking, its timer, opening, and a second case opened at once with gold from the level select.
 * Award state is set through Progress rather than by playing levels, and GameContext is read back
 * to see what each step changed. SystemClock.sleep under Robolectric advances the device clock
 * instead of blocking, which is how the hours pass. The helpers reach private fields of screens
 * and views by reflection through PracticeTest.field, so renaming awardPanel, rewardCases, slots,
 * rewardDialog, rewardPopup, prizes, backdrop or worldCards breaks these tests.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.hud.RewardCaseWidget;
import br.com.fennenex.apalhetaperdida.Backend.AwardItem;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Progress;
import br.com.fennenex.apalhetaperdida.Enums.CaseReward;
import br.com.fennenex.apalhetaperdida.Enums.CaseSlotState;
import br.com.fennenex.apalhetaperdida.Enums.RewardType;

/** Reward cases: a world award's case in the world select's slots, its timer, opening it when the time ends or at once for gold. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class RewardCaseTest {

    @Test
    public void worldAwardCaseOpensWhenItsTimeEndsOrAtOnceForGold() throws Exception {
        Device device = Device.launch();
        StoreTest.signIn(device);
        CampaignTest.toWorldSelect(device);

        // The player's picks in the first world have just reached its first award (the game's own API
        // stands for that play); back on the world select the award's case is delivered.
        Progress progress = GameContext.getInstance().getProgress();
        progress.getWorldAwards().set(0, 1);
        progress.setPendingAwardDeliverWorld(0);
        // Index 0 is the first world; an award count of 1 plus the pending world make the world
        // select deliver a case when it is entered again.
        reenterWorldSelect(device);
        acceptCase(device);
        assertEquals(CaseSlotState.LOCKED, slot(0).getCaseSlotState());
        // The first award gives the RARE size, whose getTimeToOpen sets the wait below.
        assertEquals(CaseReward.RARE_AWARD, slot(0).getAwardSize());
        assertTrue(device.describe(), device.shows("Locked") && device.shows("Unlock"));

        // Unlocking starts its eight hours.
        device.tap(widget(device, "awardPanel", 0));
        // Tapping a locked slot unlocks it; the second of waiting lets the state change take
        // effect.
        device.waitSeconds(1);
        assertEquals(CaseSlotState.OPENING, slot(0).getCaseSlotState());

        // Eight hours later (the device's clock runs on) it is ready; opening it shows its prizes, which are granted.
        SystemClock.sleep(CaseReward.RARE_AWARD.getTimeToOpen());
        // Sleeping exactly the case's time to open moves the clock to its end, so the slot is
        // OPENED after the next second.
        device.waitSeconds(1);
        assertEquals(CaseSlotState.OPENED, slot(0).getCaseSlotState());
        // Gold and card totals before opening, so each prize sum can be checked as an increment.
        int gold = GameContext.getInstance().getGold();
        int cards = cards();
        device.tap(widget(device, "awardPanel", 0));
        List<AwardItem> prizes = openCaseView(device, "rewardDialog");
        assertEquals(gold + amount(prizes, RewardType.COIN), GameContext.getInstance().getGold());
        assertEquals(cards + amount(prizes, RewardType.CARD), cards());
        // Opening empties the slot for the next case.
        assertEquals(CaseSlotState.EMPTY, slot(0).getCaseSlotState());
        assertTrue(device.describe(), device.shows("Empty"));

        // The next award's case comes on the level select; unlocked, it opens at once for its price in
        // gold (saved up over long play).
        progress.getWorldAwards().set(0, 2);
        // A second award in the same world gives a NORMAL case, delivered on the level select.
        progress.setPendingAwardDeliverWorld(0);
        openWorld(device, 0);
        acceptCase(device);
        assertEquals(CaseReward.NORMAL_AWARD, slot(0).getAwardSize());
        device.tap(widget(device, "rewardCases", 0));
        device.waitSeconds(1);
        assertEquals(CaseSlotState.OPENING, slot(0).getCaseSlotState());
        // its three hours run on the device's clock: the slot shows what is left
        assertTrue(device.describe(), device.texts().stream().anyMatch(text -> text.matches("(3h 0m|2h [0-5]?[0-9]m)")) && device.shows("Open now"));
        // Right after unlocking, the three hours read 3h 0m, or 2h and up to 59 minutes once a
        // minute passes; the 100 extra gold makes sure the 50-coin price can be paid whatever the
        // earlier prizes gave.
        GameContext.getInstance().addGold(100);
        gold = GameContext.getInstance().getGold();
        device.tap(widget(device, "rewardCases", 0));
        assertTrue(device.describe(), device.until(() -> device.shows("Open now for 50 coins?"), 5));
        // Tapping the price confirms; the gold check then expects exactly 50 taken plus the coin
        // prizes.
        device.tap("50");
        prizes = openCaseView(device, "rewardPopup");
        assertEquals(gold - 50 + amount(prizes, RewardType.COIN), GameContext.getInstance().getGold());
        assertEquals(CaseSlotState.EMPTY, slot(0).getCaseSlotState());
    }

    /** The award's panel shows the case; the player takes it. */
    private static void acceptCase(Device device) {
        // Waits for the award panel, pauses so it can take the tap, taps Cool!, then waits until
        // it has closed and pauses again.
        assertTrue(device.describe(), device.until(() -> device.shows("You earned a case!"), 10));
        device.waitSeconds(1.5);
        device.tap("Cool!");
        assertTrue(device.until(() -> !device.shows("You earned a case!"), 5));
        device.waitSeconds(1.5);
    }

    private static void openWorld(Device device, int world) throws Exception {
        // Taps the world's card up to three times, each waiting up to 5 for the switch; the assert
        // after it reports the screen if all three fail.
        for (int tries = 0; tries < 3 && !device.screenName().equals("LevelSelectScreen"); tries++) {
            // worldCards is an Array of Containers; the tap goes to the card actor each one holds.
            device.tap(((com.badlogic.gdx.scenes.scene2d.ui.Container<?>) ((com.badlogic.gdx.utils.Array<?>) PracticeTest.field(device.screen(), "worldCards")).get(world)).getActor());
            device.until(() -> device.screenName().equals("LevelSelectScreen"), 5);
        }
        assertEquals(device.describe(), "LevelSelectScreen", device.screenName());
        device.settle();
    }

    /**
     * Sum of current cards over all instructors, the total that CARD prizes add to.
     */
    private static int cards() {
        int cards = 0;
        for (br.com.fennenex.apalhetaperdida.Backend.Instructor instructor : GameContext.getInstance().getInstructors()) cards += instructor.getCurrentCards();
        return cards;
    }

    /**
     * Adds up the amounts of one type, 0 if none match: prizes COIN 20, CARD 3, COIN 10 give 30
     * for COIN.
     */
    private static int amount(List<AwardItem> prizes, RewardType type) {
        int amount = 0;
        for (AwardItem prize : prizes) if (prize.getType() == type) amount += prize.getAmount();
        return amount;
    }

    /**
     * Leaving for the start screen and coming back through Play enters the world select anew,
     * which is when it delivers a pending award.
     */
    private static void reenterWorldSelect(Device device) {
        device.tap("[bt_return]");
        assertTrue(device.until(() -> device.screenName().equals("StartScreen"), 10));
        device.settle();
        device.tap("Play");
        assertTrue(device.until(() -> device.screenName().equals("WorldSelectScreen"), 10));
        device.settle();
        device.waitSeconds(1);
    }

    /** Taps the case-open view until its prizes have shown and it closes; returns the prizes it showed. */
    @SuppressWarnings("unchecked")
    private static List<AwardItem> openCaseView(Device device, String viewField) throws Exception {
        assertTrue(device.describe(), device.until(() -> device.shows("Tap to open"), 10));
        Object view = PracticeTest.field(device.screen(), viewField);
        List<AwardItem> prizes = (List<AwardItem>) PracticeTest.field(view, "prizes");
        Actor backdrop = (Actor) PracticeTest.field(view, "backdrop");
        List<String> shown = new ArrayList<>();
        // Each tap on the backdrop advances the view; the loop stops once the view has taken its
        // backdrop off the stage, or after 30 taps, and texts from every step are collected.
        for (int i = 0; i < 30 && backdrop.hasParent(); i++) {
            device.tap(backdrop);
            device.waitSeconds(1);
            shown.addAll(device.texts());
        }
        // If the backdrop is still attached, 30 taps did not close the view; each prize must have
        // shown at some step, amount 5 as "+5".
        assertFalse(backdrop.hasParent());
        // each prize showed with its amount
        for (AwardItem prize : prizes) assertTrue(prize.getAmount() + " not in " + shown, shown.contains("+" + prize.getAmount()));
        device.settle();
        return prizes;
    }

    /**
     * Slot index into the player data's reward case list, the state the widgets display.
     */
    private static br.com.fennenex.apalhetaperdida.Backend.AwardCaseSlot slot(int index) {
        return GameContext.getInstance().getPlayerData().getRewardCaseList().get(index);
    }

    @SuppressWarnings("unchecked")
    private static RewardCaseWidget widget(Device device, String slotsField, int index) throws Exception {
        // slotsField names the screen's field holding the case panel; that panel's "slots" list is
        // read at index.
        return ((List<RewardCaseWidget>) PracticeTest.field(PracticeTest.field(device.screen(), slotsField), "slots")).get(index);
    }
}
