/*
 * Image span that shows the ic_fakeid icon next to text, vertically centred in its line. getSize
 * shapes the line's font metrics around the icon height and reserves the icon width plus 6dp. draw
 * centres the icon in the line box and shifts it 3dp right, which leaves 3dp on each side.
 */
package club.brivoza.app.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import club.brivoza.app.R;

import com.ch.base.utils.AndroidUtils;

/**
 * @类描述 显示 ic_fakeid 图标的span，图标与文字垂直居中
 */
public final class FakeIdSpan extends ImageSpan {

    public FakeIdSpan(Context context) {
        super(context, R.drawable.ic_fakeid);
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // With a 40px icon and 20px font, descent is 20 - 5 = 15 and ascent is -20 - 5 = -25.
            // The line is then exactly the icon height, centred 5px above the baseline.
            int centerY = drHeight / 2 - fontHeight / 4;
            fm.ascent = -drHeight / 2 - fontHeight / 4;
            fm.descent = centerY;
            fm.bottom = centerY;
            fm.top = fm.ascent;
        }
        return rect.right + AndroidUtils.dp2px(6.0F);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        int height = bottom - top;
        int drHeight = d.getBounds().bottom;
        int off = AndroidUtils.dp2px(0.5f);
        // An extra 0.5dp pushes the icon slightly below the exact centre of the line box.
        int transY = (height - drHeight) / 2 + top + off;
        canvas.translate(x + AndroidUtils.dp2px(3.0F), transY);
        d.draw(canvas);
        canvas.restore();
    }
}
