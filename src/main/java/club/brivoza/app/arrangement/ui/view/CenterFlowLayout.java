/*
 * Arranges children left to right in rows that wrap when the next child would overflow the padded
 * width, and centers each row horizontally. onMeasure measures every non-GONE child, splits the
 * children into rows and stores each row's content width and child-index span in rowWidths and
 * rowChildCounts. onLayout reads those lists to place the children, so it depends on a measure
 * pass having run first.
 */
package club.brivoza.app.arrangement.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import club.brivoza.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 每一行水平居中的流式布局。
 */
public class CenterFlowLayout extends ViewGroup {
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;

    /**
     * Per-row results of the latest onMeasure, indexed by row; rowCount says how many entries
     * onLayout reads.
     */
    private List<Integer> rowWidths = new ArrayList<>();
    private List<Integer> rowChildCounts = new ArrayList<>();
    public int rowCount = 0;

    public CenterFlowLayout(Context context) {
        this(context,null);
    }

    public CenterFlowLayout(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public CenterFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the first and second entries of the CenterFlowLayout styleable as pixel sizes for
        // the two spacings, defaulting to 0 when unset; recycle returns the TypedArray once both
        // are read.
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CenterFlowLayout, 0,0);
        horizontalSpacing = ta.getDimensionPixelSize(0,0);
        verticalSpacing = ta.getDimensionPixelSize(1,0);
        ta.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        int y = getPaddingTop();
        int _right = getMeasuredWidth() - getPaddingRight();
        int childIndex = 0;
        for (int i = 0; i < rowCount; i++) {
            Integer integer = rowChildCounts.get(i);
            int j = 0;
            int width = rowWidths.get(i);
            // Centers the row in the content area: with 300px between the paddings and a 210px
            // row, x starts 45px right of paddingLeft.
            int x = (_right - paddingLeft - width) / 2 + paddingLeft;
            int topMargin = 0;
            int maxHeight = 0;
            // The row span counts child indices including GONE ones, so childIndex still advances
            // past them here and stays aligned with the next row.
            while(j < integer) {
                View child = getChildAt(childIndex++);
                if (child.getVisibility() == GONE) {
                    ++j;
                    continue;
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                int rightMargin = 0;
                CenterLayoutParams lp = (CenterLayoutParams) child.getLayoutParams();
                if (lp instanceof MarginLayoutParams){
                    rightMargin = lp.rightMargin;
                    int childTopMargin = lp.topMargin;
                    int bottomMargin = lp.bottomMargin;
                    if (integer >1 && j==0) {
                        topMargin  = childTopMargin + bottomMargin;
                    }
                }
                child.layout(x,y,x+childWidth,y+childHeight);
                if (maxHeight < childHeight) {

                    maxHeight = childHeight;
                }
                x+= childWidth + horizontalSpacing +rightMargin;
                ++j;
            }
            // Rows stack by their tallest child plus vertical spacing and the margin taken from
            // the row's first child.
            y+= maxHeight + verticalSpacing +topMargin;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The row lists are rebuilt from scratch because measure can run several times before a
        // layout.
        rowChildCounts.clear();
        rowWidths.clear();
        rowCount = 0;
        final int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int usedWidth = specWidthSize - getPaddingLeft() -getPaddingRight();
        int left = 0;
        int maxWidth = 0;
        int top = 0;
        int rows = 0;

        final int childCount = getChildCount();
        int lineWidth = 0;
        int visibleChildCount = 0;
        int showIndex = 0;
        int countedChildren = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int rightMargin = 0;
            int topMargin = 0;
            int bottomMargin = 0;
            final CenterLayoutParams lp = (CenterLayoutParams) child.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                measureChildWithMargins(child,widthMeasureSpec,0,heightMeasureSpec,0);
                rightMargin = lp.rightMargin;
                topMargin = lp.topMargin;
                bottomMargin = lp.bottomMargin;
            }else {
                measureChild(child,widthMeasureSpec,heightMeasureSpec);
            }
            // A child's horizontal step is its width plus spacing and right margin; its vertical
            // extent adds spacing and both vertical margins.
            int cw = child.getMeasuredWidth() + horizontalSpacing+rightMargin;
            int ch = child.getMeasuredHeight() + verticalSpacing+bottomMargin+topMargin;
            lineWidth += cw;
            // maxWidth tracks the furthest row end seen; on a wrap the new row's first step is the
            // candidate.
            maxWidth = Math.max(maxWidth, left + cw > usedWidth ? cw : left + cw);
            if (left + cw > usedWidth) {
                // 需要换行
                int rw = lineWidth - cw-horizontalSpacing-rightMargin;
                rowWidths.add(rw);
                // i - showIndex is the index span from the row's first child up to the wrapping
                // one, GONE children included.
                rowChildCounts.add(i - showIndex);
                countedChildren += i - showIndex;
                visibleChildCount= 1;
                showIndex = i;
                lineWidth = cw;
                rows++;
                // Height grows by the wrapping child's extent; within a row only the larger extent
                // is kept.
                top += ch;
                left = cw;
            }else {
                left += cw;
                visibleChildCount++;
                top = Math.max(top,ch);
            }
        }
        // 最后一行的宽度
        int lastRightMargin = 0;
        int lastRowWidth = 0;
        // The last row is never closed by a wrap, so its width is summed here from showIndex to
        // the end, skipping GONE children.
        for (; showIndex < childCount; showIndex++) {
            View child1 = getChildAt(showIndex);
            if (child1.getVisibility() == GONE) {
                continue;
            }
            CenterLayoutParams lp1 = (CenterLayoutParams) child1.getLayoutParams();
            int childRightMargin = 0;
            if (lp1 instanceof MarginLayoutParams){
                childRightMargin = lp1.rightMargin;
                lastRightMargin = childRightMargin;
            }
            lastRowWidth += child1.getMeasuredWidth() + horizontalSpacing +childRightMargin;
        }
        // Removes the trailing spacing and the trailing right margin.
        int rw = lastRowWidth - horizontalSpacing - lastRightMargin;
        rowWidths.add(rw);
        // One final row is always recorded, so rowCount is at least 1 after any measure.
        rowChildCounts.add(childCount - countedChildren);
        rowCount = rows + 1;

        maxWidth = Math.max(maxWidth,getSuggestedMinimumWidth())+getPaddingRight();
        int widthSize = maxWidth +getPaddingLeft();
         top = Math.max(top,getSuggestedMinimumHeight()) + getPaddingTop() + getPaddingBottom();
         int heightSize = top;
        // An EXACTLY spec replaces the computed size; resolveSize then caps an AT_MOST size at the
        // spec limit and leaves an UNSPECIFIED one as computed.
        if (specHeightMode == MeasureSpec.EXACTLY) {
            //具体的值和match_parent
            heightSize = specHeightSize;
        }
        if (specWidthMode == MeasureSpec.EXACTLY) {
            //具体的值和match_parent
            widthSize = specWidthSize;
        }

        widthSize = resolveSize(widthSize,widthMeasureSpec);
        heightSize = resolveSize(heightSize,heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);


    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CenterLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CenterLayoutParams(getContext(), attrs);
    }

    /**
     * With generateLayoutParams(p), this makes ViewGroup convert other params to
     * CenterLayoutParams when a child is added, so the casts in measure and layout hold.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CenterLayoutParams;
    }


    public static class CenterLayoutParams  extends MarginLayoutParams{
        public CenterLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public CenterLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }

}
