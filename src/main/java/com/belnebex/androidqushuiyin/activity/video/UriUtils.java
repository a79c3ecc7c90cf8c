/*
 * Converts a Uri into a filesystem path string, and returns "" rather than null whenever no path
 * can be found, so callers can test isEmpty.
 */
package com.belnebex.androidqushuiyin.activity.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * Uri 转文件路径：file: 和无 scheme 的取 path，content: 查媒体库的 DATA 列。取不到时返回 ""。
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        String data = null;
        // A Uri with no scheme is treated like file:, so a bare path such as /sdcard/a.mp4 comes
        // back unchanged. Any other scheme, such as http, falls through to "".
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Only the DATA column is requested. A provider that lacks it gives index -1, and
                // a provider that throws is caught; both paths end in "".
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally, so it is released on success and after an
                // exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return data == null ? "" : data;
    }
}
