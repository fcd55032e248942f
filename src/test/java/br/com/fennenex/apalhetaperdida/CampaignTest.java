package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static br.com.fennenex.apalhetaperdida.PracticeTest.field;

import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.LearnedChord;
import br.com.fennenex.apalhetaperdida.Backend.GameSession;
import br.com.fennenex.apalhetaperdida.Backend.ProgressManager;
import br.com.fennenex.apalhetaperdida.Backend.SaveManager;

import app.config.ChordQuestion;
import app.hud.GameTimerHud;
import app.hud.WorldCard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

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
    public void worldAndLevelSelectShowLocksHeaderAndEnergyBalloon() throws Exception {
        Device device = Device.launch();
        toWorldSelect(device);
        assertTrue(device.describe(), device.buttons().containsAll(List.of("[bt_return]", "[bt_glossary]", "[bt_collection]", "[ico-store-cart]")));
        assertTrue(device.texts().contains("Total"));
        // six worlds from the level data, and the "coming soon" card after them
        assertEquals(6, device.game().getWorldData().getWorlds().size());
        assertEquals(7, ((Array<?>) field(device.screen(), "worldCards")).size);
        assertTrue(StoreTest.allActors(card(device, 6)).stream().anyMatch(shown -> shown instanceof Label && ((Label) shown).getText().toString().equals("Coming soon")));

        // the second world is locked: dragging to it and tapping it shows the unlock banner
        device.drag("left");
        assertEquals(1, field(device.screen(), "selectedWorld"));
        device.tap(card(device, 1));
        assertTrue(device.describe(), device.until(() -> device.shows("OK!"), 10));
        device.settle();
        assertTrue(device.texts().toString(), device.texts().contains("Collect 30 picks to unlock this world"));
        device.tap("OK!");
        device.settle();

        // back from world select goes to the start screen; Play comes back to it
        device.back();
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("StartScreen"), 10));
        device.settle();
        device.tap("Play");
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("WorldSelectScreen"), 10));
        device.settle();
        device.waitSeconds(1);

        // the strip still shows the world last looked at; the player drags back to the first one
        assertEquals(1, field(device.screen(), "selectedWorld"));
        device.drag("right");
        assertEquals(0, field(device.screen(), "selectedWorld"));
        // on the pager's dots, the finger pressed on one and lifted on another picks the one lifted on
        List<?> dots = (List<?>) field(field(device.screen(), "pager"), "items");
        device.drag((Actor) dots.get(0), (Actor) dots.get(2));
        assertEquals(2, field(device.screen(), "selectedWorld"));
        device.drag((Actor) dots.get(2), (Actor) dots.get(0));
        assertEquals(0, field(device.screen(), "selectedWorld"));
        openWorld(device, 0);
        assertTrue(device.describe(), device.texts().contains("30/30"));
        for (int level = 1; level <= 12; level++) assertTrue(device.texts().contains(String.valueOf(level)));
        Array<?> boards = (Array<?>) field(device.screen(), "levelButtons");
        assertEquals(12, boards.size);

        // a locked level does nothing; with too little energy the energy balloon opens instead of the level
        device.tap((Actor) boards.get(5));
        device.settle();
        assertEquals("LevelSelectScreen", device.screenName());
        // the player has spent energy on many levels (the game's own API stands for that play)
        GameContext.getInstance().spendEnergy(29);
        device.tap((Actor) boards.get(0));
        assertTrue(device.describe(), device.until(() -> device.shows("You are out of energy!"), 10));
        assertEquals("LevelSelectScreen", device.screenName());
        // nothing more was spent than the 29
        assertEquals(29, spent());
    }

    @Test
    public void identifyLevelPassesToLevelCompletedWithStarsCoinsAndUnlock() throws Exception {
        Device device = Device.launch();
        toWorldSelect(device);
        startLevel(device, 0, 0);
        assertEquals("IdentifyChordScreen", device.screenName());
        // the level costs its energy (LevelCost of world 1: 2)
        assertEquals(2, spent());

        playLevel(device, 4, 4);
        // the coins count up star by star to the level's 30
        assertTrue(device.describe(), device.until(() -> device.texts().contains("30"), 10));
        assertTrue(device.texts().containsAll(List.of("Level", "complete!", "Next")));
        assertEquals(3, field(device.screen(), "stars"));
        assertEquals(30, GameContext.getInstance().getPlayerData().getGold());
        assertEquals(3, GameContext.getInstance().getProgress().getLevelPicks().get(0).get(0));
        assertEquals(1, GameContext.getInstance().getProgress().getUnlockedLevel().get(0));
        assertTrue(learned("C") && learned("G"));

        // next opens level 2 (listen mode), spending its energy
        device.tap("Next");
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("ListenChordScreen"), 30));
        assertEquals(4, spent());

        // what the level saved is there after the app is launched again
        device.relaunch();
        assertEquals(3, GameContext.getInstance().getProgress().getLevelPicks().get(0).get(0));
        assertEquals(30, GameContext.getInstance().getPlayerData().getGold());
    }

    @Test
    public void listenBuildAndSelectLevelsPlayFromLevelSelect() throws Exception {
        Device device = Device.launch();
        // the player has already cleared levels 1-3 of the first world (set through the game's own progress)
        GameContext.getInstance().getProgress().getUnlockedLevel().set(0, 3);
        toWorldSelect(device);
        startLevel(device, 0, 1);
        assertEquals("ListenChordScreen", device.screenName());
        playLevel(device, 4, 3);
        assertEquals(2, field(device.screen(), "stars"));

        device.tap("Next");
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("BuildChordScreen"), 30));
        playLevel(device, 4, 4);
        assertEquals(3, field(device.screen(), "stars"));

        device.tap("Next");
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("ChordSelectScreen"), 30));
        playLevel(device, 5, 5);
        assertEquals(3, field(device.screen(), "stars"));
        assertEquals(4, GameContext.getInstance().getProgress().getUnlockedLevel().get(0));
    }

    @Test
    public void failedRunGameOverRestartSpendsEnergyPauseResumeAndQuit() throws Exception {
        Device device = Device.launch();
        toWorldSelect(device);
        startLevel(device, 0, 0);
        playLevel(device, 4, 1);
        // 1 of 4 is under the pass mark of 50 %: the game-over dialog shows; restart spends the level's energy again
        assertTrue(device.describe(), device.until(() -> device.texts().contains("You lost!"), 10));
        assertEquals("IdentifyChordScreen", device.screenName());
        assertEquals(1, field(device.screen(), "correctCount"));
        assertEquals(2, spent());
        // (the other restart button revives the run for a rewarded video)
        device.tap((Actor) field(field(device.screen(), "hintOverlay"), "restartEnergyButton"));
        device.until(() -> device.buttons().contains("Skip"), 10);
        assertEquals(4, spent());

        // the pause button opens the pause menu; resume counts down and the run goes on from its start
        skipWalkthrough(device);
        answer(device, true);
        device.tap("[bt_pause]");
        assertTrue(device.describe(), device.until(() -> device.texts().contains("Paused"), 10));
        assertTrue(device.texts().containsAll(List.of("Resume", "Quit", "Restart")));
        device.tap("Resume");
        device.until(() -> !device.texts().contains("Paused"), 10);
        answer(device, true);
        assertEquals(2, field(device.screen(), "correctCount"));

        // pause again and quit to level select
        device.tap("[bt_pause]");
        device.until(() -> device.texts().contains("Paused"), 10);
        device.tap("Quit");
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("LevelSelectScreen"), 20));
    }

    @Test
    public void savedRunResumesAfterRelaunchAndTimeOutOffersMoreTimeForGold() throws Exception {
        Device device = Device.launch();
        toWorldSelect(device);
        startLevel(device, 0, 0);
        skipWalkthrough(device);
        answer(device, true);
        answer(device, true);

        // the player has used up most of the level's time before leaving the app (the saved run's time
        // is moved on through the game's own save) and has 50 gold from earlier levels
        SaveManager save = GameContext.getInstance().getAudioManager();
        GameSession run = save.loadGameState();
        assertEquals(2, run.getGameNum());
        run.setTime(2f);
        save.saveGameState(run);
        GameContext.getInstance().addGold(50);
        save.saveLocal(false);

        // a new launch resumes the run at the third question, paused
        Device resumed = device.relaunch();
        assertTrue(resumed.describe(), resumed.until(() -> resumed.screenName().equals("IdentifyChordScreen"), 30));
        resumed.settle();
        assertEquals(2, field(resumed.screen(), "questionNumber"));
        assertEquals(2, field(resumed.screen(), "correctCount"));
        assertTrue(resumed.describe(), resumed.until(() -> resumed.texts().contains("Paused"), 10));
        resumed.tap("Resume");

        // the level's time runs out: the time popup offers more time for gold
        assertTrue(resumed.describe(), resumed.until(() -> resumed.texts().contains("Need more time?"), 20));
        GameTimerHud hud = (GameTimerHud) field(resumed.screen(), "gameplay");
        resumed.tap((Actor) field(field(resumed.screen(), "popup"), "coinButton"));
        assertTrue(resumed.until(() -> !resumed.texts().contains("Need more time?"), 10));
        assertEquals(0, GameContext.getInstance().getGold());
        assertTrue(String.valueOf(hud.getRemaining()), hud.getRemaining() > 4);

        // out of time again, the player restarts the level: the game takes the keys again
        assertTrue(resumed.describe(), resumed.until(() -> resumed.texts().contains("Need more time?"), 30));
        resumed.tap("Restart");
        skipWalkthrough(resumed);
        resumed.back();
        assertTrue(resumed.describe(), resumed.until(() -> resumed.texts().contains("Paused"), 10));
        // the restarted level's time is nearly used up (moved on through the HUD's own call)
        ((GameTimerHud) field(resumed.screen(), "gameplay")).setRemaining(2f);
        resumed.tap("Resume");

        // out of time again, the player gives up and goes back to level select
        assertTrue(resumed.describe(), resumed.until(() -> resumed.texts().contains("Need more time?"), 30));
        resumed.tap("Give up");
        assertTrue(resumed.describe(), resumed.until(() -> resumed.screenName().equals("LevelSelectScreen"), 20));
    }

    @Test
    public void levelCompletedGlossaryReplayAndMap() throws Exception {
        Device device = Device.launch();
        toWorldSelect(device);
        startLevel(device, 0, 0);
        playLevel(device, 4, 4);
        assertEquals(30, GameContext.getInstance().getGold());

        // the glossary shows the chords learned and comes back to the result
        device.tap("[bt_glossary]");
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("GlossaryScreen"), 20));
        device.settle();
        device.back();
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("LevelCompletedScreen"), 20));
        device.settle();

        // replay plays the same level again; a second gold run pays only what is still owed (10)
        device.tap((Actor) field(device.screen(), "replayButton"));
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("IdentifyChordScreen"), 20));
        playLevel(device, 4, 4);
        assertEquals(40, GameContext.getInstance().getGold());

        // the map goes back to the world's level select
        device.tap((Actor) field(device.screen(), "mapButton"));
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("LevelSelectScreen"), 20));
        assertEquals(0, ((LevelSelectScreen) device.screen()).getWorld());
    }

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

    @Test
    public void hardModeOfACompletedWorldPlays() throws Exception {
        Device device = Device.launch();
        // the player has cleared all 12 levels of the first world (set through the game's own progress)
        ProgressManager progress = GameContext.getInstance().getSceneManager();
        for (int level = 0; level < 12; level++) progress.recordLevelPick(0, level, 3, false);
        toWorldSelect(device);

        // the player taps "Challenge" on the world card's switch
        device.tap("Challenge");
        assertTrue(device.describe(), device.until(() -> ((WorldCard) ((Container<?>) ((Array<?>) field(device.screen(), "worldCards")).get(0)).getActor()).isHardMode(), 5));
        assertTrue(GameContext.getInstance().isWorldHardSelected(0));
        openWorld(device, 0);
        assertTrue(((LevelSelectScreen) device.screen()).isHardMode());

        device.waitSeconds(1);
        device.tap("1");
        device.until(() -> device.screen() instanceof GameScreen, 30);
        device.settle();
        assertEquals("IdentifyChordScreen", device.screenName());
        // hard mode takes 2 s a question off the level's 90 s
        assertEquals(82f, (Float) field(device.screen(), "timeLimit"), 0.01f);

        // 3 of 4 would pass a normal run; a hard one asks for 80 %: game over
        skipWalkthrough(device);
        for (int q = 0; q < 4; q++) answer(device, q < 3);
        assertTrue(device.describe(), device.until(() -> device.texts().contains("You lost!"), 10));
        device.tap((Actor) field(field(device.screen(), "hintOverlay"), "restartEnergyButton"));

        // a hard run passed: the result records the hard pick and opens the next hard level
        int gold = GameContext.getInstance().getGold();
        playLevel(device, 4, 4);
        assertEquals(3, field(device.screen(), "stars"));
        assertTrue((Boolean) field(device.screen(), "hardMode"));
        assertEquals(3, GameContext.getInstance().getProgress().getHardLevelPicks().get(0).get(0));
        assertEquals(1, GameContext.getInstance().getProgress().getUnlockedHardLevel().get(0));
        // a gold hard run pays a flat 20
        assertEquals(gold + 20, GameContext.getInstance().getGold());
    }

    // ---- driving the screens

    /** Play, and on the first run the welcome screen's instructor pick, up to the world select. */
    static void toWorldSelect(Device device) {
        device.tap("Play");
        device.settle();
        if (device.screenName().equals("InstructorSelectScreen")) {
            // first run: the welcome screen asks for an instructor
            device.tap("CELINA");
            device.settle();
            // her card comes over the screen
            device.tap("Cool!");
            device.settle();
            device.tap("Choose");
        }
        assertTrue(device.describe(), device.until(() -> device.screenName().equals("WorldSelectScreen"), 20));
        device.settle();
        device.waitSeconds(1);
    }

    private static Actor card(Device device, int world) throws Exception {
        return ((Container<?>) ((Array<?>) field(device.screen(), "worldCards")).get(world)).getActor();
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

    static void startLevel(Device device, int world, int level) throws Exception {
        openWorld(device, world);
        device.tap(String.valueOf(level + 1));
        device.until(() -> device.screen() instanceof GameScreen, 30);
        device.settle();
    }

    /** Skips the walkthrough of new chords, closing the volume alert first where it shows. */
    private static void skipWalkthrough(Device device) {
        for (int tries = 0; tries < 4 && device.until(() -> device.buttons().contains("Skip") || device.buttons().contains("OK!"), tries == 0 ? 10 : 2); tries++) {
            try {
                device.tap(device.buttons().contains("OK!") ? "OK!" : "Skip");
            } catch (AssertionError e) {
                // the volume alert came over Skip before the finger reached it
            }
            device.settle();
        }
    }

    /** Skips the walkthrough and answers the level's questions, the first `right` of them right; waits for the result. */
    static void playLevel(Device device, int questions, int right) throws Exception {
        skipWalkthrough(device);
        for (int q = 0; q < questions; q++) answer(device, q < right);
        if (right * 2 >= questions) {
            assertTrue(device.describe(), device.until(() -> device.screenName().equals("LevelCompletedScreen"), 30));
            device.until(() -> Gdx.input.getInputProcessor() != null, 10);
            device.waitSeconds(2);
        }
    }

    /** The screen's flag that tells it takes an answer, and its count of questions answered. */
    private static String[] answerFields(String screen) {
        if (screen.equals("IdentifyChordScreen")) return new String[] {"answerEnabled", "questionNumber"};
        if (screen.equals("ListenChordScreen")) return new String[] {"inputEnabled", "questionIndex"};
        return new String[] {"canInteract", "gameNum"};
    }

    /**
     * Answers the current question as a player who knows (or misses) the chord: once the screen takes
     * input and the answers stand still, and then until the screen has taken the answer.
     */
    private static void answer(Device device, boolean right) throws Exception {
        Object screen = device.screen();
        String name = device.screenName();
        String[] fields = answerFields(name);
        int number = (Integer) field(screen, fields[1]);
        assertTrue("no answer taken on " + device.describe(), device.until(() -> takesAnswer(device, screen, fields[0]), 20));
        if (name.equals("IdentifyChordScreen") || name.equals("ListenChordScreen")) {
            ChordQuestion question = (ChordQuestion) ((List<?>) field(screen, "questions")).get(number);
            String pick = question.getChordName();
            if (!right) for (String other : question.getPossibleAnswers()) if (!other.equals(pick)) { pick = other; break; }
            device.tap(pick);
        } else {
            boolean build = name.equals("BuildChordScreen");
            List<?> questions = (List<?>) field(screen, build ? "chords" : "allChords");
            int[] frets = ((ChordQuestion) questions.get(number)).getChord().getFrets();
            for (int i = 0; i < 6; i++) {
                // build: a finger on each fretted string's fret (one fret off when wrong); select: tap each sounding string
                if (build && frets[i] > 0) device.fret(right ? frets[i] : frets[i] % 4 + 1, i + 1);
                if (!build && (frets[i] >= 0) == right) device.string(i + 1);
            }
            device.tap("Play");
        }
        assertTrue("answer not taken on " + device.describe(), device.until(() -> (Integer) field(screen, fields[1]) > number, 10));
    }

    /** Whether the game screen takes an answer: input on, its flag set, no pause cover, the answers standing still. */
    private static boolean takesAnswer(Device device, Object screen, String flag) {
        return device.screen() == screen && Gdx.input.getInputProcessor() != null && (Boolean) field(screen, flag)
                && !((Actor) field(screen, "buttonTable")).isVisible() && steady(device);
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

    /** The energy spent since the new install's full 30 (a unit comes back only a whole 6 minutes after the first is spent). */
    private static int spent() {
        return 30 - GameContext.getInstance().getEnergy();
    }

    /** Whether the chord's shape (identify mode) is among the learned chords. */
    private static boolean learned(String chord) {
        for (LearnedChord learned : GameContext.getInstance().getLearnedChordList().getChordList()) {
            if (learned.getChord().getName().equals(chord) && learned.isLearnedShape()) return true;
        }
        return false;
    }
}
