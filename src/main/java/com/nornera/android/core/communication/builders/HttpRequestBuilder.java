/*
 * Base for request builders: subclasses supply build(), which produces the request params, and
 * convert(), which turns response bytes into a result of type T. Authentication counts as enabled
 * only while the flag is set and a subclass overrides getAuthenticationBuilder to return a
 * non-null builder. The error handler is optional and comes from the constructor or the setter, so
 * it may be null.
 */
package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.location.exception.GeofenceException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Abstract builder responsible to build HttpRequests
 */
public abstract class HttpRequestBuilder<T>
{
    private ErrorHandlerManager errorHandler;

    /**
     * Starts true, but because the base getAuthenticationBuilder returns null, isAuthEnabled stays
     * false unless a subclass supplies an auth builder.
     */
    private boolean authEnabled = true;

    protected HttpRequestBuilder() { }

    protected HttpRequestBuilder(ErrorHandlerManager errorHandler)
    {
        this();

        this.errorHandler = errorHandler;
    }

    public final ErrorHandlerManager getErrorHandler()
    {
        return errorHandler;
    }

    /**
     * Empty hook that subclasses may override to inspect a request overview.
     */
    public void handleRequestOverview(RequestOverview overview) { }

    public AuthRequestBuilder<?> getAuthenticationBuilder()
    {
        return null;
    }

    public boolean isAuthEnabled()
    {
        if (authEnabled && getAuthenticationBuilder() != null)
        {
            return true;
        }

        return false;
    }

    /**
     * Nothing shown sets the flag back, so once disabled, authentication stays off for this
     * builder instance.
     */
    public void disableAuth()
    {
        authEnabled = false;
    }

    public abstract HttpRequestParams build()
            throws UnauthorizedException, InvalidMappingException, UnsupportedEncodingException;

    public abstract T convert(byte[] bytes) throws NorneRaAPIException, GeofenceException, UnsupportedEncodingException, JSONException;

    public void setErrorHandlerManager(ErrorHandlerManager errorHandler)
    {
        this.errorHandler = errorHandler;
    }
}
