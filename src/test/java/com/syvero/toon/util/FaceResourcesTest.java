/*
 * Checks that FaceResources.getExpressionString turns face tokens matched by the callers' pattern
 * into ImageSpans over unchanged text, and that other bracketed text gets no span.
 */
package com.syvero.toon.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceResourcesTest {

    /** 调用方（聊天气泡、会话列表）用的表情匹配式 */
    private static final String REGEX = "\\[[^\\[\\]]{1,3}\\]";

    /**
     * The plain Application from Config is enough to load the face resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private ImageSpan[] spans(SpannableString s) {
        return s.getSpans(0, s.length(), ImageSpan.class);
    }

    @Test
    public void faceTokensBecomeImageSpansOverTheirText() {
        String text = "你好[微笑]ok[呲牙]";
        // The text stays as it was; each span must cover exactly its token and carry that token as
        // its source.
        SpannableString s = FaceResources.getExpressionString(context, text, REGEX, 0.7f, false);
        assertEquals(text, s.toString());
        ImageSpan[] found = spans(s);
        assertEquals(2, found.length);
        for (ImageSpan span : found) {
            String covered = text.substring(s.getSpanStart(span), s.getSpanEnd(span));
            assertEquals(covered, span.getSource());
        }
        Set<String> sources = new HashSet<String>();
        for (ImageSpan span : found) {
            sources.add(span.getSource());
        }
        assertEquals(new HashSet<String>(Arrays.asList("[微笑]", "[呲牙]")), sources);
    }

    @Test
    public void otherBracketsStayText() {
        // [图片] and [音频] fit the pattern but yield no span, [微笑了吗] has four characters, above the
        // pattern's limit of three, and [] is below its minimum of one.
        SpannableString s = FaceResources.getExpressionString(context, "[图片][音频][微笑了吗][]", REGEX,
                0.5f, true);
        assertEquals(0, spans(s).length);
    }
}
