/*
 * Turns a file or content Uri into a local file path, using the documents provider's id format or
 * a query for the _data column. getPath chooses the route, getDocumentPath handles the three known
 * document authorities, and queryData runs the single-column query for both.
 */
package com.syvero.toon.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把选图等返回的 Uri 换成本地文件路径
 */
public final class UriUtil {

    private UriUtil() {
    }

    /**
     * file:// 取其路径；content:// 与 4.4 起的文档 Uri 向对应的内容提供者查 _data 列。
     * 查不到时返回 Uri 自身的路径（那个文件多半不存在，调用方会再判断）。
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        } else if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryData(context, uri, null, null);
        }
        // A failed lookup still returns something: the Uri's own path.
        return path != null ? path : uri.getPath();
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // Example: "primary:DCIM/a.jpg" gives the external storage directory + "/DCIM/a.jpg";
            // ids of other volumes return null and fall back to the Uri path.
            String[] split = docId.split(":");
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            // A "raw:" id already holds the path, e.g. "raw:/storage/x.pdf" gives
            // "/storage/x.pdf".
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            try {
                // Numeric ids are appended to the public downloads Uri; a non-numeric id gives
                // null.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return queryData(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // Example: "image:42" queries the external images table for _id 42.
            String[] split = docId.split(":");
            if (split.length < 2) {
                return null;
            }
            Uri contentUri;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                return null;
            }
            // The id goes in as a selection argument, not into the selection text.
            return queryData(context, contentUri, "_id=?", new String[] { split[1] });
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection,
            String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the _data column is requested; the first row wins.
            cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // A missing column, a provider refusing the query or any other exception gives null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed on every path, including after the early return.
                cursor.close();
            }
        }
        return null;
    }
}
