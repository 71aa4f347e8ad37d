/*
 * Models one circular tag, a tinted circle with centred, wrapped text that fades in over repeated
 * draw calls. The constructor shortens long text, lays it out in lines about five characters wide,
 * and derives the radius from the text size and that line length. Callers set centerX and centerY
 * and then call draw on each frame. Each draw raises the circle and text alpha by fadeStep until
 * they reach 128 and 255. The overlap, intersect and hit tests all compare straight-line distances
 * from the current centre against the radius.
 */
package club.brivoza.app.recommend.ui.view.cloudtag

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.pow
import kotlin.math.sqrt

class TagItem(
    private val textColor: Int,
    private var circleColor: Int,
    private var text: String,
    private var textSize: Float,
    radiusOffset: Float
) {
    /** 当前中心点 X 坐标 */
    var centerX: Float = 0f
    /** 当前中心点 Y 坐标 */
    var centerY: Float = 0f
    var offsetX: Float = 0f
    var offsetY: Float = 0f
    var groupId: Int = 0
    var order: Int = 0

    private var circleAlpha = 0
    private var textAlpha = 0

    /** ---------------- 标签随机参数 ---------------- */
    /** 随机因子 A */
    val randomRateA: Float = (Math.random() * 0.4 + 0.1).toFloat()
    /** 随机因子 B */
    val randomRateB: Float = (0.1 + Math.random() * 0.4).toFloat()
    var scale: Float = -1f

    /** ---------------- 绘制相关 ---------------- */
    private val circlePaint = Paint()
    private val textPaint = TextPaint()
    /** 渐显动画步长（透明度增长速度） */
    private var fadeStep = (0.01 + Math.random() / 10 * 0.09000000000000001).toFloat()

    private var textBounds: Rect
    private val textLayout: StaticLayout
    val radius: Float

    /** 判断两个标签是否重叠 */
    fun overlapsWith(other: TagItem): Boolean =
        sqrt((other.centerX - centerX).toDouble().pow(2) + (other.centerY - centerY).toDouble().pow(2)) <= (other.radius + radius)

    /** 判断两个标签是否相交 */
    fun intersects(other: TagItem): Boolean =
        sqrt((other.centerX - centerX).toDouble().pow(2) + (other.centerY - centerY).toDouble().pow(2)) <= (other.radius + radius)

    /** 绘制当前标签 */
    fun draw(canvas: Canvas) {
        /** 绘制圆形背景 */
        canvas.save()
        circlePaint.color = circleColor
        circlePaint.alpha = circleAlpha
        canvas.drawCircle(centerX, centerY, radius, circlePaint)
        canvas.restore()

        /** 绘制居中文字 */
        val offsetX = centerX - textBounds.width() / 2f
        val offsetY = centerY - textBounds.height() / 2f
        canvas.save()
        canvas.translate(offsetX, offsetY)
        textPaint.alpha = textAlpha
        textLayout.draw(canvas)
        canvas.restore()

        /** 渐显动画（圆形最大透明度 128，文字最大透明度 255） */
        if (circleAlpha < 128) {
            // Paint alpha was set before this increment, so a raise shows on the next draw; an
            // overshoot past the cap is clamped on the draw after that.
            circleAlpha += (128f * fadeStep).toInt()
        } else {
            circleAlpha = 128
        }
        if (textAlpha < 255) {
            textAlpha += (255f * fadeStep).toInt()
        } else {
            textAlpha = 255
        }
    }

    /** 判断当前标签是否包含指定坐标点 */
    fun containsPoint(x: Float, y: Float): Boolean =
        sqrt((x - centerX).toDouble().pow(2) + (y - centerY).toDouble().pow(2)) <= radius

    init {
        /** 超过 10 字时截断为 9 字加省略号 */
        if (text.length > 10) {
            // A 12-character text keeps its first 9 characters plus "...", so the result is still
            // 12 characters long.
            text = text.substring(0, 9) + "..."
        }

        circlePaint.setColor(circleColor)
        textPaint.setColor(textColor)
        textPaint.textSize = textSize
        textBounds = Rect()
        textPaint.getTextBounds(text, 0, if (text.length > 5) 5 else text.length, textBounds)
        // At most the first five characters; their count sets both the wrap width and the radius.
        val substring = if (text.length > 5) text.subSequence(0, 5) else text
        Layout.getDesiredWidth(substring, textPaint)
        /** 按每 5 字换行 */
        textLayout = StaticLayout(
            text, textPaint, (textSize * substring.length).toInt(),
            Layout.Alignment.ALIGN_CENTER, 1f, 0f, true
        )
        // This replaces the earlier measurement with the laid-out block size, which draw uses for
        // centring.
        textBounds = Rect(0, 0, textLayout.width, textLayout.height)
        // With textSize 30 and text of five or more characters, the radius is 30*5/2 = 75 plus
        // radiusOffset; for "ab" it is 30 plus radiusOffset.
        radius = textSize * substring.length / 2 + radiusOffset
    }
}
