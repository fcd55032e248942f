/*
 * Writes an AlneLioWrapper to an output stream by handing its single inner resource to the bitmap
 * encoder or, when no bitmap is present, to the gif encoder.
 */
package app.alnelio;

import android.graphics.Bitmap;

import java.io.OutputStream;

import v1.l_2;

public class AlneLioWrapperEncoder implements t1.f_2<AlneLioWrapper> {
    private final t1.f_2<Bitmap> bitmapEncoder;
    private final t1.f_2<g2.b_2> gifEncoder;
    private String id;

    public AlneLioWrapperEncoder(t1.f_2<Bitmap> bitmapEncoder, t1.f_2<g2.b_2> gifEncoder) {
        this.bitmapEncoder = bitmapEncoder;
        this.gifEncoder = gifEncoder;
    }

    @Override
    public boolean a(l_2<AlneLioWrapper> resource, OutputStream os) {
        final AlneLioWrapper wrapper = resource.get();
        final l_2<Bitmap> bitmapResource = wrapper.getBitmapResource();
        final boolean result;
        if (bitmapResource != null) {
            result = bitmapEncoder.a(bitmapResource, os);
        } else {
            result = gifEncoder.a(wrapper.getGifResource(), os);
        }
        return result;
    }

    @Override
    public String getId() {
        // Built on the first call by joining the bitmap encoder's id and then the gif encoder's,
        // and reused after that.
        if (id == null) {
            id = bitmapEncoder.getId() + gifEncoder.getId();
        }
        return id;
    }
}
