/*
 * Draws a string wrapped to the view's width, stops at a maximum number of lines, and ends the
 * last allowed line with "..." when text is left over. setText maps some full-width punctuation to
 * ASCII and then folds full-width forms to half-width. init sets up the paint and, when the view
 * is inflated from XML, reads the text, colour, size, line limit and half-text flag. onDraw passes
 * the stored text and paint to splitTextLines and draws the returned lines from top to bottom.
 */
package com.syvero.toon.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.syvero.toon.ToonStyleables;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对字符串进行自动换行截取的类
 */
public class MyHarfLineTextView extends View {

    private Paint paint = new Paint(); //画笔

    private String text = null; //待处理字符串
    private int maxLine = 2; //允许最大行数
    private boolean ifShowHarf = true; //最大行数的末行在放不下全部字符时是否显示半文


    public MyHarfLineTextView(Context context) {
        this(context, null);
        // Each constructor in the chain also calls init, so init runs three times from here; it
        // only resets the paint and rereads attributes, so the end state is the same.
        init(context, null);
    }

    public MyHarfLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public MyHarfLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Replaces the four listed full-width marks with ASCII brackets, '!' and ':', deletes
     * characters in the range U+300E to U+300F, and trims. A null argument throws inside the try,
     * the trace is printed, and null is returned.
     */
    public static String normalizePunctuation(String str) {
        try {
            str = str.replaceAll("\u3010", "[").replaceAll("\u3011", "]")
                    .replaceAll("\uFF01", "!").replaceAll("\uFF1a", ":");
            Pattern pattern = Pattern.compile("[\u300e-\u300f]");
            Matcher matcher = pattern.matcher(str);
            str = matcher.replaceAll("").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private void init(Context context, AttributeSet attrs) {

        this.paint.setAntiAlias(true); //抗锯齿
        this.paint.setColor(Color.RED); //默认画笔颜色
        this.paint.setStyle(Paint.Style.STROKE); //设置画笔类型
        // Unit 1 is TypedValue's dip unit, so the default size is 15 dp converted to pixels for
        // this display.
        this.paint.setTextSize(this.toPixels(1, 15.0F)); //设置字号

        if (attrs != null) {
            // Styleable index order is 0 text, 1 colour, 2 text size, 3 max lines and 4 half-text
            // flag. The text size default of 15 is raw pixels, not dp, and a missing colour gives
            // 0, which is fully transparent and replaces the red default.
            TypedArray arr = context.obtainStyledAttributes(attrs, ToonStyleables.myHarfLineTextView);
            this.text = arr.getString(0); //读取xml传入值
            this.maxLine = arr.getInteger(3, 2);
            this.ifShowHarf = arr.getBoolean(4, true);

            int textColor = arr.getColor(1, 0); //读取xml传入数据
            float textSize = arr.getDimension(2, 15); //读取xml传入数据
            this.paint.setTextSize(textSize); //设置字号
            this.paint.setColor(textColor); //读取xml传入颜色

            arr.recycle();
        }
    }

    /**
     * Builds each line by growing a substring one character at a time and measuring it; when the
     * substring first exceeds width, it steps back one character and closes the line there. For
     * example, with measured text of 250 px, a width of 100 and maxLine 2, lineCount is 3 and the
     * array gets 2 slots. The first line holds what fits, and the second line is cut and ends with
     * "...".
     */
    private String[] splitTextLines(String text, Paint paint, float width) {
        int textLength = text.length();
        float measureSize = paint.measureText(text);
        int inuseLine = 0; //实际用到的行数
        if (measureSize <= width) {
            // 添加行
            String[] textArr = new String[1];
            textArr[0] = text;
            return textArr;
        } else {
            int lineCount = (int) Math.ceil(measureSize / width);
            String[] textArr = new String[maxLine > 0 && maxLine <= lineCount ? maxLine : lineCount];

            int endIndex = 1;
            for (int startIndex = 0; startIndex < textLength; endIndex++) {
                // Breaking character by character can need more lines than the ceil estimate from
                // the total width, so the array grows one slot at a time.
                if (inuseLine >= textArr.length) {
                    textArr = Arrays.copyOf(textArr, inuseLine + 1);
                }
                if (paint.measureText(text, startIndex, endIndex) > width) {
                    endIndex -= 1;
                    if (maxLine > 0 && maxLine == inuseLine + 1) {
                        if (ifShowHarf) {
                            // Keeps only half of what would fit: a fitting range of 20 to 30
                            // becomes 20 to 25, which gives five characters followed by "...".
                            endIndex = (endIndex - startIndex) / 2 + startIndex;
                        }
                        textArr[inuseLine] = text.subSequence(startIndex, endIndex) + "...";
                        break;
                    } else {
                        textArr[inuseLine] = (String) text.subSequence(startIndex, endIndex);
                        inuseLine++;
                        startIndex = endIndex;
                    }
                }
                if (endIndex == textLength) {
                    textArr[inuseLine] = (String) text.subSequence(startIndex, endIndex);
                    break;
                }
            }
            return textArr;
        }
    }

    /**
     * 过滤全角符号，转半角符号
     */
    public static String toHalfWidth(String str) {
        try {
            char c[] = str.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (c[i] == '\u3000') {
                    //全角为12288，半角为32
                    c[i] = ' ';
                } else
                if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                    c[i] -= 65248;
                }
            }
            str = new String(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }


    public float toPixels(int unit, float size) {
        Context c = this.getContext();
        Resources r = null;
        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    public int getMaxline() {
        return maxLine;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline of the first line sits one line height down, and each later line also adds
        // the font's leading.
        float lineHeight = fm.descent - fm.ascent;

        if (this.text != null && text.trim().length() > 0) {
            // The width is reduced by 5 px to leave a right margin. Null or blank text leaves only
            // the white fill.
            String[] lines = this.splitTextLines(this.text, this.paint, this.getWidth() - 5);
            float y = lineHeight;
            for (String line : lines) {
                canvas.drawText(line, 0, y, paint);
                y += (fm.leading + lineHeight);
            }
        }
        return;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This only defers to View's measuring, so wrap_content does not size the view to its
        // text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 重新设置是否显示半文标志，true为是，false为否
     */
    public void setIfshowharf(boolean b) {
        this.ifShowHarf = b;
    }

    /**
     * 重新设置最大行数
     */
    public void setMaxline(int maxline) {
        // Like the other setters, this does not call invalidate, so the change appears only at the
        // next draw.
        this.maxLine = maxline;
    }

    /**
     * 重新设置待处理文本
     */
    public void setText(String str) {
        //替换中文标点
        str = normalizePunctuation(str);
        //全角转半角
        str = toHalfWidth(str);
        // A null argument stays null through both helpers, so onDraw then draws nothing but the
        // background.
        this.text = str;
    }
}
