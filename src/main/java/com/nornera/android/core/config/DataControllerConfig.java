/*
 * Holds limits and switches for a data controller: a transfer size cap, a retry interval,
 * free-space and storage caps, an enabled flag and a server timestamp, read from JSON keys through
 * JsonableModel. A service, database name, version and controller id are set in code. The no-arg
 * constructor applies defaults through reset, while the JSON constructor only parses. equals and
 * hashCode cover the same twelve fields.
 */
package com.nornera.android.core.config;

import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.serialization.json.JsonableModel;

import org.json.JSONObject;

public class DataControllerConfig extends JsonableModel {

    /**
     * Byte limit read from max_transf_3g; reset sets 30 * 1024 = 30,720.
     */
    @JsonField(key = "max_transf_3g")
    private int limitWWANSize;
    /**
     * Milliseconds; reset computes 24 * 60 * 60 * 1000 = 86,400,000 in int arithmetic, which fits
     * below 2^31 before widening to long.
     */
    @JsonField(key = "tt_interval")
    private long tentativeTransmissionsInterval;
    /**
     * reset sets 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    @JsonField(key = "min_space_req")
    private long minimumFreeSpaceRequired;
    @JsonField(key = "max_mem_size")
    private int maxMemorySize;
    @JsonField(key = "max_file_size")
    private long maxFileSize;
    @JsonField(key = "max_db_rows")
    private int maxDatabaseRows;
    /**
     * Public, unlike its siblings, and compared in equals like the rest.
     */
    @JsonField(key = "enabled")
    public boolean mEnabled;
    @JsonField(key = "server_ts")
    private long serverTimestamp;
    /**
     * These four fields carry no JsonField key and are filled only through their setters.
     */
    private RestfulMethod service;
    private String databaseName;
    private int databaseVersion;
    private String dataControllerId;

    /**
     * Does not call reset, so the defaults apply only to the no-arg constructor or an explicit
     * reset call.
     */
    public DataControllerConfig(JSONObject json) {
        this.parseFromJSON(json);
    }

    public DataControllerConfig() {
        reset();
    }

    /**
     * Restores the eight JSON-backed fields and leaves service, database name, version and
     * controller id unchanged.
     */
    public void reset() {
        limitWWANSize = 30 * 1024; // 30kb
        tentativeTransmissionsInterval = 24 * 60 * 60 * 1000; //24h
        minimumFreeSpaceRequired = 10 * 1024 * 1024; //10mb
        maxMemorySize = 10;
        maxFileSize = 1024 * 1024; //1mb
        maxDatabaseRows = 500;
        this.mEnabled = true;
        serverTimestamp = 0;
    }

    public int getLimitWWANSize() {
        return limitWWANSize;
    }

    public long getTentativeTransmissionsInterval() {
        return tentativeTransmissionsInterval;
    }

    public long getMinimumFreeSpaceRequired() {
        return minimumFreeSpaceRequired;
    }

    public int getMaxMemorySize() {
        return maxMemorySize;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public int getMaxDatabaseRows() {
        return maxDatabaseRows;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public RestfulMethod getService() {
        return service;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public void setService(RestfulMethod service) {
        this.service = service;
    }

    public String getDatabaseName() {
        return this.databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public void setDatabaseVersion(int databaseVersion) {
        this.databaseVersion = databaseVersion;
    }

    public String getDataControllerId() {
        return dataControllerId;
    }

    public void setDataControllerId(String dataControllerId) {
        this.dataControllerId = dataControllerId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a DataControllerConfig.
        if (o == null || getClass() != o.getClass()) return false;

        DataControllerConfig that = (DataControllerConfig) o;

        if (limitWWANSize != that.limitWWANSize) return false;
        if (tentativeTransmissionsInterval != that.tentativeTransmissionsInterval) return false;
        if (minimumFreeSpaceRequired != that.minimumFreeSpaceRequired) return false;
        if (maxMemorySize != that.maxMemorySize) return false;
        if (maxFileSize != that.maxFileSize) return false;
        if (maxDatabaseRows != that.maxDatabaseRows) return false;
        if (mEnabled != that.mEnabled) return false;
        if (databaseVersion != that.databaseVersion) return false;
        if (service != null ? !service.equals(that.service) : that.service != null) return false;
        if (databaseName != null ? !databaseName.equals(that.databaseName) : that.databaseName != null)
            return false;
        if (serverTimestamp != that.serverTimestamp) return false;
        return !(dataControllerId != null ? !dataControllerId.equals(that.dataControllerId) : that.dataControllerId != null);

    }

    @Override
    public int hashCode() {
        int result = limitWWANSize;
        // Folds each long into an int by XORing its high and low 32 bits; for 86,400,000 the high
        // half is 0, so the term is the value itself. Every field is mixed in with the usual
        // multiplier of 31.
        result = 31 * result + (int) (tentativeTransmissionsInterval ^ (tentativeTransmissionsInterval >>> 32));
        result = 31 * result + (int) (minimumFreeSpaceRequired ^ (minimumFreeSpaceRequired >>> 32));
        result = 31 * result + maxMemorySize;
        result = 31 * result + (int) (maxFileSize ^ (maxFileSize >>> 32));
        result = 31 * result + maxDatabaseRows;
        result = 31 * result + (mEnabled ? 1 : 0);
        result = 31 * result + (int) (serverTimestamp ^ (serverTimestamp >>> 32));
        result = 31 * result + (service != null ? service.hashCode() : 0);
        result = 31 * result + (databaseName != null ? databaseName.hashCode() : 0);
        result = 31 * result + databaseVersion;
        result = 31 * result + (dataControllerId != null ? dataControllerId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels use m-prefixed names that differ from both the field names and the JSON keys.
        return "DataControllerConfig{" +
                "mLimitWWANSize=" + limitWWANSize +
                ", mTentativeTransmissionsInterval=" + tentativeTransmissionsInterval +
                ", mMinimumFreeSpaceRequired=" + minimumFreeSpaceRequired +
                ", mMaxMemorySize=" + maxMemorySize +
                ", mMaxFileSize=" + maxFileSize +
                ", mMaxDatabaseRows=" + maxDatabaseRows +
                ", mEnabled=" + mEnabled +
                ", mServerTimestamp=" + serverTimestamp +
                ", mService=" + service +
                ", mDatabaseName='" + databaseName + '\'' +
                ", mDatabaseVersion=" + databaseVersion +
                ", mDataControllerId='" + dataControllerId + '\'' +
                '}';
    }
}
