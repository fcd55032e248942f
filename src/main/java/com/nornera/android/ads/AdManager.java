/*
 * Drives one ad slot: it requests an ad, passes the response to an AdViewManager that builds the
 * view, tracks that view's viewability and reloads it on a timer. Control runs from loadAd through
 * mustRequestNewAd and requestAd, whose async task ends in loadFrom and AdViewManager.load. The
 * listener's onAdViewCreated then marks the ad loaded and schedules the next refresh. mLoadState
 * moves among the five state constants and gates both new requests and refreshes. The nested
 * AdRefresher keeps at most one pending main-thread refresh, pausing with the time left when the
 * view stops being viewable; the refresh simply calls loadAd again with the last AdRequest.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.nornera.android.ads.core.AdConfig;
import com.nornera.android.ads.core.AdRequestManager;
import com.nornera.android.ads.core.AdRequestTask;
import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.core.Sdk;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.AdResponse;
import com.nornera.android.ads.private_.AdsCore;
import com.nornera.android.ads.private_.RequestValidator;
import com.nornera.android.ads.private_.ViewabilityTracker;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.ads.util.AdLoadTimer;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.InvalidatableRunnable;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdManager
{
    // ════════════════════════════════════════════
    //  Constants
    // ════════════════════════════════════════════

    public static final String TAG = Logger.makeTag(AdManager.class);

    // ─── State Management ───────────────────────────────────────────────────

    /**
     * {@link AdManager} has no initiated loading requests or successfully loaded {@link android.view.View} yet.
     */
    private static final int UNLOADED = 0;

    /**
     * {@link AdManager} is loading a new ad
     */
    private static final int LOADING = 1;

    /**
     * {@link AdManager} has a {@link android.view.View} successfully loaded
     */
    private static final int DEFAULT = 2;

    /**
     * {@link AdManager} has an error state.
     */
    private static final int ON_AD_ERROR = 3;

    /**
     * {@link AdManager} has been destroyed and is no longer valid.
     */
    private static final int DESTROYED = 4;

    // ─── Ad Refresh Settings ────────────────────────────────────────────────

    /**
     * Automatic ad refresh disabled
     */
    private static final int REFRESH_DISABLED = 0;

    /**
     * Default ad refresh interval. 30 seconds
     */
    private static final int REFRESH_INTERVAL_DEFAULT = 30 * 1000;

    // ════════════════════════════════════════════
    //  Vars
    // ════════════════════════════════════════════

    private AdViewManager mAdViewManager;
    /**
     * One of UNLOADED, LOADING, DEFAULT, ON_AD_ERROR or DESTROYED; mustRequestNewAd refuses new
     * loads while it is LOADING or DESTROYED.
     */
    private int mLoadState;
    /**
     * Milliseconds between refreshes; 0 (REFRESH_DISABLED) stops scheduling. loadAd also uses it
     * as the minimum gap after the last completed request.
     */
    private long mRefreshInterval;
    private AdRefresher mAdRefresher;
    private long mRequestStartedTimestamp;
    /**
     * elapsedRealtime of the last view creation or request error; loadAd measures its throttle
     * from it.
     */
    private long mRequestCompletedTimestamp;
    private String mAdUnitId;
    private AdManagerListener mAdManagerListener;
    private View mAdView;
    private ViewabilityTracker mViewabilityTracker;
    /**
     * Response whose view was created last; when a different response replaces it, it is
     * untracked.
     */
    private AdResponse mCurrentAd;
    private boolean mIsAdViewable;
    private AdType mRequestedType;
    /**
     * Last request passed to loadAd, reused by each automatic refresh.
     */
    private AdRequest mAdRequest;
    private AdViewManagerBuilder mAdViewManagerBuilder;
    private ErrorNotifier errorNotifier;
    private AdRequestManager adRequestManager;
    private AdLoadTimer adLoadTimer;

    /**
     * Callbacks from the AdViewManager, set on every load in loadFrom.
     */
    private AdViewManager.Listener mAdViewManagerInterface = new AdViewManager.Listener()
    {
        @Override
        public final void onAdViewCreated(AdResponse ad, View adView)
        {
            // Stamping completion here makes loadAd's throttle count from when the view became
            // ready.
            mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
            if (mCurrentAd != null && mCurrentAd != ad)
            {
                mViewabilityTracker.untrack(mCurrentAd);
            }
            // The new view counts as not viewable until the tracker reports otherwise.
            mIsAdViewable = false;
            mAdView = adView;
            mCurrentAd = ad;
            mViewabilityTracker.track(ad, mAdView, new ViewabilityTracker.Listener() {
                @Override
                public void onVisualizationRegistered() { AdManager.this.onVisualizationRegistered(); }

                @Override
                public void onVisibilityChanged(boolean isViewable) {
                    mIsAdViewable = isViewable;
                    AdManager.this.onVisibilityChanged(mAdView, mIsAdViewable);
                }
            });
            // The state must be DEFAULT before scheduling, because isRefreshable requires isLoaded
            // or the error state.
            mLoadState = DEFAULT;
            adLoadTimer.stop(ad, true);
            DevLogger.i("Ad view is ready");
            // syncInterval picks up any interval that the server config applied in requestAd.
            mAdRefresher.syncInterval();
            // mIsAdViewable was just reset, so this schedules only if the tracker reported the
            // view viewable during track; otherwise the refresh starts later through
            // onVisibilityChanged and resume.
            mAdRefresher.scheduleCurrent();
            if (mAdManagerListener != null)
            {
                mAdManagerListener.onAdViewReady(AdManager.this);
            }
        }

        @Override
        public boolean isTrackable(AdResponse ad) {
            return mViewabilityTracker.isTracking(ad);
        }

        @Override
        public void onAdLeftApplication() {
            if (mAdManagerListener != null) mAdManagerListener.onAdLeftApplication(AdManager.this);
        }
    };

    /**
     * Here refreshInterval holds the time still left before the next refresh, and pausedAt holds
     * when the current task was scheduled; the pending flag limits scheduling to one task at a
     * time.
     */
    private static class AdRefresher
    {
        private ErrorNotifier errorNotifier;
        private AdManager adManager;
        private InvalidatableRunnable refreshTask;
        private AtomicBoolean pending = new AtomicBoolean(false);
        private long refreshInterval;
        private long pausedAt;
        private ScreenHelper screenHelper;

        /**
         * Condition for scheduling: a view exists, refresh is enabled, the view is viewable, and
         * the ad is loaded or in error. A first load that fails leaves mAdView null, so it
         * schedules no retry.
         */
        private boolean isRefreshable(AdManager manager)
        {
            return manager != null
                    && manager.mAdView != null
                    && manager.isRefreshEnabled()
                    && manager.mIsAdViewable
                    && (manager.isLoaded() || manager.mLoadState == ON_AD_ERROR);
        }

        /**
         * Checked when the timer fires rather than when it is scheduled; in the error state the
         * view need not be viewable, but the screen must be on.
         */
        private boolean isVisibleForRefresh(AdManager manager)
        {
            return manager != null
                    && manager.mAdView != null
                    && screenHelper.isScreenOn()
                    && (manager.mIsAdViewable || manager.mLoadState == ON_AD_ERROR);
        }

        AdRefresher(AdManager adManager)
        {
            // Runs from AdManager's constructor after mRefreshInterval is set, so the interval
            // starts at the 30 s default.
            this.refreshInterval = adManager.getRefreshInterval();
            this.adManager = adManager;
            this.errorNotifier = adManager.errorNotifier;
            this.screenHelper = AdsCore.getScreenHelper();
        }

        public boolean scheduleCurrent()
        {
            // On success, scheduleRefresh stores the manager's full interval as the new remaining
            // time.
            return adManager != null && scheduleRefresh(adManager.getRefreshInterval());
        }

        public boolean scheduleRefresh(long refreshInterval)
        {
            boolean success;
            if ((success = schedule(refreshInterval)))
            {
                this.refreshInterval = refreshInterval;
                DevLogger.i("Ad view refresh was started. Will refresh in " + refreshInterval + "ms.");
            }
            return success;
        }

        /**
         * Reschedules with the remaining time left by pause; it does nothing if a task is already
         * pending or the manager is not refreshable.
         */
        public boolean resume()
        {
            boolean success;
            if ((success = schedule(refreshInterval)))
            {
                DevLogger.i("Ad view refresh was resumed. Will refresh in " + refreshInterval + "ms.");
            }
            return success;
        }

        /**
         * Only a pending task can be paused. Example: interval 30000 scheduled at 100000 and
         * paused at 112000 gives a resting time of 12000 and 18000 left for the next resume; a
         * second pause returns false.
         */
        public boolean pause()
        {
            boolean success;
            if ((success = cancel()))
            {
                long restingTime = SystemClock.elapsedRealtime() - pausedAt;
                refreshInterval = Math.max(0, refreshInterval - restingTime);
                DevLogger.i("Ad view refresh was paused " + refreshInterval + "ms before refreshing.");
            }
            return success;
        }

        public void syncInterval()
        {
            refreshInterval = adManager.getRefreshInterval();
        }

        private boolean schedule(long refreshInterval)
        {
            boolean proceed = false;
            // compareAndSet claims the single pending slot, so a second schedule call fails until
            // the task runs or is cancelled.
            if (isRefreshable(adManager) && pending.compareAndSet(false, true))
            {
                refreshTask = new InvalidatableRunnable() {
                    @Override
                    public void invalidatableRun()
                    {
                        // The flag is cleared before loadAd runs, so the pause inside loadAd finds
                        // nothing pending and the reload can schedule its own refresh.
                        pending.set(false);
                        try
                        {
                            // Any throwable from the reload is reported to the error notifier and
                            // kept off the main thread.
                            if (isVisibleForRefresh(adManager))
                            {
                                // Refresh
                                adManager.loadAd(adManager.getAdView().getContext(), adManager.mAdRequest);
                            }
                            else
                            {
                                DevLogger.i("Ad view refresh was canceled. Ad view is not visible.");
                            }
                        }
                        catch (Throwable e)
                        {
                            adManager.errorNotifier.notifyError(TAG, e, Sdk.instance);
                        }

                        refreshTask = null;
                    }
                };

                // The task runs on the main thread after the delay; pausedAt is recorded so pause
                // can compute the time left.
                ThreadPool.executeInMainAt(refreshTask, refreshInterval, TimeUnit.MILLISECONDS);
                pausedAt = SystemClock.elapsedRealtime();
                proceed = true;
            }
            return proceed;
        }

        private boolean cancel()
        {
            boolean proceed = true;
            // When the flag was set, the queued task is invalidated and dropped; otherwise cancel
            // reports false and nothing changes.
            if (pending.compareAndSet(true, false))
            {
                if (refreshTask != null)
                {
                    refreshTask.invalidate();
                    refreshTask = null;
                }
            }
            else
            {
                proceed = false;
            }

            return proceed;
        }
    }

    // ════════════════════════════════════════════
    //  Constructor
    // ════════════════════════════════════════════

    public AdManager(AdViewManagerBuilder adViewManagerBuilder, AdType adType, ViewabilityTracker viewabilityTracker, AdManagerListener adManagerListener)
    {
        // A null tracker is replaced with a new ViewabilityTracker.
        mViewabilityTracker = viewabilityTracker == null ? new ViewabilityTracker() : viewabilityTracker;
        mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
        mIsAdViewable = false;
        mAdRefresher = new AdRefresher(this);
        mAdManagerListener = adManagerListener;
        mRequestedType = adType;
        mAdViewManagerBuilder = adViewManagerBuilder;
        errorNotifier = AdsCore.getErrorNotifier();
        adRequestManager = AdsCore.getAdRequestManager();
        adLoadTimer = new AdLoadTimer();
        mLoadState = UNLOADED;
    }

    // ════════════════════════════════════════════
    //  Load
    // ════════════════════════════════════════════

    // ─── Load with inline request ───────────────────────────────────────────

    /**
     * Load an ad inline, with default {@link AdRequest} parameters. These parameters are based on
     * {@link UserProfile} data.
     *
     * @param context   Context for ad view creation.
     */
    public final void loadAd(Context context)
    {
        // When the SDK is not valid the request stays null, and mustRequestNewAd then reports the
        // invalid state.
        AdRequest adRequest = null;
        if (Sdk.instance.isValid())
        {
            adRequest = new AdRequest();
            adRequest.setUserProfile(UserProfile.getSavedProfile(context));
        }

        this.loadAd(context, adRequest);
    }

    /**
     * Loads an ad inline, using the given {@link AdRequest} parameters.
     *
     * @param context   Context for ad view creation.
     * @param adRequest <code>AdRequest</code> object used for server-side ad request tuning.
     */
    public final void loadAd(Context context, AdRequest adRequest)
    {
        //initialize ad load timer
        adLoadTimer.start();

        // The error notifier and request manager are read from AdsCore again on every load rather
        // than kept from construction.
        Sdk.instance.init(context);
        errorNotifier = AdsCore.getErrorNotifier();
        adRequestManager = AdsCore.getAdRequestManager();
        mRequestStartedTimestamp = SystemClock.elapsedRealtime();

        DevLogger.i("Loading ad view" + (adRequest != null ? ". " + adRequest : ""));

        if (mustRequestNewAd())
        {
            // Any pending refresh is cancelled, so a manual load replaces the scheduled one.
            mAdRefresher.pause();
            mAdRequest = adRequest;
            // mAdRequest and adRequest are the same object, so the missing ad unit id is filled
            // into the stored request.
            if (mAdRequest != null && mAdRequest.getAdUnitId() == null)
            {
                adRequest.setAdUnitId(mAdUnitId);
            }

            // A new request is sent only when at least mRefreshInterval has passed since the last
            // completion.
            if (TimeUtils.hasElapsedEnoughTime(mRequestCompletedTimestamp, SystemClock.elapsedRealtime(), mRefreshInterval))
            {
                requestAd(context, new AdRequestParams(getType(), mAdRequest));
            }
            else
            {
                // Example: completion at 50000, now 62000 and interval 30000 give a delay of 12000
                // and a refresh in 18000 ms; it is scheduled only if isRefreshable holds.
                long delay = (SystemClock.elapsedRealtime() - mRequestCompletedTimestamp);
                mAdRefresher.scheduleRefresh(mRefreshInterval - delay);
            }
        }
    }

    private void requestAd(Context context, final AdRequestParams requestParams)
    {
        // LOADING is set before the async request, so repeated loadAd calls are ignored until a
        // callback changes the state.
        mLoadState = LOADING;
        AdRequestTask<AdRequestResult> requestTask = new AdRequestTask<AdRequestResult>(context, requestParams, new AdRequestResultParser())
        {
            @Override
            public void onSuccess(AdRequestResult result)
            {
                AdResponse adResponse = result.getAdResponse();
                AdConfig config = result.getConfig();

                // A server config overrides the refresh interval before the response is loaded.
                if (config != null)
                {
                    applyConfig(config);
                }

                // A success without an ad response is handled as an error.
                if (adResponse != null)
                {
                    loadResponse(adResponse);
                }
                else
                {
                    onError(AdError.INTERNAL_ERROR);
                }
            }

            @Override
            public void onError(AdError adError)
            {
                // The error time feeds loadAd's throttle, and scheduleCurrent retries only if a
                // view already exists.
                mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
                mLoadState = ON_AD_ERROR;
                notifyAdError(adError);
                mAdRefresher.scheduleCurrent();
            }

            private void applyConfig(AdConfig config)
            {
                setRefreshInterval(config.getRefreshInterval());
            }

            private void loadResponse(AdResponse adResponse)
            {
                loadFrom(adResponse);
            }
        };

        adRequestManager.execute(requestTask);
    }

    /**
     * An existing view manager is reused when it can handle the response's ad type; otherwise it
     * is released and a new one is built.
     */
    public void loadFrom(AdResponse response)
    {
        try
        {
            AdViewManager adViewManager;
            if (mAdViewManager == null)
            {
                adViewManager = mAdViewManagerBuilder.withAdResponse(response).build();
            }
            else if (mAdViewManager.canHandle(response.getAdType()))
            {
                adViewManager = mAdViewManager;
            }
            else
            {
                mAdViewManager.release();
                adViewManager = mAdViewManagerBuilder.withAdResponse(response).build();
            }
            adViewManager.load(response, mAdViewManagerInterface);
            // The manager is stored only after load returns without throwing.
            mAdViewManager = adViewManager;
        }
        catch (Throwable e)
        {
            // Any throwable becomes INTERNAL_ERROR for the listener, followed by the same retry
            // scheduling as a request error.
            errorNotifier.notifyError(TAG, e, Sdk.instance);
            mLoadState = ON_AD_ERROR;
            if (mAdManagerListener != null)
            {
                mAdManagerListener.onAdError(this, AdError.INTERNAL_ERROR);
            }
            mAdRefresher.scheduleCurrent();
        }
    }

    /**
     * The first failing check decides. LOADING only logs, with no state change or callback.
     * DESTROYED notifies but schedules nothing. Only when every check passes does it return true.
     */
    private boolean mustRequestNewAd()
    {
        boolean ready = false;
        if (!Validator.isValidSDKVersion())
        {
            onValidationError("loadAd() failed. Invalid SDK version.", AdError.INVALID_SDK_VERSION);
        }
        else if (!Sdk.instance.isValid())
        {
            onValidationError("loadAd() failed. The SDK is in a invalid state. Check the log for the error that caused it", AdError.INTERNAL_ERROR);
        }
        else if (mLoadState == DESTROYED)
        {
            DevLogger.w("loadAd() failed. Ad view already destroyed");
            notifyAdError(AdError.INVALID_REQUEST);
        }
        else if (mLoadState == LOADING)
        {
            DevLogger.w("loadAd() was ignored. Ad view is already loading.");
        }
        else
        {
            try
            {
                RequestValidator.validate(this);
                ready = true;
            }
            catch (AdvertisementException e)
            {
                onValidationError("loadAd() failed. Invalid request with error: " + e.getFormattedMessage(), AdError.INVALID_REQUEST);
            }
        }

        return ready;
    }

    private void onValidationError(String errorMsg, AdError adError)
    {
        // Unlike the DESTROYED branch, validation errors enter the error state and try to schedule
        // a retry.
        mLoadState = ON_AD_ERROR;
        DevLogger.w(errorMsg);
        notifyAdError(adError);
        mAdRefresher.scheduleCurrent();
    }

    public void onVisualizationRegistered()
    {
        if (mAdViewManager != null) mAdViewManager.notifyVisualizationRegistered();
    }

    /**
     * Pauses or resumes the refresh timer, skipping views in edit mode and devices with an invalid
     * SDK version.
     */
    private void onVisibilityChanged(View view, boolean isViewable)
    {
        if (!view.isInEditMode() && Validator.isValidSDKVersion())
        {
            if (isViewable)
            {
                mAdRefresher.resume();
            }
            else
            {
                mAdRefresher.pause();
            }
        }
    }

    private void notifyAdError(AdError adError)
    {
        DevLogger.w("AdManager error: (" + adError + ")");
        // The timer is stopped as a failure against mCurrentAd, which may be null or the
        // previously shown ad.
        adLoadTimer.stop(mCurrentAd, false);
        if (mAdManagerListener != null)
        {
            mAdManagerListener.onAdError(this, adError);
        }
    }

    // ════════════════════════════════════════════
    //  Lifecycle
    // ════════════════════════════════════════════

    public void resume()
    {
        // Resumes only what an earlier pause left; nothing happens on an invalid SDK version.
        if (Validator.isValidSDKVersion())
        {
            mAdRefresher.resume();
        }
    }

    public void pause()
    {
        if (Validator.isValidSDKVersion())
        {
            mAdRefresher.pause();
        }
    }

    public void destroy()
    {
        if (Validator.isValidSDKVersion())
        {
            // DESTROYED is set first so later loadAd calls are rejected; the zero interval keeps
            // isRefreshable false, and the view is hidden, not removed. Nothing happens on an
            // invalid SDK version.
            mLoadState = DESTROYED;
            mAdRefresher.pause();
            mViewabilityTracker.destroy();
            setRefreshInterval(REFRESH_DISABLED);
            if (mAdView != null)
            {
                mAdView.setVisibility(View.GONE);
            }
        }
    }

    // ════════════════════════════════════════════
    //  Properties
    // ════════════════════════════════════════════

    public final boolean isLoaded()
    {
        return mLoadState == DEFAULT;
    }

    private void setRefreshInterval(long refreshIntervalInMs)
    {
        mRefreshInterval = refreshIntervalInMs;
    }

    private long getRefreshInterval()
    {
        return mRefreshInterval;
    }

    public void setRefreshEnabled(boolean enabled)
    {
        // Enabling resets the interval to 30 s and discards any server-set value. Neither branch
        // cancels an already pending refresh; the setting only affects later scheduling.
        if (enabled)
        {
            mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
        }
        else
        {
            mRefreshInterval = REFRESH_DISABLED;
        }
    }

    public final AdType getType()
    {
        return mRequestedType;
    }

    public final void setType(AdType adType)
    {
        mRequestedType = adType;
    }

    public void setAdUnitId(String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public View getAdView()
    {
        return mAdView;
    }

    public void setAdManagerListener(AdManagerListener adManagerListener)
    {
        mAdManagerListener = adManagerListener;
    }

    // ════════════════════════════════════════════
    //  Helper Methods
    // ════════════════════════════════════════════

    public boolean isRefreshEnabled()
    {
        return mRefreshInterval != REFRESH_DISABLED;
    }

}
