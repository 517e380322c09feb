/*
 * Pins ContentCodec's wire form as Base64 of UTF-8 bytes, with null passing through both ways.
 */
package com.syvero.toon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ContentCodecTest {

    @Test
    public void wireFormIsBase64OfUtf8() {
        // Two Chinese characters of three UTF-8 bytes each plus "a" make seven bytes, which give
        // twelve Base64 characters ending in two padding marks.
        assertEquals("5Lit5paHYQ==", ContentCodec.encode("中文a"));
        assertEquals("中文a", ContentCodec.decode("5Lit5paHYQ=="));
    }

    @Test
    public void nullPassesThrough() {
        assertNull(ContentCodec.encode(null));
        assertNull(ContentCodec.decode(null));
    }
}
