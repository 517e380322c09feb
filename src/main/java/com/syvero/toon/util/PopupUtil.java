/*
 * Shows and hides a bottom panel view by toggling its visibility and playing a vertical slide
 * relative to its own height. Both calls return early when the view is null or already in the
 * wanted state, so repeated taps do not restart the animation.
 */
package com.syvero.toon.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

/**
 * 页面底部弹出的选择框（布局里 include 进来、平时 GONE 的视图）的显示与隐藏：从底部滑入、滑出。
 */
public final class PopupUtil {

    private PopupUtil() {
    }

    /** 显示弹出框：可见并从底部滑入 */
    public static void showPopup(View popupView, Context context) {
        if (popupView == null || popupView.getVisibility() == View.VISIBLE) {
            return;
        }
        popupView.setVisibility(View.VISIBLE);
        // From 1 to 0 moves the view up from one full view height below its place to where it
        // sits.
        popupView.startAnimation(slide(context, 1f, 0f));
    }

    /**
     * 隐藏弹出框：立即 GONE，滑出动画照常播放。listener 可为 null，否则收到滑出动画的回调。
     */
    public static void hidePopup(View popupView, Context context, AnimationListener listener) {
        if (popupView == null || popupView.getVisibility() == View.GONE) {
            return;
        }
        // Slides from its place down by one full own height.
        Animation out = slide(context, 0f, 1f);
        out.setAnimationListener(listener);
        popupView.startAnimation(out);
        // GONE is set right after starting the animation; the existing method comment says the
        // slide still plays.
        popupView.setVisibility(View.GONE);
    }

    private static Animation slide(Context context, float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        // Duration follows the system short animation time, so it matches other short platform
        // animations.
        animation.setDuration(context.getResources().getInteger(
                android.R.integer.config_shortAnimTime));
        return animation;
    }
}
