// Stand-in for Google sign-in's GoogleSignInApi: a(data) is getSignInResultFromIntent. A result
// that carries the account the user picked signs that account in; no data (the user cancelled)
// is a failure with status 12501 and no message.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

import p3.b_2;

public class GoogleSignInApi {
    public b_2 a(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT);
        if (email == null || email.isEmpty()) {
            return new b_2(null, new Status(12501, null));
        }
        GoogleSignIn.store(GoogleSignIn.appContext).edit().putString("account", email).apply();
        return new b_2(new GoogleSignInAccount(email), new Status(0, null));
    }
}
