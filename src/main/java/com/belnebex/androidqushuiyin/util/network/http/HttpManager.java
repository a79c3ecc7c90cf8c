/*
 * Sends synchronous HTTP requests through HttpURLConnection and returns the response body as UTF-8
 * text. The public get and post variants only build a URL, or a byte body and a content type, and
 * then all of them call execute. execute adds the stored login token, the caller's headers and the
 * body, then reads the reply. A status outside 2xx and an I/O failure both surface as
 * HttpException: the first carries the status, the second carries code 0.
 */
package com.belnebex.androidqushuiyin.util.network.http;

import android.content.Context;
import android.text.TextUtils;

import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 基于 HttpURLConnection 的同步 HTTP 客户端，需在子线程调用。
 * 每个请求都会在 token 请求头中带上登录 token（如果有）。
 */
public class HttpManager {

    /**
     * Both timeouts are in milliseconds, so a connect or a read that stalls fails after 15
     * seconds.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=utf-8";

    private final Context mContext;

    public HttpManager(Context context) {
        Context app = context.getApplicationContext();
        // Keeps the application context when there is one, so the manager does not hold on to an
        // activity.
        mContext = app != null ? app : context;
    }

    public String get(Context context, String url, Map<String, String> headers, RequestParams params) throws HttpException {
        String query = params == null ? "" : params.toEncodedString();
        String fullUrl = url;
        if (!TextUtils.isEmpty(query) && url != null) {
            if (url.endsWith("?") || url.endsWith("&")) {
                fullUrl = url + query;
            } else if (url.contains("?")) {
                fullUrl = url + "&" + query;
            } else {
                fullUrl = url + "?" + query;
            }
        }
        return execute("GET", fullUrl, headers, null, null);
    }

    public String post(String url) throws HttpException {
        // An empty body, rather than null, makes execute open the output stream, so the POST goes
        // out with Content-Length 0 and no Content-Type.
        return execute("POST", url, null, null, new byte[0]);
    }

    public String post(Context context, String url, RequestParams params) throws HttpException {
        String body = params == null ? "" : params.toEncodedString();
        return execute("POST", url, null, FORM_CONTENT_TYPE, body.getBytes(StandardCharsets.UTF_8));
    }

    public String post(Context context, String url, HttpEntity entity, String contentType) throws HttpException {
        byte[] body = new byte[0];
        if (entity != null) {
            // The entity is written fully into memory first so that its length is known for
            // fixed-length streaming; a null entity posts an empty body.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                entity.writeTo(bos);
            } catch (IOException e) {
                throw new HttpException("write entity failed: " + e.getMessage(), e);
            }
            body = bos.toByteArray();
        }
        return execute("POST", url, null, contentType, body);
    }

    /**
     * @param body null 表示没有请求体（GET）
     */
    private String execute(String method, String url, Map<String, String> headers, String contentType, byte[] body) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            // The token is read from preferences on every request, so a login or logout takes
            // effect on the next call; an empty value sends no token header.
            String token = new SharedPreferencesSettings(mContext).getPreferenceValue("tokenid", "");
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("token", token);
            }
            // Caller headers are applied after the token, so a caller header named token replaces
            // it; entries with a null key or a null value are skipped.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            // Set after the caller headers, so it overrides any Content-Type passed in headers.
            if (!TextUtils.isEmpty(contentType)) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            if (body != null) {
                conn.setDoOutput(true);
                // Fixed-length mode sends a Content-Length header and streams the body instead of
                // buffering it inside the connection.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                    out.flush();
                } finally {
                    out.close();
                }
            }

            int code = conn.getResponseCode();
            // For 4xx and 5xx statuses the body is on the error stream, which can be null;
            // readString then yields an empty string.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String result = readString(in);
            // This HttpException is not an IOException, so it passes the catch below unchanged and
            // carries both the status and the body text.
            if (code < 200 || code >= 300) {
                throw new HttpException(code, "HTTP " + code + ": " + result);
            }
            return result;
        } catch (IOException | IllegalArgumentException e) {
            // Covers connect, timeout and read failures, including a malformed or null url; the
            // exception keeps code 0 and names the URL.
            throw new HttpException("network error: " + e.getMessage() + " (" + url + ")", e);
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, whether the request succeeded or failed.
                conn.disconnect();
            }
        }
    }

    /**
     * Reads to the end in 8 KB chunks and decodes the whole byte array at once, so a multi-byte
     * UTF-8 character split across two chunks still decodes correctly. The stream is closed even
     * if a read fails.
     */
    private static String readString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
