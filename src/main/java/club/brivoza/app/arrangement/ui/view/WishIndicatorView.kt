/*
 * Draws a page indicator as one row of flat bars: up to ten wide bars that share the leftover
 * width, flanked once there are more than ten pages by up to four narrow bars on each side, with
 * half-circle caps on the two outer ends. setTotalAndIndex, prev and next all go through
 * setCurrentIndex, which recomputes the narrow-bar counts and either requests a layout, so
 * onMeasure recomputes the wide-bar width, or only redraws. onDraw walks a cursor from left to
 * right, and adjustDotColor maps the selected page to a visible bar and gives it the active color.
 */
package club.brivoza.app.arrangement.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * <p> 指示器控件
 */
class WishIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    //画笔
    private val paint = Paint()

    //当前的选中下标
    private var currentIndex = 0
    /**
     * Width from the last onMeasure; it is refreshed only while visibleCount is positive.
     */
    private var measuredWidth = 0f
    //宽点的填充宽度（除了窄点之后的剩余部分要均分或宽点）
    private var fillWidth = 0f
    //窄点的宽度
    private var dotWidth = 0f
    //点的高度，也是两端半圆的直径
    private val dotRadius = 3f
    //点的总数
    private var count = 0
    /**
     * Running x position during onDraw; each bar and each gap moves it right.
     */
    private var cursorX = 0f

    //点间距
    private var dotGap = 0f

    private var top = 0f

    private var bottom = 0f
    private var activeColor = 0
    private var inactiveColor = 0

    //左边狭窄点的数量
    private var leftCount = 0

    //右边狭窄点的数量
    private var rightCount = 0

    //可见点的数量
    private var visibleCount = 0

    init {
        // 白色
        activeColor = Color.parseColor("#FFFFFFFF");
        // 白色，透明度 20%
        inactiveColor = Color.parseColor("#33FFFFFF");
        with(paint) {
            this.style = Paint.Style.FILL
            this.isAntiAlias = true
        }
        this.dotWidth = dpToPx(5f)
        this.dotGap = dpToPx(2f)
        this.top = dpToPx(5f)
        // Bars are dotRadius dp tall, so the end caps, drawn with half that as their radius, match
        // the bar height.
        this.bottom = top + dpToPx(dotRadius)
    }

    /**
     * 设置当前的选中下标
     *
     * @param currentIndex
     */
    private fun setCurrentIndex(currentIndex: Int) {
        this.currentIndex = currentIndex

        //计算左右狭窄点数量:(最多10个宽点，两侧各最多4个窄点)
        if (count <= 10) {
            leftCount = 0
            rightCount = 0
        } else if (count <= 14) {
            // For 11 to 14 pages there are count - 10 narrow bars in all, shifting to the left
            // side as the selection passes index 4: count 12 and currentIndex 7 give leftCount =
            // min(3, 2) = 2 and rightCount 0.
            val remainRightCount = count - 10
            leftCount = min(max(currentIndex - 4, 0), remainRightCount)
            rightCount = remainRightCount - leftCount
        } else {
            // For more than 14 pages each side holds up to four: count 20 and currentIndex 10 give
            // leftCount 4 and rightCount min(5, 4) = 4, so 18 bars are visible.
            leftCount = min(max(currentIndex - 4, 0), 4)
            rightCount = max(0, min(count - currentIndex - 5, 4))
        }

        //会起作用的点数量
        val tempVisibleCount = min(10, count) + leftCount + rightCount
        // The same visible count means the same leftCount + rightCount, so fillWidth is unchanged
        // and a redraw is enough; otherwise the layout pass runs onMeasure again.
        if (tempVisibleCount != visibleCount) {
            visibleCount = tempVisibleCount
            //请求重新布局
            requestLayout()
        } else {
            invalidate()
        }
    }

    /**
     * prev and next move one step within 0..count-1 and return false when the selection is already
     * at that end.
     */
    fun prev(): Boolean {
        var hasChange = false
        if (currentIndex > 0) {
            setCurrentIndex(currentIndex - 1)
            hasChange = true
        }
        return hasChange
    }

    fun next(): Boolean {
        var hasChange = false
        if (currentIndex < count - 1) {
            setCurrentIndex(currentIndex + 1)
            hasChange = true
        }
        return hasChange
    }

    fun getCurrentIndex(): Int {
        return currentIndex
    }

    fun setTotalAndIndex(totalCount: Int, currentIndex: Int) {
        this.count = totalCount
        setCurrentIndex(currentIndex)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (visibleCount > 0) {
            // The divisor equals the number of wide bars, min(10, count): width 300px, 12 visible,
            // gap 4, dotWidth 10 and leftCount 2 give (300 - 44 - 20) / 10 = 23.6.
            measuredWidth = getMeasuredWidth().toFloat()
            //总点间隙的宽度
            val totalGapWidth = (visibleCount - 1) * dotGap
            //窄点占的宽度
            val dotRemainWidth = (leftCount + rightCount) * dotWidth
            //剩余宽度均分成宽点
            fillWidth = (measuredWidth - totalGapWidth - dotRemainWidth) / (visibleCount -
                    leftCount - rightCount)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val dotRadius = dpToPx(dotRadius / 2)
        cursorX = 0f
        //最多检测前visibleCount个点
        for (i in 0 until visibleCount) {
            adjustDotColor(i)
            // The left cap is centered on x 0 before the first bar, and the right cap comes after
            // the last bar but before its gap; each cap takes the color adjustDotColor just set
            // for its bar.
            if (i == 0) {
                canvas.drawArc(
                    cursorX - dotRadius,
                    top,
                    cursorX + dotRadius,
                    bottom,
                    90f,
                    180f,
                    false,
                    paint
                )
            }
            //判断是否需要画粗的点
            if (i >= leftCount && i < visibleCount - rightCount) {
                drawWideDot(canvas)
            } else {
                drawDot(canvas)
            }
            if (i == visibleCount - 1) {
                //最后一个点
                canvas.drawArc(
                    cursorX - dotRadius,
                    top,
                    cursorX + dotRadius,
                    bottom,
                    -90f,
                    180f,
                    false,
                    paint
                )
            }
            //每一个点之后增加点间距
            cursorX += dotGap
        }
    }

    /**
     * Once the selection is five or more past the left narrow bars, its bar is found by position
     * instead: count 20, currentIndex 10, leftCount 4 and rightCount 4 give activeIndex 8, the
     * fifth wide bar; near the end, restCount counts the pages after the selection.
     */
    private fun adjustDotColor(i: Int) {
        //点数较多且选中点已越过左侧窄点时，选中点的位置需要换算
        if (count > 14 && currentIndex >= leftCount + 5) {
            //计算选中点所在的可见下标
            val activeIndex = if (currentIndex < count - 5 - rightCount) {
                leftCount + 4
            } else {
                val restCount = count - 1 - currentIndex
                if (restCount >= 4) visibleCount - 5 - rightCount else visibleCount - 1 - restCount
            }

            //更换圆点颜色
            if (i == activeIndex) {
                paint.color = activeColor
            } else {
                paint.color = inactiveColor
            }
        } else {
            if (i == currentIndex) {
                paint.color = activeColor
            } else {
                paint.color = inactiveColor
            }
        }
    }

    private fun drawDot(canvas: Canvas) {
        canvas.drawRect(cursorX, top, cursorX + dotWidth, bottom, paint)
        cursorX += dotWidth
    }

    private fun drawWideDot(canvas: Canvas) {
        canvas.drawRect(cursorX, top, cursorX + fillWidth, bottom, paint)
        cursorX += fillWidth
    }

    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp,
            context.resources.displayMetrics
        )
    }
}
