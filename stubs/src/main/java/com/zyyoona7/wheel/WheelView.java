// Stand-in for zyyoona7's WheelView (com.zyyoona7.wheel, JitPack only, served by no registry): a vertical wheel
// of items that the user drags or flings; it settles on the item nearest the centre and reports the picked
// item to its OnItemSelectedListener whenever the settled position changes (by touch or by code).
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView<T> extends View {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheelView, T data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    private List<T> data = new ArrayList<>();
    private OnItemSelectedListener<T> onItemSelectedListener;
    private String integerFormat;
    private int visibleItems = 5;
    private boolean resetSelectedPosition;
    private boolean drawSelectedRect;
    private int selectedRectColor = Color.TRANSPARENT;
    private int normalItemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private float textSize;
    private float lineSpacing;
    private boolean curved = true;
    private float refractRatio = 1f;

    /** How far the wheel has turned, in pixels: item i is centred when scrollOffset == i * itemHeight. */
    private int scrollOffset;
    private int selectedPosition;
    private float lastTouchY;
    private float downY;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        lineSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    // ---- data and selection ----

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        int position = resetSelectedPosition ? 0 : Math.min(selectedPosition, Math.max(0, this.data.size() - 1));
        scroller.forceFinished(true);
        scrollOffset = position * itemHeight();
        selectedPosition = position;
        requestLayout();
        invalidate();
    }

    public List<T> getData() {
        return data;
    }

    /** When true, setData puts the wheel back to its first item; otherwise the position is kept. */
    public void setResetSelectedPosition(boolean resetSelectedPosition) {
        this.resetSelectedPosition = resetSelectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        onItemSelectedListener = listener;
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, false);
    }

    public void setSelectedItemPosition(int position, boolean isSmoothScroll) {
        if (data.isEmpty()) {
            return;
        }
        position = Math.max(0, Math.min(position, data.size() - 1));
        scroller.forceFinished(true);
        int target = position * itemHeight();
        if (isSmoothScroll && target != scrollOffset) {
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 250);
            postOnAnimation(scrollStep);
        } else {
            scrollOffset = target;
            invalidate();
            settle();
        }
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public T getSelectedItemData() {
        return data.isEmpty() ? null : data.get(selectedPosition);
    }

    /** Integer items are shown through this String.format pattern, e.g. "%02d月". */
    public void setIntegerNeedFormat(String integerFormat) {
        this.integerFormat = integerFormat;
        requestLayout();
        invalidate();
    }

    // ---- look ----

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = Math.max(1, visibleItems);
        requestLayout();
    }

    public void setDrawSelectedRect(boolean drawSelectedRect) {
        this.drawSelectedRect = drawSelectedRect;
        invalidate();
    }

    public void setSelectedRectColor(int selectedRectColor) {
        this.selectedRectColor = selectedRectColor;
        invalidate();
    }

    public void setNormalItemTextColor(int normalItemTextColor) {
        this.normalItemTextColor = normalItemTextColor;
        invalidate();
    }

    public void setSelectedItemTextColor(int selectedItemTextColor) {
        this.selectedItemTextColor = selectedItemTextColor;
        invalidate();
    }

    public void setTextSize(float textSize, boolean isSp) {
        this.textSize = isSp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                getResources().getDisplayMetrics()) : textSize;
        keepPositionAfterResize();
    }

    public void setLineSpacing(float lineSpacing, boolean isDp) {
        this.lineSpacing = isDp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacing,
                getResources().getDisplayMetrics()) : lineSpacing;
        keepPositionAfterResize();
    }

    /** Curved: items away from the centre shrink and fade as on a drum; flat: all items the same size. */
    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    /** How strongly a curved wheel shrinks its outer items, 0 (not at all) to 1 (fully). */
    public void setRefractRatio(float refractRatio) {
        this.refractRatio = Math.max(0f, Math.min(1f, refractRatio));
        invalidate();
    }

    private void keepPositionAfterResize() {
        scrollOffset = selectedPosition * itemHeight();
        requestLayout();
        invalidate();
    }

    // ---- measuring and drawing ----

    protected String getItemText(T item) {
        if (item instanceof IWheelEntity) {
            return ((IWheelEntity) item).getWheelText();
        }
        if (item instanceof Integer && integerFormat != null) {
            return String.format(integerFormat, item);
        }
        return String.valueOf(item);
    }

    private int itemHeight() {
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent + lineSpacing));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        float maxWidth = 0;
        for (T item : data) {
            maxWidth = Math.max(maxWidth, paint.measureText(getItemText(item)));
        }
        int width = (int) Math.ceil(maxWidth) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (drawSelectedRect) {
            paint.setColor(selectedRectColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(),
                    centerY + itemHeight / 2f, paint);
        }
        if (data.isEmpty()) {
            return;
        }
        int first = scrollOffset / itemHeight - visibleItems / 2 - 1;
        int last = scrollOffset / itemHeight + visibleItems / 2 + 1;
        float halfSpan = (visibleItems / 2f + 0.5f) * itemHeight;
        for (int i = Math.max(0, first); i <= Math.min(data.size() - 1, last); i++) {
            float distance = i * itemHeight - scrollOffset;
            if (Math.abs(distance) > halfSpan) {
                continue;
            }
            float scale = 1f;
            float y = distance;
            if (curved) {
                double angle = distance / halfSpan * Math.PI / 2;
                y = (float) (Math.sin(angle) * halfSpan);
                scale = 1f - (1f - (float) Math.cos(angle)) * refractRatio;
            }
            paint.setTextSize(textSize * Math.max(0.1f, scale));
            boolean selected = Math.abs(distance) < itemHeight / 2f;
            paint.setColor(selected ? selectedItemTextColor : normalItemTextColor);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = centerY + y - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(getItemText(data.get(i)), centerX, baseline, paint);
        }
    }

    // ---- touch and scrolling ----

    private int maxOffset() {
        return Math.max(0, (data.size() - 1) * itemHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastTouchY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float dy = lastTouchY - event.getY();
                    scrollOffset = (int) Math.max(-itemHeight() / 2f, Math.min(maxOffset() + itemHeight() / 2f,
                            scrollOffset + dy));
                    invalidate();
                }
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, scrollOffset, 0, velocity, 0, 0, 0, maxOffset());
                        int end = Math.round(scroller.getFinalY() / (float) itemHeight()) * itemHeight();
                        scroller.setFinalY(Math.max(0, Math.min(maxOffset(), end)));
                        postOnAnimation(scrollStep);
                    } else {
                        snap();
                    }
                } else {
                    // A tap above or below the centre turns to the tapped item.
                    float centerY = getHeight() / 2f;
                    int steps = Math.round((event.getY() - centerY) / itemHeight());
                    setSelectedItemPosition(selectedPosition + steps, true);
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                snap();
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void snap() {
        int itemHeight = itemHeight();
        int target = Math.max(0, Math.min(maxOffset(), Math.round(scrollOffset / (float) itemHeight) * itemHeight));
        if (target != scrollOffset) {
            scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 200);
            postOnAnimation(scrollStep);
        } else {
            settle();
        }
    }

    /** Moves the wheel along the running scroll, one step per frame, then snaps and settles. */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                scrollOffset = scroller.getCurrY();
                invalidate();
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            snap();
        }
    };

    /** The wheel has stopped: take the centred item and report it if it changed. */
    private void settle() {
        if (data.isEmpty()) {
            return;
        }
        int position = Math.max(0, Math.min(data.size() - 1, Math.round(scrollOffset / (float) itemHeight())));
        if (position != selectedPosition) {
            selectedPosition = position;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, data.get(position), position);
            }
        }
    }
}
