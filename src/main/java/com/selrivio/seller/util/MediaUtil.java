package com.selrivio.seller.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers for the picture pickers: path of a picked image, a scaled decode and a JPEG copy
 * in the cache folder.
 */
public class MediaUtil {
    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the file at path, halved until its longer side is at most 1280 px; null when it is
     * no image.
     */
    public static Bitmap decodeScaledBitmap(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static File saveBitmapWithTimestamp(Context context, Bitmap bitmap) {
        return saveBitmap(context, bitmap, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Writes the bitmap as JPEG to the cache folder under name + ".jpg".
     */
    public static File saveBitmap(Context context, Bitmap bitmap, String name) {
        File file = new File(context.getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.log("saveBitmap: " + e);
        }
        return file;
    }

    /**
     * File path of a picked image (API 19+), document URIs of the media provider included.
     */
    public static String resolveFilePath(Context context, Intent data) {
        Uri uri = data.getData();
        if (uri != null && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return queryPath(context, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)));
        }
        return getPathFromIntent(context, data);
    }

    /**
     * File path of a picked image: a file URI's own path, or the media provider's data column.
     */
    public static String getPathFromIntent(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        return queryPath(context, uri);
    }

    private static String queryPath(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Uri getImageUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
