/*
 * Hosts tag views at stored positions, lets them be dragged with ViewDragHelper, and reports taps
 * and long presses to a listener. Each tag view maps to a DragPoint in pointMap: onLayout places
 * every mapped child at its point, and drag moves write back into that point, so the map decides
 * placement. Touches go through onTouchEvent, which times the press and toggles a quickly tapped
 * tag's direction. On release it calls the listener, then hands the event to the drag helper.
 * removeCurrentTag acts on the last captured tag.
 */
package club.brivoza.app.moment.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于展示和添加Tag
 */
public class DragTagLayout extends RelativeLayout {

    /**
     * Created in the two-argument constructor, which the one-argument constructor delegates to, so
     * it is set once construction ends.
     */
    private ViewDragHelper dragHelper;

    /**
     * isLongClick is true when a tag was captured during the gesture; x and y are the release
     * point in this layout's coordinates.
     */
    public interface OnTagActionListener {
        void onTagAction(boolean isLongClick, float x, float y);
    }

    public DragTagLayout(Context context) {
        this(context, null);
    }

    /**
     * Wall-clock time of ACTION_DOWN, used on ACTION_UP to measure how long the press lasted.
     */
    private long pressTime;

    /**
     * Touch-down position; ACTION_MOVE measures distance from it to cancel the pending long press.
     */
    private float downX;

    private float downY;

    /**
     * Absolute distance from the down point, reset to zero on each ACTION_DOWN.
     */
    private float deltaX;

    private float deltaY;

    public DragTagLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View view, int i) {
                // Every child can be captured since this returns true; the captured one is kept
                // for clamping, the tap toggle and removeCurrentTag.
                draggedView = view;
                // Marks that this gesture landed on a tag, which sends ACTION_UP into the toggle
                // check and the listener's long-click branch.
                longPressTriggered = true;
                // performLongClick runs on this layout after the platform timeout, unless
                // ACTION_UP, ACTION_CANCEL or a move over 20 px removes it first.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                Log.e("TagLog", "onTouchEvent tryCaptureView");
                return true;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                final int leftBound = getPaddingLeft();
                // The lower bound is the left padding and the upper bound is layout width minus
                // tag width. For a 1080 px layout, a 200 px tag and left 950, newLeft is 880.
                final int rightBound = getWidth() - draggedView.getWidth();
                final int newLeft = Math.min(Math.max(left, leftBound), rightBound);
                return newLeft;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                final int topBound = getPaddingTop();
                // Same clamp vertically, from top padding down to layout height minus tag height.
                final int bottomBound = getHeight() - draggedView.getHeight();

                final int newTop = Math.min(Math.max(top, topBound), bottomBound);

                return newTop;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // The helper uses this range to decide whether a drag past touch slop may start on
                // this axis.
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                // Saving the new top-left keeps the tag where it was dropped on the next onLayout;
                // the dragged child must be in pointMap or get returns null and this throws.
                pointMap.get(changedView).x = left;
                pointMap.get(changedView).y = top;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The helper decides interception; once it captures a tag, later events arrive in
        // onTouchEvent.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    private boolean longPressTriggered;

    private OnTagActionListener listener;

    /**
     * Last captured tag; it stays set after the gesture ends until removeCurrentTag clears it.
     */
    private View draggedView;

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Performs the long click on this layout itself, not on the tag view.
            performLongClick();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                longPressTriggered = false;
                downX = event.getX();
                downY = event.getY();
                deltaX = 0;
                deltaY = 0;
                Log.e("TagLog", "onTouchEvent ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                // Removes the pending long press so a release before the timeout never fires it.
                removeCallbacks(longPressRunnable);
                long space = System.currentTimeMillis() - pressTime;
                Log.e("TagLog", "onTouchEvent ACTION_UP space:" + space);
                // A captured tag released within 130 ms counts as a quick tap. Its direction flips
                // in both the view and its DragPoint so they stay in step; pressed at 1000 and
                // released at 1100 gives space 100, which toggles.
                if (longPressTriggered && space <= 130) {
                    Log.e("TagLog", "onTouchEvent ACTION_UP x:" + pointMap.get(draggedView).x + " y:" + pointMap.get(draggedView).y);

                    if (draggedView instanceof TagViewItem) {
                        ((TagViewItem) draggedView).toggleDirection();
                        pointMap.get(draggedView).toggerPoint();
                    }
                }
                // A gesture on a tag always reaches the listener; a tap on empty space reaches it
                // only while fewer than five tags exist, so with five tags it is ignored.
                if (listener != null) {
                    if (longPressTriggered) {
                        listener.onTagAction(longPressTriggered, event.getX(), event.getY());
                    } else {
                        if (pointMap.size() < 5) {
                            listener.onTagAction(longPressTriggered, event.getX(), event.getY());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = Math.abs(event.getX() - downX);
                deltaY = Math.abs(event.getY() - downY);

                // 如果X,Y轴偏移大于20
                if (deltaY > 20 || deltaX > 20) {
                    // 去除Long Click事件回调
                    removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                break;
            default:
                break;
        }
        // Every event also feeds the drag helper, and returning true keeps the rest of the gesture
        // coming here.
        dragHelper.processTouchEvent(event);
        return true;
    }

    public void removeAllTags() {
        // Clears positions and child views together so onLayout and getPoints keep matching the
        // children.
        pointMap.clear();
        removeAllViews();
    }

    @Override
    public void computeScroll() {
        // Advances any settle animation one step and asks for another draw until it finishes.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    /**
     * Maps each tag child to its DragPoint; getPoints returns these same objects, so callers see
     * later drag changes. HashMap order means the list is not in insertion order.
     */
    private HashMap<View, DragPoint> pointMap = new HashMap<>();

    @Override
    protected void onLayout(boolean changed, int leftM, int topM, int rightM, int bottomM) {
        // RelativeLayout places children first; each mapped tag is then moved to its stored point
        // at its measured size, truncating the floats. Unmapped children keep RelativeLayout's
        // placement.
        super.onLayout(changed, leftM, topM, rightM, bottomM);
        for (Map.Entry<View, DragPoint> entry : pointMap.entrySet()) {
            View tagItem = entry.getKey();
            DragPoint point = entry.getValue();
            final int left = (int) point.x;
            final int top = (int) point.y;
            tagItem.layout(left, top, left + tagItem.getMeasuredWidth(), top + tagItem.getMeasuredHeight());
        }
    }

    /**
     * 获得dragItem及坐标
     *
     * @return
     */
    public ArrayList<DragPoint> getPoints() {
        // Stamps each point with its tag's current measured size before adding it; the list holds
        // the map's own objects.
        ArrayList<DragPoint> points = new ArrayList<>();
        for (Map.Entry<View, DragPoint> entry : pointMap.entrySet()) {
            View dragItem = entry.getKey();
            Log.e("TagLog","w:"+dragItem.getMeasuredWidth()+" h:"+dragItem.getMeasuredHeight());
            DragPoint dragPoint = entry.getValue();
            dragPoint.viewWidth = dragItem.getMeasuredWidth();
            dragPoint.viewHeight = dragItem.getMeasuredHeight();
            points.add(dragPoint);
        }
        return points;
    }

    /**
     * 添加新Tag方法 需要注意下标越过边界
     *
     * @param view
     */
    public void addTagView(TagViewItem view, DragPoint point) {
        // A zero spec is UNSPECIFIED in both directions, so the width is the tag's natural size
        // before it is added.
        view.measure(0, 0);
        // 获得预先绘制的Tag的宽度，当发现添加Tag宽度将超过父布局宽的时候作出适应调整
        int width = view.getMeasuredWidth();
        Log.e("TagLog","w:"+width);
        // 判断x与父布局宽的关系
        if (point.x + width > this.getWidth()) {
            // Shifts the tag left to fit, e.g. layout 1080, tag 300, x 900 becomes 780; before
            // first layout getWidth is 0, so x becomes negative.
            point.x = this.getWidth() - width;
        }

        // The entry must exist before addView triggers layout, since onLayout and
        // onViewPositionChanged look the view up here.
        this.pointMap.put(view, point);
        this.addView(view);
    }

    public void setListener(OnTagActionListener listener) {
        this.listener = listener;
    }

    public void removeCurrentTag() {
        if (draggedView != null) {
            pointMap.remove(draggedView);
            removeView(draggedView);
            draggedView = null;
        }
    }
}
