// Stand-in for Android-Video-Trimmer's CameraMaskView (com.iknow.android, a source module served by no registry):
// a translucent dark mask over a video or camera preview with a clear square window, as wide as the view and a
// third of the way down the spare height, that marks the part kept as the square cover.
package com.iknow.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraMaskView extends View {

    private final Paint maskPaint = new Paint();

    public CameraMaskView(Context context) {
        this(context, null);
    }

    public CameraMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setColor(0x99000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height);
        int top = (height - side) / 3;
        canvas.drawRect(0, 0, width, top, maskPaint);
        canvas.drawRect(0, top + side, width, height, maskPaint);
        if (width > side) {
            int left = (width - side) / 2;
            canvas.drawRect(0, top, left, top + side, maskPaint);
            canvas.drawRect(left + side, top, width, top + side, maskPaint);
        }
    }
}
