/*
 * Fixes the result type to JSONObject and implements convert() through DataConverter.JSON, so
 * subclasses only have to supply build().
 */
package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.DataConverter;
import com.nornera.android.core.exception.ErrorHandlerManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleJsonHttpRequestBuilder extends SimpleHttpRequestBuilder<JSONObject>
{
    protected SimpleJsonHttpRequestBuilder(ErrorHandlerManager errorHandler)
    {
        super(errorHandler);
    }

    @Override
    public JSONObject convert(byte[] bytes) throws UnsupportedEncodingException, JSONException
    {
        // Encoding and JSON parse failures propagate to the caller as declared.
        return DataConverter.JSON.convert(bytes);
    }
}
