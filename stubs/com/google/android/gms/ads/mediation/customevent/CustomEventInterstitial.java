// Stand-in for Google Mobile Ads' CustomEventInterstitial: an interstitial that the ads SDK loads
// by class name for mediation, asks for an ad, and shows.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.a_2;

public interface CustomEventInterstitial {
    void requestInterstitialAd(Context context, d_2 listener, String serverParameter, a_2 mediationAdRequest, Bundle customEventExtras);

    void showInterstitial();

    void onDestroy();

    void onPause();

    void onResume();
}
