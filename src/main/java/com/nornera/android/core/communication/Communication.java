package com.nornera.android.core.communication;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.communication.builders.BaseAuthenticationRequestBuilder;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.HttpClientFactory;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * <p>
 *     Base class for execute communication requests. This class offers methods for execution of synchronous or
 *     asynchronous requests.
 * </p>
 * <b>USAGE</b>
 * <pre>
 *     Communication.executeSync(requestBuilder) and
 *     Communication.executeAsync(requestBuilder, listener)
 * </pre>
 *
 */
public final class Communication
{

    private Communication()
    {
    }

    /**
     * <p>
     *     Executes a request and waits for it to finish before continuing execution.
     * </p>
     *
     * @param builder {@link HttpRequestBuilder}
     */
    public static <T> T executeSync(HttpRequestBuilder<T> builder)
            throws NorneRaException
    {
        return executeSyncWithTimeout(builder, 0);
    }

    /**
     * <p>
     *     Executes a request and waits for it to finish before continuing execution. If it reaches the defined timeout
     *     a timeout exception is thrown.
     * </p>
     *
     * @param builder {@link HttpRequestBuilder}
     * @param timeout timeout in milliseconds, 0 runs the request on the calling thread
     */
    static <T> T executeSyncWithTimeout(final HttpRequestBuilder<T> builder, long timeout)
            throws NorneRaException
    {
        final RequestSession<T> session = new RequestSession<>(builder);
        Callable<T> task = new Callable<T>()
        {
            @Override
            public T call() throws NorneRaException
            {
                return executeRequest(session);
            }
        };

        try {
            T result;
            // A timeout of 0 runs on the caller's thread with no time limit; otherwise the call
            // blocks at most that many milliseconds.
            if (timeout == 0) {
                result = task.call();
            } else {
                Future<T> future = ThreadPool.submit(task);
                result = future.get(timeout, TimeUnit.MILLISECONDS);
            }
            // The session is finished on success and on every failure, including timeout.
            session.finish();
            return result;
        } catch (Throwable t) {
            session.finish();
            // A timeout or interrupt surfaces as the communication TimeoutException; other
            // failures are wrapped or unwrapped as NorneRaException.
            throw toNorneRaException(t);
        }
    }

    /**
     * <p>
     *     Executes a request asynchronously on the worker thread of the specific ThreadPool.
     * </p>
     *
     * @param builder {@link HttpRequestBuilder}
     * @param listener Listener to be notified when response is ready.
     */
    public static <T> RequestSession<T> executeAsync(HttpRequestBuilder<T> builder, RequestListener<T> listener)
    {
        return executeAsyncInternal(builder, listener, 0, false);
    }

    /**
     * <p>
     *     Executes a request asynchronously on the worker thread of the specific ThreadPool.
     * </p>
     *
     * @param builder {@link HttpRequestBuilder}
     * @param listener Listener to be notified when response is ready.
     * @param timeout Timeout for this specific request. When it ends the listener is notified of the failure.
     * @param tu Timeout TimeUnit parameter.
     */
    public static <T> RequestSession<T> executeAsync(
            final HttpRequestBuilder<T> builder, final RequestListener<T> listener, long timeout, TimeUnit tu)
    {
        // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing; e.g. 3 seconds
        // gives 3000.
        Long timeoutInMillis = (tu != TimeUnit.MILLISECONDS) ? tu.toMillis(timeout) : timeout;
        return executeAsync(builder, listener, timeoutInMillis);
    }

    /**
     * <p>
     *     Executes a request asynchronously on the worker thread of the specific ThreadPool.
     * </p>
     *
     * @param builder {@link HttpRequestBuilder}
     * @param listener Listener to be notified when response is ready.
     * @param timeoutInMillis Timeout for this specific request. When it ends the listener is notified of the failure.
     */
    public static <T> RequestSession<T> executeAsync(HttpRequestBuilder<T> builder, RequestListener<T> listener,
            long timeoutInMillis)
    {
        return executeAsyncInternal(builder, listener, timeoutInMillis, false);
    }

    /**
     * <p>
     *     Executes a request asynchronously with the ThreadPool's thread limit enabled.
     * </p>
     *
     * @param builder {@link HttpRequestBuilder}
     * @param listener Listener to be notified when response is ready.
     */
    public static <T> RequestSession executeWithThreadLimit(HttpRequestBuilder<T> builder, RequestListener<T> listener)
    {
        return executeAsyncInternal(builder, listener, 0, true);
    }

    private static <T> RequestSession<T> executeAsyncInternal(HttpRequestBuilder<T> builder,
            final RequestListener<T> listener, final long timeout, final boolean threadLimit)
    {
        final RequestSession<T> session = new RequestSession<>(builder);

        try {
            // threadLimit is passed to the pool; with false the pool's thread limit is not
            // applied.
            final Future<T> future = ThreadPool.submit(new Callable<T>()
            {
                @Override
                public T call() throws NorneRaException
                {
                    T data = null;
                    NorneRaException exception = null;
                    try {
                        data = executeRequest(session);
                    } catch (NorneRaException e) {
                        exception = toNorneRaException(e);
                    }

                    // With a timeout the watcher thread below reports instead, so the listener is
                    // notified from one place only.
                    if (timeout == 0 && session.shouldNotifyListener() && listener != null) {
                        if (exception == null) {
                            listener.onRequestFinished(data);
                        } else {
                            listener.onRequestFailed(exception);
                        }
                    }

                    // Rethrown so the Future also completes with the failure, which the timeout
                    // watcher reads through get().
                    if (exception != null) {
                        throw exception;
                    }

                    return data;
                }
            }, threadLimit);
            session.setFuture(future);

            // A second pooled task waits on the future and reports either the result or a timeout
            // once the limit passes.
            if (timeout > 0) {
                ThreadPool.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            final T data = future.get(timeout, TimeUnit.MILLISECONDS);
                            if (session.shouldNotifyListener() && listener != null) {
                                listener.onRequestFinished(data);
                            }
                        } catch (Throwable e) {
                            // A timeout here reports failure to the listener, but the request task
                            // keeps running.
                            if (session.shouldNotifyListener() && listener != null) {
                                NorneRaException exception = toNorneRaException(e);
                                listener.onRequestFailed(exception);
                            }
                        }
                    }
                });
            }
        } catch (Throwable e) {
            if (session.shouldNotifyListener() && listener != null) {
                listener.onRequestFailed(toNorneRaException(e));
            }
        }

        return session;
    }

    /**
     * <p>
     *     Executes the request synchronously. If authentication is enabled and there is no token yet, it first makes
     *     the authentication request and then adds the authentication token to our main request.
     * </p>
     *
     * @param session current request's session
     */
    private static <T> T executeRequest(RequestSession<T> session) throws NorneRaException
    {
        try {
            long startTimestamp = SystemClock.elapsedRealtime();

            // Every recursive retry below calls this again on the same session.
            session.prepareExecution();
            AuthRequestBuilder<?> authenticationBuilder = session.getRequestBuilder().getAuthenticationBuilder();
            if (session.getRequestBuilder().isAuthEnabled()) {
                AuthenticationToken authenticationToken = session.getRequestBuilder().getAuthenticationBuilder().getAuthenticationToken();
                // Authenticates first only when a token object exists but holds no value; a null
                // token skips this step.
                if (authenticationToken != null && Validator.isNullOrEmpty(authenticationToken.getToken())) {
                    authenticate(authenticationBuilder, session);
                    // Retries the whole request once a token is in place; authentication disables
                    // auth on the builder, so this path does not repeat.
                    return executeRequest(session);
                }
            }

            HttpRequestParams httpRequestParams = session.getRequestBuilder().build();
            if (authenticationBuilder != null) {
                // Added to every request with an authentication builder, even when auth is
                // disabled.
                authenticationBuilder.addTokenToRequest(httpRequestParams);
            }
            session.setClientRequest(HttpClientFactory.newHttpClientRequest(
                    httpRequestParams,
                    session.getRequestBuilder().getErrorHandler()));
            UrlResponse response = session.getClientRequest().run();

            T result = null;
            // A 401-style reply with auth still enabled triggers a fresh authentication and a full
            // retry.
            if (response.isUnauthorized() && authenticationBuilder != null && authenticationBuilder.isAuthEnabled()) {
                authenticate(authenticationBuilder, session);
                return executeRequest(session);
            } else if (response.isSuccessful()) {
                try {
                    result = session.getRequestBuilder().convert(response.getResponseBytes());
                } catch (Throwable t) {
                    session.getClientRequest().removeCached();
                    response.setErrorReceived(new NorneRaUnhandledException(t));
                }
            }

            // Duration covers preparation, the request and conversion, but not any retry, since
            // retries return earlier.
            long duration = SystemClock.elapsedRealtime() - startTimestamp;
            android.net.NetworkInfo networkInfo = NetworkAccessTools.getActiveNetworkInfo(AppContext.get());
            RequestOverview overview = new RequestOverview.Builder()
                    .request(httpRequestParams)
                    .response(response)
                    .duration(duration)
                    .timestamp(System.currentTimeMillis())
                    .networkInfo(new com.nornera.android.core.communication.NetworkInfo(networkInfo))
                    .build();
            session.getRequestBuilder().handleRequestOverview(overview);

            // Checked again because a conversion failure sets an error; the overview is handled
            // before the success result is returned or the error thrown.
            if (response.isSuccessful()) {
                return result;
            } else {
                throw response.getErrorReceived();
            }
        } catch (NorneRaException e) {
            throw e;
        } catch (Throwable t) {
            // Every failure that is not an NorneRaException leaves this method wrapped in one.
            throw new NorneRaUnhandledException(t);
        }
    }

    public static AuthRequestBuilder<JSONObject> getBaseAuthenticationBuilder(Context appContext,
            AuthenticationToken authenticationToken)
    {
        return new BaseAuthenticationRequestBuilder(appContext, authenticationToken);
    }

    /**
     * <p>
     *     Called when we need to perform an authentication, it executes an authentication request, disables
     *     authentication on the session's request builder and hands the result to the authentication builder.
     * </p>
     *
     * @param builder Module's authentication builder
     * @param session current request's session
     */
    private static <T> void authenticate(AuthRequestBuilder<T> builder, RequestSession<?> session)
            throws NorneRaException
    {
        // The auth request shares the main request's error handler.
        builder.setErrorHandlerManager(session.getRequestBuilder().getErrorHandler());
        T result = executeRequest(new RequestSession<>(builder));
        // Auth is disabled only after the auth request succeeds; if it fails, the exception leaves
        // here and auth stays enabled.
        session.getRequestBuilder().disableAuth();
        builder.onAuthCompleted(result);
    }

    /**
     * <p>
     *     Converts thrown exceptions by our communication requests to {@link com.nornera.android.core.exception.NorneRaException}.
     * </p>
     *
     * @param t Exception thrown by communication requests.
     */
    private static NorneRaException toNorneRaException(Throwable t)
    {
        if (t instanceof RejectedExecutionException) {
            return new NorneRaException("Communication ThreadPool rejected request", t);
        } else if (t instanceof TimeoutException | t instanceof InterruptedException) {
            return new com.nornera.android.core.communication.exception.TimeoutException("Request reached timeout");
        } else if (t instanceof NorneRaException) {
            return (NorneRaException) t;
        } else if (t instanceof ExecutionException) {
            // Unwraps the future's failure so an NorneRaException thrown by the task reaches
            // callers unchanged.
            Throwable cause = t.getCause() != null ? t.getCause() : t;
            return cause instanceof NorneRaException ? (NorneRaException)cause : new NorneRaUnhandledException(cause);
        } else {
            return new NorneRaUnhandledException(t);
        }
    }
}
