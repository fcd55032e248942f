package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class LaunchTest {
    @Test
    public void launchReachesTheStartScreen() {
        Device device = Device.launch();
        System.out.println(device.describe());
        assertEquals("StartScreen", device.screenName());
    }
}
