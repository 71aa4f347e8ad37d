/*
 * Draws a drawable resource inline with text, centred vertically in the line and padded on both
 * sides. getSize reserves the width and reshapes the line's font metrics around the image. draw
 * then places the image inside the line box that those metrics produced.
 */
package com.obvatra.nim.redpacket.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.ch.base.utils.AppUtils;

public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(final Context context, final int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {

        Rect rect = getDrawable().getBounds(); //drawable 对象

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;

            int drHeight = rect.bottom - rect.top;

            // The drawable height is split around the baseline so that ascent plus descent equals
            // drHeight. With drHeight 40 and fontHeight 48, top is 8 and bottom is 32, so the line
            // spans 32 pixels above the baseline and 8 below.
            int top = drHeight / 2 - fontHeight / 4; //高度自己定义
            int bottom = drHeight / 2 + fontHeight / 4; //高度自己定义

            fm.ascent = -bottom;
            fm.top = -bottom;

            fm.bottom = top;
            fm.descent = top;

        }

        // The 6dp of extra width matches the 3dp x offset in draw, which leaves room on both sides
        // of the image.
        return rect.right + AppUtils.dipToPx(6); //宽度自己定义

    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable ds = getDrawable();
        canvas.save();

        Rect rect = ds.getBounds();
        // Centres the image between the line's top and bottom, then shifts it down half a dp.
        int transY = (bottom - top - rect.bottom) / 2 + top + AppUtils.dipToPx(0.5f);

        canvas.translate(x + AppUtils.dipToPx(3), transY);
        ds.draw(canvas);

        canvas.restore();

    }

}
