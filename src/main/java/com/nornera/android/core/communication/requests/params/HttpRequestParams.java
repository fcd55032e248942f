/*
 * Collects what one HTTP request needs: a base URL, optional query parameters, headers, a method,
 * body bytes, cache settings and an Android Context. Callers fill it through chained setters and
 * then call buildUrl to append any query parameters. After that, getUrl returns the built URL if
 * there is one and the base URL otherwise. The body setters record whether the bytes came from
 * text, and isBodyReadable reports this so getBodyAsString can decode them back.
 */
package com.nornera.android.core.communication.requests.params;

import android.content.Context;

import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.communication.util.URIBuilder;
import com.nornera.android.core.util.Validator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONObject;

public class HttpRequestParams {

    private String baseUrl;
    private HashMap<String, Object> urlParams;
    private HashMap<String, String> headers;
    private String method;
    private CacheConfig cacheConfig;
    private boolean storeData;
    /**
     * True after a JSON or String body is set, even a null one, and false after a raw byte array.
     */
    private boolean bodyReadable;
    private byte[] body;
    private Context context;
    /**
     * Set by buildUrl and then preferred over baseUrl in getUrl, so params added or a URL set
     * after that call appear only once buildUrl runs again.
     */
    private String finalUrl;

    /**
     * Validator rejects a null Context; the object starts with an empty header map and the
     * disabled cache config, and takes its URL and method from the RestfulMethod.
     */
    public HttpRequestParams(Context context, RestfulMethod restfulMethod)
    {
        Validator.notNull(context, "Context");
        this.context = context;
        this.headers = new HashMap<String, String>();
        this.cacheConfig = CacheConfig.getDisabledConfig();

        setUrl(restfulMethod.getUrl());
        this.method = restfulMethod.getMethod();
    }

    public HttpRequestParams(Context context, String url)
    {
        this(context, new RestfulMethod(0, url));
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * Serialises the JSON with toString and encodes it as UTF-8; a null object clears the body but
     * still marks it readable.
     */
    public HttpRequestParams setBody(JSONObject body) throws UnsupportedEncodingException {
        this.body = body != null ? body.toString().getBytes(HttpUtils.UTF_8) : null;
        this.bodyReadable = true;
        return this;
    }

    public HttpRequestParams setBody(String body) throws UnsupportedEncodingException {
        this.body = body != null ? body.getBytes(HttpUtils.UTF_8) : null;
        this.bodyReadable = true;
        return this;
    }

    public HttpRequestParams setBody(byte[] body) {
        this.body = body;
        this.bodyReadable = false;
        return this;
    }

    public String getUrl() {
        return finalUrl != null ? finalUrl : baseUrl;
    }

    public String getMethod() {
        return method;
    }

    public void buildUrl() throws UnsupportedEncodingException {
        if (urlParams != null) {
            finalUrl = URIBuilder.appendQueryToUrl(baseUrl, urlParams);
        }
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HttpRequestParams setHeaders(HashMap<String, String> headers)
    {
        this.headers = headers;
        return this;
    }

    public Context getContext()
    {
        return context;
    }

    public HttpRequestParams setContext(Context context)
    {
        this.context = context;
        return this;
    }

    public HttpRequestParams addUrlParam(String key, String value)
    {
        if (urlParams == null)
        {
            urlParams = new HashMap<String, Object>();
        }

        urlParams.put(key, value);
        return this;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    /**
     * Needs a DEFAULT-type config with a cache manager, while isResponseCacheable accepts any type
     * except DISABLED, so a response can be cacheable while caching is not enabled.
     */
    public boolean isCacheEnabled() {
        return cacheConfig != null && cacheConfig.getType() == CacheConfig.Type.DEFAULT && cacheConfig.getCacheManager() != null;
    }

    public boolean isResponseCacheable() {
        return cacheConfig != null && cacheConfig.getType() != CacheConfig.Type.DISABLED;
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public boolean isBodyReadable() {
        return this.bodyReadable;
    }

    /**
     * Decodes with UTF-8 to match the String and JSON setters, and expects a body to have been
     * set.
     */
    public String getBodyAsString() throws UnsupportedEncodingException {
        return new String(this.body, HttpUtils.UTF_8);
    }

    public void setUrl(String url) {
        this.baseUrl = url;
    }

    public void setStoreData(boolean storeData) {
        this.storeData = storeData;
    }

    public boolean shouldStoreData() {
        return this.storeData;
    }

    /**
     * Recreates the map if setHeaders stored null; a repeated key replaces the earlier value.
     */
    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }
}
