// Stand-in for Google Mobile Ads' MobileAds: initialises the ads runtime and hands out the one
// rewarded-video ad of the process.
package ads;

import android.content.Context;

import rewarded.RewardedVideo;

public class AdsRuntime {
    private static boolean initialized;
    private static RewardedVideo rewardedVideo;

    public static void initialize(Context context) {
        // Only sets a flag here; MobileAds.initialize starts the SDK.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized RewardedVideo getRewardedVideo(Context context) {
        if (rewardedVideo == null) {
            rewardedVideo = new RewardedVideo(context);
        }
        return rewardedVideo;
    }
}
