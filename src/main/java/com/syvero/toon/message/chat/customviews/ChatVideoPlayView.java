/*
 * A black frame with a VideoView filling it and two white text buttons, 返回 top-left and 更多
 * top-right. Their clicks go to the optional listener. Call setPicViewInfo before preparation
 * finishes, because the prepared callback reads the geometry to build the shared enter animation
 * and then starts playback. Without geometry all four values stay 0, so playback starts with no
 * animation.
 */
package com.syvero.toon.message.chat.customviews;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * 预览页的视频：准备好后从聊天页缩略图的位置放大进入并播放，顶部有返回与更多
 */
public class ChatVideoPlayView extends FrameLayout {
    private final VideoView mVideoView;
    private onVideoPlayCallBackListener mListener;
    /**
     * Thumbnail geometry. It stays 0 until setPicViewInfo is called, and zero geometry makes
     * enterAnimation return null.
     */
    private int mWidth;
    private int mHeight;
    private int mX;
    private int mY;

    /**
     * 返回与更多的点击
     */
    public interface onVideoPlayCallBackListener {
        void onBack();

        void onMorePress();
    }

    public ChatVideoPlayView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        TextView back = createButton(context, "返回");
        addView(back, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the buttons do nothing.
                if (mListener != null) {
                    mListener.onBack();
                }
            }
        });
        TextView more = createButton(context, "更多");
        addView(more, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMorePress();
                }
            }
        });
    }

    private static TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        // 12dp converted to pixels, with the fraction truncated.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    /**
     * 聊天页缩略图在屏幕上的位置
     */
    public void setPicViewInfo(int width, int height, int x, int y) {
        mWidth = width;
        mHeight = height;
        mX = x;
        mY = y;
    }

    public void setPrepareVideoPath(String path) {
        // Registered before setVideoPath so the listener is in place when preparation completes.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The geometry is read when preparation completes, so values set after
                // setPrepareVideoPath but before then still apply.
                Animation enter = ChatPhotoVisitorView.enterAnimation(getContext(), mWidth, mHeight, mX, mY);
                if (enter != null) {
                    startAnimation(enter);
                }
                mVideoView.start();
            }
        });
        mVideoView.setVideoPath(path);
    }

    public void setOnVideoPlayListener(onVideoPlayCallBackListener listener) {
        mListener = listener;
    }

    /**
     * Pauses only while playing. This class has no resume method; the paused position stays in the
     * VideoView.
     */
    public void pausePlay() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }
}
