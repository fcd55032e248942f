/*
 * Adds two public constructors over the protected ones of HttpRequestBuilder and redeclares
 * build() and convert() as abstract with the same throws clauses, so concrete subclasses still
 * have to implement both.
 */
package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.location.exception.GeofenceException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public abstract class SimpleHttpRequestBuilder<T> extends HttpRequestBuilder<T>
{
    /**
     * With this constructor the error handler stays null until setErrorHandlerManager is called.
     */
    public SimpleHttpRequestBuilder()
    {
        super();
    }

    public SimpleHttpRequestBuilder(ErrorHandlerManager errorHandler)
    {
        super(errorHandler);
    }

    @Override
    public abstract HttpRequestParams build() throws UnauthorizedException, InvalidMappingException,
            UnsupportedEncodingException;

    @Override
    public abstract T convert(byte[] bytes) throws NorneRaAPIException, GeofenceException,
            UnsupportedEncodingException, JSONException;
}
