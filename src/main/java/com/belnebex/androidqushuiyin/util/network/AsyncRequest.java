/*
 * Each call runs one task on a shared cached thread pool, which adds threads for concurrent
 * requests and reuses idle ones. The id passed to doInBackground is always null here. Each request
 * ends in exactly one callback.
 */
package com.belnebex.androidqushuiyin.util.network;

import android.os.Handler;
import android.os.Looper;

import com.belnebex.androidqushuiyin.util.network.http.HttpException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a screen's doInBackground off the main thread. Its result reaches onSuccess, an exception
 * reaches onFailure, both on the main thread.
 */
public final class AsyncRequest {

    /** Screens override the callbacks they use. */
    public interface OnDataListener {
        /**
         * The default returns null, so a screen that does not override it gets onSuccess with a
         * null result.
         */
        default Object doInBackground(int requestCode, String id) throws HttpException {
            return null;
        }

        default void onSuccess(int requestCode, Object result) {
        }

        default void onFailure(int requestCode, int errorCode, Object result) {
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private AsyncRequest() {
    }

    public static void request(final int requestCode, final OnDataListener listener) {
        // The Handler names the main looper explicitly, so request can be called from any thread
        // and the callbacks still land on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                final Object result = listener.doInBackground(requestCode, null);
                main.post(() -> listener.onSuccess(requestCode, result));
            } catch (final Exception e) {
                e.printStackTrace();
                // HttpException supplies its own code, and any other exception reports -1. For
                // example, a NullPointerException gives errorCode -1, with the exception itself as
                // result.
                final int errorCode = e instanceof HttpException ? ((HttpException) e).getCode() : -1;
                main.post(() -> listener.onFailure(requestCode, errorCode, e));
            }
        });
    }
}
