package com.brilevia.sugar5.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A button container that, on startRipple(), spreads one fading circle out from its center
 * behind its children.
 */
public class RippleView extends FrameLayout {

    private static final long RIPPLE_DURATION = 600L;

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleFraction = -1f;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(0xFFFF6A8A);
        setWillNotDraw(false);
    }

    public void startRipple() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.addUpdateListener(animation -> {
            rippleFraction = (float) animation.getAnimatedValue();
            if (rippleFraction >= 1f) {
                rippleFraction = -1f;
            }
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippleFraction < 0f) {
            return;
        }
        float maxRadius = Math.max(getWidth(), getHeight()) / 2f;
        ripplePaint.setAlpha((int) (255 * (1f - rippleFraction)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * rippleFraction, ripplePaint);
    }
}
