// Stand-in for Tencent's JCE (TAF) runtime: the comparisons the generated equals() uses.
package com.qq.taf.jce;

public final class JceUtil {

    private JceUtil() {
    }

    public static boolean equals(int l, int r) {
        return l == r;
    }

    public static boolean equals(Object l, Object r) {
        return l == null ? r == null : l.equals(r);
    }
}
