/*
 * Re-registers the push token through PushRegistrar each time Firebase reports that the
 * instance-ID token was refreshed.
 */
package br.com.fennenex.apalhetaperdida.Services;

import android.util.Log;

import br.com.fennenex.apalhetaperdida.PushRegistrar;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIdListenerService extends FirebaseInstanceIdService{
    @Override
    public void onTokenRefresh() {
        Log.i("FCM", "onTokenRefresh");
        PushRegistrar.registerToken(this, true);
    }
}
