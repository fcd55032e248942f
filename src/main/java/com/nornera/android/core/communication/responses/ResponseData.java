/*
 * Carries a response body's bytes together with its reported size and whether it came from cache;
 * UrlResponse reads the size and the cache flag from here.
 */
package com.nornera.android.core.communication.responses;

public class ResponseData {

    private byte[] bytes;
    private int responseSize;
    private boolean cached;

    public ResponseData(byte[] bytes, int responseSize, boolean cached) {
        this.bytes = bytes;
        this.responseSize = responseSize;
        this.cached = cached;
    }

    /**
     * The size defaults to the array length, or 0 for null bytes, and cached is false; a 512-byte
     * array gives a responseSize of 512.
     */
    public ResponseData(byte[] bytes) {
        this(bytes, bytes != null ? bytes.length : 0, false);
    }

    /**
     * Leaves the bytes null, the size 0 and cached false.
     */
    public ResponseData() {
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public int getResponseSize() {
        return responseSize;
    }

    public void setResponseSize(int responseSize) {
        this.responseSize = responseSize;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
