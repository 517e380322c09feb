/*
 * Builds ACTION_VIEW intents for a local file path, one fixed MIME type per kind of file, all
 * through viewIntent, so the system offers apps registered for that type. The audio and video
 * intents also carry the same two integer extras, both set to 0.
 */
package com.syvero.toon.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 按文件类型打开本地文件的 Intent（交给系统里能处理该类型的应用）
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    public static Intent getImageFileIntent(String path) {
        return viewIntent(path, "image/*");
    }

    public static Intent getHtmlFileIntent(String path) {
        return viewIntent(path, "text/html");
    }

    public static Intent getApkFileIntent(String path) {
        return viewIntent(path, "application/vnd.android.package-archive");
    }

    public static Intent getAudioFileIntent(String path) {
        Intent intent = viewIntent(path, "audio/*");
        // Same two extras as in getVideoFileIntent, added after viewIntent has built the base
        // intent.
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        return intent;
    }

    public static Intent getVideoFileIntent(String path) {
        Intent intent = viewIntent(path, "video/*");
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        return intent;
    }

    public static Intent getTextFileIntent(String path) {
        return viewIntent(path, "text/plain");
    }

    public static Intent getPdfFileIntent(String path) {
        return viewIntent(path, "application/pdf");
    }

    public static Intent getWordFileIntent(String path) {
        return viewIntent(path, "application/msword");
    }

    public static Intent getExcelFileIntent(String path) {
        return viewIntent(path, "application/vnd.ms-excel");
    }

    public static Intent getPptFileIntent(String path) {
        return viewIntent(path, "application/vnd.ms-powerpoint");
    }

    private static Intent viewIntent(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets callers start the intent from a Context that is not an Activity, such as
        // the application or a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        return intent;
    }
}
