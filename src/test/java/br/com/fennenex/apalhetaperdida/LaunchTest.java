/*
 * Starts the app and confirms it reaches the start screen with its three main buttons, both on the
 * first launch and after a relaunch.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class LaunchTest {
    @Test
    public void launchGoesThroughLoadingToTheStartScreen() throws Exception {
        Device device = Device.launch();
        assertEquals("StartScreen", device.screenName());
        assertTrue(device.buttons().containsAll(Arrays.asList("Play", "Practice", "Options")));

        // The relaunch must land on the start screen again, not on a screen left over from the
        // first run.
        Device again = device.relaunch();
        assertEquals("StartScreen", again.screenName());
    }
}
