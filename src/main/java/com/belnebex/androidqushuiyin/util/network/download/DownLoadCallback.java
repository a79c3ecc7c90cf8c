/*
 * Base class with empty methods, so a caller overrides only the events it needs. A download gives
 * zero or more onLoading calls, then one onSuccess or onFailure.
 */
package com.belnebex.androidqushuiyin.util.network.download;

/**
 * 下载回调，均在主线程调用，按需覆写
 */
public class DownLoadCallback {

    /**
     * @param totalSize 文件总大小，未知时为 -1
     */
    public void onLoading(String url, int bytesWritten, int totalSize) {
    }

    public void onSuccess(String url, String filePath) {
    }

    public void onFailure(String url, String msg) {
    }
}
