package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.math.Vector2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import app.hud.GuitarDiagram;
import br.com.fennenex.apalhetaperdida.Backend.Chord;
import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Enums.GameType;

/** The glossary of learned chords and its chord tutorial, for right- and left-handed players. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class GlossaryTest {

    @Test
    public void learnedChordsAreListedAndTheTutorialShowsPlaysAndMirrorsTheirDiagram() throws Exception {
        Device device = Device.launch();
        // The player has learned C and G on the first levels (as the level-completed screen adds them).
        GameContext.getInstance().getLearnedChordList().addChordList(
                List.of(new Chord("X 3 2 0 1 0", "C"), new Chord("3 2 0 0 0 3", "G")), GameType.IDENTIFY_CHORD);
        CampaignTest.toWorldSelect(device);
        device.waitSeconds(2);

        openGlossary(device);
        assertTrue(device.describe(), device.shows("C"));
        assertTrue(device.describe(), device.shows("G"));

        device.tap("C");
        device.waitSeconds(1.5);
        assertTrue(device.describe(), device.shows("C (C major)"));
        // Right-handed, the low E string comes first: muted, then the five that sound.
        assertEquals(List.of(false, true, true, true, true, true), stringsInDrawnOrder(device));

        // Opening plays nothing; Listen plays the chord's sound.
        ShadowSoundPool pool = soundPool();
        int played = playbacks(pool);
        OptionsTest.tapText(device, "Listen");
        device.waitSeconds(0.5);
        assertEquals(played + 1, playbacks(pool));

        CollectionTest.tapPicture(device, "bt_return");
        device.waitSeconds(1);
        assertFalse(device.describe(), device.shows("C (C major)"));

        // Left-handed is set in the options of the start screen.
        device.back();
        assertTrue(device.until(() -> device.screenName().equals("WorldSelectScreen"), 10));
        device.waitSeconds(1);
        device.tap("[bt_return]");
        assertTrue(device.until(() -> device.screenName().equals("StartScreen"), 10));
        device.settle();
        device.tap("Options");
        device.waitSeconds(1);
        device.tap("Left-handed");
        assertTrue(GameContext.getInstance().getPlayerData().isLeftHanded());
        device.back();
        device.waitSeconds(1);
        device.tap("Play");
        assertTrue(device.until(() -> device.screenName().equals("WorldSelectScreen"), 10));
        device.waitSeconds(2);

        openGlossary(device);
        device.tap("C");
        device.waitSeconds(1.5);
        assertTrue(device.describe(), device.shows("C (C major)"));
        // Mirrored: the low E string, muted, is now the last one.
        assertEquals(List.of(true, true, true, true, true, false), stringsInDrawnOrder(device));
    }

    private static void openGlossary(Device device) {
        device.tap("[bt_glossary]");
        assertTrue(device.until(() -> device.screenName().equals("GlossaryScreen"), 10));
        device.waitSeconds(1.5);
    }

    /** Whether each string of the tutorial's diagram sounds, from left to right as drawn. */
    private static List<Boolean> stringsInDrawnOrder(Device device) {
        GuitarDiagram diagram = null;
        for (Actor actor : CollectionTest.all(device.stage().getRoot(), new ArrayList<>())) {
            if (actor instanceof GuitarDiagram) diagram = (GuitarDiagram) actor;
        }
        assertTrue("no chord diagram on " + device.describe(), diagram != null);
        List<Button> strings = new ArrayList<>();
        for (Button string : diagram.getStringButtons()) strings.add(string);
        strings.sort(Comparator.comparingDouble(string -> string.localToStageCoordinates(new Vector2()).x));
        List<Boolean> sounding = new ArrayList<>();
        for (Button string : strings) sounding.add(string.isChecked());
        return sounding;
    }

    /** The device's sound pool that libGDX plays sounds through. */
    private static ShadowSoundPool soundPool() throws Exception {
        Object audio = Gdx.audio;
        Field field = audio.getClass().getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(audio));
    }

    private static int playbacks(ShadowSoundPool pool) throws Exception {
        Field field = ShadowSoundPool.class.getDeclaredField("playedSounds");
        field.setAccessible(true);
        return ((List<?>) field.get(pool)).size();
    }
}
