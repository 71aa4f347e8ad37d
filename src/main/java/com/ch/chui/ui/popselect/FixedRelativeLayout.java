/*
 * RelativeLayout that caps its size at a maximum width and height, read from the platform maxWidth
 * and maxHeight XML attributes or set through setMaxHeight. onMeasure measures normally, then
 * measures again with an exact size when the result exceeds a cap. onLayout passes the
 * padding-inset bounds, clipped to the caps, to the parent class.
 */
package com.ch.chui.ui.popselect;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FixedRelativeLayout extends RelativeLayout {
    /**
     * Sentinel meaning no cap in either direction.
     */
    private final int noLimit = Integer.MIN_VALUE;
    private int maxWidth = noLimit;
    private int maxHeight = noLimit;

    public FixedRelativeLayout(Context context) {
        super(context);
    }

    public FixedRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                new int[]{
                        android.R.attr.maxWidth
                        , android.R.attr.maxHeight});

        // A missing attribute gives the default -1, so a missing, zero or negative value leaves
        // that direction uncapped.
        int temp = typedArray.getDimensionPixelOffset(0, -1);
        if (temp > 0) {
            this.maxWidth = temp;
        }

        temp = typedArray.getDimensionPixelOffset(1, -1);
        if (temp > 0) {
            this.maxHeight = temp;
        }

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with maxHeight 800, content measuring 1200 triggers a second pass at exactly
        // 800 high, while content measuring 600 needs no second pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean callAgain = false;

        int w = getMeasuredWidth();
        MeasureSpec.getMode(widthMeasureSpec);
        if (maxWidth != noLimit && w > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            callAgain = true;
        }
        int h = getMeasuredHeight();
        MeasureSpec.getMode(heightMeasureSpec);
        if (maxHeight != noLimit && h > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            callAgain = true;
        }
        if (callAgain) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int sl, int st, int sr, int sb) {
        // Example with width 1080, no width cap and padding 16 on each side: l is 16 and r is
        // 1064; the max call keeps r from falling below l when padding exceeds the size.
        int l = getPaddingLeft();
        int t = getPaddingTop();
        int r = sr - sl;
        if (maxWidth != noLimit) {
            r = Math.min(r, maxWidth);
        }
        r = Math.max(l, r - getPaddingRight());
        int b = sb - st;
        if (maxHeight != noLimit) {
            b = Math.min(b, maxHeight);
        }
        b = Math.max(t, b - getPaddingBottom());
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Zero or a negative value removes the cap; requestLayout makes the new cap take effect on the
     * next measure.
     */
    public void setMaxHeight(int pixels) {
        if (pixels <= 0) {
            maxHeight = noLimit;
        } else {
            maxHeight = pixels;
        }
        requestLayout();
        invalidate();
    }
}
