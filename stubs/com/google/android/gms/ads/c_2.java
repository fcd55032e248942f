// Stand-in for Google Mobile Ads' AdRequest; a_2 is its Builder: b(class, extras) is
// addNetworkExtrasBundle, a(flag) tagForChildDirectedTreatment and a() build.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private final Map<Class<?>, Bundle> networkExtras;
    private final boolean childDirected;

    private c_2(a_2 builder) {
        this.networkExtras = new HashMap<>(builder.networkExtras);
        this.childDirected = builder.childDirected;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public boolean isChildDirected() {
        return childDirected;
    }

    public static class a_2 {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private boolean childDirected;

        public a_2 b(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public a_2 a(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
