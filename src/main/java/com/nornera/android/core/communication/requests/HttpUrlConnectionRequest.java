/*
 * Runs a request over HttpURLConnection, polling the cancel flag between stages and returning null
 * once canceled. run() first tries the cache, then sends the request, reads the status and body,
 * and records either a mapped error or a cached copy. Failures are not thrown but returned as a
 * response holding the error from handleError. There are two cache modes: plain responses are
 * cached as bytes after success, while store-data requests stream the body to a cache file and
 * return that file's absolute path as UTF-8 bytes instead of the content. The connection field is
 * shared with shutdown(), which run always calls in its finally block.
 */
package com.nornera.android.core.communication.requests;

import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.cache.CacheManager;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.HttpUrlConnectionResponse;
import com.nornera.android.core.communication.responses.ResponseData;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.LoadState;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.OperationTimer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class HttpUrlConnectionRequest extends HttpRequest
{
    private static final String logTag = Logger.makeTag(HttpUrlConnectionRequest.class.getSimpleName());

    /**
     * Null until a network request opens it, so shutdown after a cache hit does nothing.
     */
    private HttpURLConnection connection;

    public HttpUrlConnectionRequest(HttpRequestParams params, ErrorHandlerManager errorHandlerManager)
    {
        super(params, errorHandlerManager);
    }

    /**
     * @return response of execution or null if the request was canceled
     */
    @Override
    public UrlResponse run()
    {
        HttpUrlConnectionResponse response;

        try
        {
            // Returning from inside the try still runs shutdown in the finally block but skips the
            // state update below, so early returns leave the state CANCELED.
            if (isCanceled())
            {
                return null;
            }

            mParams.buildUrl();

            // A cache hit skips the network availability check and the connection entirely.
            response = mParams.isCacheEnabled() ? fetchCachedResponse() : null;

            if (response == null)
            {
                String urlString = mParams.getUrl();

                // Any exception thrown here reaches the catch block below and becomes the error
                // response.
                NetworkAccessTools.validateNetworkAvailable(mParams.getContext());

                String method = mParams.getMethod();

                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                // Both timeouts are 15000 ms; expiring raises SocketTimeoutException, which
                // handleError maps to TimeoutException.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod(method);

                for (Map.Entry<String, String> entry : mParams.getHeaders().entrySet())
                {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                byte[] body = mParams.getBody();

                if (body != null)
                {
                    byte[] content = body;

                    // The body is gzipped only when the Content-Encoding header equals "gzip"
                    // exactly, case included; the header itself was already sent above.
                    if (mParams.getHeaders().containsKey("Content-Encoding") &&
                            mParams.getHeaders().get("Content-Encoding").equals("gzip"))
                    {
                        content = HttpUtils.gzip(body);
                    }

                    connection.setDoOutput(true);
                    // Getting the output stream connects implicitly, so for requests with a body
                    // the connect() call below has no further effect.
                    connection.getOutputStream().write(content);
                }

                if (Environment.isCommunicationDebug())
                {
                    print();
                }

                // The timer starts after the body is written, so the logged duration leaves out
                // the upload.
                OperationTimer timer = new OperationTimer();

                if (isCanceled())
                {
                    return null;
                }

                connection.connect();

                if (isCanceled())
                {
                    return null;
                }

                response = readResponse(connection);

                if (isCanceled())
                {
                    return null;
                }

                response.setRequestedUrl(urlString);

                // Unsuccessful responses are returned with the mapped error attached rather than
                // thrown.
                if (!response.isSuccessful())
                {
                    response.setErrorReceived(handleError(urlString, response));
                }
                else if (mParams.isResponseCacheable() && !mParams.shouldStoreData())
                {
                    cacheResponse(connection, response.getResponseBytes());
                }

                if (Environment.isCommunicationDebug())
                {
                    Log.d(logTag, "Request at " + mParams.getUrl() + " finished in " +
                            timer.getDuration() + " milliseconds.");
                    response.print();
                }
            }
        }
        catch (Throwable e)
        {
            // Any Throwable, errors included, ends up inside a response, so failures reach the
            // caller through the return value.
            response = new HttpUrlConnectionResponse(handleError(mParams.getUrl(), e));
        }
        finally
        {
            shutdown();
        }

        // A cancel that arrives after the last check still discards the response; both paths end
        // in FINISHED.
        if (!isCanceled())
        {
            state = LoadState.FINISHED;
        }
        else
        {
            response = null;
            state = LoadState.FINISHED;
        }

        return response;
    }

    private HttpUrlConnectionResponse readResponse(HttpURLConnection connection) throws IOException
    {
        HttpUrlConnectionResponse response = new HttpUrlConnectionResponse((ResponseData) null);
        response.setHeaders(connection.getHeaderFields());

        String contentType = connection.getContentType();

        if (contentType != null)
        {
            // Parameters are dropped, so "application/json; charset=utf-8" is stored as
            // "application/json".
            response.setContentType(contentType.split(";")[0].trim());
        }

        try
        {
            response.setStatusCode(connection.getResponseCode());
            response.setStatusMessage(connection.getResponseMessage());
        }
        catch (IOException e)
        {
            // An IOException with this message is treated as a 401, so it is reported as
            // unauthorized instead of as a network failure.
            if (e.getMessage() != null && e.getMessage().contains("No authentication challenges"))
            {
                response.setStatusCode(401);
                response.setStatusMessage("Unauthorized");
            }
            else
            {
                throw e;
            }
        }

        // The body is read after the status because the choice between the input and error streams
        // depends on success.
        response.setResponseData(readResponseData(response, connection));

        return response;
    }

    private ResponseData readResponseData(HttpUrlConnectionResponse response, HttpURLConnection connection) throws IOException
    {
        ResponseData responseData;

        InputStream inputStream = null;

        if (response.isSuccessful())
        {
            inputStream = connection.getInputStream();
        }
        else
        {
            // The error stream may be null when there is no error body, and readStream then
            // returns empty data.
            inputStream = connection.getErrorStream();
        }

        if (response.isSuccessful() && mParams.shouldStoreData())
        {
            responseData = readAndCacheStream(inputStream);
        }
        else
        {
            responseData = readStream(inputStream);
        }

        return responseData;
    }

    private ResponseData readStream(InputStream inputStream) throws IOException
    {
        ResponseData responseData = new ResponseData();

        if (inputStream != null)
        {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try
            {
                // The body is read in 4096-byte chunks, checking for cancel before each read, so a
                // cancel yields the bytes collected so far.
                byte buf[] = new byte[4096];
                while (true)
                {
                    if (isCanceled())
                    {
                        break;
                    }
                    int len = inputStream.read(buf);
                    if (-1 == len)
                    {
                        break;
                    }
                    byteArrayOutputStream.write(buf, 0, len);
                }
                byte[] bytes = byteArrayOutputStream.toByteArray();
                responseData.setBytes(bytes);
                responseData.setResponseSize(bytes.length);
            }
            finally
            {
                inputStream.close();
            }
        }

        return responseData;
    }

    private ResponseData readAndCacheStream(InputStream inputStream) throws IOException
    {
        ResponseData responseData = new ResponseData();

        CacheManager cacheManager = mParams.getCacheConfig().getCacheManager();

        String cacheKey = mParams.getCacheConfig().getKey();

        // Any stale temp file for the key is removed first so that createNewFile can succeed.
        File tempFile = cacheManager.getTempFile(cacheKey);

        if (tempFile.exists())
        {
            tempFile.delete();
        }

        // Marking the request canceled before throwing means run's catch builds an error response
        // but then returns null, because isCanceled is true.
        if (!tempFile.createNewFile() || inputStream == null)
        {
            cancel();
            throw new IOException();
        }

        FileOutputStream out = new FileOutputStream(tempFile);

        try
        {
            byte buf[] = new byte[4096];

            while (true)
            {
                if (isCanceled())
                {
                    break;
                }
                int len = inputStream.read(buf);
                if (-1 == len)
                {
                    break;
                }
                out.write(buf, 0, len);

                // The size is the running total of chunks, e.g. 4096 + 4096 + 100 = 8292 bytes.
                responseData.setResponseSize(responseData.getResponseSize() + len);
            }

            if (!isCanceled())
            {
                // Only a stream that was read to the end is reported as complete.
                cacheManager.setTempFileCompleted(cacheKey);
            }
        }
        finally
        {
            // The temp file is removed on every path, whether or not the copy completed.
            if (tempFile.exists())
            {
                tempFile.delete();
            }

            out.close();
            inputStream.close();
        }

        File cachedFile = cacheManager.getFile(cacheKey);

        cacheManager.put(cachedFile);

        // The result bytes are the cached file's absolute path in UTF-8, matching what
        // fetchCachedResponse returns for store-data requests.
        responseData.setBytes(
                cachedFile.getAbsolutePath().getBytes("UTF-8")); // we store the file in the cache but we get instead the path.

        return responseData;
    }

    /**
     * Cancel connection and close connection
     */
    @Override
    public void shutdown()
    {
        super.shutdown();

        if (connection != null)
        {
            // The field is not cleared, so a second call disconnects the same connection again.
            connection.disconnect();
        }
    }

    private HttpUrlConnectionResponse fetchCachedResponse() throws UnsupportedEncodingException
    {
        HttpUrlConnectionResponse response = null;

        CacheConfig cacheConfig = mParams.getCacheConfig();
        CacheManager cacheManager = cacheConfig.getCacheManager();

        if (cacheManager.isCached(cacheConfig.getKey()))
        {
            // stored data is returned as the path of its cached file
            byte[] responseBytes = (mParams.shouldStoreData()) ? cacheManager.getFilePath(cacheConfig.getKey()).getBytes("UTF-8")
                    : cacheManager.get(cacheConfig.getKey());

            if (Environment.isCommunicationDebug())
            {
                Log.d(logTag, "Request at " + mParams.getUrl() + " finished with cached value");
            }

            response = new HttpUrlConnectionResponse(new ResponseData(responseBytes, 0, true));
        }

        return response;
    }

    private void cacheResponse(HttpURLConnection connection, byte[] responseBytes)
    {
        boolean cache = true;

        // The header is lowercased with Locale.US so the match ignores case under every default
        // locale; e.g. "private, No-Cache" becomes "private, no-cache" and is not cached. Other
        // directives such as max-age are ignored.
        String cacheControl = connection.getHeaderField("Cache-Control");
        if (cacheControl != null)
        {

            cacheControl = cacheControl.toLowerCase(Locale.US);

            if (cacheControl.contains("no-cache") ||
                    cacheControl.contains("no-store"))
            {
                cache = false;
            }
        }

        if (cache)
        {
            if (Environment.isCommunicationDebug())
            {
                Log.d(logTag, "Caching response for url " + mParams.getUrl());
            }

            mParams.getCacheConfig().getCacheManager().put(mParams.getCacheConfig().getKey(),
                    responseBytes);
        }
    }
}
