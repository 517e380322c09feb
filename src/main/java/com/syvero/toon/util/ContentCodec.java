/*
 * Converts chat text to and from the Base64 form of its UTF-8 bytes, so any character travels as
 * ASCII: encode("你好") gives "5L2g5aW9" and decode reverses it.
 */
package com.syvero.toon.util;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * 聊天内容在线路上的编码：UTF-8 文本的 Base64。
 * 只用 JDK，服务端替身（stubs/server）也用它编解码同一个 content 字段。
 */
public final class ContentCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private ContentCodec() {
    }

    /** 发送前编码；null 原样返回 */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(text.getBytes(UTF8));
    }

    /** 收到后解码；null 原样返回，不是 Base64 的内容抛 IllegalArgumentException */
    public static String decode(String content) {
        if (content == null) {
            return null;
        }
        // trim drops stray whitespace, such as a trailing newline, that the basic decoder would
        // reject.
        return new String(Base64.getDecoder().decode(content.trim()), UTF8);
    }
}
