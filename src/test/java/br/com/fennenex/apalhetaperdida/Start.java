/*
 * Runs as a test only to get a Robolectric device: it prints the first screen with device.phone(),
 * clears what was heard during launch, then passes the -Dsteps file to Device.run, with follow set
 * whenever -Dfollow is present, whatever its value.
 */
package br.com.fennenex.apalhetaperdida;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (README): launches the app on the device stand-in, prints the first screen after
 * loading, then runs the optional file of steps named by -Dsteps, printing the screen after each (with
 * -Dfollow, also the steps written to that file while it runs, up to a line "end").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class Start {
    @Test
    public void start() throws Exception {
        Device device = Device.launch();
        System.out.println(device.describe() + device.phone());
        device.heard().clear();
        String steps = System.getProperty("steps");
        if (steps != null && !steps.isEmpty()) device.run(steps, System.getProperty("follow") != null);
    }
}
