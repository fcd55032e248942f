/*
 * Checks the cheat menu of a debuggable build: the build is marked debuggable before launch, three
 * taps on the [id_eng] badge open the menu, and each button's effect is read back from
 * GameContext. The erase-save button comes last because it resets the data and returns to the
 * start screen.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import br.com.fennenex.apalhetaperdida.Backend.GameContext;

/** The cheat menu of a debuggable build: three taps on the language badge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class GodModeMenuTest {

    @Test
    public void threeTapsOnTheBadgeOfADebuggableBuildOpenTheMenuWhoseButtonsDoWhatTheySay() {
        // A debuggable build, as one installed from the IDE.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Device device = Device.launch();
        device.tap("[id_eng]");
        device.tap("[id_eng]");
        // Two taps are not enough; only the third opens the menu.
        assertFalse(device.shows("GodMode"));
        device.tap("[id_eng]");
        device.waitSeconds(1);
        assertTrue(device.describe(), device.shows("GodMode"));

        GameContext context = GameContext.getInstance();
        int gold = context.getGold();
        device.tap("+1000 GOLD");
        assertEquals(gold + 1000, context.getGold());

        // The player has spent most of the energy on levels.
        context.getEnergyManager().setEnergy(3);
        device.tap("+ Refil de Energia");
        assertEquals(30, context.getEnergyManager().getEnergy());

        // The count is taken before the tap so the new case is seen as exactly one more.
        int cases = countCases(context);
        device.tap("+1 CASE");
        assertEquals(cases + 1, countCases(context));

        assertFalse(device.game().isAllLevelsEnabled());
        device.tap("HABILITAR TODOS N\u00cdVEIS");
        assertTrue(device.game().isAllLevelsEnabled());
        assertTrue(device.shows("DESABILITAR TODOS N\u00cdVEIS"));

        device.tap("APAGAR JOGO SALVO");
        // Erasing the save brings gold back to the value read before the +1000 and leaves no
        // cases.
        assertEquals(gold, GameContext.getInstance().getGold());
        assertEquals(0, countCases(GameContext.getInstance()));

        assertEquals("StartScreen", device.screenName());
    }

    /**
     * A slot counts when its state is anything other than EMPTY.
     */
    private static int countCases(GameContext context) {
        int count = 0;
        for (br.com.fennenex.apalhetaperdida.Backend.AwardCaseSlot slot : context.getPlayerData().getRewardCaseList()) {
            if (slot.getCaseSlotState() != br.com.fennenex.apalhetaperdida.Enums.CaseSlotState.EMPTY) count++;
        }
        return count;
    }
}
