package com.syvero.toon.message.chat.interfaces;

/**
 * 预览页中图片与视频的点击
 */
public interface PhotoTapListener {
    /**
     * 点击了 position 页的图片
     */
    void onPhotoTap(int position, boolean isSelectPhoto);

    /**
     * 视频页的返回
     */
    void onVideoBackPress();

    /**
     * 视频页的更多操作
     */
    void onVideoMorePress(String path, String mimeType);
}
