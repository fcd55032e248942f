// Stand-in for Google sign-in's GoogleSignInAccount: the signed-in user's account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        // The id is derived from the email's hash here, unlike the real account's id, which is
        // issued by Google.
        return String.valueOf(Math.abs((long) email.hashCode()));
    }
}
