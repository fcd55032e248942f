// Stand-in for Glide 3: with(context).load(url).asBitmap().listener(l).into(target) reads the
// image at the url on a worker thread, decodes it, and reports the bitmap or the failure on the
// main thread, to the listener first and then, unless it handled it, to the target.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Glide {
    /**
     * The context is kept but never used, whereas Glide ties each request to the context's
     * lifecycle.
     */
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    public static class RequestManager {
        private final Context context;

        RequestManager(Context context) {
            this.context = context;
        }

        public DrawableTypeRequest load(String url) {
            return new DrawableTypeRequest(url);
        }
    }

    public static class DrawableTypeRequest {
        private final String model;

        DrawableTypeRequest(String model) {
            this.model = model;
        }

        public BitmapTypeRequest asBitmap() {
            return new BitmapTypeRequest(model);
        }
    }

    public static class BitmapTypeRequest {
        private final String model;
        private RequestListener<String, Bitmap> listener;

        BitmapTypeRequest(String model) {
            this.model = model;
        }

        public BitmapTypeRequest listener(RequestListener<String, Bitmap> listener) {
            this.listener = listener;
            return this;
        }

        /**
         * There is no memory or disk cache, sizing or transformation. Each call starts its own
         * thread and fetches the url again, and isFromMemoryCache is always false, unlike Glide.
         */
        public <Y extends Target<Bitmap>> Y into(final Y target) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    Exception failure = null;
                    try {
                        InputStream in = new URL(model).openStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        if (bitmap == null) failure = new IOException("Cannot decode an image from " + model);
                    } catch (Exception e) {
                        failure = e;
                    }
                    final Bitmap loaded = bitmap;
                    final Exception error = failure;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (error != null) {
                                if (listener == null || !listener.onException(error, model, target, true)) {
                                    target.onLoadFailed(error);
                                }
                            } else if (listener == null || !listener.onResourceReady(loaded, model, target, false, true)) {
                                target.onResourceReady(loaded, GlideAnimation.NONE);
                            }
                        }
                    });
                }
            }, "glide-load").start();
            return target;
        }
    }
}
