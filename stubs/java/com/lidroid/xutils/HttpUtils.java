// Stand-in for xUtils 2 (not served here): only the members this app calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests with HttpURLConnection on a background thread. POST with file parameters goes
 * out as multipart/form-data, reporting upload progress. Callbacks run on the main thread.
 */
public class HttpUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";
    private static final int TIMEOUT_MS = 30000;
    private static final long PROGRESS_INTERVAL_MS = 100;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    /**
     * Returns nothing here, whereas xUtils' send returns an HttpHandler that callers can use to
     * cancel the request.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url,
                         final RequestParams params, final RequestCallBack<T> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                perform(method, url, params, callBack);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void perform(HttpRequest.HttpMethod method, String url, RequestParams params,
                             final RequestCallBack<T> callBack) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            if (method == HttpRequest.HttpMethod.POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                List<Map.Entry<String, File>> files = params == null
                        ? new ArrayList<Map.Entry<String, File>>() : params.getFileParameters();
                if (files.isEmpty()) {
                    // A POST without file parameters sends an empty body in this stub, since its
                    // RequestParams holds only files; xUtils would also send string body
                    // parameters.
                    conn.setFixedLengthStreamingMode(0);
                    conn.getOutputStream().close();
                } else {
                    writeMultipart(conn, files, callBack);
                }
            } else {
                conn.setRequestMethod("GET");
            }

            final int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            final String body = in == null ? "" : readAll(in);
            if (code >= 200 && code < 300) {
                final ResponseInfo<T> info = new ResponseInfo<>((T) body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(info);
                    }
                });
            } else {
                String reason = conn.getResponseMessage();
                final String msg = "HTTP " + code + (reason == null ? "" : " " + reason);
                postFailure(callBack, new HttpException(code, msg), msg);
            }
        } catch (IOException | RuntimeException e) {
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            postFailure(callBack, new HttpException(msg, e), msg);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private <T> void postFailure(final RequestCallBack<T> callBack, final HttpException error,
                                 final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private <T> void writeMultipart(HttpURLConnection conn, List<Map.Entry<String, File>> files,
                                    final RequestCallBack<T> callBack) throws IOException {
        String boundary = "----stub" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        List<byte[]> heads = new ArrayList<>();
        long total = 0;
        for (Map.Entry<String, File> part : files) {
            File file = part.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type == null) {
                type = "application/octet-stream";
            }
            String head = "--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + part.getKey()
                    + "\"; filename=\"" + file.getName() + "\"" + CRLF
                    + "Content-Type: " + type + CRLF + CRLF;
            byte[] headBytes = head.getBytes(UTF_8);
            heads.add(headBytes);
            total += headBytes.length + file.length() + CRLF.length();
        }
        byte[] tail = ("--" + boundary + "--" + CRLF).getBytes(UTF_8);
        total += tail.length;
        conn.setFixedLengthStreamingMode(total);

        final long totalBytes = total;
        long written = 0;
        long lastReport = 0;
        byte[] buffer = new byte[16 * 1024];
        OutputStream out = conn.getOutputStream();
        try {
            for (int i = 0; i < files.size(); i++) {
                out.write(heads.get(i));
                written += heads.get(i).length;
                InputStream in = new FileInputStream(files.get(i).getValue());
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        long now = SystemClock.uptimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            postProgress(callBack, totalBytes, written);
                        }
                    }
                } finally {
                    in.close();
                }
                out.write(CRLF.getBytes(UTF_8));
                written += CRLF.length();
            }
            out.write(tail);
            written += tail.length;
            out.flush();
        } finally {
            out.close();
        }
        postProgress(callBack, totalBytes, written);
    }

    /**
     * Progress is reported only for multipart uploads, always with isUploading true; reading the
     * response reports none, whereas xUtils also calls onLoading with false while receiving.
     */
    private <T> void postProgress(final RequestCallBack<T> callBack, final long total,
                                  final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, true);
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }
}
