// Stand-in for the Consent SDK's ConsentForm: m() loads the form, n() shows it, and the user's
// choice (choose) closes it, stores the status and reports it. j() and i() are the builder's
// withPersonalizedAdsOption and withNonPersonalizedAdsOption.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    /** The form on the screen, if any: the one the user can answer. */
    private static ConsentForm onScreen;

    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean showing;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.privacyUrl = builder.privacyUrl;
        this.listener = builder.listener;
        this.personalizedOption = builder.personalizedOption;
        this.nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    public static ConsentForm getOnScreen() {
        return onScreen;
    }

    public URL getPrivacyUrl() {
        return privacyUrl;
    }

    public boolean isShowing() {
        return showing;
    }

    public void m() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loading here always succeeds at once and never reports an error, unlike the SDK,
                // which loads the form over the network and can call onConsentFormError.
                loaded = true;
                if (listener != null) listener.c();
            }
        });
    }

    public void n() {
        if (!loaded) {
            if (listener != null) listener.onConsentFormError("Consent form is not ready to be displayed.");
            return;
        }
        showing = true;
        onScreen = this;
        if (listener != null) listener.d();
    }

    /** The user answers the form that is showing. */
    public void choose(ConsentStatus status, boolean prefersAdFree) {
        if (!showing) return;
        if (status == ConsentStatus.PERSONALIZED && !personalizedOption) return;
        if (status == ConsentStatus.NON_PERSONALIZED && !nonPersonalizedOption) return;
        showing = false;
        onScreen = null;
        ConsentInformation.getInstance(context).setConsentStatus(status);
        if (listener != null) listener.onConsentFormClosed(status, prefersAdFree);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder j() {
            personalizedOption = true;
            return this;
        }

        public Builder i() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
