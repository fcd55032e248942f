/*
 * Checks the glossary of learned chords: chords added to the learned list appear on it, and a
 * chord's tutorial shows its name, draws its diagram, plays its sound on Listen, and mirrors the
 * diagram once Left-handed is set in the start screen's options. The test walks the screens in
 * order: world select, glossary, back to the start screen, options, then glossary again.
 * openGlossary opens the glossary from the world select and waits for it.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        assertEquals(List.of("frets - 3 2 - 1 -, strings x o o o o o"), device.diagrams());

        // Opening plays nothing; Listen plays the chord's sound.
        assertFalse(device.heard().toString(), device.heard().contains("Sounds/C.mp3"));
        device.tap("Listen");
        device.waitSeconds(0.5);
        assertTrue(device.heard().toString(), device.heard().contains("Sounds/C.mp3"));

        device.tap("[bt_return]");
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
        // The toggle updates player data at once, before leaving the options.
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
        assertEquals(List.of("frets - 1 - 2 3 -, strings o o o o o x"), device.diagrams());

        // The phone's back key closes the tutorial as its return button does.
        device.back();
        device.waitSeconds(1);
        assertFalse(device.describe(), device.shows("C (C major)"));
    }

    private static void openGlossary(Device device) {
        device.tap("[bt_glossary]");
        assertTrue(device.until(() -> device.screenName().equals("GlossaryScreen"), 10));
        device.waitSeconds(1.5);
    }
}
