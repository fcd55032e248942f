/*
 * Drives AdxInterstitial through CustomEventInterstitial calls in the order the ads SDK makes
 * them: create by class name, request, show, close. Every listener callback appends a word to
 * reported. Robolectric's main looper is idled after each step, because the callbacks arrive only
 * when queued main-thread work runs. The stored consent preference decides the request's extras:
 * with consentKey true they carry npa "1", and with the preferences cleared there is no
 * AdMobAdapter bundle at all.
 */
package br.com.fennenex.apalhetaperdida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.h;
import com.google.android.gms.ads.mediation.a_2;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.d_2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The AdMob custom event AdxInterstitial, as the ads SDK drives it. */
@RunWith(RobolectricTestRunner.class)
public class AdxInterstitialTest {
    /**
     * A single list kept in call order, so comparing it with an expected list checks both which
     * callbacks came and in what order.
     */
    private final List<String> reported = new ArrayList<>();

    @Test
    public void loadedByClassNameItLoadsShowsAndReportsEachStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user chose non-personalised ads.
        app.getSharedPreferences("consentStatus", Context.MODE_PRIVATE).edit().putBoolean("consentKey", true).commit();
        CustomEventInterstitial event = load();

        event.requestInterstitialAd(app, listener(), "ca-app-pub-0000000000000000/3333333333", new a_2(true), null);
        // Shown before it has loaded: nothing is shown or reported.
        event.showInterstitial();
        assertEquals(new ArrayList<String>(), reported);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("loaded"), reported);
        event.showInterstitial();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("loaded", "opened"), reported);
        // The checks below read the unit id and the request from the object that getOnScreen
        // returns.
        h ad = h.getOnScreen();
        assertEquals("ca-app-pub-0000000000000000/3333333333", ad.getAdUnitId());
        Bundle extras = ad.getRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        // The value "1" under npa is AdMob's network extra for non-personalised ads, matching the
        // consentKey stored above.
        assertEquals("1", extras.getString("npa"));
        ad.close();
        // Closing reports closed only after the looper runs again.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("loaded", "opened", "closed"), reported);

        // Without that choice the request asks for no non-personalised ads.
        app.getSharedPreferences("consentStatus", Context.MODE_PRIVATE).edit().clear().commit();
        CustomEventInterstitial another = load();
        another.requestInterstitialAd(app, listener(), "ca-app-pub-0000000000000000/3333333333", new a_2(true), null);
        ShadowLooper.idleMainLooper();
        another.showInterstitial();
        assertNull(h.getOnScreen().getRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    /** The ads SDK makes a custom event from the class name set in the AdMob console. */
    private static CustomEventInterstitial load() throws Exception {
        // Needs a class of that name that implements CustomEventInterstitial and has a no-argument
        // constructor; otherwise the test fails here.
        return (CustomEventInterstitial) Class.forName("br.com.fennenex.apalhetaperdida.AdxInterstitial").getDeclaredConstructor().newInstance();
    }

    private d_2 listener() {
        // a(int) and a() are told apart by their argument. The first records failed with the error
        // code, for example "failed 3", and the second records closed.
        return new d_2() {
            @Override public void c() { reported.add("loaded"); }
            @Override public void a(int errorCode) { reported.add("failed " + errorCode); }
            @Override public void d() { reported.add("opened"); }
            @Override public void b() { reported.add("clicked"); }
            @Override public void a() { reported.add("closed"); }
        };
    }
}
