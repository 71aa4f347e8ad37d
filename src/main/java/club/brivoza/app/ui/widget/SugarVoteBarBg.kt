/*
 * Custom view that paints a horizontal bar as two rectangles, split by the left share of all
 * votes. The left rectangle spans from 0 to width × left share. The right one is drawn only when
 * rightCount is not zero and fills the rest. Example: left 1 and right 3 on a 200 px view give
 * 0–50 and 50–200.
 */
package club.brivoza.app.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View

class SugarVoteBarBg @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var leftCount = 0
    private var rightCount = 0
    private val grayDrawable = ColorDrawable(Color.parseColor("#D8DFE4")) // 灰色
    private val blueDrawable = ColorDrawable(Color.parseColor("#80BDFF")) // 蓝色
    private val pinkDrawable = ColorDrawable(Color.parseColor("#FF97AB")) // 粉色
    private val leftPaint = Paint()
    private val rightPaint = Paint()

    /**
     * Both sides start gray. onDraw copies these colors into the paints on every draw, so a color
     * change shows on the next invalidate.
     */
    private var leftColor: ColorDrawable = grayDrawable
    private var rightColor: ColorDrawable = grayDrawable

    init {
        leftPaint.color = leftColor.color
        rightPaint.color = rightColor.color
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val leftRatio = leftCount.toFloat() / (leftCount + rightCount)
        val rightRatio = rightCount.toFloat() / (leftCount + rightCount)

        val leftWidth = width * leftRatio
        val rightWidth = if (rightCount != 0) width - leftWidth else 0

        leftPaint.color = leftColor.color
        rightPaint.color = rightColor.color

        canvas.drawRect(0f, 0f, leftWidth.toFloat(), height.toFloat(), leftPaint)
        if(rightCount != 0)
        canvas.drawRect(leftWidth.toFloat(), 0f, width.toFloat(), height.toFloat(), rightPaint)
    }


}
