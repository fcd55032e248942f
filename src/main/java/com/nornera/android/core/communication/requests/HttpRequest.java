/*
 * Base for requests, holding the params, an optional error handler and the load state. The state
 * starts INACTIVE, cancel() sets it to CANCELED and subclasses in this package write it directly.
 * The handleError overloads turn either a failed response or a thrown exception into a
 * NorneRaException through createError, which subclasses can attach to their response.
 * removeCached and print read the cache config and request data held in the params.
 */
package com.nornera.android.core.communication.requests;

import android.util.Log;

import com.nornera.android.core.communication.exception.NetworkException;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.exception.TimeoutException;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.LoadState;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all SDK communication requests.
 * Must implement a run() method that setup and execute the request.
 * To cancel an execution it is sufficient to call cancel() and new request will need a run()
 * execution.
 * By calling shutdown any resources used by the request are closed.
 */
public abstract class HttpRequest
{
    private static final String logTag = Logger.makeTag(HttpRequest.class.getSimpleName());

    protected final HttpRequestParams mParams;
    private final ErrorHandlerManager errorHandler;
    /**
     * Package-private, so the subclasses in this package can move it to FINISHED at the end of
     * run.
     */
    LoadState state;

    HttpRequest(HttpRequestParams params, ErrorHandlerManager errorHandler)
    {
        mParams = params;
        state = LoadState.INACTIVE;

        this.errorHandler = errorHandler;
    }

    public void removeCached()
    {
        // The entry is cleared only when the cache config is enabled, under the key that config
        // holds.
        if (mParams.getCacheConfig().isEnabled())
        {
            mParams.getCacheConfig().getCacheManager().clear(mParams.getCacheConfig().getKey());
        }
    }

    /**
     * Cancel a running or waiting request
     */
    public void cancel()
    {
        // Only marks the state; running code has to poll isCanceled to stop. The subclass's run
        // overwrites this with FINISHED if it gets past its last cancel check.
        state = LoadState.CANCELED;
    }

    /**
     * @return true if request has finished
     */
    public boolean isFinished()
    {
        return state == LoadState.FINISHED;
    }

    /**
     * @return true if request is running
     */
    public boolean isRunning()
    {
        return state == LoadState.RUNNING;
    }

    /**
     * @return true if request has been canceled
     */
    public boolean isCanceled()
    {
        return state == LoadState.CANCELED;
    }

    /**
     * Shutdown resources used for this request.
     */
    public void shutdown()
    {

    }

    /**
     * This must implement the steps of building and executing a request.
     */
    public abstract UrlResponse run();

    /**
     * @return params used on this request
     */
    public HttpRequestParams getParams()
    {
        return mParams;
    }

    /**
     * @return state of request
     */
    public LoadState getState()
    {
        return state;
    }

    /**
     * Each overload passes exactly one of throwable or response to createError, which picks its
     * branch by which one is non-null.
     */
    protected NorneRaException handleError(String url, Throwable e)
    {
        return createError(url, null, e);
    }

    protected NorneRaException handleError(String url, UrlResponse response)
    {
        return createError(url, response, null);
    }

    /**
     * A response takes precedence over a throwable. For example, a 500 response with an HTML body
     * gets null from parseJsonBody, so it falls through to a NetworkException built from the
     * response's status message and the code 500.
     */
    private NorneRaException createError(String url, UrlResponse response, Throwable e)
    {
        NorneRaException norneRaException = null;
        if (response != null)
        {
            // The unauthorized check runs before the error handler, so such responses always
            // become UnauthorizedException even if their body holds JSON.
            if (response.isUnauthorized())
            {
                norneRaException = new UnauthorizedException("Unauthorized: " + response
                        .getStatusCode());
            }
            else
            {
                if (errorHandler != null)
                {
                    try
                    {
                        JSONObject jsonObject = parseJsonBody(response);

                        if (jsonObject != null)
                        {
                            norneRaException = errorHandler.responseHandler(jsonObject);
                        }
                    }
                    catch (JSONException | IOException e1)
                    {
                        // Returning here skips the status-based fallback, so a malformed JSON
                        // error body is reported as the parse or read failure instead.
                        return new NetworkException(e1, url);
                    }
                }

                // This fallback covers a missing handler, an empty or non-JSON body, and a handler
                // that returns null.
                if (norneRaException == null)
                {
                    norneRaException = new NetworkException(response.getStatusMessage(), response.getStatusCode(), url);
                }
            }
        }
        else
        {
            if (e != null)
            {
                // Timeouts are tested before the general IOException branch because both exception
                // types are IOException subclasses and would otherwise be reported as plain
                // network errors.
                if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException)
                {
                    norneRaException = new TimeoutException(
                            NorneRaException.getFormattedMessage(e), url, e);
                }
                else if (e instanceof NetworkUnavailableException)
                {
                    // Already an NorneRaException, so it is passed on unchanged to keep its
                    // type.
                    norneRaException = (NetworkUnavailableException) e;
                }
                else if (e instanceof IOException)
                {
                    // Other I/O failures carry the URL inside the message text.
                    norneRaException = new NetworkException(NorneRaException.getFormattedMessage(e)
                            + " at url " + url, e);
                }
                else
                {
                    // Anything else, such as runtime exceptions and errors, is wrapped as
                    // unhandled.
                    norneRaException = new NorneRaUnhandledException(
                            NorneRaException.getFormattedMessage(e), e);
                }
            }
            else
            {
                norneRaException = new NetworkException(
                        "An unexpected flow occurred. No HttpResponse nor error was received");
            }
        }

        return norneRaException;
    }

    /**
     * Returns null for a null or empty body or a content type not containing application/json; the
     * contains test also matches values with parameters. The body is always decoded as UTF-8, and
     * malformed JSON throws JSONException.
     */
    private JSONObject parseJsonBody(UrlResponse urlResponse)
            throws UnsupportedEncodingException, JSONException
    {
        JSONObject jsonResponse = null;
        if (urlResponse.getResponseBytes() != null && urlResponse.getResponseBytes().length != 0)
        {
            String contentType = urlResponse.getContentType();
            if (contentType != null && contentType.contains("application/json"))
            {
                String body = new String(urlResponse.getResponseBytes(), "UTF-8");
                jsonResponse = new JSONObject(body);
            }
        }

        return jsonResponse;
    }

    protected void print() throws UnsupportedEncodingException
    {
        Log.d(logTag, "Request " + mParams.getMethod() + " at " + mParams.getUrl());
        Log.d(logTag, "Request Headers: " + mParams.getHeaders());
        if (mParams.getBody() != null)
        {
            // The body content is logged only when the params report it as readable; otherwise
            // only its size in bytes appears.
            Log.d(logTag, "Request Body: Size: " + (mParams.getBody().length) +
                    ((mParams.isBodyReadable()) ? "bytes, Content:  " + mParams.getBodyAsString() : ""));
        }
    }
}
