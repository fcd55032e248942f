// Stand-in for Google Mobile Ads' AdListener, by its obfuscated names: c() loaded, a(int) failed
// to load, d() opened, b() clicked, a() closed.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void c() {
    }

    public void a(int errorCode) {
    }

    public void d() {
    }

    public void b() {
    }

    public void a() {
    }
}
