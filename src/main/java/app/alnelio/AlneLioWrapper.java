/*
 * Holds exactly one of a bitmap resource or a gif resource. The constructor rejects both-null and
 * both-set, so other classes can test one getter for null and treat the other as present.
 */
package app.alnelio;

import android.graphics.Bitmap;

import v1.l_2;

public class AlneLioWrapper {
    private final l_2<Bitmap> bitmapResource;
    private final l_2<g2.b_2> gifResource;

    public AlneLioWrapper(l_2<Bitmap> bitmapResource, l_2<g2.b_2> gifResource) {
        if (bitmapResource != null && gifResource != null) {
            throw new IllegalArgumentException("Can only contain either a bitmap resource or a gif resource, not both");
        }
        if (bitmapResource == null && gifResource == null) {
            throw new IllegalArgumentException("Must contain either a bitmap resource or a gif resource");
        }
        this.bitmapResource = bitmapResource;
        this.gifResource = gifResource;
    }

    public l_2<Bitmap> getBitmapResource() {
        return bitmapResource;
    }

    public l_2<g2.b_2> getGifResource() {
        return gifResource;
    }

    /**
     * The gif branch needs no null check, because the constructor guarantees that one field is
     * set.
     */
    public int getSize() {
        return bitmapResource != null ? bitmapResource.a() : gifResource.a();
    }
}
