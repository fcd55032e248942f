/*
 * Extends the generic URL response with the header map from an HTTP connection, and logs those
 * headers before the base class logs the error or text body.
 */
package com.nornera.android.core.communication.responses;

import android.util.Log;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.util.List;
import java.util.Map;

public class HttpUrlConnectionResponse extends UrlResponse {

    private static final String logTag = Logger.makeTag(HttpUrlConnectionResponse.class);

    private Map<String, List<String>> headers;

    public HttpUrlConnectionResponse(ResponseData responseData) {
        super(responseData);
    }

    /**
     * Wraps the raw bytes in a ResponseData whose size is the array length and which is marked not
     * cached.
     */
    public HttpUrlConnectionResponse(byte[] responseBytes) {
        this(new ResponseData(responseBytes));
    }

    public HttpUrlConnectionResponse(NorneRaException ex) {
        super(ex);
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    /**
     * Logs the headers only when Validator.isNullOrEmpty reports them present, then defers to
     * UrlResponse.print for the body or error.
     */
    @Override
    public void print() {
        if(!Validator.isNullOrEmpty(getHeaders())) {
            Log.d(logTag, "Response headers: " + getHeaders());
        }
        super.print();
    }

}
