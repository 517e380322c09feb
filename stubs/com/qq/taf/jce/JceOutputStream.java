// Stand-in for Tencent's JCE (TAF) runtime: encodes fields as tag/type heads with their values.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Each field is a head, (tag << 4 | type) in one byte, or (0xF0 | type) and the tag in a second
 * byte for tags from 15, then its value. Integers take the fewest bytes that hold them (type 0 to
 * 3, big-endian; 12 for zero), strings a one-byte (6) or four-byte (7) length and UTF-8 bytes,
 * lists (9) their size as an integer at tag 0 and each element at tag 0, structs (10) their fields
 * up to a closing head (11).
 */
public class JceOutputStream {
    static final byte BYTE = 0;
    static final byte SHORT = 1;
    static final byte INT = 2;
    static final byte LONG = 3;
    static final byte STRING1 = 6;
    static final byte STRING4 = 7;
    static final byte LIST = 9;
    static final byte ZERO_TAG = 12;

    private final ByteArrayOutputStream bs = new ByteArrayOutputStream(128);

    private void writeHead(byte type, int tag) {
        if (tag < 15) {
            bs.write((tag << 4) | type);
        } else {
            bs.write(0xF0 | type);
            bs.write(tag);
        }
    }

    private void writeBytes(long v, int count) {
        for (int i = count - 1; i >= 0; i--) {
            bs.write((int) (v >> (8 * i)));
        }
    }

    public void write(long n, int tag) {
        if (n == 0) {
            writeHead(ZERO_TAG, tag);
        } else if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            writeHead(BYTE, tag);
            writeBytes(n, 1);
        } else if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            writeHead(SHORT, tag);
            writeBytes(n, 2);
        } else if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            writeHead(INT, tag);
            writeBytes(n, 4);
        } else {
            writeHead(LONG, tag);
            writeBytes(n, 8);
        }
    }

    public void write(int n, int tag) {
        write((long) n, tag);
    }

    public void write(String s, int tag) {
        byte[] bytes = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 255) {
            writeHead(STRING4, tag);
            writeBytes(bytes.length, 4);
        } else {
            writeHead(STRING1, tag);
            writeBytes(bytes.length, 1);
        }
        bs.write(bytes, 0, bytes.length);
    }

    public void write(JceStruct o, int tag) {
        writeHead(JceStruct.STRUCT_BEGIN, tag);
        o.writeTo(this);
        writeHead(JceStruct.STRUCT_END, 0);
    }

    public void write(Collection<? extends JceStruct> l, int tag) {
        writeHead(LIST, tag);
        write(l == null ? 0 : l.size(), 0);
        if (l != null) {
            for (JceStruct o : l) {
                write(o, 0);
            }
        }
    }

    public byte[] toByteArray() {
        return bs.toByteArray();
    }
}
