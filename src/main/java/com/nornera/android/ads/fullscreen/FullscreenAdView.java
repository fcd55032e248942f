/*
 * Loads an ad response into a fullscreen view through the base content loader, and turns each
 * loader callback into a call on a FullscreenAdListener that passes this view as the source. The
 * constructor creates the viewability tracker and sets a translucent black background and close
 * control. The tracker is asked whether a response can be tracked, started once the content
 * reports it has loaded, and stopped in destroy before the base class tears the view down.
 */
package com.nornera.android.ads.fullscreen;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentLoader;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.private_.AdResponse;
import com.nornera.android.ads.private_.ViewabilityTracker;

/**
 * View that holds a response and loads it.
 *
 * @hide
 */
public class FullscreenAdView
    extends AdContentView
{

    /**
     * Starts as an empty listener so loader callbacks have a target before setAdListener is
     * called. Callbacks read this field when they fire, so a listener set after loadAd still
     * receives events for an ad already loading.
     */
    private FullscreenAdListener adListener = new FullscreenAdListener()
    {
        // default implementation
    };

    protected ViewabilityTracker viewabilityTracker;

    public FullscreenAdView(Context context)
    {
        super(context);
        setBackgroundResource(R.color.ilm_black_translucent);
        setCloseEnabled(true);

        viewabilityTracker = new ViewabilityTracker();
    }

    public void loadAd(AdResponse adResponse)
    {
        loadFrom(adResponse, new AdContentLoader.LoadCallback()
        {

            @Override
            public boolean shouldTrack(AdResponse adResponse)
            {
                // Reads the tracker field as it stands when the callback runs, so a tracker
                // swapped in through setViewabilityTracker is the one consulted.
                return viewabilityTracker.canTrack(adResponse);
            }

            @Override
            public void onClicked()
            {
                adListener.onAdClicked(FullscreenAdView.this);
            }

            @Override
            public void onLoaded(AdResponse adResponse)
            {
                // Tracking starts before the listener is told of the load, so it is already
                // running when the listener reacts.
                viewabilityTracker.startTracking(adResponse, FullscreenAdView.this);
                adListener.onAdLoaded(FullscreenAdView.this);
            }

            @Override
            public void onLeftApplication()
            {
                adListener.onAdLeftApplication();
            }

            @Override
            public void onClosed()
            {
                adListener.onAdClosed(FullscreenAdView.this);
            }

            @Override
            public void onError(AdError error)
            {
                adListener.onAdError(FullscreenAdView.this, error);
            }
        });
    }

    public void setAdListener(FullscreenAdListener adListener)
    {
        this.adListener = adListener;
    }

    @Override
    public void destroy()
    {
        // Tracking is stopped before the base class destroys the view.
        viewabilityTracker.stopTracking();
        super.destroy();
    }

    protected FullscreenAdListener getInterstitialAdViewListener()
    {
        return adListener;
    }

    protected ViewabilityTracker getViewabilityTracker()
    {
        return viewabilityTracker;
    }

    protected void setViewabilityTracker(ViewabilityTracker viewabilityTracker)
    {
        this.viewabilityTracker = viewabilityTracker;
    }

}
