/*
 * Declares a DrawableCache for Drawable subtypes that is constructed around another cache and a
 * size.
 */
package imagecache;

import android.graphics.drawable.Drawable;

/**
 * A cache that wraps another {@link DrawableCache} and is given a size
 */
public class SizedDrawableCache<T extends Drawable> implements DrawableCache<T> {
    public SizedDrawableCache(DrawableCache<T> deep, int size) {
    }
}
