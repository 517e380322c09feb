// Stand-in for Tencent's JCE (TAF) runtime: reads what JceOutputStream wrote, field by tag.
package com.qq.taf.jce;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are read in ascending tag order; fields the reader does not ask for are skipped, and an
 * absent optional field leaves the given default. An absent required field throws.
 */
public class JceInputStream {
    private final byte[] buf;
    private int pos;
    private int headType;
    private int headTag;

    public JceInputStream(byte[] bs) {
        this.buf = bs == null ? new byte[0] : bs;
    }

    /** Reads the head at pos into headType/headTag and returns its length in bytes. */
    private int peekHead() {
        int b = buf[pos] & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = buf[pos + 1] & 0xFF;
            return 2;
        }
        return 1;
    }

    private long readNumber(int count) {
        long v = 0;
        for (int i = 0; i < count; i++) {
            v = (v << 8) | (buf[pos++] & 0xFF);
        }
        // sign-extend the shorter forms
        int shift = 64 - 8 * count;
        return (v << shift) >> shift;
    }

    /** Leaves pos after the head of the field with this tag; false when the struct has none. */
    private boolean skipToTag(int tag) {
        while (pos < buf.length) {
            int len = peekHead();
            if (headType == JceStruct.STRUCT_END || tag < headTag) {
                return false;
            }
            pos += len;
            if (tag == headTag) {
                return true;
            }
            skipField(headType);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceOutputStream.BYTE:
                pos += 1;
                break;
            case JceOutputStream.SHORT:
                pos += 2;
                break;
            case JceOutputStream.INT:
                pos += 4;
                break;
            case JceOutputStream.LONG:
                pos += 8;
                break;
            case JceOutputStream.STRING1:
                pos += 1 + (buf[pos] & 0xFF);
                break;
            case JceOutputStream.STRING4:
                int len = (int) readNumber(4);
                pos += len;
                break;
            case JceOutputStream.LIST:
                int size = readSize();
                for (int i = 0; i < size; i++) {
                    pos += peekHead();
                    skipField(headType);
                }
                break;
            case JceStruct.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceOutputStream.ZERO_TAG:
                break;
            default:
                throw new RuntimeException("jce: unknown type " + type);
        }
    }

    private void skipToStructEnd() {
        while (pos < buf.length) {
            pos += peekHead();
            if (headType == JceStruct.STRUCT_END) {
                return;
            }
            skipField(headType);
        }
    }

    /** Reads the integer value of a field whose head was just read. */
    private long readValue(int type) {
        switch (type) {
            case JceOutputStream.ZERO_TAG:
                return 0;
            case JceOutputStream.BYTE:
                return readNumber(1);
            case JceOutputStream.SHORT:
                return readNumber(2);
            case JceOutputStream.INT:
                return readNumber(4);
            case JceOutputStream.LONG:
                return readNumber(8);
            default:
                throw new RuntimeException("jce: type mismatch, " + type + " is no integer");
        }
    }

    /** Reads a head and its integer, as a list's size is written. */
    private int readSize() {
        pos += peekHead();
        return (int) readValue(headType);
    }

    private void require(boolean isRequire, int tag) {
        if (isRequire) {
            throw new RuntimeException("jce: require field not exist, tag " + tag);
        }
    }

    public long read(long n, int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            return readValue(headType);
        }
        require(isRequire, tag);
        return n;
    }

    public int read(int n, int tag, boolean isRequire) {
        return (int) read((long) n, tag, isRequire);
    }

    public String readString(int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            int len = headType == JceOutputStream.STRING4 ? (int) readNumber(4) : buf[pos++] & 0xFF;
            String s = new String(buf, pos, len, StandardCharsets.UTF_8);
            pos += len;
            return s;
        }
        require(isRequire, tag);
        return null;
    }

    /** Reads a struct at this tag into a new instance of o's class; null when there is none. */
    public JceStruct read(JceStruct o, int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            JceStruct ref = newInstance(o);
            ref.readFrom(this);
            skipToStructEnd();
            return ref;
        }
        require(isRequire, tag);
        return null;
    }

    /** Reads a list of structs of the class of l's first element; an empty list when there is none. */
    public <T extends JceStruct> List<T> read(List<T> l, int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            int size = readSize();
            ArrayList<T> list = new ArrayList<T>(size);
            for (int i = 0; i < size; i++) {
                @SuppressWarnings("unchecked")
                T item = (T) read(l.get(0), 0, true);
                list.add(item);
            }
            return list;
        }
        require(isRequire, tag);
        return new ArrayList<T>();
    }

    private static JceStruct newInstance(JceStruct o) {
        try {
            return o.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("jce: can not create " + o.getClass().getName(), e);
        }
    }
}
