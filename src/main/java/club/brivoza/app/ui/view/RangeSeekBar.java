package club.brivoza.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that choose a range between min and max. Values snap to the steps (or
 * cells) last set; the thumbs keep at least reserve apart. The listener hears every change, with
 * isFromUser true only for touches.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

        void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

        void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    private float min = 0f;
    private float max = 100f;
    private float reserve = 0f;
    private int steps = 0;
    private float leftValue = 0f;
    private float rightValue = 100f;
    private Boolean touchingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(thumbRadius / 4);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Number of equal steps between min and max that values snap to; 0 or less: no snapping. */
    public void setSteps(int steps) {
        this.steps = steps;
        setValue(leftValue, rightValue);
    }

    public void setRange(int steps) {
        setSteps(steps);
    }

    public void setRange(float min, float max) {
        setRange(min, max, reserve, steps);
    }

    /** min..max split into cells equal cells; the thumbs keep at least reserve apart. */
    public void setRange(float min, float max, float reserve, int cells) {
        this.min = min;
        this.max = Math.max(min, max);
        this.reserve = Math.max(0f, reserve);
        this.steps = cells;
        setValue(leftValue, rightValue);
    }

    public void setRules(float min, float max, float reserve, int cells) {
        setRange(min, max, reserve, cells);
    }

    public void setValue(float left, float right) {
        update(left, right, false);
    }

    public void setProgress(float left, float right) {
        setValue(left, right);
    }

    public float getLeftValue() {
        return leftValue;
    }

    public float getRightValue() {
        return rightValue;
    }

    private float snap(float value) {
        value = Math.max(min, Math.min(max, value));
        if (steps > 0 && max > min) {
            float step = (max - min) / steps;
            value = min + Math.round((value - min) / step) * step;
        }
        return value;
    }

    private void update(float left, float right, boolean fromUser) {
        float low = snap(Math.min(left, right));
        right = snap(Math.max(left, right));
        left = low;
        if (right - left < reserve) {
            if (Boolean.TRUE.equals(touchingLeft)) {
                left = Math.max(min, right - reserve);
            } else {
                right = Math.min(max, left + reserve);
            }
        }
        leftValue = left;
        rightValue = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, fromUser);
        }
    }

    private float lineStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineWidth() {
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius - lineStart());
    }

    private float toX(float value) {
        return max > min ? lineStart() + (value - min) / (max - min) * lineWidth() : lineStart();
    }

    private float toValue(float x) {
        return min + (x - lineStart()) / lineWidth() * (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        linePaint.setColor(Color.LTGRAY);
        canvas.drawLine(lineStart(), cy, lineStart() + lineWidth(), cy, linePaint);
        linePaint.setColor(Color.rgb(255, 64, 129));
        canvas.drawLine(toX(leftValue), cy, toX(rightValue), cy, linePaint);
        for (float value : new float[]{leftValue, rightValue}) {
            thumbPaint.setStyle(Paint.Style.FILL);
            thumbPaint.setColor(Color.WHITE);
            canvas.drawCircle(toX(value), cy, thumbRadius, thumbPaint);
            thumbPaint.setStyle(Paint.Style.STROKE);
            thumbPaint.setColor(Color.GRAY);
            canvas.drawCircle(toX(value), cy, thumbRadius, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchingLeft = Math.abs(event.getX() - toX(leftValue)) <= Math.abs(event.getX() - toX(rightValue));
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, touchingLeft);
                }
                // fall through: the thumb follows the first touch too
            case MotionEvent.ACTION_MOVE:
                if (touchingLeft != null) {
                    if (touchingLeft) {
                        update(Math.min(value, rightValue), rightValue, true);
                    } else {
                        update(leftValue, Math.max(value, leftValue), true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchingLeft != null && listener != null) {
                    listener.onStopTrackingTouch(this, touchingLeft);
                }
                touchingLeft = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
