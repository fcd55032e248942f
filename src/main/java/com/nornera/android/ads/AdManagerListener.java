package com.nornera.android.ads;

/**
 * Callbacks from AdManager, each with an empty default body, so subclasses override only what they
 * need.
 */
public class AdManagerListener
{

    /**
     * Handle ad view loading.
     * Called whenever the ad view has been instantiated and configured, and is ready to be displayed.
     * You can start adding the ad view to your application's view hierarchy at this point.
     *
     * @param adManager AdManager object calling the handler.
     */
    public void onAdViewReady(AdManager adManager)
    {
    }

    /**
     * Handle user leaving application.
     */
    public void onAdLeftApplication(AdManager adManager)
    {
    }

    /**
     * Handle ad loading error.
     * Called whenever an error occurs during the ad view loading process. It provides details
     * on what type of error occurred.
     *
     * @param adManager AdManager object calling the handler.
     * @param adError   Error details.
     */
    public void onAdError(AdManager adManager, AdError adError)
    {
    }

}
