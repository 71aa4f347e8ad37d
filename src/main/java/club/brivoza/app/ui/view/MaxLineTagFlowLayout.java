/*
 * Tag flow layout that stops at a maximum number of lines and turns the last shown tag into a "+N"
 * count of the tags left out. onMeasure lays tags out line by line. When a tag sits on the last
 * allowed line and the tag after it would not fit, that tag's label becomes "+N" and visibleCount
 * is set. From then on getChildCount reports only the shown tags to every caller, including later
 * measure passes. removeAllViews clears both counts, so a new tag set is measured from scratch.
 */
package club.brivoza.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import club.brivoza.app.R;

import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * 带最大显示行数的{@link TagFlowLayout} ,基于该控件的修改，
 * 其它属性都具有同样的功能
 */

public class MaxLineTagFlowLayout extends TagFlowLayout {

    /**
     * 0 means no limit has been found yet, and getChildCount then reports every child.
     */
    private int visibleCount = 0;
    /**
     * Number of adapter tags represented by the "+N" label; nonzero only after the line limit has
     * been hit.
     */
    private int hiddenCount = 0;

    private int maxLine;

    public MaxLineTagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // Reads index 0 of the TagFlowLayout styleable, defaulting to 3 lines.
        maxLine = typedArray.getInt(0, 3);
        typedArray.recycle();

    }

    public MaxLineTagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxLineTagFlowLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();

        // Counts lines as they are filled, starting with the first.
        int lines = 1;
        boolean reachMaxLine = false;

        for (int i = 0; i < cCount; i++) {
            if (reachMaxLine) {
                break;
            }

            // Each child must be a ViewGroup whose first child is a BaseFlowLabel, as the casts
            // below require.
            ViewGroup child = (ViewGroup) getChildAt(i);
            // A GONE child takes no space, but if it is the last child it still closes the current
            // line into the totals.
            if (child.getVisibility() == View.GONE) {
                if (i == cCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams)
                    child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin
                    + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;

            // In passes after the limit was found, the last counted child is the "+N" tag, so its
            // text is set again and it is remeasured.
            if (hiddenCount != 0 && i == cCount - 1) {
                ((BaseFlowLabel) child.getChildAt(0)).setLabelText("+" + hiddenCount);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();

            } else if (i + 1 < cCount) {
                ViewGroup nextChild = (ViewGroup) getChildAt(i + 1);
                measureChild(nextChild, widthMeasureSpec, heightMeasureSpec);

                MarginLayoutParams lp2 = (MarginLayoutParams)
                        nextChild.getLayoutParams();
                int nextChildWidth = nextChild.getMeasuredWidth() + lp2.leftMargin
                        + lp2.rightMargin;


                // Looks one tag ahead: if the next tag would not fit after this one, this tag ends
                // its line.
                if (nextChildWidth + (lineWidth + childWidth) > sizeWidth - getPaddingLeft() - getPaddingRight()) {

                    if (lines >= maxLine) {
                        hiddenCount = getAdapter().getCount() - i;
                        ((BaseFlowLabel) child.getChildAt(0)).setLabelText("+" + hiddenCount);

                        measureChild(child, widthMeasureSpec, heightMeasureSpec);
                        childWidth = child.getMeasuredWidth();
                        childHeight = child.getMeasuredHeight();

                        reachMaxLine = true;
                        // If i is 5, six children stay counted. getChildCount returns 6 from then
                        // on, including in later measure passes, until the tags are rebuilt.
                        visibleCount = i + 1;
                    }

                }
            }

            // Normal wrapping: a child that does not fit starts a new line, and the finished
            // line's height is added to the total.
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, lineWidth);
                lineWidth = childWidth;
                height += lineHeight;
                lineHeight = childHeight;
                lines++;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // The last child closes its line into the width and height totals.
            if (i == cCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        // An EXACTLY spec keeps the given size; any other mode uses the content size plus padding.
        setMeasuredDimension(
                modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width + getPaddingLeft() + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height + getPaddingTop() + getPaddingBottom()
        );

    }

    @Override
    public int getChildCount() {
        return visibleCount != 0 ? visibleCount : super.getChildCount();
    }

    /**
     * The adapter's tags are rebuilt after removing all views, so the limit found for the old tags
     * is dropped and the next measure pass finds it again.
     */
    @Override
    public void removeAllViews() {
        visibleCount = 0;
        hiddenCount = 0;
        super.removeAllViews();
    }

}
