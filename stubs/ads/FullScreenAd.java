// Stand-in for Google Mobile Ads' InterstitialAd: a request loads the ad, show() opens it and the
// user closing it ends it; each step is reported to the listener on the main thread.
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class FullScreenAd {
    /** The ad on the screen, if any: the one the user can close. */
    private static FullScreenAd onScreen;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdEventListener listener;
    private boolean loaded;
    private boolean showing;

    public FullScreenAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdEventListener listener) {
        this.listener = listener;
    }

    public String getAdapterClassName() {
        // Returns this class's own name once loaded, not the name of a mediation adapter.
        return loaded ? FullScreenAd.class.getName() : null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public static FullScreenAd getOnScreen() {
        return onScreen;
    }

    public boolean isShowing() {
        return showing;
    }

    public void loadAd(AdQuery request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Every load succeeds here, whatever the request or ad unit, so onAdFailedToLoad
                // is never called; InterstitialAd fetches from the network and can fail.
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded || showing) return;
        loaded = false;
        showing = true;
        onScreen = this;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdOpened();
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
                if (listener != null) listener.onAdClosed();
            }
        });
    }
}
