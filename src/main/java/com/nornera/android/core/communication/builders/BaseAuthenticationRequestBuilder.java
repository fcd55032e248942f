/*
 * Builds the request that fetches an authentication token and hands the result back to the shared
 * AuthenticationToken. build() targets the token's authentication URL with OAuth headers made from
 * its client id and secret and an OAuth body. convert() turns the response bytes into JSON, and
 * onAuthCompleted passes that JSON to the token's update. addTokenToRequest then attaches whatever
 * key and token the token object holds at call time to other requests as a URL parameter.
 */
package com.nornera.android.core.communication.builders;

import android.content.Context;

import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.core.communication.AuthenticationToken;
import com.nornera.android.core.communication.DataConverter;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.util.Validator;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete builder responsible to build a request and access the token key, the token and
 * the authentication url
 */
public class BaseAuthenticationRequestBuilder extends AuthRequestBuilder<JSONObject>
{
    private final AuthenticationToken authToken;

    private final Context appContext;

    public BaseAuthenticationRequestBuilder(Context context, AuthenticationToken authenticationToken)
    {
        // The application context is kept rather than the given one, so the builder does not keep
        // a shorter-lived context alive; a null context fails here with a NullPointerException.
        appContext = context.getApplicationContext();
        this.authToken = authenticationToken;
    }

    @Override
    public JSONObject convert(byte[] bytes) throws UnsupportedEncodingException, JSONException
    {
        return DataConverter.JSON.convert(bytes);
    }

    @Override
    public HttpRequestParams build() throws UnsupportedEncodingException
    {
        // The token is checked before build reads its URL, client id and secret.
        Validator.notNull(authToken, "Authentication Token");

        JsonRequestParams params = new JsonRequestParams(appContext, new RestfulMethod(1, authToken
                .getAuthenticationUrl()));

        params.setHeaders(HttpUtils.getHeaderGroupForOauth(authToken.getClientId(), authToken.getSecret()));
        params.setBody(HttpUtils.getOauthBody());

        return params;
    }

    @Override
    public void onAuthCompleted(JSONObject jsonObject)
    {
        authToken.update(jsonObject);
    }

    @Override
    public AuthenticationToken getAuthenticationToken()
    {
        return authToken;
    }

    @Override
    public void addTokenToRequest(HttpRequestParams params)
    {
        // Only the key is checked: with a null or empty key no parameter is added, while the token
        // value is passed on as it is.
        if (!Validator.isNullOrEmpty(authToken.getTokenKey()))
        {
            params.addUrlParam(authToken.getTokenKey(), authToken.getToken());
        }
    }
}
