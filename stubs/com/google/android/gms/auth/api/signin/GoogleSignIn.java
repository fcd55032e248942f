// Stand-in for Google sign-in's GoogleSignIn: hands out the sign-in client. The signed-in
// account is kept in the app's preferences, as the real library keeps it on the device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class GoogleSignIn {
    /** The app whose client last started; the sign-in result is stored for it. */
    static Context appContext;

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = store(context).getString("account", null);
        return email == null ? null : new GoogleSignInAccount(email);
    }
}
