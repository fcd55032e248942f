/*
 * Adapts an AlneLioWrapper to l_2, forwarding a() to the wrapper's getSize and b() to whichever
 * inner resource the wrapper holds.
 */
package app.alnelio;

import android.graphics.Bitmap;

import v1.l_2;

/**
 * Every call delegates to the single wrapped AlneLioWrapper.
 */
public class AlneLioWrapperResource implements l_2<AlneLioWrapper> {
    private final AlneLioWrapper data;

    public AlneLioWrapperResource(AlneLioWrapper data) {
        // Rejecting null here means get() and a() never have to check.
        if (data == null) {
            throw new NullPointerException("Data must not be null");
        }
        this.data = data;
    }

    @Override
    public AlneLioWrapper get() {
        return data;
    }

    @Override
    public int a() {
        return data.getSize();
    }

    @Override
    public void b() {
        // Both checks are needed because either field may be the null one; the wrapper's
        // exactly-one rule means a single b() call is made.
        final l_2<Bitmap> bitmapResource = data.getBitmapResource();
        if (bitmapResource != null) {
            bitmapResource.b();
        }
        final l_2<g2.b_2> gifResource = data.getGifResource();
        if (gifResource != null) {
            gifResource.b();
        }
    }
}
