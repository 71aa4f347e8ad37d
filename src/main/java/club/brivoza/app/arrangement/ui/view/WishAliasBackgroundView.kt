/*
 * Paints a solid backdrop covered in a regular grid of dots. onLayout precomputes the dot centres
 * into xPositions and yPositions from the current size. onDraw then fills the colour and draws one
 * 2.5dp circle at every pairing of those coordinates, so the lists must be rebuilt on each layout
 * before drawing.
 */
package club.brivoza.app.arrangement.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * @description 心愿匿名背景
 */
class WishAliasBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attrs, defStyle) {

    private val paint = Paint()
    private val backgroundColor = Color.parseColor("#5A58D5")
    private val xPositions = ArrayList<Float>()
    private val yPositions = ArrayList<Float>()

    init {
        paint.color = Color.parseColor("#614D4CC8")
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        xPositions.clear()
        yPositions.clear()
        // Centres sit at odd multiples of the 7.5dp step; for example, a 15px step and a width of
        // 100px give 6 steps, i in 0..5, and x at 15, 45 and 75.
        for (i in 0 until (width / dpToPx(7.5f)).toInt()) {
            if (i % 2 == 1) {
                xPositions.add((i * dpToPx(7.5f)))
            }
        }
        for (i in 0..(height / dpToPx(7.5f)).toInt()) {
            if (i % 2 == 1) {
                yPositions.add((i * dpToPx(7.5f)))
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawColor(backgroundColor)

        for (y in yPositions) {
            for (x in xPositions) {
                canvas?.drawCircle(x, y, dpToPx(2.5f), paint!!)
            }
        }

    }

    fun dpToPx(dp: Float) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

}
