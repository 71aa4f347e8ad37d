/*
 * Lets the single child be dragged past the top or bottom scroll limit at a reduced rate and
 * slides it back on release. dispatchTouchEvent records the child's bounds on ACTION_DOWN and
 * shifts the child with layout() on ACTION_MOVE while no further scrolling is possible in the pull
 * direction. On release it runs reboundContent before restoring the recorded bounds; every event
 * still reaches ScrollView.
 */
package club.brivoza.app.arrangement.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 到达边界时带阻尼拖动和回弹效果的 ScrollView。
 */
public class DampScrollView extends ScrollView {


    private int lastY = 0;
    private int downY = 0;
    private int currentY = 0;
    private int deltaY = 0;

    /**
     * Kept as a float so fractional damped steps add up before being cast for layout.
     */
    private float dragOffset;   //拽动距离

    private Rect originalRect = new Rect(); // 内容的初始位置

    private View contentView;

    public DampScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DampScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a child there is nothing to displace, so plain ScrollView handling applies.
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录下按下时的Y轴坐标
                downY = (int) ev.getY();
                lastY = downY;
                //记录下按下时的矩形
                originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                dragOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = (int) ev.getY();
                //获得偏移量
                deltaY = currentY - lastY;
                lastY = currentY;

                // && binds tighter than ||: the first pair is a downward pull at the top edge, the
                // second an upward push at the bottom edge, both measured from the down point.
                if (!canScrollVertically(-1) && currentY - downY > 0 || !canScrollVertically(1) && currentY - downY < 0) {
                    //边界处了，动画滑动

                    // 计算距离，通过距离计算系数，然后根据系数赋值每次滑动的实际距离
                    float distance = currentY - downY;
                    if (distance < 0) {
                        distance = distance * -1;
                    }
                    float l;
                    float k = 0.5f;
                    if (getHeight() != 0) {
                        if (distance > getHeight()) {
                            l = 0;
                        } else {
                            // l falls from 1 at the down point to 0 once the drag exceeds the view
                            // height, and is flipped for upward drags. Mapped into 0.25..0.5, a
                            // 200px downward pull in a 1000px view gives 0.25*0.8+0.25 = 0.45 of
                            // each move step.
                            l = (getHeight() - distance) / getHeight();
                        }
                    } else {
                        l = k;
                    }
                    if (currentY - downY < 0) {
                        l = 1 - l;
                    }
                    l = (float) (0.25 * l) + 0.25f;

                    dragOffset = dragOffset + (l * deltaY);

                    //根据偏移量重新设置控件的位置
                    contentView.layout(originalRect.left, (int) (originalRect.top + dragOffset), originalRect.right, (int) (originalRect.bottom + dragOffset));
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                //抬手后恢复内容的位置
                if (!originalRect.isEmpty()) {
                    //创建位移动画
                    reboundContent();

                    //重新设置位置
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                }
                // Clearing the rect makes a later UP without a fresh DOWN skip the rebound.
                downY = 0;
                currentY = 0;
                originalRect.setEmpty();

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must run while the child is still displaced: the animation starts from the current top
     * offset and ends at 0, so once the caller lays the child back at originalRect it appears to
     * slide home over 600ms.
     */
    private void reboundContent() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, contentView.getTop() - originalRect.top, 0);
        //动画持续时间
        translateAnimation.setDuration(600);
        //设置填充后的效果
        translateAnimation.setFillAfter(true);
        //设置动画效果（先快再慢。。。。）
        translateAnimation.setInterpolator(new EaseOutQuintInterpolator());
        contentView.setAnimation(translateAnimation);
    }
    /**
     * 定义自己的 Interpolator
     */
    public class EaseOutQuintInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Ease-out quint, 1-(1-t)^5: at t=0.5 it already gives 0.96875.
            return 1 - (1 - input) * (1 - input) * (1 - input) * (1 - input) * (1 - input);
        }
    }


}
