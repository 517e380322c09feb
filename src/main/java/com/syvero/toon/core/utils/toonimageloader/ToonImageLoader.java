/*
 * An eagerly created singleton that forwards image display and memory-cache clearing to the shared
 * Universal Image Loader instance. It adds no behavior of its own.
 */
package com.syvero.toon.core.utils.toonimageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载，交给 Universal Image Loader(由应用启动时初始化)
 */
public class ToonImageLoader {
    private static final ToonImageLoader instance = new ToonImageLoader();

    private ToonImageLoader() {
    }

    public static ToonImageLoader getInstance() {
        return instance;
    }

    /**
     * Loads the image into imageView. ChatPhotoVisitorView passes either a file scheme uri for a
     * local copy or a remote URL.
     */
    public void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }

    public void clearMemoryCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
