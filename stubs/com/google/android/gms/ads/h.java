// Stand-in for Google Mobile Ads' InterstitialAd, by its obfuscated names: a(String) is
// setAdUnitId, a(listener) setAdListener, a(request) loadAd, b() isLoaded, c() show. A request
// loads the ad, show() opens it and the user closing it ends it; each step is reported to the
// listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    /** The ad on the screen, if any: the one the user can close. */
    private static h onScreen;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private a_2 listener;
    private c_2 request;
    private boolean loaded;
    private boolean showing;

    public h(Context context) {
        this.context = context;
    }

    public static h getOnScreen() {
        return onScreen;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /**
     * Loading always succeeds here and the ad unit id is never checked, unlike the SDK, which
     * throws IllegalStateException when no ad unit id was set and can report a failed load.
     */
    public void a(c_2 request) {
        this.request = request;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.c();
            }
        });
    }

    public c_2 getRequest() {
        return request;
    }

    public boolean b() {
        return loaded;
    }

    public void c() {
        if (!loaded || showing) return;
        loaded = false;
        showing = true;
        onScreen = this;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.d();
            }
        });
    }

    /** The user closes the ad that is showing. */
    public void close() {
        if (!showing) return;
        showing = false;
        onScreen = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.a();
            }
        });
    }
}
