/*
 * Turns raw response bytes into a typed result. The JSON constant is a ready-made converter that
 * hands the bytes to JsonUtils and returns a JSONObject.
 */
package com.nornera.android.core.communication;

import com.nornera.android.core.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public interface DataConverter<T>
{

    T convert(byte[] bytes) throws UnsupportedEncodingException, JSONException;

    /**
     * Implementation of the data converter that outputs a {@link JSONObject}
     */
    DataConverter<JSONObject> JSON = new DataConverter<JSONObject>()
    {
        @Override
        public JSONObject convert(byte[] bytes)
                throws UnsupportedEncodingException, JSONException
        {
            return JsonUtils.toJsonObject(bytes);
        }
    };
}
