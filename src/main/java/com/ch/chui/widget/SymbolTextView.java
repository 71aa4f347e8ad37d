/*
 * TextView that, after measuring, rewrites ellipsized text as a shortened prefix, three dots and
 * the original last character. onMeasure checks the final layout line for ellipsis, trims the
 * prefix until it fits, and applies the result with setText.
 */
package com.ch.chui.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 省略显示时保留末尾字符的Textview
 */

public class SymbolTextView extends TextView {

    public SymbolTextView(Context context) {
        super(context);
    }

    public SymbolTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SymbolTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getLineCount() == 0) {
            return;
        }
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }

        if (layout.getEllipsisCount(getLineCount() - 1) != 0) {
            String text = getText().toString();

            String lastText = text.substring(text.length() - 1, text.length());
            // The budget is the measured width times the line count, e.g. 200 px over 2 lines
            // allows 400 px; the loop drops one character at a time until prefix, dots and last
            // character fit.
            int availableWidth = getMeasuredWidth() * getLineCount();
            float lastTextWidth = getPaint().measureText(text + "..." + lastText);
            while (lastTextWidth > availableWidth && text.length() > 0) {
                text = text.substring(0, text.length() - 1);
                lastTextWidth = getPaint().measureText(text + "..." + lastText);
            }
            // Two more characters are removed after fitting, and Math.max stops at an empty
            // prefix.
            text = text.substring(0, Math.max(0, text.length() - 2));

            setText(text + "..." + lastText);
        }
    }
}
