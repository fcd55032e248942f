package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.fennenex.apalhetaperdida.Backend.GameContext;

/** Energy: regeneration while the game runs, up to its cap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class EnergyTest {
    private static final long PERIOD = 6 * 60 * 1000L;

    @Test
    public void energyComesBackOneUnitAPeriodUpToThirtyWhileRunning() {
        Device device = Device.launch();
        StoreTest.toWorldSelect(device);
        assertEquals(30, GameContext.getInstance().getEnergy());
        // The player has spent energy on many levels (the game's own API stands for that play).
        GameContext.getInstance().spendEnergy(20);
        device.frames(2);
        assertEquals(10, GameContext.getInstance().getEnergy());

        // One unit once a whole period has passed, not before.
        long left = GameContext.getInstance().getPlayerData().getEnergyTimeLeft();
        SystemClock.sleep(left - 2000);
        device.frames(2);
        assertEquals(10, GameContext.getInstance().getEnergy());
        SystemClock.sleep(2000);
        device.frames(2);
        assertEquals(11, GameContext.getInstance().getEnergy());
        // A long wait fills it up to thirty, no further.
        SystemClock.sleep(40 * PERIOD);
        device.frames(2);
        assertEquals(30, GameContext.getInstance().getEnergy());
    }
}
