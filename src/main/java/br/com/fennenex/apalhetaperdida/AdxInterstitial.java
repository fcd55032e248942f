/*
 * Serves as a custom-event interstitial for the mediation framework. requestInterstitialAd stores
 * the caller's listener, creates the ad object for the given unit id, attaches an inner relay
 * listener and sends a request whose extras depend on a stored consent flag. showInterstitial
 * reads the field that request sets, so a request must come first.
 */
package br.com.fennenex.apalhetaperdida;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;

public class AdxInterstitial implements CustomEventInterstitial {

    /**
     * Replaced on each request. AdxListener reads this field when a callback fires, so callbacks
     * go to the most recent caller.
     */
    private com.google.android.gms.ads.mediation.customevent.d_2 listener;
    /**
     * A new instance is created on every request; showInterstitial acts only on the latest one.
     */
    private com.google.android.gms.ads.h interstitial;
    private SharedPreferences prefs;


    /**
     * Pause and resume do nothing here.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }


    @Override
    public void requestInterstitialAd(Context context, com.google.android.gms.ads.mediation.customevent.d_2 customEventListener, String adUnitId, com.google.android.gms.ads.mediation.a_2 mediationAdRequest, Bundle bundle) {
        listener = customEventListener;
        // Preferences are reread on every request, so a changed consent flag applies from the next
        // load.
        prefs = getConsentPreferences(context);
        interstitial = new com.google.android.gms.ads.h(context);
        interstitial.a(adUnitId);
        interstitial.a(new AdxListener()); 

        // A missing preference reads as false, so the plain request is built unless consentKey was
        // stored as true. Only the true branch attaches extras, keyed by the AdMob adapter.
        if (prefs.getBoolean("consentKey", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            interstitial.a(new com.google.android.gms.ads.c_2.a_2().b(AdMobAdapter.class, extras).a(true).a());
        } else {
            interstitial.a(new com.google.android.gms.ads.c_2.a_2().a());
        }
    }


    @Override
    public void showInterstitial() {
        // When this check is false, nothing is shown and the caller's listener gets no callback,
        // only a debug log line.
        if (interstitial.b()) {
            interstitial.c();
        } else {
            Log.d("TAG", "Adx: The interstitial wasn't loaded yet.");
        }
    }




    /**
     * Consent lives in the private file "consentStatus", and only its "consentKey" entry is read.
     */
    private static SharedPreferences getConsentPreferences(Context context) {
        return context.getSharedPreferences("consentStatus", Context.MODE_PRIVATE);
    }


    /**
     * Each callback is logged and then relayed with the same arguments. The null checks skip
     * relaying if no listener is stored.
     */
    private class AdxListener extends com.google.android.gms.ads.a_2 {

        @Override
        public void d() {
            Log.d("Admob", "Showing AdX interstitial ad.");
            if (listener != null) {
                listener.d();
            }
        }

        @Override
        public void a() {
            // Called when an interstitial ad is closed.
            Log.d("Admob", "AdX interstitial closed.");
            if (listener != null) {
                listener.a();
            }
        }

        @Override
        public void a(int errorCode) {
            // Called when an ad request failed.
            Log.d("Admob", "AdX interstitial ad failed to load.");
            if (listener != null) {
                listener.a(errorCode);
            }
        }

        @Override
        public void b() {
            // Called when the ad is clicked.
            Log.d("Admob", "AdX interstitial ad clicked.");
            if (listener != null) {
                listener.b();
            }
        }

        @Override
        public void c() {
            // Called when an ad is received.
            Log.d("Admob", "AdX interstitial ad loaded successfully.");
            if (listener != null) {
                listener.c();
            }
        }
    }

    /**
     * No cleanup happens here. The interstitial reference is kept until a new request replaces it.
     */
    @Override
    public void onDestroy() {
    }

}
