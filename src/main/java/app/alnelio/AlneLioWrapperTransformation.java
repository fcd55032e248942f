/*
 * Applies a bitmap or gif transformation to whichever resource an AlneLioWrapper holds, and
 * returns a wrapper resource for the result. The public constructor builds the gif transformation
 * by passing the bitmap transformation and the pool to g2.e_2.
 */
package app.alnelio;

import android.graphics.Bitmap;

import v1.l_2;

public class AlneLioWrapperTransformation implements t1.g_2<AlneLioWrapper> {
    private final t1.g_2<Bitmap> bitmapTransformation;
    private final t1.g_2<g2.b_2> gifTransformation;

    public AlneLioWrapperTransformation(w1.c_2 bitmapPool, t1.g_2<Bitmap> wrapped) {
        this(wrapped, new g2.e_2(wrapped, bitmapPool));
    }

    AlneLioWrapperTransformation(t1.g_2<Bitmap> bitmapTransformation, t1.g_2<g2.b_2> gifTransformation) {
        this.bitmapTransformation = bitmapTransformation;
        this.gifTransformation = gifTransformation;
    }

    @Override
    public l_2<AlneLioWrapper> a(l_2<AlneLioWrapper> resource, int outWidth, int outHeight) {
        final l_2<Bitmap> bitmapResource = resource.get().getBitmapResource();
        final l_2<g2.b_2> gifResource = resource.get().getGifResource();

        // The bitmap branch wins whenever a bitmap is present and its transformation is set. The
        // gif branch runs only otherwise, and a wrapper with no matching transformation is
        // returned unchanged.
        if (bitmapResource != null && bitmapTransformation != null) {
            final l_2<Bitmap> transformed = bitmapTransformation.a(bitmapResource, outWidth, outHeight);
            // When equals reports the transformed resource as the original, the incoming resource
            // is returned as is. Otherwise a new wrapper is built; the other field is null, so the
            // exactly-one rule still holds.
            if (!bitmapResource.equals(transformed)) {
                final AlneLioWrapper wrapper = new AlneLioWrapper(transformed, resource.get().getGifResource());
                resource = new AlneLioWrapperResource(wrapper);
            }
        } else if (gifResource != null && gifTransformation != null) {
            final l_2<g2.b_2> transformed = gifTransformation.a(gifResource, outWidth, outHeight);
            if (!gifResource.equals(transformed)) {
                final AlneLioWrapper wrapper = new AlneLioWrapper(resource.get().getBitmapResource(), transformed);
                resource = new AlneLioWrapperResource(wrapper);
            }
        }

        return resource;
    }

    @Override
    public String getId() {
        return bitmapTransformation.getId();
    }
}
