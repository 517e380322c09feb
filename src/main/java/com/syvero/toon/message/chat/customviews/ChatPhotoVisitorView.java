/*
 * Each page holds one full-size ImageView on black, loaded from the message's image bean. An
 * existing local file takes priority and is wrapped as a file uri; otherwise the remote URL is
 * used; with no image bean the uri stays null. The thumbnail geometry and the index of the page
 * the preview opened on are fixed at construction. setImageBean compares its position with that
 * index so only the opening page animates. ChatVideoPlayView uses the same enterAnimation.
 */
package com.syvero.toon.message.chat.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.solvotec.im.process.chat.ChatMessageBean;
import com.syvero.toon.core.utils.toonimageloader.ToonImageLoader;
import com.syvero.toon.message.chat.interfaces.PhotoTapListener;

import java.io.File;

/**
 * 预览页的一张图片：有本地文件时显示本地文件，否则加载图片地址；点击时回调。
 * 打开预览时的那一页从聊天页缩略图的位置(x, y, width, height)放大进入。
 */
public class ChatPhotoVisitorView extends FrameLayout {
    private final ImageView mImageView;
    /**
     * Thumbnail size and top-left corner in screen pixels, as given by the caller.
     */
    private final int mWidth;
    private final int mHeight;
    private final int mX;
    private final int mY;
    /**
     * Index of the page the preview opened on; only that page plays the enter animation.
     */
    private final int mIndex;

    public ChatPhotoVisitorView(Context context, int width, int height, int x, int y, int index) {
        super(context);
        mWidth = width;
        mHeight = height;
        mX = x;
        mY = y;
        mIndex = index;
        setBackgroundColor(Color.BLACK);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setImageBean(ChatMessageBean bean, final int position, final PhotoTapListener photoTapListener) {
        ChatMessageBean.ImageBean imageBean = bean.getImageBean();
        String uri = null;
        if (imageBean != null) {
            String localPath = imageBean.getImageLocalPath();
            // The file must still exist; if the local copy was deleted, the URL is used instead.
            if (localPath != null && new File(localPath).exists()) {
                uri = ImageDownloader.Scheme.FILE.wrap(localPath);
            } else {
                uri = imageBean.getImageUrl();
            }
        }
        ToonImageLoader.getInstance().displayImage(uri, mImageView);
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoTapListener != null) {
                    // Always passes false for isSelectPhoto.
                    photoTapListener.onPhotoTap(position, false);
                }
            }
        });
        if (position == mIndex) {
            Animation enter = enterAnimation(getContext(), mWidth, mHeight, mX, mY);
            if (enter != null) {
                startAnimation(enter);
            }
        }
    }

    /**
     * 从屏幕上 (x, y, width, height) 处的缩略图放大到全屏的动画；没有缩略图位置时为null
     */
    static Animation enterAnimation(Context context, int width, int height, int x, int y) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The start scale is thumbnail size over screen size, for example 270 / 1080 = 0.25 across
        // the width.
        float scaleX = (float) width / metrics.widthPixels;
        float scaleY = (float) height / metrics.heightPixels;
        // Returns null when there is no geometry or when the thumbnail is as large as the screen.
        // A scale of 1 would also make the pivot formula below divide by zero.
        if (width <= 0 || height <= 0 || scaleX >= 1 || scaleY >= 1) {
            return null;
        }
        // 以该点为中心缩放时，缩小后的左上角正好落在缩略图的左上角
        ScaleAnimation animation = new ScaleAnimation(scaleX, 1, scaleY, 1,
                Animation.ABSOLUTE, x / (1 - scaleX), Animation.ABSOLUTE, y / (1 - scaleY));
        // Worked pivot: with x = 100 and scaleX = 0.25, the pivot is 100 / 0.75 ≈ 133.3, which
        // puts the scaled left edge at 133.3 × 0.75 = 100. The animation lasts 250 ms.
        animation.setDuration(250);
        return animation;
    }
}
