// Stand-in for Google Mobile Ads' RewardedVideoAd: a request loads the video, show() opens and
// starts it, watching it to the end rewards the user, and the user then closes it; each step is
// reported to the listener on the main thread.
package rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.AdQuery;

public class RewardedVideo {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoListener listener;
    private String adUnitId;
    private boolean loaded;
    private boolean showing;

    public RewardedVideo(Context context) {
        this.context = context;
    }

    public void setListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Loading always succeeds in this stub: it never calls onRewardedVideoAdFailedToLoad and the
     * request is ignored. The Mobile Ads SDK fetches an ad for it and can fail.
     */
    public void loadAd(String adUnitId, AdQuery request) {
        this.adUnitId = adUnitId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded || showing) return;
        loaded = false;
        showing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                }
            }
        });
    }

    /** The user watches the video that is showing to its end. */
    public void finishWatching() {
        if (!showing) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                    // The reward is fixed at an amount of one and a type of "reward" here, while
                    // the SDK takes both from the ad unit's settings.
                    listener.onRewarded(new RewardInfo("reward", 1));
                }
            }
        });
    }

    /** The user closes the video that is showing. */
    public void close() {
        if (!showing) return;
        showing = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRewardedVideoAdClosed();
            }
        });
    }
}
