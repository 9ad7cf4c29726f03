/*
 * Runs HTTP requests over HttpURLConnection. Create returns a new request object, and its request
 * methods start a daemon thread that makes the blocking call and posts the outcome to the main
 * looper. One static CookieManager is shared by all requests, so cookies stored from any response
 * are sent again on later requests to the same host and path. At most one of the two callbacks
 * runs, always on the main thread, and either may be null; the fire-and-forget overload passes
 * both as null.
 */
package com.ct108.sdk.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建HTTP请求对象。所有请求共用一个Cookie存储（按主机保存并回传），
 * 账号服务器登录成功后设置的sid由此带到之后的请求。
 */
public class HttpRequestFactory {
    private static final String TAG = "HttpRequest";

    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Created on first use with the main looper, so a background thread can obtain it. The lock
     * stops two threads from each creating one.
     */
    private static Handler mainHandler = null;

    public static IHttpRequest Create() {
        return new UrlConnectionRequest();
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    private static final class UrlConnectionRequest implements IHttpRequest {

        @Override
        public void request(int method, String url, String body, Response onResponse,
                ErrorResponse onError) {
            start(method, url, body, onResponse, onError);
        }

        @Override
        public void request(int method, String url, String body) {
            start(method, url, body, null, null);
        }

        private void start(final int method, final String url, final String body,
                final Response onResponse, final ErrorResponse onError) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = null;
                    String error = null;
                    try {
                        String text = execute(method, url, body);
                        json = new JSONObject(text);
                    } catch (JSONException e) {
                        Log.e(TAG, url + " : " + e.getMessage());
                        error = "返回数据格式错误";
                    } catch (Exception e) {
                        Log.e(TAG, url + " : " + e);
                        // Only HttpStatusException keeps its own message, which carries the status
                        // code, for example 404. Timeouts, bad URLs and other I/O errors all get
                        // the generic network-failure message.
                        error = e instanceof HttpStatusException ? e.getMessage() : "网络请求失败";
                    }
                    // Copied into final locals so the main-thread Runnable can capture them.
                    final JSONObject result = json;
                    final String message = error;
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (message == null) {
                                if (onResponse != null)
                                    onResponse.OnListener(result);
                            } else {
                                if (onError != null)
                                    onError.OnListener(message);
                            }
                        }
                    });
                }
            }, "ct108-http");
            thread.setDaemon(true);
            thread.start();
        }

        private String execute(int method, String url, String body) throws IOException {
            URL u = new URL(url);
            URI cookieUri;
            try {
                // The cookie key drops the query, and getPort's -1 for a default port means no
                // port, so requests to one path share cookies whatever their parameters. A
                // malformed URL part is wrapped as IOException and reported as a generic failure.
                cookieUri = new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(),
                        null, null);
            } catch (Exception e) {
                throw new IOException(e);
            }
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            try {
                // Connecting may take up to 15 seconds and reading up to 20; either timeout is
                // reported as a network failure.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(20000);
                conn.setUseCaches(false);
                Map<String, List<String>> cookies = cookieManager.get(cookieUri,
                        new HashMap<String, List<String>>());
                List<String> cookieValues = cookies.get("Cookie");
                if (cookieValues != null && !cookieValues.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (String c : cookieValues) {
                        if (sb.length() > 0)
                            sb.append("; ");
                        sb.append(c);
                    }
                    conn.setRequestProperty("Cookie", sb.toString());
                }
                if (method == 1) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // A null body is sent as an empty POST body.
                    byte[] data = (body == null ? "" : body).getBytes("UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();
                } else {
                    conn.setRequestMethod("GET");
                }
                int code = conn.getResponseCode();
                // Response cookies are stored before the status check, so cookies from non-200
                // responses are kept too.
                cookieManager.put(cookieUri, conn.getHeaderFields());
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new HttpStatusException("网络请求失败(HTTP " + code + ")");
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buffer.write(b, 0, n);
                }
                in.close();
                // Decoding happens once on the full buffer, so a multi-byte UTF-8 character split
                // across two 4096-byte reads is still decoded correctly.
                return new String(buffer.toByteArray(), "UTF-8");
            } finally {
                // disconnect runs on every path, including after an exception or a non-200 status.
                conn.disconnect();
            }
        }
    }

    /**
     * A separate type lets the worker thread tell a bad status, whose message reaches the caller,
     * apart from other IOExceptions.
     */
    private static final class HttpStatusException extends IOException {
        HttpStatusException(String message) {
            super(message);
        }
    }
}
