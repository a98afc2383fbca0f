// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: a GET over HttpURLConnection on a worker thread, callbacks on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "HttpUtils");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final Map<String, String> cachedBodies = new HashMap<String, String>();
    private final Map<String, Long> cachedTimes = new HashMap<String, Long>();
    private long cacheExpiry = 0;
    private int timeout = 15000;

    public HttpUtils() {
    }

    /** GET bodies of this client are kept by URL for the given number of milliseconds. */
    public void configCurrentHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
    }

    /** Connect and read timeout in milliseconds. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Unlike xUtils, whose send is generic and returns an HttpHandler that can cancel the request,
     * this one takes only String callbacks and returns nothing. It also never calls onLoading or
     * onCancelled.
     */
    public void send(final HttpRequest.HttpMethod method, final String url,
                     final RequestCallBack<String> callBack) {
        final int requestTimeout = timeout;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String cached = getCached(url);
                if (cached != null) {
                    postSuccess(mainHandler, callBack, cached);
                    return;
                }
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method.name());
                    connection.setConnectTimeout(requestTimeout);
                    connection.setReadTimeout(requestTimeout);
                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        // The status code appears only in the message here, while xUtils'
                        // HttpException also exposes it as an exception code.
                        postFailure(mainHandler, callBack, new HttpException(
                                "HTTP " + code + " " + connection.getResponseMessage(), null));
                        return;
                    }
                    String body = new String(readAll(connection.getInputStream()),
                            StandardCharsets.UTF_8);
                    putCached(url, body);
                    postSuccess(mainHandler, callBack, body);
                } catch (IOException | RuntimeException e) {
                    postFailure(mainHandler, callBack, new HttpException(e.toString(), e));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private synchronized String getCached(String url) {
        Long time = cachedTimes.get(url);
        if (time == null || System.currentTimeMillis() - time >= cacheExpiry) {
            return null;
        }
        return cachedBodies.get(url);
    }

    private synchronized void putCached(String url, String body) {
        if (cacheExpiry > 0) {
            cachedBodies.put(url, body);
            cachedTimes.put(url, System.currentTimeMillis());
        }
    }

    private static void postSuccess(Handler mainHandler, final RequestCallBack<String> callBack,
                                    String body) {
        final ResponseInfo<String> info = new ResponseInfo<String>(body);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private static void postFailure(Handler mainHandler, final RequestCallBack<String> callBack,
                                    final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
