/*
 * Loads images from file paths scaled down to fit a bounding box and a JPEG byte budget, reads
 * image sizes, recognizes image files by their name ending, writes bitmaps to files and asks the
 * media scanner to index them. decodeBitmap reads the bounds first, picks a power-of-two sample
 * size, decodes, resizes to the exact target and then shrinks by fifths while jpegSize is over the
 * limit. jpegSize and saveBitmap use the same JPEG_QUALITY, so the size measured while decoding is
 * the size a later JPEG save of that bitmap writes. resize recycles the bitmap it replaces, so
 * callers keep only its return value.
 */
package com.syvero.toon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 图片的读取、压缩与保存
 */
public final class ImageUtil {

    /** saveBitmap 存 JPEG 的质量，decodeBitmap 按它估算文件大小 */
    private static final int JPEG_QUALITY = 90;

    /**
     * Compared against the lower-cased name, so "PHOTO.JPG" matches; the file content is never
     * read.
     */
    private static final String[] IMAGE_ENDINGS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

    private ImageUtil() {
    }

    /**
     * 读出图片并缩小：长边、短边分别不超过 maxWidth、maxHeight 中较大、较小的一个（横竖图都适用，
     * 不放大），再继续缩小到按 saveBitmap 保存时不超过 maxKb KB。读不出时返回 null。
     */
    public static Bitmap decodeBitmap(String path, float maxWidth, float maxHeight, int maxKb) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only pass: no pixels are allocated, and when the file cannot be decoded the sizes
        // are not positive, which the check below turns into null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }
        float maxLong = Math.max(maxWidth, maxHeight);
        float maxShort = Math.min(maxWidth, maxHeight);
        // Example: a 4000x3000 file with maxWidth 1080 and maxHeight 1920 gives maxLong 1920 and
        // maxShort 1080, so scale = min(1, 1920/4000 = 0.48, 1080/3000 = 0.36) = 0.36, a 1440x1080
        // target; the outer min with 1 keeps small images from being enlarged.
        float scale = Math.min(1f, Math.min(maxLong / Math.max(w, h), maxShort / Math.min(w, h)));

        // 先按 2 的幂抽样读入，省内存；抽样后仍不小于目标尺寸
        int sample = 1;
        // Doubles only while halving again would still leave both sides at or above the target:
        // for the 4000x3000 example, sample 2 gives 2000x1500, but sample 4 would give 1000x750,
        // below 1440x1080, so sample stays 2.
        while (w / (sample * 2) >= w * scale && h / (sample * 2) >= h * scale) {
            sample *= 2;
        }
        // New Options so inJustDecodeBounds is off for the real decode.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        // The target comes from the original size, not the sampled one; Math.max keeps at least
        // one pixel for extreme aspect ratios.
        int targetW = Math.max(1, Math.round(w * scale));
        int targetH = Math.max(1, Math.round(h * scale));
        bitmap = resize(bitmap, targetW, targetH);

        // maxKb of 0 or less skips this loop; it also stops once a side reaches one pixel, so it
        // ends even when the budget cannot be met.
        while (maxKb > 0 && jpegSize(bitmap) > maxKb * 1024L
                && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            // Each pass keeps four fifths of each side, e.g. 1440x1080 becomes 1152x864, then
            // 921x691.
            bitmap = resize(bitmap, Math.max(1, bitmap.getWidth() * 4 / 5),
                    Math.max(1, bitmap.getHeight() * 4 / 5));
        }
        return bitmap;
    }

    /** 图片的宽、高：{宽, 高}，读不出时为 {-1, -1} */
    public static int[] getImageSize(String path) {
        // Bounds only, so even a very large file costs no pixel memory.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return new int[] { opts.outWidth, opts.outHeight };
    }

    /** 按文件名结尾判断是否图片 */
    public static boolean isImageFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        // Locale.US keeps lower-casing independent of the device language, where a locale-specific
        // rule could turn ".GIF" into something no ending matches.
        String name = fileName.toLowerCase(Locale.US);
        for (String ending : IMAGE_ENDINGS) {
            if (name.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    /** 保存图片：文件名以 .png 结尾存 PNG，否则存 JPEG；目录不存在时先建。成功返回 true */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File dir = file.getParentFile();
        // The parent directory has to exist before FileOutputStream can create the file.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Only a ".png" name, in any case, gives PNG; every other name, ".webp" included, is
        // written as JPEG.
        boolean png = file.getName().toLowerCase(Locale.US).endsWith(".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    png ? 100 : JPEG_QUALITY, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the stream whether compress returned, failed or threw.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 让媒体库收录该文件，相册里能看到 */
    public static void scanFile(Context context, String path) {
        // Null MIME types let the scanner work out the type from the file; with no callback,
        // completion is not reported.
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
    }

    /**
     * Returns the input unchanged when the size already matches; otherwise the input is recycled
     * and must not be used afterwards.
     */
    private static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap can hand back the same object, and recycling it then would destroy
        // the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Compresses into memory only to measure the bytes that saveBitmap would write as JPEG.
     */
    private static long jpegSize(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.size();
    }
}
