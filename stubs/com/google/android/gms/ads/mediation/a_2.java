// Stand-in for Google Mobile Ads' MediationAdRequest: what the app asked of the mediated request.
package com.google.android.gms.ads.mediation;

public class a_2 {
    private final boolean childDirected;

    public a_2(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public boolean isChildDirected() {
        return childDirected;
    }
}
