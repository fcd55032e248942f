// Stand-in for Google sign-in's GoogleSignInClient. silentSignIn succeeds only for an account
// that signed in before on this device; otherwise the user is asked through the sign-in intent,
// whose result (read by GoogleSignInApi) carries the account the user picked. y() is signOut.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import v4.i_2;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final String DEFAULT_ACCOUNT = "player@example.com";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public i_2<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            return i_2.forResult(account);
        }
        // The task fails with an IllegalStateException here, while the real client fails it with
        // an ApiException.
        return i_2.forException(new IllegalStateException("4: SIGN_IN_REQUIRED"));
    }

    /** The sign-in screen; it offers the device's first Google account. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage(context.getPackageName());
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        intent.putExtra(EXTRA_ACCOUNT, accounts.length > 0 ? accounts[0].name : DEFAULT_ACCOUNT);
        return intent;
    }

    public i_2<Void> y() {
        GoogleSignIn.store(context).edit().remove("account").apply();
        return i_2.forResult(null);
    }

    public GoogleSignInOptions getOptions() {
        return options;
    }
}
