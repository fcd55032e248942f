/*
 * Runs the start screen's options panel, the sign-in flow and the back-button quit popup from end
 * to end. Each test starts with a fresh launch and taps labels by their visible text. Those labels
 * change with the language, so the first test's taps must follow the language it has just set.
 * Game state is read back through GameContext, SoundManager and the game's services object, and
 * the terms link is checked through the shadow activity's started-intent queue.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import br.com.fennenex.apalhetaperdida.Backend.GameContext;
import br.com.fennenex.apalhetaperdida.Backend.SoundManager;
import com.badlogic.gdx.audio.Music;
import br.com.fennenex.apalhetaperdida.Enums.Language;

/** The options panel of the start screen, and the start screen's quit popup and mute alert. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class OptionsTest {

    @Test
    public void languageMusicLeftHandedAndTermsChangeWhatTheyName() {
        Device device = Device.launch();
        openOptions(device);

        device.tap("Language");
        device.waitSeconds(1);
        device.tap("Spanish");
        device.waitSeconds(1);
        // The panel closes and the start screen speaks the new language.
        assertEquals(Language.ESPANOL, GameContext.getInstance().getLanguage());
        // The list must be exactly the three start-screen labels in this order. Any leftover
        // options text would make it fail.
        assertEquals(device.describe(), java.util.Arrays.asList("Jugar", "Pr\u00e1ctica", "Opciones"), device.texts());
        // The first button's id shows which language flag the panel uses, so it moves to the
        // Spanish flag along with the text.
        assertEquals("[id_esp]", device.buttons().get(0));

        device.tap("Opciones");
        device.waitSeconds(1);
        assertTrue(device.describe(), device.texts().containsAll(java.util.Arrays.asList("Iniciar sesi\u00f3n", "Idioma")));
        // Labels are in Spanish at this point, so "Idioma" and "Portugués" are the taps that reach
        // the language list.
        device.tap("Idioma");
        device.waitSeconds(1);
        device.tap("Portugu\u00e9s");
        device.waitSeconds(1);
        assertEquals(Language.PORTUGUESE, GameContext.getInstance().getLanguage());
        assertEquals(device.describe(), java.util.Arrays.asList("Jogar", "Treino", "Op\u00e7\u00f5es"), device.texts());
        assertEquals("[id_pt]", device.buttons().get(0));

        device.tap("Op\u00e7\u00f5es");
        device.waitSeconds(1);

        Music city = SoundManager.getInstance().getCityMusic();
        assertTrue(city.isPlaying());
        // The enabled icon is what shows while music plays. Tapping it turns music off, after
        // which only the disabled icon is on screen to turn it back on.
        device.tap("[bt_music_enabled]");
        device.waitSeconds(2);
        assertFalse(city.isPlaying());
        assertFalse(GameContext.getInstance().isSoundOption());
        device.tap("[bt_music_disabled]");
        device.waitSeconds(1);
        assertTrue(city.isPlaying());
        assertTrue(GameContext.getInstance().isSoundOption());

        assertFalse(GameContext.getInstance().getPlayerData().isLeftHanded());
        // The language is Portuguese now, so the left-handed toggle is found by its Portuguese
        // label.
        device.tap("Canhoto");
        assertTrue(GameContext.getInstance().getPlayerData().isLeftHanded());

        ShadowActivity activity = shadowOf(device.activity);
        device.tap("Termos de uso");
        // getNextStartedActivity pops the intent that the tap started. It returns null if the link
        // launched nothing.
        Intent opened = activity.getNextStartedActivity();
        assertNotNull("the terms link opens nothing", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.game.example/privacy-policy.html", opened.getDataString());
    }

    @Test
    public void signInThroughTheAccountPickerAndSignOut() {
        Device device = Device.launch();
        openOptions(device);

        // A cancelled picker leaves the game signed out.
        device.tap("Sign in");
        // A null account acts as a cancelled picker. settle() then lets the result reach the game
        // before the checks run.
        device.account(null);
        device.settle();
        assertTrue(device.describe(), device.shows("Sign in"));
        assertFalse(device.game().getGameServices().isSignedIn());
        device.tap("Sign in");
        // The user picks the account the picker offers.
        device.account("player@example.com");
        // Sign-in completes asynchronously, so the test polls for up to 10 seconds until the
        // button changes to "Sign out".
        assertTrue(device.until(() -> device.shows("Sign out"), 10));
        assertTrue(device.game().getGameServices().isSignedIn());
        assertTrue(GameContext.getInstance().getAudioManager().isGameServicesLoggedIn());
        device.waitSeconds(1);

        // The first "Sign out" only opens a confirmation, and the second tap on the same label
        // confirms it.
        device.tap("Sign out");
        device.waitSeconds(1);
        assertTrue(device.describe(), device.shows("Do you want to sign out of GOOGLE PLAY GAMES?"));
        device.tap("Sign out");
        device.waitSeconds(1);
        assertTrue(device.describe(), device.shows("Sign in"));
        assertFalse(device.game().getGameServices().isSignedIn());
        assertFalse(GameContext.getInstance().getAudioManager().isGameServicesLoggedIn());
    }

    @Test
    public void backAsksBeforeQuittingAndPlayGoesOnWithoutMuteAlert() throws Exception {
        Device device = Device.launch();
        device.back();
        device.waitSeconds(1);
        assertTrue(device.describe(), device.shows("Do you want to quit the game?"));
        device.tap("No");
        device.waitSeconds(1);
        assertFalse(device.describe(), device.shows("Do you want to quit the game?"));
        assertFalse(device.activity.isFinishing());

        // The launcher's status provider never asks to mute (Android has no mute switch), so Play
        // goes on to the worlds without the mute alert.
        assertFalse(device.game().isNetworkAvailable());
        device.tap("Play");
        assertTrue(device.until(() -> !device.screenName().equals("StartScreen"), 10));
        assertFalse(device.shows("Turn the volume up to hear the chords!"));

        Device again = device.relaunch();
        again.back();
        again.waitSeconds(1);
        again.tap("Yes");
        // Answering "Yes" finishes the activity, and the test polls up to 5 seconds for
        // isFinishing().
        assertTrue(again.until(() -> again.activity.isFinishing(), 5));
    }

    private static void openOptions(Device device) {
        device.tap("Options");
        device.waitSeconds(1);
    }
}
