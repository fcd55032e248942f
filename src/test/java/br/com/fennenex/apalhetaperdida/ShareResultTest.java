/*
 * Calls the GOLD tier's share action directly on the game services, then inspects the chooser
 * intent it starts and reads the image back through the ContentResolver, as the chosen app would.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import br.com.fennenex.apalhetaperdida.Enums.Tier;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sharing a result: the tier's image is shared through the app's FileProvider. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpu.class)
public class ShareResultTest {

    @Test
    public void aResultIsSharedAsAnImageThroughTheFileProvider() throws Exception {
        Device device = Device.launch();
        // Drains activities started during launch so the one read next is the chooser.
        while (shadowOf(device.activity).getNextStartedActivity() != null) { }

        // What the result screen's share button does for three stars (reaching that screen is the campaign's test).
        device.game().getGameServices().shareImage(Tier.GOLD);

        Intent chooser = shadowOf(device.activity).getNextStartedActivity();
        assertNotNull("sharing starts nothing", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(device.activity.getString(R.string.share_link), send.getStringExtra(Intent.EXTRA_TEXT));
        // Without the read grant, the chosen app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The app that is chosen reads the image through the content URI.
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus .fileprovider; the file is the tier's id followed
        // by pick.jpg under the images path.
        assertEquals("content://br.com.fennenex.apalhetaperdida.fileprovider/images/" + Tier.GOLD.getId() + "pick.jpg", image.toString());
        assertEquals("image/jpeg", device.activity.getContentResolver().getType(image));
        try (InputStream in = device.activity.getContentResolver().openInputStream(image)) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the header, so a positive width proves a decodable
            // image without decoding its pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bounds);
            assertTrue("the shared file is no image", bounds.outWidth > 0);
        }
    }
}
