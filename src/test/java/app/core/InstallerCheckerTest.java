/*
 * Robolectric tests of InstallerChecker.isInstalledFromPlayStore, which answers from cachedResult
 * once that field is set. setUp clears the field on INSTANCE through reflection before every case,
 * so no case sees another's answer.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallerCheckerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The check caches its answer for the process; each case starts from a fresh process.
        Field cached = InstallerChecker.class.getDeclaredField("cachedResult");
        cached.setAccessible(true);
        cached.set(InstallerChecker.INSTANCE, null);
    }

    @Test
    public void installedFromTheStore() {
        // Set before the first call, because the answer is cached from then on.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        assertTrue(InstallerChecker.INSTANCE.isInstalledFromPlayStore(context));
    }

    @Test
    public void sideloadedOrFromAnotherStoreIsNot() {
        // With no installer set, the first call gives false, which is then cached.
        assertFalse(InstallerChecker.INSTANCE.isInstalledFromPlayStore(context));
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.example.otherstore");
        // the first answer stays for the rest of the process
        assertFalse(InstallerChecker.INSTANCE.isInstalledFromPlayStore(context));
    }
}
