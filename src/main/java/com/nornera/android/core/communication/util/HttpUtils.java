/*
 * Holds HTTP header names and values, plus static helpers that build header maps for common
 * request kinds, test a response content type against an Accept value, gzip bytes, and prepare
 * client-credentials OAuth headers and body. Each header helper returns a new HashMap, so callers
 * can add to it without affecting other callers.
 */
package com.nornera.android.core.communication.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

public final class HttpUtils {

    public static final String UTF_8 = "UTF-8";
    public static final String ACCEPT = "Accept";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String GZIP_ENCODING = "gzip";
    public static final String CACHE_CONTROL = "Cache-Control";
    public static final String CACHE_CONTROL_NO_CACHE = "no-cache";
    public static final String CACHE_CONTROL_NO_STORE = "no-store";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT = "text/plain";
    public static final String CONTENT_TYPE_TEXT_HTML = "text/html";

    private HttpUtils() {

    }

    public static HashMap<String, String> getHeaderGroupForGzip() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HttpUtils.CONTENT_ENCODING, HttpUtils.GZIP_ENCODING);
        return headers;
    }

    public static HashMap<String, String> getHeaderGroupForJson() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HttpUtils.ACCEPT, HttpUtils.CONTENT_TYPE_JSON);
        return headers;
    }

    public static HashMap<String, String> getHeaderGroupForAnything() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HttpUtils.ACCEPT, "*/*");
        return headers;
    }

    /**
     * Adds the user agent that WebViewHelper reports for this Context.
     */
    public static HashMap<String, String> getHeaderGroupForHtml(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HttpUtils.ACCEPT, HttpUtils.CONTENT_TYPE_TEXT_HTML);
        headers.put("User-Agent", WebViewHelper.getDefaultUserAgentString(context));

        return headers;
    }

    public static boolean isAcceptableContentType(String acceptedContentType, String contentType) {
        if(acceptedContentType == null || acceptedContentType.equals("*/*")) {
            return true;
        }
        if(contentType == null) {
            return false;
        }
        String[] acceptedContentTypeSegments = acceptedContentType.split("/");
        int paramStart = contentType.indexOf(';');
        String mediaType = paramStart >= 0 ? contentType.substring(0, paramStart) : contentType;
        String[] contentTypeSegments = mediaType.trim().split("/");
        if (acceptedContentTypeSegments.length < 2 || contentTypeSegments.length < 2) {
            return false;
        }
        if (segmentMatches(contentTypeSegments[0], acceptedContentTypeSegments[0]) && segmentMatches(contentTypeSegments[1], acceptedContentTypeSegments[1])) {
            return true;
        }
        return false;
    }

    /**
     * A segment matches on a * in the accepted segment or on equality ignoring case; a * in the
     * response's own segment is only matched literally.
     */
    private static boolean segmentMatches(String segment, String acceptedSegment) {
        return acceptedSegment.trim().equals("*") || segment.trim().equalsIgnoreCase(acceptedSegment.trim());
    }

    /**
     * Closing the GZIP stream in finally writes the gzip trailer, so toByteArray runs after close
     * to get a complete archive. A failed write still closes the stream before the exception
     * propagates.
     */
    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzipOutputStream = null;
        try {
            baos = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(baos);
            gzipOutputStream.write(data);
            gzipOutputStream.flush();
        } finally {
            if (gzipOutputStream != null) {
                gzipOutputStream.close();
            }
        }
        return baos.toByteArray();
    }

    public static HashMap<String, String> getHeaderGroupForOauth(String clientId, String clientSecret) {
        HashMap<String, String> headers = new HashMap<>();

        // Joins the client id and secret with a colon, as HTTP Basic credentials expect; NO_WRAP
        // keeps the Base64 text free of line breaks inside the header.
        CharSequence arg = clientId + ":" + clientSecret;
        // Base64 output already carries its own padding.
        String authField = "Basic " + Base64.encodeToString(arg.toString().getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", authField);
        // The form encoding matches the grant_type body from getOauthBody.
        headers.put(HttpUtils.CONTENT_TYPE, "application/x-www-form-urlencoded;charset=UTF-8");
        return headers;
    }

    public static String getOauthBody() {
        return "grant_type=client_credentials";
    }

}
