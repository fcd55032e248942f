/*
 * Declares a DrawableCache created from a DiskCacheFactory, the empty interface it nests.
 */
package imagecache;

public class DiskCache<R> implements DrawableCache<R> {
    DiskCache(DiskCacheFactory factory) {
    }

    /**
     * Passed to a {@link DiskCache} when it is created
     *
     */
    interface DiskCacheFactory {}
}
