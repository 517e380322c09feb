/*
 * Formats a decimal byte count as text with 1024-based units and two decimals.
 */
package com.syvero.toon.util;

import java.text.DecimalFormat;

/**
 * 字符串格式化
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** 字节数（十进制文本）格式化为 "512B"、"1.50KB"、"2.00MB"、"1.00GB"；不是数字时原样返回 */
    public static String formatFileSize(String bytes) {
        long size;
        try {
            // trim accepts padded text such as " 2048 "; null fails at trim and is caught below.
            size = Long.parseLong(bytes.trim());
        } catch (RuntimeException e) {
            // Returns the input as given, so a null input yields null.
            return bytes;
        }
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            // Example: "1536" gives 1536 / 1024 = 1.5, shown as "1.50KB"; "512" stays "512B" with
            // no decimals.
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
