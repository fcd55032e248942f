/*
 * Bundles the request parameters, response, duration, timestamp and network details of one request
 * into a record built through Builder. Each getter derives its value from these parts and returns
 * null when the part is missing. Boxed return types let callers tell "unknown" apart from zero or
 * false.
 */
package com.nornera.android.core.communication;

import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;

public class RequestOverview
{
    private HttpRequestParams request;
    private UrlResponse response;
    /**
     * Boxed, so it stays null if the builder never set it; setDuration can replace it later.
     */
    private Long duration;
    private long timestamp;
    private NetworkInfo networkInfo;

    public RequestOverview(Builder builder)
    {
        // Copies the builder's fields, so later changes to the builder do not affect this
        // overview.
        this.timestamp = builder.timestamp;
        this.request = builder.request;
        this.response = builder.response;
        this.duration = builder.duration;
        this.networkInfo = builder.networkInfo;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public Long getDuration()
    {
        return duration;
    }

    public Integer getRequestBodySize()
    {
        // Body length in bytes; null when there is no request or no body, so an empty body (0) can
        // be told apart from a missing one.
        return request != null && request.getBody() != null ? request.getBody().length : null;
    }

    public String getRequestUrl()
    {
        // Drops everything from the first '?' onward, for example "/path?a=1" becomes "/path".
        return request != null ? request.getUrl().replaceAll("\\?.*$", "") : null;
    }

    public Integer getResponseBodySize()
    {
        return response != null ? response.getResponseSize() : null;
    }

    public Boolean hasRequestError()
    {
        // Three outcomes: null when there is no response, otherwise whether an error was recorded
        // on it.
        return response != null ? response.getErrorReceived() != null : null;
    }

    public String getRequestErrorMessage()
    {
        return response != null && response.getErrorReceived() != null ?
                response.getErrorReceived().getFormattedMessage() :
                null;
    }

    public Boolean isCached()
    {
        return response != null ? response.isCached() : null;
    }

    public String getConnectionType()
    {
        return networkInfo != null ? networkInfo.getConnectionType() : null;
    }

    public String getConnectionSubtype()
    {
        return networkInfo != null ? networkInfo.getConnectionSubtype() : null;
    }

    public String getContentType()
    {
        return response != null ? response.getContentType() : null;
    }

    public static class Builder
    {
        private HttpRequestParams request;
        private UrlResponse response;
        /**
         * A primitive, so it reads as 0 when never set, while duration reads as null.
         */
        private long timestamp;
        private Long duration;
        private NetworkInfo networkInfo;

        public Builder()
        {
        }

        public Builder request(HttpRequestParams request)
        {
            this.request = request;
            return this;
        }

        public Builder response(UrlResponse response)
        {
            this.response = response;
            return this;
        }

        public Builder timestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public Builder duration(Long duration)
        {
            this.duration = duration;
            return this;
        }

        public Builder networkInfo(NetworkInfo networkInfo)
        {
            this.networkInfo = networkInfo;
            return this;
        }

        public RequestOverview build()
        {
            return new RequestOverview(this);
        }
    }
}
