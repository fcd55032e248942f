/*
 * Hands out drawable caches: an empty request gets the shared EmptyDrawableCache, otherwise the
 * primary or secondary cache. Each is built once, on first request, by asking the
 * DiskCacheProvider for its matching non-empty cache and wrapping that in a SizedDrawableCache of
 * the provider's size. Later requests return the same instance.
 */
package imagecache;

import android.graphics.drawable.Drawable;

/**
 * Provides {@link DrawableCache} objects through its {@link #getCache(boolean, boolean)}.
 *
 * @param <T> a descendant of {@link Drawable} class
 */
public class DrawableCacheProvider<T extends Drawable> implements CacheProvider<T> {
    /**
     * The size given to the caches by default
     */
    static final int DEFAULT_CACHE_SIZE = 300;

    /**
     * Asked only with isEmpty false; isPrimary is passed through, so the primary and secondary
     * wrappers get different underlying caches.
     */
    private final DiskCacheProvider<T> cacheFactory;
    /**
     * Null until getCache first asks for the primary cache.
     */
    private SizedDrawableCache<T> primaryCache;
    /**
     * Null until getCache first asks for the secondary cache.
     */
    private SizedDrawableCache<T> secondaryCache;
    /**
     * Passed unchanged to every SizedDrawableCache this provider builds.
     */
    private final int size;


    /**
     * Creates a new CacheProvider object and sets its {@link #size} to {@link #DEFAULT_CACHE_SIZE}
     */
    public DrawableCacheProvider() {
        this(DEFAULT_CACHE_SIZE);
    }

    private DrawableCache<T> getPrimaryCache() {
        if (primaryCache == null) {
            DrawableCache<T> deep = cacheFactory.getCache(false, true);
            primaryCache = new SizedDrawableCache<T>(deep, size);
        }
        return primaryCache;
    }

    private DrawableCache<T> getSecondaryCache() {
        if (secondaryCache == null) {
            DrawableCache<T> deep = cacheFactory.getCache(false, false);
            secondaryCache = new SizedDrawableCache<T>(deep, size);
        }
        return secondaryCache;
    }

    /**
     * Gets a cache. The primary and secondary caches are created on first use, wrapping the
     * caches of the factory with {@link #size}, and are then reused.
     *
     * @param isEmpty if true returns a cache that doesn't cache anything
     * @param isPrimary if true returns the primary cache, otherwise the secondary one
     * @return the requested cache
     */
    @Override
    public DrawableCache<T> getCache(boolean isEmpty, boolean isPrimary) {
        // isEmpty is checked first, so it overrides isPrimary.
        if (isEmpty) {
            return EmptyDrawableCache.get();
        } else if (isPrimary) {
            return getPrimaryCache();
        } else {
            return getSecondaryCache();
        }
    }

    /**
     * Creates a new CacheProvider object with caches of specified {@code size}
     *
     * @param size the size given to the caches
     */
    public DrawableCacheProvider(final int size) {
        // Builds the default factory chain from size; the same size later goes to each
        // SizedDrawableCache.
        this(new DiskCacheProvider<T>(new SizedCacheFactory(size)), size
                        );
    }

    /**
     * Creates a new CacheProvider object with caches of specified {@code size}
     *
     * @param cacheFactory the factory that will provide caches
     *
     * @param size the size given to the caches
     */
    DrawableCacheProvider(DiskCacheProvider<T> cacheFactory, int size) {
        this.cacheFactory = cacheFactory;
        this.size = size;
    }

    /**
     * The DiskCache.DiskCacheFactory given to the DiskCacheProvider by the public size
     * constructor.
     */
    private static class SizedCacheFactory implements DiskCache.DiskCacheFactory {
        SizedCacheFactory(int size) {}
    }
}
