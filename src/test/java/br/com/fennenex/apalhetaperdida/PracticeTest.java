/*
 * Drives the practice modes and checks their rules. These cover the unlock at world 1 level 6, the
 * time trial and survival rounds, the daily count of five sessions with its 24-hour cooldown, and
 * the prize paid in gold or by video. Each test first builds a player with
 * playerAfterWorldOneLevelSix, which writes progress through the game's own managers, saves it and
 * relaunches. startPractice then walks the menus to the first question. The answer helpers read
 * the question straight from the screen: shownChord matches the visible GuitarDiagram's frets
 * against the learned chords, and field() reflects into screen fields. The static lastAsked ties
 * successive answers together, so each test resets it before answering.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Group;

import app.config.ChordQuestion;
import app.config.Level;
import app.hud.GuitarDiagram;
import br.com.fennenex.apalhetaperdida.Backend.LearnedChord;
import java.util.Arrays;
import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.ProgressManager;
import br.com.fennenex.apalhetaperdida.Backend.SaveManager;
import br.com.fennenex.apalhetaperdida.Backend.ChordManager;
import br.com.fennenex.apalhetaperdida.Backend.Progress;
import br.com.fennenex.apalhetaperdida.Backend.UserData;
import android.app.AlarmManager;
import android.content.Context;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import rewarded.RewardedVideo;
import ads.AdsRuntime;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class PracticeTest {

    @Test
    public void timeTrialAsksLearnedChordsAndEndsAtSixtySecondsWithTheFailureBalloon() throws Exception {
        Device device = playerAfterWorldOneLevelSix(Device.launch());
        startPractice(device, "Time trial", "Identify");
        assertEquals("IdentifyVelbeZaScreen", device.screenName());
        // Resetting to null makes sure the first question is not compared with a chord left over
        // from an earlier test in the same JVM.
        lastAsked = null;
        // After six levels the shapes of C, D and G are learned (E only by ear): only those are asked.
        for (int question = 0; question < 3; question++) {
            String chord = answerRight(device);
            assertTrue(chord, LEARNED.contains(chord));
            // "E" is heard in the levels but never asked for by shape, so it must not appear as an
            // option in this mode.
            assertTrue(device.describe(), !device.shows("E"));
        }
        // Three right answers, fewer than ten: at 60 s the instructor's balloon tells what wins the prize.
        assertTrue(device.describe(), device.until(() -> device.shows("Get at least 10 chords right to win the prize."), 70));
        assertEquals("IdentifyVelbeZaScreen", device.screenName());
        // OK closes the balloon and goes back to the practice menu; a lost run counts no practice.
        device.tap("OK");
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("PracticeScreen") && device.shows("Survival"), 10));
        assertEquals(0, GameContext.getInstance().getPlayerData().getPracticeToday());
    }

    @Test
    public void survivalTenRightAnswersWinThePracticePrize() throws Exception {
        Device device = playerAfterWorldOneLevelSix(Device.launch());
        // As after four practices won today: this one, the fifth, earns the daily prize.
        GameContext.getInstance().getPlayerData().setPracticeToday(4);
        int gold = GameContext.getInstance().getGold();
        startPractice(device, "Survival", "Identify");

        // Each question has 4 s, 3/16 s less from every third question on.
        lastAsked = null;
        for (int right = 1; right <= 10; right++) {
            answerRight(device);
            // Each drop is 3/16 s, which is 0.1875 s. After 1 right answer the next question keeps
            // 4 s. After 2 to 4 it has 4 − 0.1875 = 3.8125 s, after 5 to 7 it has 3.625 s, and
            // from 8 on it has 3.4375 s. The remaining time is read right after the tap, with a
            // 0.01 s tolerance.
            float seconds = right < 2 ? 4f : right < 5 ? 3.8125f : right < 8 ? 3.625f : 3.4375f;
            assertEquals("time for question " + (right + 1), seconds, ((GameScreen) device.screen()).gameplay.getRemaining(), 0.01f);
        }
        // Three wrong answers take the three lives: ten right ones reach the completed screen.
        for (int wrong = 0; wrong < 3; wrong++) answerWrong(device);
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("PracticeCompletedScreen") && device.shows("Right: 10"), 10));
        // Finish only takes taps once the completed screen has installed its input processor, so
        // the test waits for both conditions.
        assertTrue(device.describe(), device.until(() -> Gdx.input.getInputProcessor() != null && device.buttons().contains("Finish"), 10));
        device.tap("Finish");

        // Back in the practice menu, the prize: +10 gold taken at once.
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("PracticeScreen") && device.shows("Prize"), 10));
        // Lets the prize panel finish appearing before the count and the cooldown are checked and
        // "+10" is tapped.
        device.settle();
        assertEquals(5, GameContext.getInstance().getPlayerData().getPracticeToday());
        assertTrue(GameContext.getInstance().getPlayerData().isPracticeCooldownEnabled());
        device.tap("+10");
        assertTrue(device.describe(), device.until(() -> !device.shows("Prize"), 5));
        assertEquals(gold + 10, GameContext.getInstance().getGold());

        // The 24 h cooldown (set as nearly over) ends while the game runs: the daily count starts again.
        GameContext.getInstance().getPlayerData().setPracticeCooldown(100);
        // Half a second of game time is longer than the 100 ms left on the cooldown, so the timer
        // runs out and resets the daily count.
        device.waitSeconds(0.5);
        assertTrue(!GameContext.getInstance().getPlayerData().isPracticeCooldownEnabled());
        assertEquals(0, GameContext.getInstance().getPlayerData().getPracticeToday());
    }

    @Test
    public void modeChooserOpensEachPracticeScreenOnLearnedChords() throws Exception {
        Device device = playerAfterWorldOneLevelSix(Device.launch());
        startPractice(device, "Time trial", "Build");
        assertEquals(device.describe(), "BuildVelbeZa", device.screenName());
        // The chord to build is named under "Build the chord": a learned one.
        List<String> texts = device.texts();
        assertTrue(texts.toString(), LEARNED.contains(texts.get(texts.indexOf("Build the chord") + 1)));
        // A finger swept along the first fret across the six strings lays a barre there.
        GuitarDiagram diagram = (GuitarDiagram) field(device.screen(), "fretboard");
        device.waitSeconds(4); // the start countdown
        // Sweeps fret 1 from string 1 to string 6. Every string then reads 1, which is the barre
        // that the array check expects.
        device.sweep(1, 1, 6);
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1}, diagram.getFrets());
        quitToPracticeMenu(device);

        // Listen: the chord played and the three names offered are learned chords; naming it scores.
        startPractice(device, "Time trial", "Listen");
        assertEquals(device.describe(), "ListenVelbeZaScreen", device.screenName());
        Object listen = device.screen();
        // The test waits for the screen's own inputEnabled flag as well as the prompt and the
        // three name buttons. A tap sent before input is enabled would be ignored.
        assertTrue(device.describe(), device.until(() -> (Boolean) field(listen, "inputEnabled") && device.shows("What chord did you hear?")
                && chordButtons(device).size() == 3, 10));
        String played = askedChord(device);
        List<String> offered = chordButtons(device);
        assertTrue(played + " of " + offered, LEARNED.containsAll(offered) && offered.contains(played));
        device.tap(played);
        // "01" is the score display after one correct answer.
        assertTrue(device.describe(), device.until(() -> device.shows("01"), 5));
        quitToPracticeMenu(device);

        // Strings: asks which strings of a learned chord sound; marking them and Play scores.
        startPractice(device, "Time trial", "Strings");
        assertEquals(device.describe(), "PracticeSelectStringsScreen", device.screenName());
        Object strings = device.screen();
        assertTrue(device.describe(), device.until(() -> (Boolean) field(strings, "canAdvance") && device.shows("Which strings sound?"), 10));
        String asked = askedChord(device);
        assertTrue(device.describe(), LEARNED.contains(asked) && device.shows(asked + "?"));
        // A negative fret marks a string that does not sound, so only the strings with fret 0 or
        // more are tapped before Play.
        int[] frets = ((ChordQuestion) field(strings, "currentQuestion")).getChord().getFrets();
        assertTrue(device.describe(), device.until(() -> device.shows("Play"), 10));
        // The string buttons sit in the fretboard's stringButtons array, in the same string order
        // as the fret array.
        com.badlogic.gdx.utils.Array<?> stringButtons = (com.badlogic.gdx.utils.Array<?>) field(field(strings, "fretboard"), "stringButtons");
        for (int i = 0; i < 6; i++) if (frets[i] >= 0) device.tap((Actor) stringButtons.get(i));
        device.tap("Play");
        assertTrue(device.describe(), device.until(() -> device.shows("01"), 5));
        quitToPracticeMenu(device);

        // Random: the chooser picks one of the four practice screens, which asks about a learned chord.
        startPractice(device, "Survival", "Random");
        // Random may open any of the four screens, so the test only checks membership and waits
        // for whichever question comes first.
        assertTrue(device.describe(), Arrays.asList("IdentifyVelbeZaScreen", "BuildVelbeZa", "ListenVelbeZaScreen", "PracticeSelectStringsScreen")
                .contains(device.screenName()));
        assertTrue(device.describe(), device.until(() -> askedChord(device) != null, 10));
        assertTrue(askedChord(device), LEARNED.contains(askedChord(device)));
    }

    @Test
    public void practiceUnlockDailyLimitCooldownAndItsNotification() throws Exception {
        Device device = Device.launch();
        device.tap("Practice");
        device.waitSeconds(2);
        // Tapping Practice while it is locked leaves the game on the start screen.
        assertEquals("practice stays locked before world 1 level 6", "StartScreen", device.screenName());

        // Unlock rule: level 6 of world 1 open (levels 1-6 won), not before.
        ChordManager manager = ChordManager.getInstance();
        Progress progress = GameContext.getInstance().getProgress();
        // Index 0 is world 1. A value of 5 must keep practice locked, and 6 must unlock it.
        progress.getUnlockedLevel().set(0, 5);
        manager.updateUnlockState();
        assertTrue(!GameContext.getInstance().getPlayerData().isPracticeUnlocked());
        progress.getUnlockedLevel().set(0, 6);
        manager.updateUnlockState();
        assertTrue(GameContext.getInstance().getPlayerData().isPracticeUnlocked());
        device = playerAfterWorldOneLevelSix(device);
        device.tap("Practice");
        // The lambda below needs an effectively final reference, and device was reassigned by the
        // relaunch.
        Device shown = device;
        assertTrue(device.describe(), device.until(() -> shown.shows("Time trial"), 10));
        device.settle();

        // Five practices a day count towards the prize (set as after five practices won); the fifth
        // starts the 24 h cooldown and offers the prize.
        manager = ChordManager.getInstance();
        UserData player = GameContext.getInstance().getPlayerData();
        // The first four calls return false. The fifth returns true and starts the cooldown. A
        // sixth also returns false, and the count stays at 5.
        for (int i = 1; i <= 4; i++) assertTrue(!manager.recordPracticeSession());
        assertTrue(!player.isPracticeCooldownEnabled());
        assertTrue(manager.recordPracticeSession());
        assertTrue(player.isPracticeCooldownEnabled());
        // 24 × 60 × 60 × 1000 = 86,400,000 ms.
        assertEquals(24L * 60 * 60 * 1000, player.getPracticeCooldown());
        assertTrue("a sixth practice the same day earns nothing", !manager.recordPracticeSession());
        assertEquals(5, player.getPracticeToday());

        // The prize by video: watched to its end, it pays 20 gold and the panel goes.
        assertTrue(device.describe(), device.until(() -> shown.shows("Prize"), 10));
        RewardedVideo video = AdsRuntime.getRewardedVideo(device.activity);
        device.tap("[ico_watch_video]");
        // true reports the video as watched to its end, which is the case that pays.
        device.video(true);
        device.waitSeconds(1);
        assertEquals(20, GameContext.getInstance().getGold());
        assertTrue(device.describe(), !device.shows("Prize"));

        // Leaving the app while the cooldown runs schedules the "practice ready" alarm.
        SaveManager.getInstance().saveLocal(true);
        device.leave();
        boolean practiceAlarm = false;
        // Any alarm carrying the "practice" extra is enough. Other alarms, such as case ones, may
        // also be scheduled, so they are ORed together instead of counted.
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf((AlarmManager) device.activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            practiceAlarm |= Shadows.shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("practice", false);
        }
        assertTrue("practice alarm scheduled", practiceAlarm);

        // The cooldown was kept and counts on in the new launch: when it ends (set as nearly over) while the
        // game runs, the daily count starts again.
        Device again = Device.launch();
        UserData reloaded = GameContext.getInstance().getPlayerData();
        assertTrue(reloaded.isPracticeCooldownEnabled());
        reloaded.setPracticeCooldown(100);
        again.waitSeconds(0.5);
        assertTrue(!reloaded.isPracticeCooldownEnabled());
        assertEquals(0, reloaded.getPracticeToday());
        assertEquals("StartScreen", again.screenName());
    }

    /**
     * C, D and G in a fixed order. answerWrong picks the first of these that differs from the
     * shown chord and has a button.
     */
    private static final List<String> LEARNED = Arrays.asList("C", "D", "G");

    /** Taps one of the names that is not the chord the diagram shows. */
    private static void answerWrong(Device device) {
        assertTrue(device.describe(), device.until(() -> shownChord(device) != null && !shownChord(device).equals(lastAsked)
                && chordButtons(device).size() > 1 && acceptsAnswers(device), 10));
        // The shown chord is recorded in lastAsked, so the next answer call waits for a different
        // chord.
        String chord = lastAsked = shownChord(device);
        for (String other : LEARNED) {
            if (!other.equals(chord) && device.buttons().contains(other)) {
                device.tap(other);
                return;
            }
        }
        throw new AssertionError(device.describe());
    }

    /**
     * The chord most recently answered, shared by answerRight and answerWrong. A new question is
     * detected by the shown chord differing from this value.
     */
    private static String lastAsked;

    /** Whether the identify screen takes an answer now (its own flag, cleared between questions). */
    private static boolean acceptsAnswers(Device device) {
        try {
            // Unlike field(), this looks only in the screen's own class. So it throws when
            // canAnswer is declared elsewhere, which limits it to the identify screen.
            java.lang.reflect.Field field = device.screen().getClass().getDeclaredField("canAnswer");
            field.setAccessible(true);
            return field.getBoolean(device.screen());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the next question (a chord is never asked twice in a row), then taps the name of the
     * chord the diagram shows; returns that name.
     */
    private static String answerRight(Device device) {
        // All four conditions must hold together. A new chord is shown, its name is among the
        // buttons, and the screen accepts answers. Otherwise the tap could land between questions
        // and be lost.
        assertTrue(device.describe(), device.until(() -> shownChord(device) != null && !shownChord(device).equals(lastAsked)
                && device.buttons().contains(shownChord(device)) && acceptsAnswers(device), 10));
        lastAsked = shownChord(device);
        device.tap(lastAsked);
        return lastAsked;
    }

    /**
     * From the start screen: practice, the mode (its panel's title), the game tile (or Random) in the mode
     * chooser, then past the walkthrough of learned chords with Skip, until the first question shows.
     */
    private static void startPractice(Device device, String mode, String tile) {
        // Later calls start from the practice menu, so Practice is tapped only when still on the
        // start screen.
        if (device.screenName().equals("StartScreen")) device.tap("Practice");
        assertTrue(device.describe(), device.until(() -> device.shows(mode), 10));
        device.settle();
        device.tap(mode);
        // "Random" appears only in the mode chooser, so it shows that the chooser has opened.
        assertTrue(device.describe(), device.until(() -> device.shows("Random"), 10));
        device.tap(tile);
        assertTrue(device.describe(), device.until(() -> device.buttons().contains("Skip"), 15));
        device.tap("Skip");
    }

    /** After the start countdown, the pause button opens the pause menu; Quit goes back to the practice menu. */
    private static void quitToPracticeMenu(Device device) {
        // The 4 s wait lets the start countdown end, because the pause button is not used before
        // then.
        device.waitSeconds(4);
        device.tap("[bt_pause]");
        assertTrue(device.describe(), device.until(() -> device.shows("Paused") && device.buttons().contains("Quit"), 5));
        device.tap("Quit");
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("PracticeScreen") && device.shows("Time trial"), 10));
        device.settle();
    }

    /** The chord that the practice screen's question is about (Build keeps it as its target), or null before the first. */
    private static String askedChord(Device device) {
        // The build screen stores its chord in targetChord while the others use currentQuestion.
        // Both fields hold a ChordQuestion.
        Object question = field(device.screen(), device.screenName().equals("BuildVelbeZa") ? "targetChord" : "currentQuestion");
        return question == null ? null : ((ChordQuestion) question).getChordName();
    }

    /** The buttons that show a chord's name. */
    private static List<String> chordButtons(Device device) {
        List<String> names = new ArrayList<>(device.buttons());
        // retainAll keeps the button order, so the result lists the name buttons as the screen
        // orders them.
        names.retainAll(Arrays.asList("A", "Am", "B", "Bm", "C", "D", "Dm", "E", "Em", "F", "G"));
        return names;
    }

    /** The value of an object's field, declared in its class or above (what the screen holds). */
    static Object field(Object object, String name) {
        // Walks up from the runtime class to its superclasses. A NoSuchFieldException moves the
        // search one level up, and the search ends when getSuperclass() returns null.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only after Object's level has also been searched without a match.
        throw new AssertionError("no field " + name + " in " + object.getClass());
    }

    /** The learned chord whose shape the chord diagram on the screen shows, or null. */
    private static String shownChord(Device device) {
        for (Actor actor : visible(device)) {
            if (!(actor instanceof GuitarDiagram)) continue;
            for (LearnedChord learned : GameContext.getInstance().getLearnedChordList().getChordList()) {
                // The first learned chord whose fret array equals the diagram's wins. With no
                // diagram visible, or no matching shape, the result is null.
                if (Arrays.equals(learned.getChord().getFrets(), ((GuitarDiagram) actor).getFrets())) return learned.getChord().getName();
            }
        }
        return null;
    }

    /**
     * A player who has won world 1 up to level 6. Set through the game's own API (ProgressManager,
     * the learned-chord list, the instructor pick) as LevelCompletedScreen records a won level,
     * instead of playing six levels; saved and the app started again.
     */
    private static Device playerAfterWorldOneLevelSix(Device device) throws Exception {
        GameContext context = GameContext.getInstance();
        context.setInstructorSelected(context.getInstructors().get(0));
        // Each iteration gives the learned-chord list the chords of that level's questions under
        // the level's mode. It then records the level with 3, and the following level with -1.
        for (int level = 0; level < 6; level++) {
            Level played = device.game().getWorldData().getLevels(0).get(level);
            List<Chord> chords = new ArrayList<>();
            for (ChordQuestion question : played.getGames()) chords.add(question.getChord());
            context.getLearnedChordList().addChordList(chords, played.getGameMode());
            ProgressManager.getInstance().recordLevelPick(0, level, 3, false);
            ProgressManager.getInstance().recordLevelPick(0, level + 1, -1, false);
        }
        // Saving and then relaunching makes the new session load this progress the same way it
        // would load real saved play.
        SaveManager.getInstance().saveLocal(true);
        return device.relaunch();
    }

    /** Every actor the screen shows, on all its stages. */
    private static List<Actor> visible(Device device) {
        List<Actor> actors = new ArrayList<>();
        for (Stage stage : device.stages()) collect(stage.getRoot(), actors);
        return actors;
    }

    private static void collect(Actor actor, List<Actor> into) {
        // Hidden actors are skipped along with their whole subtree, so a chord diagram inside a
        // hidden group is never matched.
        if (!actor.isVisible()) return;
        into.add(actor);
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) collect(child, into);
    }
}
