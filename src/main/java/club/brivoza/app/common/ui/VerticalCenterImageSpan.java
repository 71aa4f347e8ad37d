/*
 * Draws a drawable inside text, centered on the line's height, with 3dp of space on each side.
 */
package club.brivoza.app.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.ch.base.utils.AppUtils;

public class VerticalCenterImageSpan extends ImageSpan {

    public VerticalCenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            int fontHeight = fontMetricsInt.bottom - fontMetricsInt.top;
            int drHeight = rect.bottom - rect.top;
            // Sets the line to exactly the drawable's height; for a 40px drawable and 20px font,
            // top is 15 and bottom 25, giving ascent -25 and descent 15.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The extra 6dp is split by draw into 3dp before the image and 3dp after it.
        return rect.right + AppUtils.dipToPx(6.0F);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Centers the drawable between the line's top and bottom, then moves it 0.5dp down; with
        // top 0, bottom 40 and a 20px drawable it starts at 10.
        int transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
        transY = transY + AppUtils.dipToPx(0.5f);
        canvas.translate(x + AppUtils.dipToPx(3.0F), transY);
        b.draw(canvas);
        canvas.restore();
    }
}
