/*
 * Maps between emoticon drawables and their bracketed text tokens. faces and names are parallel
 * arrays, and a static block builds a token-to-drawable map from them. getFaceToken turns a
 * drawable id into its token. getExpressionString lays scaled ImageSpans over the tokens it finds
 * in a string.
 */
package com.syvero.toon.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.syvero.toon.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情。文字里的表情写作 "[名称]"（如 "[微笑]"），显示时换成表情图片。
 */
public final class FaceResources {

    /** 表情图片，表情面板按这个顺序排列 */
    public static final int[] faces = {
            R.drawable.face_weixiao,
            R.drawable.face_piezui,
            R.drawable.face_se,
            R.drawable.face_fadai,
            R.drawable.face_deyi,
            R.drawable.face_liulei,
            R.drawable.face_haixiu,
            R.drawable.face_bizui,
            R.drawable.face_shui,
            R.drawable.face_daku,
            R.drawable.face_ganga,
            R.drawable.face_fanu,
            R.drawable.face_tiaopi,
            R.drawable.face_ciya,
            R.drawable.face_jingya,
            R.drawable.face_nanguo,
            R.drawable.face_ku,
            R.drawable.face_lenghan,
            R.drawable.face_zhuakuang,
            R.drawable.face_tu,
            R.drawable.face_touxiao,
            R.drawable.face_keai,
            R.drawable.face_baiyan,
            R.drawable.face_aoman,
            R.drawable.face_jie,
            R.drawable.face_kun,
            R.drawable.face_jingkong,
            R.drawable.face_liuhan,
            R.drawable.face_hanxiao,
            R.drawable.face_dabing,
            R.drawable.face_fendou,
            R.drawable.face_zhouma,
            R.drawable.face_yiwen,
            R.drawable.face_xu,
            R.drawable.face_yun,
            R.drawable.face_zhemo,
            R.drawable.face_shuai,
            R.drawable.face_kulou,
            R.drawable.face_qiaoda,
            R.drawable.face_zaijian
    };

    /** 与 faces 一一对应的表情名称 */
    private static final String[] names = {
            "微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭", "尴尬", "发怒", "调皮", "呲牙", "惊讶",
            "难过", "酷", "冷汗", "抓狂", "吐", "偷笑", "可爱", "白眼", "傲慢", "饥饿", "困", "惊恐", "流汗", "憨笑", "大兵",
            "奋斗", "咒骂", "疑问", "嘘", "晕", "折磨", "衰", "骷髅", "敲打", "再见"
    };

    /**
     * Keyed by the full token including its brackets, as in "[微笑]"; filled once when the class
     * loads.
     */
    private static final Map<String, Integer> TOKEN_TO_FACE = new HashMap<String, Integer>();

    static {
        // Relies on names having at least as many entries as faces; both hold 40, so entry 0 pairs
        // face_weixiao with "[微笑]".
        for (int i = 0; i < faces.length; i++) {
            TOKEN_TO_FACE.put("[" + names[i] + "]", faces[i]);
        }
    }

    private FaceResources() {
    }

    /** 表情图片对应的文字，如 "[微笑]"；不是表情时为 null */
    public static String getFaceToken(int faceResId) {
        // A linear scan over the 40 entries; the first matching index wins.
        for (int i = 0; i < faces.length; i++) {
            if (faces[i] == faceResId) {
                return "[" + names[i] + "]";
            }
        }
        return null;
    }

    /**
     * 把 text 中匹配 regex 且是表情名称的 "[..]" 换成表情图片，文字本身不变（图片盖在原文字上），
     * 其余的 "[..]"（如 "[图片]"）照原样显示。图片按原尺寸乘 scale 显示；alignBaseline 为 true 时
     * 图片与文字基线对齐，否则与行底对齐。
     */
    public static SpannableString getExpressionString(Context context, String text, String regex,
            float scale, boolean alignBaseline) {
        SpannableString spannable = new SpannableString(text);
        // The pattern is compiled on each call, and only the text it matches is looked up, so a
        // token the regex misses stays as plain text.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            String token = matcher.group();
            Integer faceResId = TOKEN_TO_FACE.get(token);
            if (faceResId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(faceResId);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Drawables such as plain colors report -1 for their intrinsic size.
            if (width <= 0 || height <= 0) {
                // 没有固有尺寸的图片按 32dp 见方
                width = height = (int) (32 * context.getResources().getDisplayMetrics().density);
            }
            // Example: a 48×48 image at scale 0.5 becomes 24×24; at least 1 pixel is kept on each
            // side, so a tiny scale cannot give empty bounds.
            drawable.setBounds(0, 0, Math.max(1, (int) (width * scale)),
                    Math.max(1, (int) (height * scale)));
            // Passing the token as the span's source keeps the original text available from the
            // span.
            ImageSpan span = new ImageSpan(drawable, token,
                    alignBaseline ? ImageSpan.ALIGN_BASELINE : ImageSpan.ALIGN_BOTTOM);
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the image span.
            spannable.setSpan(span, matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
