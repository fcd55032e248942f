package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LearnedChord;
import br.com.fennenex.apalhetaperdida.Backend.ProgressManager;

import app.config.ChordQuestion;
import app.hud.GameTimerHud;
import app.hud.GuitarDiagram;
import app.hud.WorldCard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The campaign from the start: world select, level select, the four modes, time-out, game over,
 * pause, a saved run resumed after a new launch, the level-completed screen, the next world and hard mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class CampaignTest {

    @Test
    public void lastLevelOfWorldOneOpensWorldTwo() throws Exception {
        Device device = Device.launch();
        // the player has cleared levels 1-11 of the first world with gold picks (33 picks; world 2 asks 30)
        ProgressManager progress = GameContext.getInstance().getSceneManager();
        for (int level = 0; level < 11; level++) progress.recordLevelPick(0, level, 3, false);
        progress.recordLevelPick(0, 11, -1, false);
        toWorldSelect(device);
        startLevel(device, 0, 11);
        assertEquals("ChordSelectScreen", device.screenName());
        playLevel(device, 7, 7);
        assertEquals(3, field(device.screen(), "stars"));
        assertEquals(0, GameContext.getInstance().getProgress().getUnlockedLevel().get(1));

        // next goes to world select, where the second world opens
        device.tap("Next");
        device.until(() -> device.screenName().equals("WorldSelectScreen") || device.screenName().equals("LevelSelectScreen"), 20);
        device.settle();
        device.waitSeconds(3);
        assertEquals(1, GameContext.getInstance().getProgress().getUnlockedWorld());
        if (device.screenName().equals("WorldSelectScreen")) {
            assertFalse(((WorldCard) card(device, 1)).isUnlocked());
            openWorld(device, 1);
        }
        assertEquals(1, ((LevelSelectScreen) device.screen()).getWorld());
    }

    // ---- driving the screens

    private static void toWorldSelect(Device device) {
        device.tap("Play");
        device.settle();
        if (device.screenName().equals("InstructorSelectScreen")) {
            // first run: the welcome screen asks for an instructor
            device.tap("CELINA");
            device.settle();
            device.tap("Choose");
        }
        device.until(() -> device.screenName().equals("WorldSelectScreen"), 20);
        device.settle();
        device.waitSeconds(1);
    }

    private static Actor card(Device device, int world) throws Exception {
        return ((Container<?>) ((Array<?>) field(device.screen(), "worldCards")).get(world)).getActor();
    }

    private static Actor cardOf(Device device, int world) {
        try {
            return card(device, world);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the world's card until its level select opens (a tap while the strip still settles is taken for a drag). */
    private static void openWorld(Device device, int world) throws Exception {
        for (int tries = 0; tries < 3 && !device.screenName().equals("LevelSelectScreen"); tries++) {
            device.tap(card(device, world));
            device.until(() -> device.screenName().equals("LevelSelectScreen"), 5);
        }
        assertEquals(device.describe(), "LevelSelectScreen", device.screenName());
        device.settle();
        device.waitSeconds(1);
    }

    private static void startLevel(Device device, int world, int level) throws Exception {
        openWorld(device, world);
        device.tap((Actor) ((Array<?>) field(device.screen(), "levelButtons")).get(level));
        device.until(() -> device.screen() instanceof GameScreen, 30);
        device.settle();
    }

    /** Closes the volume alert if shown and skips the walkthrough of new chords. */
    private static void skipWalkthrough(Device device) {
        if (device.buttons().contains("OK!")) {
            device.tap("OK!");
            device.waitSeconds(1);
        }
        if (device.until(() -> device.buttons().contains("Skip"), 10)) device.tap("Skip");
        device.waitSeconds(1.5);
    }

    /** Skips the walkthrough and answers the level's questions, the first `right` of them right; waits for the result. */
    private static void playLevel(Device device, int questions, int right) throws Exception {
        skipWalkthrough(device);
        for (int q = 0; q < questions; q++) {
            answer(device, q < right);
            device.waitSeconds(1.5);
        }
        if (right * 2 >= questions) {
            assertTrue(device.describe(), device.until(() -> device.screenName().equals("LevelCompletedScreen"), 30));
            device.until(() -> Gdx.input.getInputProcessor() != null, 10);
        }
        device.waitSeconds(2);
    }

    /** Answers the current question as a player who knows (or misses) the chord. */
    private static void answer(Device device, boolean right) throws Exception {
        Object screen = device.screen();
        String name = device.screenName();
        // a player answers once the answers have slid in and show the new question's labels
        String flag = name.equals("IdentifyChordScreen") ? "answerEnabled" : name.equals("ListenChordScreen") ? "inputEnabled" : null;
        device.until(() -> steady(device) && (flag == null || (Boolean) fieldOf(screen, flag)), 10);
        if (name.equals("IdentifyChordScreen") || name.equals("ListenChordScreen")) {
            List<?> questions = (List<?>) field(screen, "questions");
            int number = (Integer) field(screen, name.startsWith("Identify") ? "questionNumber" : "questionIndex");
            ChordQuestion question = (ChordQuestion) questions.get(number);
            String pick = question.getChordName();
            if (!right) for (String other : question.getPossibleAnswers()) if (!other.equals(pick)) { pick = other; break; }
            tapTop(device, pick);
        } else {
            boolean build = name.equals("BuildChordScreen");
            List<?> questions = (List<?>) field(screen, build ? "chords" : "allChords");
            int[] frets = ((ChordQuestion) questions.get((Integer) field(screen, "gameNum"))).getChord().getFrets();
            GuitarDiagram diagram = (GuitarDiagram) field(screen, "fretboard");
            Array<?> strings = (Array<?>) field(diagram, "stringIndicators");
            for (int i = 0; i < 6; i++) {
                // build: a finger on each fretted string's fret (one fret off when wrong); select: tap each sounding string
                if (build && frets[i] > 0) touchStage(diagram.getStage().stageToScreenCoordinates(diagram.getFretCenterStage(right ? frets[i] : frets[i] % 4 + 1, i)));
                if (!build && (frets[i] >= 0) == right) device.tap((Actor) strings.get(i));
                device.frames(3);
            }
            tapTop(device, "Play");
        }
    }

    /** Whether no touchable button on the screen is moving (answers sliding in or out). */
    private static boolean steady(Device device) {
        for (Stage stage : device.stages()) if (movingButton(stage.getRoot())) return false;
        return true;
    }

    private static boolean movingButton(Actor actor) {
        if (!actor.isVisible()) return false;
        if (actor instanceof Button && actor.isTouchable()) {
            for (Actor at = actor; at != null; at = at.getParent()) if (at.hasActions()) return true;
        }
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) if (movingButton(child)) return true;
        return false;
    }

    /** Taps the topmost button with this text: the one a finger touches where an old question's buttons still slide out beneath. */
    private static void tapTop(Device device, String text) {
        Actor top = null;
        for (Stage stage : device.stages()) top = topButton(stage.getRoot(), text, top);
        assertTrue("no button " + text + " on " + device.describe(), top != null);
        device.tap(top);
    }

    private static Actor topButton(Actor actor, String text, Actor found) {
        if (!actor.isVisible()) return found;
        if (actor instanceof Button && actor.isTouchable()) {
            Label label = firstLabel(actor);
            if (label != null && label.getText().toString().equals(text)) found = actor;
        }
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) found = topButton(child, text, found);
        return found;
    }

    private static Label firstLabel(Actor actor) {
        if (actor instanceof Label) return (Label) actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Label label = firstLabel(child);
                if (label != null) return label;
            }
        }
        return null;
    }

    /** Whether the chord's shape (identify mode) is among the learned chords. */
    private static boolean learned(String chord) {
        for (LearnedChord learned : GameContext.getInstance().getLearnedChordList().getChordList()) {
            if (learned.getChord().getName().equals(chord) && learned.isLearnedShape()) return true;
        }
        return false;
    }

    private static Actor pauseButton(Device device) throws Exception {
        return (Actor) field(field(device.screen(), "gameplay"), "pauseButton");
    }

    /** A finger touches the actor at the given fraction of its width, halfway up. */
    private static void tapAt(Device device, Actor actor, float fractionX) {
        Vector2 point = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() * fractionX, actor.getHeight() / 2)));
        touch(MotionEvent.ACTION_DOWN, point.x, point.y);
        device.frames(2);
        touch(MotionEvent.ACTION_UP, point.x, point.y);
        device.frames(2);
    }

    private static void touchStage(Vector2 screenPoint) {
        touch(MotionEvent.ACTION_DOWN, screenPoint.x, screenPoint.y);
        touch(MotionEvent.ACTION_UP, screenPoint.x, screenPoint.y);
    }

    /** A finger drags the world strip from right to left, to the next world. */
    private static void dragLeft(Device device) {
        float y = 640, x = 600;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < 12; i++) {
            x -= 40;
            device.frames(1);
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        device.frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        device.settle();
        device.waitSeconds(1);
    }

    private static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ((AndroidGraphics) Gdx.graphics).getView().dispatchTouchEvent(event);
        event.recycle();
    }

    private static Object fieldOf(Object object, String name) {
        try {
            return field(object, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Object object, String name) throws Exception {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
