// Stand-in for Google Mobile Ads' CustomEventInterstitialListener, by its obfuscated names: c()
// loaded, a(int) failed to load, d() opened, b() clicked, a() closed.
package com.google.android.gms.ads.mediation.customevent;

public interface d_2 {
    void c();

    void a(int errorCode);

    void d();

    void b();

    void a();
}
