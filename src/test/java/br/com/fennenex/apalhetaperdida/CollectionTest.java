/*
 * Drives the instructor collection through Device. On a first run, Play leads to the instructor
 * screen with two choices; the choice is kept in the "save" preferences and drawn in the world
 * select's hint, and later launches skip the pick. The second test enters from the world select,
 * selects an unlocked instructor, and opens the case panel from a locked card. It then signs in
 * from the panel's price without any payment and checks that cards, gold and the choice stay as
 * they were. The static helpers search the main stage's visible actors for one texture region.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.Instructor;
import br.com.fennenex.apalhetaperdida.Enums.Instructor2;

/** The instructor collection: the first-run pick, choosing an instructor, locked cards and the case panel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class CollectionTest {

    @Test
    public void aNewPlayerPicksAFirstInstructorWhomTheGameThenUsesAndIsNotAskedAgain() throws Exception {
        Device device = Device.launch();
        device.tap("Play");
        // A first run must route Play to the instructor screen instead of the world select.
        assertTrue(device.until(() -> device.screenName().equals("InstructorSelectScreen"), 10));
        device.settle();
        assertTrue(device.describe(), device.shows("Pick your first instructor."));
        // Only the two instructors a new player has are offered.
        assertEquals(device.describe(), List.of("CELINA", "CHARLES", "Choose"), device.buttons());
        // Before any tap the selection is the SELINA constant.
        assertEquals(Instructor2.SELINA, GameContext.getInstance().getInstructorSelected().getInstructor());

        device.tap("CHARLES");
        device.waitSeconds(1);
        // Tapping a card selects at once; "Choose" then confirms and leaves the screen.
        assertEquals(Instructor2.CHARLES, GameContext.getInstance().getInstructorSelected().getInstructor());
        device.tap("Choose");
        assertTrue(device.until(() -> device.screenName().equals("WorldSelectScreen"), 10));
        // Two seconds let the world select's hint appear before the checks.
        device.waitSeconds(2);

        // The world select's instructor hint speaks with the chosen instructor's face.
        assertTrue(device.describe(), device.shows("Sign in so you never lose your progress!"));
        // The instructor's own atlas, taken from the game's asset manager under the enum's asset
        // path.
        TextureAtlas charles = device.game().getAssets().get(Instructor2.CHARLES.getAsset(), TextureAtlas.class);
        // Compared by region identity, so the hint must draw this atlas's region itself.
        assertTrue("the hint does not show CHARLES", shows(device, charles.findRegion("hintbox_avatar")));
        Preferences save = Gdx.app.getPreferences("save");
        assertEquals("CHARLES", save.getString("instructor"));
        // firstRun false is what lets the next launch skip the pick.
        assertFalse(save.getBoolean("firstRun"));

        // relaunch keeps the preferences, so this launch reads the stored choice.
        Device again = device.relaunch();
        again.tap("Play");
        assertTrue(again.until(() -> again.screenName().equals("WorldSelectScreen"), 10));
        assertEquals(Instructor2.CHARLES, GameContext.getInstance().getInstructorSelected().getInstructor());
    }

    @Test
    public void theCollectionChoosesUnlockedInstructorsAndOffersLockedOnesACaseThatUnpaidGrantsNothing() {
        Device device = Device.launch();
        CampaignTest.toWorldSelect(device);
        device.waitSeconds(2);

        // The collection button shows no text, so it is named by its picture's region in brackets.
        device.tap("[bt_collection]");
        assertTrue(device.until(() -> device.screenName().equals("InstructorSelectScreen"), 10));
        device.waitSeconds(2);
        assertTrue(device.describe(), device.shows("Choose who will teach you"));
        // Locked instructors show their card count instead of their name.
        List<Instructor> instructors = GameContext.getInstance().getInstructors();
        // Index 2 of the list is expected to be ZOMBIE, still locked for a new player.
        Instructor zombie = instructors.get(2);
        assertEquals(Instructor2.ZOMBIE, zombie.getInstructor());
        assertFalse(zombie.instructorCompleted());
        // A locked card shows its current over its maximum cards, and a new player has 0.
        assertTrue(device.describe(), device.shows("0/" + zombie.getMaxCards()));

        // Choosing an unlocked instructor.
        device.tap("CHARLES");
        device.waitSeconds(1);
        assertEquals(Instructor2.CHARLES, GameContext.getInstance().getInstructorSelected().getInstructor());

        // A locked card opens the case panel instead, and the choice stays.
        device.tap("0/" + zombie.getMaxCards());
        // Two seconds give the panel time to open.
        device.waitSeconds(2);
        assertTrue(device.describe(), device.shows("Open cases to unlock ZOMBIE"));
        // The locked card opens the panel without changing the selection.
        assertEquals(Instructor2.CHARLES, GameContext.getInstance().getInstructorSelected().getInstructor());

        // Buying the case needs the game services: the panel asks to sign in, and signing in buys.
        String price = "R$ " + device.game().productCatalog.getLuckCase().getPrice();
        // The price button reads "R$ " followed by the catalog price, and the tap below finds it
        // by that text.
        assertTrue(device.describe(), device.shows(price));
        // Gold and the card count before the attempt, compared after sign-in.
        int gold = GameContext.getInstance().getGold();
        int cards = zombie.getCurrentCards();
        device.tap(price);
        device.waitSeconds(1);
        device.tap("Sign in");
        // Answers the account picker that "Sign in" started.
        device.account("player@example.com");
        device.waitSeconds(3);
        // Signing in must succeed even though no purchase completes.
        assertTrue(device.game().getGameServices().isSignedIn());
        // Nobody paid: no case opens, nothing is granted, and the price can be tapped again.
        assertEquals(cards, zombie.getCurrentCards());
        assertFalse(zombie.instructorCompleted());
        assertEquals(gold, GameContext.getInstance().getGold());
        assertTrue(device.describe(), device.shows("Open cases to unlock ZOMBIE"));
        assertTrue(device.describe(), device.shows(price));

        // Back leaves the collection with CHARLES as the instructor.
        device.back();
        assertTrue(device.until(() -> device.screenName().equals("WorldSelectScreen"), 10));
        assertEquals(Instructor2.CHARLES, GameContext.getInstance().getInstructorSelected().getInstructor());
    }

    /** Whether a picture of this region shows on the screen. */
    private static boolean shows(Device device, TextureAtlas.AtlasRegion region) {
        // Only the main stage's visible actors are searched, not the screen's other stages.
        for (Actor actor : all(device.stage().getRoot(), new ArrayList<>())) {
            // Identity comparison: the Image must show exactly the region the atlas handed out.
            if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion() == region) return true;
        }
        return false;
    }

    /**
     * Walks in preorder and skips an invisible actor along with everything under it; the same list
     * is filled and returned.
     */
    static List<Actor> all(Actor actor, List<Actor> into) {
        if (!actor.isVisible()) return into;
        into.add(actor);
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) all(child, into);
        return into;
    }
}
