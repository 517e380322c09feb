// Stand-in for Tencent's JCE (TAF) runtime: base of the generated structs.
package com.qq.taf.jce;

/**
 * A struct that writes its fields by tag into a {@link JceOutputStream} and reads them back from a
 * {@link JceInputStream}.
 */
public abstract class JceStruct {
    /** Head type of a struct's start, followed by its fields. */
    static final byte STRUCT_BEGIN = 10;
    /** Head type that closes a struct. */
    static final byte STRUCT_END = 11;

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);
}
