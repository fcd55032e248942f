// Stand-in for Firebase Remote Config: t() is setConfigSettingsAsync, u(xml) setDefaultsAsync and
// i() fetchAndActivate. The defaults are read from the given xml resource (a <defaultsMap> of
// <entry><key/><value/></entry>) through the default FirebaseApp's resources. The config server is
// the device's own store: publish(context, key, value) is the console's "publish" (only a test's own
// call does it). Until something is published the server cannot be reached and a fetch fails. A fetch
// activates what was published and keeps it on the device, so getString gives it from then on, in
// this process and the next ones, over the defaults. Within the minimum fetch interval of the last
// fetch the server is not asked again.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import configsettings.FetchSettings;
import v4.AsyncResult;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final FirebaseApp app;
    private static final String SERVER = "firebase_remote_config_server_stand_in";
    private static final String ACTIVATED = "firebase_remote_config_activated";
    private static final String LAST_FETCH = "firebase_remote_config_last_fetch";
    private final Map<String, String> defaults = new HashMap<>();
    private final SharedPreferences activated;
    private FetchSettings settings;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
        this.activated = app.getApplicationContext().getSharedPreferences(ACTIVATED, Context.MODE_PRIVATE);
    }

    /** The console publishes a value on the config server. */
    public static void publish(Context context, String key, String value) {
        context.getApplicationContext().getSharedPreferences(SERVER, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance());
        }
        return instance;
    }

    public AsyncResult<Void> t(FetchSettings settings) {
        this.settings = settings;
        AsyncResult<Void> task = new AsyncResult<>();
        task.setResult(null);
        return task;
    }

    public AsyncResult<Void> u(int resourceId) {
        AsyncResult<Void> task = new AsyncResult<>();
        try {
            Map<String, String> read = readDefaults(resourceId);
            synchronized (this) {
                // Earlier defaults stay here unless a key is overwritten, while the real
                // setDefaultsAsync replaces all earlier defaults.
                defaults.putAll(read);
            }
            task.setResult(null);
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }

    public AsyncResult<Boolean> i() {
        final AsyncResult<Boolean> task = new AsyncResult<>();
        // The fetch goes out and its answer comes back later, as from a network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fetchAndActivate(task);
            }
        });
        return task;
    }

    private synchronized void fetchAndActivate(AsyncResult<Boolean> task) {
        Context context = app.getApplicationContext();
        SharedPreferences lastFetch = context.getSharedPreferences(LAST_FETCH, Context.MODE_PRIVATE);
        long interval = settings == null ? 12 * 60 * 60 : settings.getMinimumFetchIntervalInSeconds();
        long now = System.currentTimeMillis();
        if (lastFetch.contains("at") && now - lastFetch.getLong("at", 0) < interval * 1000) {
            task.setResult(false);
            return;
        }
        Map<String, ?> published = context.getSharedPreferences(SERVER, Context.MODE_PRIVATE).getAll();
        if (published.isEmpty()) {
            // The task fails here with a plain Exception, while the real fetch fails with a
            // FirebaseRemoteConfigException.
            task.setException(new Exception("The config server cannot be reached."));
            return;
        }
        lastFetch.edit().putLong("at", now).commit();
        boolean changed = !published.equals(activated.getAll());
        SharedPreferences.Editor editor = activated.edit().clear();
        for (Map.Entry<String, ?> entry : published.entrySet()) {
            editor.putString(entry.getKey(), (String) entry.getValue());
        }
        editor.commit();
        task.setResult(changed);
    }

    public synchronized String getString(String key) {
        String value = activated.getString(key, defaults.get(key));
        return value == null ? "" : value;
    }

    private Map<String, String> readDefaults(int resourceId) throws Exception {
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) {
                        read.put(key, value);
                    }
                    tag = null;
                }
            }
        } finally {
            parser.close();
        }
        return read;
    }
}
