package com.syvero.toon;

/**
 * The attribute sets that the project's own views read with obtainStyledAttributes, in the slot
 * order that each view reads them.
 */
public final class ToonStyleables {

    /**
     * MyHarfLineTextView's attributes: 0 text, 1 textColor, 2 textSize, 3 maxLine, 4 ifShowHarf
     * (declared in this order in attrs.xml, so their ids ascend as obtainStyledAttributes needs).
     */
    public static final int[] myHarfLineTextView = {
            R.attr.text, R.attr.textColor, R.attr.textSize, R.attr.maxLine, R.attr.ifShowHarf
    };

    private ToonStyleables() {
    }
}
