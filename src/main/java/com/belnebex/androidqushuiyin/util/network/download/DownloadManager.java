/*
 * Process-wide singleton that downloads URLs on a three-thread pool and reports through a
 * DownLoadCallback on the main thread. The callback is captured when addHandler is called, so
 * setDownLoadCallback must come first, and later changes do not affect downloads already queued.
 * Each download streams the body into a uniquely named file, throttles progress reports and ends
 * with exactly one success or failure report.
 */
package com.belnebex.androidqushuiyin.util.network.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belnebex.androidqushuiyin.util.ConstantUtil;
import com.belnebex.androidqushuiyin.util.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载。文件保存在 getExternalFilesDir(DIRECTORY_DOWNLOADS)（不可用时为 getFilesDir()），
 * 回调在主线程。
 */
public class DownloadManager {

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * Progress is reported at most once per 200 ms while reading, plus one final report after the
     * loop.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static DownloadManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    /**
     * volatile so that a callback set on one thread is seen by addHandler called from another.
     */
    private volatile DownLoadCallback mCallback;

    private DownloadManager(Context context) {
        Context app = context.getApplicationContext();
        // Holding the application context keeps the singleton from retaining an activity. The
        // passed context is used only if getApplicationContext returns null.
        mContext = app != null ? app : context;
    }

    /**
     * Only the first caller's context is used. Later arguments are ignored.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    public void setDownLoadCallback(DownLoadCallback callback) {
        mCallback = callback;
    }

    /**
     * 开始下载，使用调用此方法时设置的回调
     */
    public void addHandler(final String url) {
        final DownLoadCallback callback = mCallback;
        if (TextUtils.isEmpty(url)) {
            // A null or empty URL fails at once, still posted to the main thread, without touching
            // the pool.
            postFailure(callback, url, "下载地址为空");
            return;
        }
        mExecutor.execute(() -> download(url, callback));
    }

    private void download(String url, DownLoadCallback callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            int code = conn.getResponseCode();
            // Anything outside 2xx, for example 404, reports "HTTP 404" and creates no file.
            // HttpURLConnection does not follow redirects between http and https, so those arrive
            // here as 3xx failures.
            if (code < 200 || code >= 300) {
                postFailure(callback, url, "HTTP " + code);
                return;
            }
            File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = mContext.getFilesDir();
            }
            // The result of mkdirs is ignored. If the folder cannot be made, FileOutputStream
            // throws, and the catch reports the failure.
            dir.mkdirs();
            // 时间 + 随机串作前缀，避免重名
            String name = Uri.parse(url).getLastPathSegment();
            // For a URL whose last segment is video.mp4, the file is the 17-digit time, then 6 hex
            // characters, then video.mp4, joined by underscores. A URL with no path segment drops
            // the last part.
            File file = new File(dir, TimeUtils.getCurrTime_sss() + "_" + ConstantUtil.getID().substring(0, 6)
                    + (TextUtils.isEmpty(name) ? "" : "_" + name));
            // The length is -1 when the server sends none, or when it exceeds Integer.MAX_VALUE.
            // That -1 is passed through to onLoading as totalSize.
            int total = conn.getContentLength();
            int written = 0;
            // Starting lastNotify at 0 makes the first chunk always trigger a report.
            long lastNotify = 0;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    written += len;
                    long now = SystemClock.uptimeMillis();
                    // For example, with chunks arriving 0, 150 and 260 ms after a report, the 150
                    // ms chunk is skipped and the 260 ms one posts.
                    if (now - lastNotify >= PROGRESS_INTERVAL_MS) {
                        lastNotify = now;
                        postLoading(callback, url, written, total);
                    }
                }
            }
            // This final report makes sure the callback sees the full byte count, even when the
            // last chunk fell inside the 200 ms window.
            postLoading(callback, url, written, total);
            final String path = file.getAbsolutePath();
            // Handler posts run in order, so onSuccess always arrives after the last onLoading for
            // this download.
            mMainHandler.post(() -> {
                if (callback != null) {
                    callback.onSuccess(url, path);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null".
            postFailure(callback, url, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                // disconnect runs on every path, including the early return after an HTTP error.
                conn.disconnect();
            }
        }
    }

    private void postLoading(final DownLoadCallback callback, final String url, final int written, final int total) {
        // With no callback, progress posts are skipped entirely. postFailure instead posts first
        // and checks for null on the main thread.
        if (callback == null) {
            return;
        }
        mMainHandler.post(() -> callback.onLoading(url, written, total));
    }

    private void postFailure(final DownLoadCallback callback, final String url, final String msg) {
        mMainHandler.post(() -> {
            if (callback != null) {
                callback.onFailure(url, msg);
            }
        });
    }
}
