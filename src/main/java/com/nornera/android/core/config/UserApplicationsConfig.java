/*
 * Holds the installed-applications upload settings read from the JSON keys inter_upload and
 * inst_pkgs_enabled. reset supplies the defaults for the no-arg constructor: a 7-day interval with
 * upload disabled.
 */
package com.nornera.android.core.config;

import com.nornera.android.core.serialization.json.JsonableModel;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UserApplicationsConfig extends JsonableModel {

    /**
     * Seven days in milliseconds, which is 604,800,000.
     */
    public static final long INTERVAL_BETWEEN_EACH_UPLOAD = TimeUnit.DAYS.toMillis(7);

    /**
     * Package-private, so same-package code can read or set it directly.
     */
    @JsonField(key = "inter_upload")
    long intervalBetweenEachUpload;
    @JsonField(key = "inst_pkgs_enabled")
    boolean installedAppsUploadEnabled;

    /**
     * Parses only; reset is not called here.
     */
    public UserApplicationsConfig(JSONObject json) {
        this.parseFromJSON(json);
    }

    public UserApplicationsConfig() {
        reset();
    }

    public long getIntervalBetweenEachUpload() {
        return intervalBetweenEachUpload;
    }

    public boolean isInstalledAppsUploadEnabled() {
        return installedAppsUploadEnabled;
    }

    public void reset() {
        intervalBetweenEachUpload = INTERVAL_BETWEEN_EACH_UPLOAD;
        this.installedAppsUploadEnabled = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserApplicationsConfig that = (UserApplicationsConfig) o;

        if (intervalBetweenEachUpload != that.intervalBetweenEachUpload) return false;
        return installedAppsUploadEnabled == that.installedAppsUploadEnabled;

    }

    @Override
    public int hashCode() {
        // Folds the long interval into an int by XORing its halves, then mixes in the flag with a
        // multiplier of 31, covering the two fields equals compares.
        int result = (int) (intervalBetweenEachUpload ^ (intervalBetweenEachUpload >>> 32));
        result = 31 * result + (installedAppsUploadEnabled ? 1 : 0);
        return result;
    }

}
