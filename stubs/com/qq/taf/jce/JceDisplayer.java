// Stand-in for Tencent's JCE (TAF) runtime: writes a struct's fields as readable text.
package com.qq.taf.jce;

public final class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    private void field(String fieldName, Object value) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (fieldName != null) {
            sb.append(fieldName).append(": ");
        }
        sb.append(value).append('\n');
    }

    public JceDisplayer display(String s, String fieldName) {
        field(fieldName, s == null ? "null" : s);
        return this;
    }

    public JceDisplayer display(int n, String fieldName) {
        field(fieldName, n);
        return this;
    }
}
