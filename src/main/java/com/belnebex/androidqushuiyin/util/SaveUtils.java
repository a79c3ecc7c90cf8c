/*
 * saveImgFileToAlbum checks the source file, then uses saveByMediaStore on Android 10 and later or
 * saveByFile on older releases; both paths share copy. Any exception, including those thrown on
 * purpose for bad input, is caught and logged, and becomes a false return, so callers only check
 * the boolean.
 */
package com.belnebex.androidqushuiyin.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 把图片文件保存到系统相册（Pictures/qushuiyin）
 */
public class SaveUtils {

    public static final String ALBUM_DIR = "qushuiyin";

    public static boolean saveImgFileToAlbum(Context context, String path) {
        try {
            if (context == null || path == null) {
                // Throwing instead of returning sends the null case down the same log-and-false
                // path as I/O errors.
                throw new IllegalArgumentException("context or path is null");
            }
            File file = new File(path);
            // isFile rejects both missing paths and directories.
            if (!file.isFile()) {
                throw new FileNotFoundException(path);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return saveByMediaStore(context, file);
            } else {
                return saveByFile(context, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean saveByMediaStore(Context context, File file) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, getMimeType(file.getName()));
        // RELATIVE_PATH is honoured only from Android 10 on, which is why this branch is gated on
        // Q.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUM_DIR);
        ContentResolver resolver = context.getContentResolver();
        // insert creates the album entry first. The bytes are written into it afterwards through
        // openOutputStream.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("MediaStore insert failed");
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("openOutputStream returned null");
            }
            copy(in, out);
        } catch (IOException | RuntimeException e) {
            // 写入失败，删掉空的相册条目
            try {
                resolver.delete(uri, null, null);
            } catch (Exception ignored) {
            }
            // The caught exception is rethrown after cleanup, so saveImgFileToAlbum still returns
            // false.
            throw e;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private static boolean saveByFile(Context context, File file) throws IOException {
        // Older releases write straight into the public Pictures directory, which needs external
        // storage write permission there.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_DIR);
        // mkdirs is tried only when the folder is missing, and a false result from it is treated
        // as failure.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("mkdirs failed: " + dir);
        }
        // The target keeps the source's file name, so an album file with the same name is
        // overwritten.
        File target = new File(dir, file.getName());
        // Canonical paths are compared so that a file already in the album is not opened for
        // reading and writing at once. FileOutputStream would truncate it to zero bytes before the
        // copy.
        if (!target.getCanonicalPath().equals(file.getCanonicalPath())) {
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
        }
        // 通知媒体库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(target));
        context.sendBroadcast(intent);
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // The copy moves data in 8 KB chunks and flushes before the caller's try-with-resources
        // closes the stream.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    private static String getMimeType(String name) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(name).toLowerCase(Locale.US));
        return mime != null && mime.startsWith("image/") ? mime : "image/jpeg";
    }
}
