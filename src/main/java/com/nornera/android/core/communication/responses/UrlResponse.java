/*
 * Represents a request's outcome: either a body wrapped in ResponseData with a status code,
 * content type and message, or a NorneRaException. Success requires no error and a 2xx status.
 * print logs the formatted error, or for JSON and plain-text content the body decoded as UTF-8.
 */
package com.nornera.android.core.communication.responses;

import android.util.Log;

import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class UrlResponse {

    private static final String logTag = Logger.makeTag(UrlResponse.class);

    private ResponseData responseData;
    private NorneRaException errorReceived;
    private String requestedUrl;
    private String contentType;
    private String statusMessage;
    private int statusCode;

    /**
     * Keeps an empty ResponseData so size and cache queries still answer; statusCode stays 0 until
     * set.
     */
    public UrlResponse(NorneRaException ex) {
        this.errorReceived = ex;
        this.responseData = new ResponseData();
    }

    /**
     * Package-private, so only same-package subclasses build body responses. A null ResponseData
     * is replaced by an empty one, and the status starts at 200 until setStatusCode changes it.
     */
    UrlResponse(ResponseData responseData) {
        this.responseData = (responseData == null) ? new ResponseData() : responseData;
        this.statusCode = HttpURLConnection.HTTP_OK;
    }

    public boolean isSuccessful() {
        // Any code from 200 through 299 counts, so 204 with no error succeeds while 304 does not.
        return this.errorReceived == null && statusCode >= HttpURLConnection.HTTP_OK && statusCode <= 299;
    }

    /**
     * True for a 401 status or for a recorded UnauthorizedException, whatever the status.
     */
    public boolean isUnauthorized() {
        return this.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || this.errorReceived instanceof UnauthorizedException;
    }

    public byte[] getResponseBytes() {
        return responseData.getBytes();
    }

    public NorneRaException getErrorReceived() {
        return errorReceived;
    }

    private boolean hasError() {
        return errorReceived != null;
    }

    public void setErrorReceived(NorneRaException errorReceived) {
        this.errorReceived = errorReceived;
    }

    /**
     * Matches by substring, so application/json; charset=utf-8 still counts as text.
     */
    private boolean isTextContent() {
        return contentType != null && (contentType.contains(HttpUtils.CONTENT_TYPE_JSON) || contentType.contains(HttpUtils.CONTENT_TYPE_TEXT));
    }

    private String getResponseAsString() throws UnsupportedEncodingException {
        return new String(getResponseBytes(), HttpUtils.UTF_8);
    }

    public void setRequestedUrl(String requestedUrl) {
        this.requestedUrl = requestedUrl;
    }

    public String getRequestedUrl() {
        return this.requestedUrl;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContentType() {
        return contentType;
    }

    public void setResponseData(ResponseData responseData) {
        this.responseData = responseData;
    }

    /**
     * Guarded because setResponseData accepts null; in that case these report 0 and false.
     */
    public int getResponseSize() {
        return responseData != null ? responseData.getResponseSize() : 0;
    }

    public boolean isCached() {
        return responseData != null ? responseData.isCached() : false;
    }

    public void print() {
        if(hasError()) {
            Log.w(logTag, "Request error: " + NorneRaException.getFormattedMessage(getErrorReceived()));
        } else if(isTextContent()) {
            try {
                Log.d(logTag, "Response: " + getResponseAsString());
            } catch(UnsupportedEncodingException e) {
                //never occurs
            }
        }
    }

}
