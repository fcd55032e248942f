// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener): the
// callbacks of an interstitial ad, each empty until overridden.
package ads;

public abstract class AdEventListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }
}
