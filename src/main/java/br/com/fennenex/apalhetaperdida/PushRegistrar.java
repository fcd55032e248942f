/*
 * Initializes Firebase, reads this install's instance token and keeps the last recorded token in
 * private SharedPreferences. A new token is logged and stored; an unchanged one is skipped.
 */
package br.com.fennenex.apalhetaperdida;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Registers this install's push token. A token is registered once; a forced call registers it
 * again.
 */
public class PushRegistrar {

    public static void registerToken(Context context, boolean force) {
        FirebaseApp.initializeApp(context);
        String token = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences prefs = context.getSharedPreferences("pushRegistration", Context.MODE_PRIVATE);
        // Without force, a null token or one equal to the stored token is never written. With
        // force set, the current token is always written.
        if (force || (token != null && !token.equals(prefs.getString("registeredToken", null)))) {
            Log.i("FCM", "Registering push token " + token);
            prefs.edit().putString("registeredToken", token).apply();
        }
    }
}
