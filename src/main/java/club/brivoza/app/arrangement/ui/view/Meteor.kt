/*
 * Holds one meteor image that moves diagonally down and to the left: each draw call paints it at
 * its current point and then advances it by speed, isOnScreen tells when it has left the area, and
 * reset puts it at a new start point with a new random speed.
 */
package club.brivoza.app.arrangement.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.text.TextPaint
import club.brivoza.app.R
import com.ch.base.utils.AppUtils
import java.util.Random

class Meteor(context: Context) {
    private val paint: TextPaint = TextPaint()
    private val bitmap: Bitmap
    val width: Float
        get() = bitmap.width.toFloat()
    val height: Float
        get() = bitmap.height.toFloat()
    private var speed //移动速度
            : Int
    private var x //绘制起点，左边x轴，右上y轴
            = 0f
    private var y = 0f //绘制起点

    fun reset(x: Float, y: Float): Meteor {
        // nextInt(3) yields 0 to 2, so a reset speed is 1 to 3 dp per draw, while init picks 2 to
        // 4 dp.
        speed = AppUtils.dipToPx((1 + Random().nextInt(3)).toFloat())
        this.x = x
        this.y = y
        return this
    }

    fun draw(canvas: Canvas) {
        canvas.save()
        canvas.drawBitmap(bitmap, x, y, paint)
        canvas.restore()
        x -= speed.toFloat()
        y += speed.toFloat()
    }

    fun isOnScreen(screenHeight: Float): Boolean {
        // Stays true until the image is both fully past the left edge and at or below
        // screenHeight.
        return x > -bitmap.width || y < screenHeight
    }

    init {
        speed = AppUtils.dipToPx((2 + Random().nextInt(3)).toFloat())
        bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_meteor)
    }
}
