package club.brivoza.app.sticker.custiomview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo being edited with its stickers drawn on top. A touch on a sticker selects it and drags,
 * scales, rotates or deletes it; any other touch zooms and pans the photo.
 */
public class MyImageViewDrawableOverlay extends ImageViewTouch {

    private final List<MyHighlightView> highlightViews = new ArrayList<>();
    private MyHighlightView selectedHighlightView;
    private int touchMode = MyHighlightView.HIT_NONE;
    private float lastX;
    private float lastY;

    public MyImageViewDrawableOverlay(Context context) {
        super(context);
    }

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHighlightView(MyHighlightView hv) {
        highlightViews.add(hv);
        invalidate();
    }

    public void removeHighlightView(MyHighlightView hv) {
        highlightViews.remove(hv);
        if (selectedHighlightView == hv) {
            selectedHighlightView = null;
        }
        invalidate();
    }

    public void setSelectedHighlightView(MyHighlightView hv) {
        if (selectedHighlightView != null) {
            selectedHighlightView.setSelected(false);
        }
        selectedHighlightView = hv;
        if (hv != null) {
            hv.setSelected(true);
        }
        invalidate();
    }

    public MyHighlightView getSelectedHighlightView() {
        return selectedHighlightView;
    }

    public int getHighlightCount() {
        return highlightViews.size();
    }

    /**
     * Removes every sticker.
     */
    public void clear() {
        highlightViews.clear();
        selectedHighlightView = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MyHighlightView hv : highlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = MyHighlightView.HIT_NONE;
                // The sticker drawn last lies on top, so it is tested first.
                for (int i = highlightViews.size() - 1; i >= 0; i--) {
                    MyHighlightView hv = highlightViews.get(i);
                    int hit = hv.getHit(x, y);
                    if (hit != MyHighlightView.HIT_NONE) {
                        setSelectedHighlightView(hv);
                        touchMode = hit;
                        break;
                    }
                }
                if (touchMode == MyHighlightView.HIT_NONE) {
                    setSelectedHighlightView(null);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedHighlightView != null && touchMode == MyHighlightView.HIT_MOVE) {
                    selectedHighlightView.moveBy(x - lastX, y - lastY);
                    invalidate();
                } else if (selectedHighlightView != null && touchMode == MyHighlightView.HIT_GROW) {
                    selectedHighlightView.growAndRotateTo(x, y);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selectedHighlightView != null && touchMode == MyHighlightView.HIT_DELETE
                        && selectedHighlightView.getHit(x, y) == MyHighlightView.HIT_DELETE) {
                    selectedHighlightView.onDeleteClick();
                }
                touchMode = MyHighlightView.HIT_NONE;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        if (touchMode != MyHighlightView.HIT_NONE) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
