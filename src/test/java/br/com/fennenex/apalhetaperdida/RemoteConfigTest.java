/*
 * Checks the two-start cycle of remote prices: values published before launch are fetched during
 * the first start, whose store still shows the defaults, and the catalog uses them from the
 * relaunch on. Prices are checked both in productCatalog and as text on the store screen, which
 * toStore reaches from the world select and scrolls to the coin packs.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Prices published in remote config replace the defaults of xml/remote_products in the store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class RemoteConfigTest {

    @Test
    public void pricesPublishedInRemoteConfigReplaceTheDefaultsFromTheNextStart() throws Exception {
        // The console publishes new prices for the coin jar and the piggy bank.
        FirebaseRemoteConfig.publish(RuntimeEnvironment.getApplication(), "jarro_custom", "{\"id\":\"jarro\",\"price\":\"2.49\",\"coin\":1500}");
        // Each value is a JSON product entry: the id it overrides, its price as a string and its
        // coin amount.
        FirebaseRemoteConfig.publish(RuntimeEnvironment.getApplication(), "porco_custom", "{\"id\":\"porco\",\"price\":\"5.49\",\"coin\":4000}");

        // This start builds the catalog from the defaults, and fetches what was published.
        Device device = Device.launch();
        toStore(device);
        assertTrue(device.describe(), device.shows("R$ 1.99"));
        assertTrue(device.shows("R$ 4.99"));
        assertTrue(device.shows("R$ 9.99"));
        // 2.49 absent means the fetched jar price is not applied during the start that fetched it.
        assertFalse(device.shows("R$ 2.49"));

        // The next start uses the fetched prices; the ones not published keep their defaults.
        device = device.relaunch();
        // The catalog itself changed, not only the label: price 2.49 and 1500 coins come straight
        // from the published JSON.
        assertEquals("2.49", device.game().productCatalog.getJar().getPrice());
        assertEquals(1500, device.game().productCatalog.getJar().getCoinAmount());
        toStore(device);
        assertTrue(device.describe(), device.shows("R$ 2.49"));
        assertTrue(device.shows("R$ 5.49"));
        // 9.99 was never published, so that product keeps its default.
        assertTrue(device.shows("R$ 9.99"));
        assertFalse(device.shows("R$ 1.99"));
    }

    private static void toStore(Device device) {
        CampaignTest.toWorldSelect(device);
        device.tap("[ico-store-cart]");
        // Waits for the store screen, then settles before dragging so the drag acts on the
        // finished layout.
        device.until(() -> device.screenName().equals("StoreScreen"), 10);
        device.settle();
        // the coin packs are at the bottom of the list
        device.drag("up");
    }
}
