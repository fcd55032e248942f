// Stand-in for the Consent SDK's ConsentInformation: keeps the user's consent status in the app's
// preferences and reports it on request. With no server to ask, the user's location is unknown,
// which the SDK treats like a location in the EEA: h() (isRequestLocationInEeaOrUnknown) is true.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent_sdk_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context);
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The publisher ids are ignored and the update never fails here, unlike the SDK,
                // which asks a server and can call onFailedToUpdateConsentInfo.
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public boolean h() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).apply();
    }
}
