package com.nornera.android.ads;

import com.nornera.android.ads.nativeads.NativeAdViewManagerBuilder;
import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.ads.private_.ViewabilityTracker;

/**
 * Builds AdManager instances backed by a native ad view manager; the overloads pass null for the
 * omitted listener or tracker.
 */
public class AdManagerFactory {

    /**
     * Creates a new instance of an {@code AdManager} configured to display
     * native ads to users.
     *
     * @param bindHelper contains the layout resource for the native ad
     *                   and is responsible for binding each view with the
     *                   informations coming from the native ad viewModel
     * @param type       instance of {@code AdType} for this {@code AdManager}
     * @param listener   used to notify important ad state changes to the publisher
     * @param tracker    used to swap visibility lifecycle methods
     * @return instance of {@code AdManager}
     */
    public static AdManager createNativeAdManager(NativeViewBinder bindHelper,
                                                  AdType type,
                                                  AdManagerListener listener,
                                                  ViewabilityTracker tracker) {

        NativeAdViewManagerBuilder builder = new NativeAdViewManagerBuilder()
                .withBinder(bindHelper);

        // A null tracker makes AdManager create its own ViewabilityTracker.
        return new AdManager(builder, type, tracker, listener);
    }

    /**
     * Creates a new instance of an {@code AdManager} configured to display
     * native ads to users.
     *
     * @param bindHelper contains the layout resource for the native ad
     *                   and is responsible for binding each view with the
     *                   informations coming from the native ad viewModel
     * @param type       instance of {@code AdType} for this {@code AdManager}
     * @param listener   used to notify important ad state changes to the publisher
     * @return instance of {@code AdManager}
     */
    public static AdManager createNativeAdManager(NativeViewBinder bindHelper,
                                                  AdType type,
                                                  AdManagerListener listener) {
        // Without a tracker, AdManager supplies a default one.
        return createNativeAdManager(bindHelper, type, listener, null);
    }

    /**
     * Creates a new instance of an {@code AdManager} configured to display
     * native ads to users.
     *
     * @param bindHelper contains the layout resource for the native ad
     *                   and is responsible for binding each view with the
     *                   informations coming from the native ad viewModel
     * @param type       instance of {@code AdType} for this {@code AdManager}
     * @param tracker    used to swap visibility lifecycle methods
     * @return instance of {@code AdManager}
     */
    public static AdManager createNativeAdManager(NativeViewBinder bindHelper,
                                                  AdType type,
                                                  ViewabilityTracker tracker) {
        // Without a listener, no callbacks are delivered until setAdManagerListener is called.
        return createNativeAdManager(bindHelper, type, null, tracker);
    }

    /**
     * Creates a new instance of an {@code AdManager} configured to display
     * native ads to users.
     *
     * @param bindHelper contains the layout resource for the native ad
     *                   and is responsible for binding each view with the
     *                   informations coming from the native ad viewModel
     * @param type       instance of {@code AdType} for this {@code AdManager}
     * @return instance of {@code AdManager}
     */
    public static AdManager createNativeAdManager(NativeViewBinder bindHelper,
                                                  AdType type) {
        // No listener is set and AdManager supplies a default tracker.
        return createNativeAdManager(bindHelper, type, null, null);
    }

}
