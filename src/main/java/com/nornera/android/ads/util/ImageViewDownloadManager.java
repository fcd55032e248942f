package com.nornera.android.ads.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.nornera.android.ads.private_.AdsCore;
import com.nornera.android.core.Environment;
import com.nornera.android.core.R;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;

/**
 * This class can be used to download an image from a url and put it into an
 * ImageView.
 */
@TargetApi(14)
public final class ImageViewDownloadManager
{
    private static final String TAG = Logger.makeTag(ImageViewDownloadManager.class);

    private static final int TAG_KEY_URL = R.id.ilm_private_id_url;
    private static final int TAG_KEY_IS_RECYCLED = R.id.ilm_private_id_recycled;
    private static final int TAG_KEY_PLACEHOLDER = R.id.ilm_private_id_placeholder;
    private static final int TAG_KEY_REQUEST = R.id.ilm_private_id_request;
    private static final int TAG_KEY_BITMAP_REQUEST_LISTENER = R.id.ilm_private_id_request_listener;
    private static final int TAG_KEY_USER_LISTENER = R.id.ilm_private_id_user_listener;

    public static ImageRequest with(Context context)
    {
        return new ImageRequest(context);
    }

    /**
     * Sets the max memory cache size where downloaded Bitmap objects are
     * going to be stored.
     *
     * @param size Max memory cache size.
     */
    public static void setMaxMemoryCacheSize(int size)
    {
        AdsCore.getBitmapCache().setMaxMemorySize(size);
    }

    /**
     * Clears the current memory cache.
     */
    public static void clearMemoryCache()
    {
        AdsCore.getBitmapCache().clear();
    }

    /**
     * This methods downloads the image from the given url and puts it into the
     * imageView informed.
     *
     * @param request The request holding the url, the target view and the options
     * @return Return true if the download was started.
     */
    static boolean downloadAndSet(final ImageRequest request)
    {
        // Works in order: skip if this url is already pending, schedule clearing and a
        // placeholder, cancel the old request, tag the view, then use the cache or download. Any
        // throwable is reported and counts as not started.
        boolean downloadStarted;

        try
        {
            final ImageView imageView = request.getImageView();
            String url = request.getUrl();
            RequestListener<Void> listener = request.getListener();

            // control: avoid potential double downloading.
            if (url.equals(imageView.getTag(TAG_KEY_URL)))
            {
                return downloadStarted = false; // means that a download was
                // found but not started.
            }

            // clear placeholders before the cache
            ThreadPool.executeInMain(new Runnable()
            {

                @Override
                public void run()
                {
                    // clear the current image
                    imageView.setImageDrawable(null);

                    // measure the view so its size can be compared with a cached bitmap
                    imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                    // display in progress image
                    if (request.hasPlaceholderImage())
                    {
                        displayInProgressPlaceholder(imageView, request.getPlaceholderDrawable());
                    }
                }
            });

            // If a previous download exists, cancel and destroy it
            cancelPotentialDownload(imageView);

            // Set new url and save the user listener in the ImageView
            saveUrl(imageView, url);
            saveUserListener(imageView, listener);

            // Add the placeholder and set view flags, if necessary.
            savePlaceholderIfNecessary(imageView);

            // Check with the cache first
            Bitmap cached = null;
            if (request.isMemoryCacheEnabled())
            {
                cached = AdsCore.getBitmapCache().get(url);
            }

            // retrieve local bitmap and set it
            if (cached != null && cached.getWidth() >= imageView.getMeasuredWidth()
                && cached.getHeight() >= imageView.getMeasuredHeight())
            {
                imageView.setImageBitmap(cached);
                showImageView(imageView, false);

                if (listener != null)
                {
                    listener.onRequestFinished(null);
                }
                downloadStarted = false;
            }
            else
            {
                // load bitmap from the network
                BitmapRequestListener requestListener = new BitmapRequestListener(request, url);
                // Both tags are stored so the next call for this view can cancel this request and
                // silence its listener.
                imageView.setTag(TAG_KEY_BITMAP_REQUEST_LISTENER, requestListener);
                Request<Bitmap> bitmapRequest = AdsCore.getAdsRequestApi().requestBitmap(url, requestListener,
                    url, null, request.getImageView(), request.getMaxWidth(), request.getMaxHeight());
                imageView.setTag(TAG_KEY_REQUEST, bitmapRequest);

                downloadStarted = true;
            }
        }
        catch (Throwable t)
        {
            AdsCore.getErrorNotifier().notifyError(TAG, t, Environment.CoreModulesManager.SDK);

            downloadStarted = false;
        }

        return downloadStarted;
    }

    /**
     * Stops and discards any previous operation (download in progress) assigned
     * to the given image view.
     *
     * @param imageView The view whose previous download is cancelled
     */
    private static void cancelPotentialDownload(final ImageView imageView)
    {
        try
        {
            final Request<?> previousRequest = (Request<?>) imageView.getTag(TAG_KEY_REQUEST);

            if (previousRequest != null)
            {
                // The request is cancelled on a background thread. The listener is also marked
                // cancelled, so a response that arrives anyway is dropped.
                ThreadPool.executeInBackground(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        previousRequest.cancel();
                    }
                });
            }

            BitmapRequestListener requestListener = (BitmapRequestListener) imageView
                .getTag(TAG_KEY_BITMAP_REQUEST_LISTENER);
            if (requestListener != null)
            {
                requestListener.cancel();
            }
        }
        catch (Throwable t)
        {
            // Since this is small non-critical code, let's do a
            // silently catch to handle unexpected problems.
        }
    }

    private static void saveUserListener(ImageView imageView, RequestListener<Void> listener)
    {
        imageView.setTag(TAG_KEY_USER_LISTENER, listener);
    }

    /**
     * Marks on this image view the current url resource that will be downloaded.
     *
     * @param imageView The target of the downloaded object.
     * @param url       Url of the resource that will be downloaded
     */
    private static void saveUrl(ImageView imageView, String url)
    {
        imageView.setTag(TAG_KEY_URL, url);
    }

    /**
     * Saves the current Drawable that will be used as placeholder of this
     * imageView.
     *
     * @param imageView ImageView to be recycled (used as placeholder)
     */
    private static void savePlaceholderIfNecessary(ImageView imageView)
    {
        try
        {
            // Only the first use of a view saves its drawable as a placeholder; reused views keep
            // the first saved state.
            boolean isRecycled = imageView.getTag(TAG_KEY_IS_RECYCLED) != null;

            if (!isRecycled)
            {
                // set the recycled flag (init state)
                imageView.setTag(TAG_KEY_IS_RECYCLED, true);

                // keep the current drawable as placeholder
                Drawable drawable = imageView.getDrawable();
                if (drawable != null)
                {
                    imageView.setTag(TAG_KEY_PLACEHOLDER, drawable.getConstantState());
                }
            }
        }
        catch (Throwable t)
        {
            // Since this is small non-critical code, let's do a
            // silently catch to handle unexpected problems.
        }
    }

    private static void displayInProgressPlaceholder(final ImageView imageView, final Drawable inProgress)
    {
        ThreadPool.executeInMain(new Runnable()
        {

            @Override
            public void run()
            {
            	try
                {
                    imageView.setImageDrawable(inProgress);
                    showImageView(imageView, false);
                }
                catch (Throwable t)
                {
                    hideImageView(imageView, false);
                }
            }
        });
    }

    private static void displayErrorPlaceholderIfExists(final ImageRequest request)
    {
        ThreadPool.executeInMain(new Runnable()
        {

            @Override
            public void run()
            {
            	try
                {
                    ImageView imageView = request.getImageView();
                    if (request.hasErrorImage())
                    {
                        imageView.setImageDrawable(request.getErrorDrawable());
                        showImageView(imageView, false);
                    }
                    else
                    {
                        hideImageView(imageView, false);
                    }
                }
                catch (Throwable t)
                {
                    hideImageView(request.getImageView(), false);
                }
            }
        });
    }

    /**
     * Visibility is handled by alpha only. Every caller here passes false, so nothing is animated.
     */
    private static void showImageView(ImageView imageView, boolean animate)
    {
        if (animate)
        {
            ViewPropertyAnimator viewPropertyAnimator = imageView.animate();
            viewPropertyAnimator.cancel();
            imageView.setAlpha(0f);
            viewPropertyAnimator.alpha(1f).start();
        }
        else
        {
            imageView.setAlpha(1f);
        }
    }

    private static void hideImageView(ImageView imageView, boolean animate)
    {
        if (animate)
        {
            ViewPropertyAnimator viewPropertyAnimator = imageView.animate();
            viewPropertyAnimator.cancel();
            viewPropertyAnimator.alpha(0f).start();
        }
        else
        {
            imageView.setAlpha(0f);
        }
    }

    /**
     * Tied to one request and url. The cancelled flag is checked again on the main thread before
     * the bitmap is set, because cancellation can happen between delivery and posting.
     */
    private static class BitmapRequestListener implements RequestListener
    {
        private final ImageRequest request;
        private final String url;
        private boolean cancelled;

        BitmapRequestListener(ImageRequest request, String url)
        {
            this.request = request;
            this.url = url;
            cancelled = false;
        }

        public void deliverBitmap(Bitmap bitmap)
        {
            if (!cancelled)
            {
                try
                {
                    ImageView imageView = request.getImageView();

                    if (imageView == null)
                    {
                        return;
                    }

                    // refresh view only where the bitmap has been
                    // requested.
                    Object viewUrl = imageView.getTag(TAG_KEY_URL);
                    // Delivery applies only if the view still waits for this url; a view reused
                    // for another url ignores it.
                    if (viewUrl != null && viewUrl.equals(url))
                    {
                        // cancel further notifications
                        imageView.setTag(TAG_KEY_URL, null);

                        // adds the bitmap in the memory cache.
                        if (request.isMemoryCacheEnabled())
                        {
                            AdsCore.getBitmapCache().put(url, bitmap);
                        }

                        // try to display the bitmap image if it has the URL
                        finalImageSet(bitmap, imageView);
                    }
                }
                catch (final Throwable t)
                {
                    final ImageView imageView = request.getImageView();
                    if (imageView != null)
                    {
                        displayErrorPlaceholderIfExists(request);
                        notifyRequestFailure(imageView, new NorneRaException("Unhandled error in ImageView loading",
                            t));
                        AdsCore.getErrorNotifier().notifyError(TAG, t, Environment.CoreModulesManager.SDK);
                    }
                }
            }
        }

        @Override
        public void onRequestFinished(Object arg)
        {
            deliverBitmap((Bitmap) arg);
        }

        @Override
        public void onRequestFailed(final NorneRaException ex)
        {
            if (!cancelled)
            {
                // Only unhandled exceptions are reported as errors; expected failures just reach
                // the user listener.
                if ((ex instanceof NorneRaUnhandledException) && request != null)
                {
                    AdsCore.getErrorNotifier().notifyError(TAG, ex, Environment.CoreModulesManager.SDK);
                }

                if (request != null)
                {
                    // let a later call for the same url start a new download
                    ImageView imageView = request.getImageView();
                    if (imageView != null && url.equals(imageView.getTag(TAG_KEY_URL)))
                    {
                        imageView.setTag(TAG_KEY_URL, null);
                    }

                    // Search for the requesting ImageView to check if the
                    // placeholder must be displayed.
                    displayErrorPlaceholderIfExists(request);

                    notifyRequestFailure(request.getImageView(), ex);
                }
            }
        }

        private void cancel()
        {
            cancelled = true;
        }

        private void finalImageSet(final Bitmap bitmap, final ImageView imageView)
        {
            ThreadPool.executeInMain(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!cancelled)
                    {
                        try
                        {
                            imageView.setImageBitmap(bitmap);
                            showImageView(imageView, false);
                        }
                        catch (Throwable throwable)
                        {
                            // If setting the bitmap fails, the error placeholder is shown, but
                            // finished is still reported below.
                            Log.w(TAG, "Cannot set bitmap. MainQueue.execute() has failed: "
                                + NorneRaException.getFormattedMessage(throwable));
                            displayErrorPlaceholderIfExists(request);
                        }
                        notifyRequestFinished(imageView);
                    }
                }
            });
        }
    }

    private static void notifyRequestFailure(final ImageView imageView, final NorneRaException ex)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                // The listener is read from the view when this runs, so if the view was reused
                // meanwhile, the newer request's listener is the one notified.
                RequestListener<Void> listener = (RequestListener<Void>) imageView.getTag(TAG_KEY_USER_LISTENER);
                if (listener != null)
                {
                    listener.onRequestFailed(ex);
                }
            }
        });
    }

    private static void notifyRequestFinished(final ImageView imageView)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                RequestListener<Void> listener = (RequestListener<Void>) imageView.getTag(TAG_KEY_USER_LISTENER);
                if (listener != null)
                {
                    listener.onRequestFinished(null);
                }
            }
        });
    }
}
