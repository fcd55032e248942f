/*
 * Collects the settings for one image load: URL, target ImageView, size limits, placeholder and
 * error drawables, completion listener and a memory-cache flag. Each setter returns this so calls
 * chain, and ImageViewDownloadManager.downloadAndSet reads every setting through the getters when
 * into is called. For that reason into is the last call in a chain, and load must already have set
 * the URL the manager uses. Instances come from ImageViewDownloadManager.with, because the
 * constructor is package-private.
 */
package com.nornera.android.ads.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nornera.android.core.communication.interfaces.RequestListener;

public class ImageRequest
{
    /**
     * A placeholder or error drawable set on the request is only shown when its matching show flag
     * is switched on.
     */
    private static final boolean DEFAULT_SHOW_PLACEHOLDER = false;
    private static final boolean DEFAULT_SHOW_ERROR = false;

    private Context mContext;

    private ImageView mTarget;
    private String mUrl = null;
    private Drawable mPlaceholderDrawable = null;
    private Drawable mErrorDrawable = null;
    private int mMaxWidth;
    private int mMaxHeight;
    private boolean mMemoryCacheEnable;

    private boolean mShowPlaceholderImage = DEFAULT_SHOW_PLACEHOLDER;
    private boolean mShowErrorImage = DEFAULT_SHOW_ERROR;
    private RequestListener<Void> mListener = null;

    ImageRequest(Context context)
    {
        mContext = context;
        // The memory cache is on by default; memoryCacheEnable(false) turns it off.
        mMemoryCacheEnable = true;

        // Without a context the display cannot be measured, so both limits fall back to
        // Integer.MAX_VALUE, the widest possible limit.
        if (context != null)
        {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(displaymetrics);

            // The default limits are the default display size in pixels, for example 1080 by 1920
            // on such a screen; maxWidth and maxHeight replace them.
            mMaxWidth = displaymetrics.widthPixels;
            mMaxHeight = displaymetrics.heightPixels;
        }
        else
        {
            mMaxWidth = Integer.MAX_VALUE;
            mMaxHeight = Integer.MAX_VALUE;
        }
    }

    public ImageRequest load(String url)
    {
        // Null, empty or whitespace-only URLs are rejected; for example "  " trims to length 0 and
        // throws.
        if (url == null || url.trim().length() == 0)
        {
            throw new IllegalArgumentException("Url must not be empty.");
        }

        mUrl = url;
        return this;
    }

    public ImageRequest maxHeight(int height)
    {
        mMaxHeight = height;
        return this;
    }

    public ImageRequest maxWidth(int width)
    {
        mMaxWidth = width;
        return this;
    }

    public ImageRequest placeholderDrawable(Drawable drawable)
    {
        mPlaceholderDrawable = drawable;
        return this;
    }

    public ImageRequest errorDrawable(Drawable drawable)
    {
        mErrorDrawable = drawable;
        return this;
    }

    public ImageRequest showPlaceholderImage(boolean show)
    {
        mShowPlaceholderImage = show;
        return this;
    }

    public ImageRequest showErrorImage(boolean show)
    {
        mShowErrorImage = show;
        return this;
    }

    /**
     * @param target The view that will show the image
     * @return
     * True if a download was started, false otherwise (e.g. the image was
     * retrieved from the cache).
     */
    public boolean into(ImageView target)
    {
        // The target is stored before the hand-off because downloadAndSet reads the view back
        // through getImageView. A false result also covers the view already carrying this URL and
        // an error caught inside the manager.
        mTarget = target;
        return ImageViewDownloadManager.downloadAndSet(this);
    }

    /**
     * Sets the listener that will be called when the request is finished either
     * successfully or not.
     */
    public ImageRequest listener(RequestListener<Void> listener)
    {
        mListener = listener;
        return this;
    }

    /**
     * Request to use the memory cache. Default value is true.
     */
    public ImageRequest memoryCacheEnable(boolean enableMemoryCache)
    {
        // When this is false, downloadAndSet skips the cache lookup, and a delivered bitmap is not
        // added to the cache.
        mMemoryCacheEnable = enableMemoryCache;
        return this;
    }

    public ImageView getImageView()
    {
        return mTarget;
    }

    public int getMaxWidth()
    {
        return mMaxWidth;
    }

    public int getMaxHeight()
    {
        return mMaxHeight;
    }

    protected String getUrl()
    {
        return mUrl;
    }

    Drawable getPlaceholderDrawable()
    {
        return mPlaceholderDrawable;
    }

    Drawable getErrorDrawable()
    {
        return mErrorDrawable;
    }

    boolean hasPlaceholderImage()
    {
        return mShowPlaceholderImage;
    }

    boolean hasErrorImage()
    {
        return mShowErrorImage;
    }

    protected RequestListener<Void> getListener()
    {
        return mListener;
    }

    protected Context getContext()
    {
        return mContext;
    }

    boolean isMemoryCacheEnabled()
    {
        return mMemoryCacheEnable;
    }
}
