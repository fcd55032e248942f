// Stand-in for Play services' Scope: an OAuth scope requested at sign-in.
package com.google.android.gms.common.api;

/**
 * There is no equals or hashCode here, so two scopes with one URI are not equal, unlike the real
 * Scope.
 */
public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
