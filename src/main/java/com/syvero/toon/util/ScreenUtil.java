/*
 * Reads the display size in pixels from the resources' display metrics and the app's version name
 * from the package manager.
 */
package com.syvero.toon.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与应用版本
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    /** 屏幕宽、高（像素）：{宽, 高} */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height follow the current orientation, so they swap when the screen rotates.
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    /** 本应用的版本名（manifest 的 versionName），取不到时为 "" */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            // A manifest without versionName gives "" too, so callers never get null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
