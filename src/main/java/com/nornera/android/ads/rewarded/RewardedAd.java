package com.nornera.android.ads.rewarded;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdsRequestApi;
import com.nornera.android.ads.fullscreen.FullscreenAdManager;
import com.nornera.android.ads.private_.AdResponse;
import com.nornera.android.ads.private_.AdsCore;
import com.nornera.android.core.util.UrlUtils;

import java.util.HashMap;

/**
 * The RewardedAd class represents a fullscreen ad that grants the user a reward.
 *
 * Set a valid placementId to start loading an ad. A {@link RewardedAdListener} can be set to handle
 * ad-related events, and the rewardInfo field is updated with details about the Reward provided
 * by the loaded ad.
 *
 * Clients can check if an ad is ready using isLoaded, and show it using show.
 */
public class RewardedAd
{
    /**
     * Filled in when a payload arrives; it stays null until then.
     */
    public RewardInfo rewardInfo;
    public RewardedAdListener rewardedAdListener = new RewardedAdListener();
    FullscreenAdManager fullscreenAdManager;

    private AdsRequestApi adsRequestApi = AdsCore.getAdsRequestApi();

    public RewardedAd(Context context)
    {
        fullscreenAdManager = new FullscreenAdManager<RewardPayload>(context,
            "rewarded", new RewardedAdResponseHandler())
        {
            @Override
            public void onPayloadReceived(RewardPayload payload)
            {
                // Each new payload replaces the reward info, so a reload changes what a later
                // completion grants.
                rewardInfo = payload.getRewardInfo();
            }

            @Override
            public void onAdOpened()
            {
                if (rewardedAdListener != null)
                {
                    rewardedAdListener.onAdOpened(RewardedAd.this);
                }
            }

            @Override
            public void onAdReady()
            {
                if (rewardedAdListener != null)
                {
                    rewardedAdListener.onAdReady(RewardedAd.this);
                }
            }

            @Override
            public void onAdError(AdError adError)
            {
                if (rewardedAdListener != null)
                {
                    rewardedAdListener.onAdError(RewardedAd.this, adError);
                }
            }

            @Override
            public void onAdLeftApplication()
            {
                if (rewardedAdListener != null)
                {
                    rewardedAdListener.onAdLeftApplication(RewardedAd.this);
                }
            }

            @Override
            public void onAdClosed()
            {
                if (rewardedAdListener != null)
                {
                    rewardedAdListener.onAdClosed(RewardedAd.this);
                }
            }

            @Override
            public void onAdCompleted()
            {
                // Needs rewardInfo from an earlier payload; completing without one throws
                // NullPointerException here.
                Reward reward = new Reward(rewardInfo.getItem(), rewardInfo.getAmount());
                // The reward is recorded and its callback requested before the listener is told,
                // so they happen even with a null listener.
                registerRewardEvent(reward, rewardInfo.getCallbackUrl());

                if (rewardedAdListener != null)
                {
                    rewardedAdListener.onRewarded(RewardedAd.this, reward);
                }
            }
        };
    }

    /**
     * Null is allowed; every callback checks for it before forwarding.
     */
    public void setRewardedAdListener(RewardedAdListener listener)
    {
        rewardedAdListener = listener;
    }

    /**
     * Loads a new ad in the background.
     *
     * This method starts loading the ad to be shown later: you'll need to implement a
     * {@link RewardedAdListener} and call {@code setRewardedAdListener} before calling this
     * method.
     *
     * @param placementId Placement id containing ads
     */
    public void loadAd(String placementId)
    {
        fullscreenAdManager.loadAd(placementId);
    }

    /**
     * Loads a new ad in the background with the given AdRequest for target users.
     *
     * This method starts loading the ad to be shown later: you'll need to implement a
     * {@link RewardedAdListener} and call {@code setRewardedAdListener} before calling this
     * method.
     *
     * @param placementId Placement id containing ads
     * @param targetingAdRequest The AdRequest containing targeting data
     */
    public void loadAd(String placementId, AdRequest targetingAdRequest)
    {
        fullscreenAdManager.loadAd(placementId, targetingAdRequest);
    }

    /**
     * Shows the loaded ad.
     */
    public void show()
    {
        fullscreenAdManager.show();
    }

    /**
     * Sets the timeout for the requests made by this RewardedAd instance.
     * @param timeoutInMillis The new timeout value.
     */
    public void setRequestTimeout(int timeoutInMillis)
    {
        fullscreenAdManager.setRequestTimeout(timeoutInMillis);
    }

    /**
     * Checks if an ad has already been loaded and is ready to be shown.
     * @return true if the ad is loaded, false otherwise.
     */
    public boolean isLoaded()
    {
        return fullscreenAdManager.isLoaded();
    }

    /**
     * @return The loaded ad, if available
     */
    public AdResponse getAd()
    {
        return fullscreenAdManager.getAd();
    }

    /**
     * Locks the ad's screen orientation for when it is presented to the user.
     * @param orientation The locked orientation.
     */
    public void setScreenOrientation(int orientation)
    {
        fullscreenAdManager.setScreenOrientation(orientation);
    }

    /**
     * @return The set screen orientation of this instance.
     */
    public int getScreenOrientation()
    {
        return fullscreenAdManager.getScreenOrientation();
    }

    /**
     * Reports the reward for the current ad, then requests the callback url with the item and
     * amount macros filled in. For example, an item "coins" and amount 5 replace the matching
     * macros in the url. The response is not handled here.
     */
    private void registerRewardEvent(Reward reward, String rewardCallbackUrl)
    {
        // notify the reward for the loaded ad
        AdsCore.getRewardNotifier().notifyReward(fullscreenAdManager.getAd(), reward);

        // request the reward callback url
        HashMap<String, Object> macroValues = new HashMap<>();
        macroValues.put("item", reward.getItem());
        macroValues.put("amount", reward.getAmount());
        String callbackUrl = UrlUtils.replaceMacros(rewardCallbackUrl, macroValues);
        adsRequestApi.requestUrl(callbackUrl, null);
    }
}
