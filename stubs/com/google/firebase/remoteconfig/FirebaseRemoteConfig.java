// Stand-in for Firebase Remote Config: t() is setConfigSettingsAsync, u(xml) setDefaultsAsync and
// i() fetchAndActivate. The defaults are read from the given xml resource (a <defaultsMap> of
// <entry><key/><value/></entry>) through the default FirebaseApp's resources. There is no config
// server to fetch from, so a fetch fails and the defaults stay in force.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import configsettings.FetchSettings;
import v4.AsyncResult;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private FetchSettings settings;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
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
                defaults.putAll(read);
            }
            task.setResult(null);
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }

    public AsyncResult<Boolean> i() {
        AsyncResult<Boolean> task = new AsyncResult<>();
        task.setException(new Exception("The config server cannot be reached."));
        return task;
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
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
