/*
 * Draws an animated ring gauge with three parts: a colored track, a progress arc, and two centered
 * text lines showing the number and a level name. Styled attributes read once in init set the
 * colors, angles, stroke and timing. onMeasure builds ringBounds, and every draw step dereferences
 * it, so drawing must follow measurement. startAnimation runs a background thread that moves
 * currentAngle toward targetAngle under a lock on the view and calls postInvalidate. onDraw turns
 * currentAngle into screen degrees through sweepRatio and into the shown value through
 * maxProgress.
 */
package club.brivoza.app.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.LevelsEntity

import kotlin.math.ceil

class RingProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private var measuredWidth = 0
    private var measuredHeight = 0

    /**
     * Value that fills the whole 360-degree progress angle; drawCenterText and startAnimation both
     * scale by it.
     */
    private var maxProgress = 100
    private var strokeWidth = 0f
    private var labelTextSize = 0f
    private var valueTextSize = 0f

    private var animThread: Thread? = null
    private var targetValue = 0
    private val fullAngle = 360.0
    /**
     * Progress angle in 0..360 space, not screen degrees; the animation thread writes it and
     * onDraw reads it.
     */
    private var currentAngle = 0.0
    private var targetAngle = 0.0
    /**
     * Degrees the ring spans on screen from startAngle; 270 makes sweepRatio 0.75.
     */
    private var sweepAngle = 0
    private var startAngle = 0
    /**
     * Milliseconds a full 360-degree progress angle takes; startAnimation derives its per-tick
     * step from it.
     */
    private var duration = 0

    private var arcStartColor = 0
    private var arcEndColor = 0
    private var gradientStart = 0
    private var gradientEnd = 0
    private var baseColor = 0
    private var progressColor = Color.parseColor("#FF5856D6")
    private var trackColor = Color.parseColor("#FFA0A0B2")

    private var sweepRatio = 0.0

    @Volatile
    private var animating = false
    private var smooth = false
    private var clockwise = false
    private var roundCap = false

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

    private var levels = ArrayList<LevelsEntity>()
    /**
     * Null until the first onMeasure; the draw methods use it with !!.
     */
    private var ringBounds: RectF? = null


    init {
        // Attributes are read by index, each with a fallback, and some fallbacks chain:
        // gradientEnd defaults to gradientStart, and both arc colors default to baseColor.
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RingProgressView)
        gradientStart = typedArray.getColor(
            12,
            Color.YELLOW
        )
        gradientEnd = typedArray.getColor(
            8,
            gradientStart
        )
        baseColor = typedArray.getColor(
            7,
            Color.LTGRAY
        )

        arcStartColor = typedArray.getColor(
            6,
            baseColor
        )
        arcEndColor = typedArray.getColor(
            5,
            baseColor
        )
        progressColor = typedArray.getColor(
            4,
            progressColor
        )
        trackColor = typedArray.getColor(
            3,
            trackColor
        )
        targetValue = typedArray.getInt(
            2,
            0
        )
        strokeWidth = typedArray.getDimension(
            14,
            10f
        )
        startAngle = typedArray.getInt(
            16,
            -90
        )
        sweepAngle = typedArray.getInt(
            17,
            360
        )
        labelTextSize = typedArray.getDimension(
            10,
            14f
        )
        valueTextSize = typedArray.getDimension(
            11,
            40f
        )
        smooth = typedArray.getBoolean(
            15,
            false
        )
        clockwise = typedArray.getBoolean(
            1,
            false
        )
        roundCap = typedArray.getBoolean(
            13,
            true
        )
        maxProgress = typedArray.getInt(
            9,
            100
        )
        duration = typedArray.getInt(
            0,
            2000
        )
        typedArray.recycle()
        // Degrees of arc per degree of progress angle
        sweepRatio = (sweepAngle / fullAngle).toFloat().toDouble()
        ringPaint.style = Paint.Style.STROKE
        // The track paint always gets round caps; only the progress paint follows roundCap.
        ringPaint.strokeCap = Paint.Cap.ROUND
        ringPaint.strokeWidth = strokeWidth
        gradientPaint.style = Paint.Style.STROKE
        if (roundCap) {
            gradientPaint.strokeCap = Paint.Cap.ROUND
        } else {
            gradientPaint.strokeCap = Paint.Cap.BUTT
        }
        gradientPaint.strokeWidth = strokeWidth
        valuePaint.textSize = valueTextSize
        labelPaint.textSize = labelTextSize
        valuePaint.textAlign = Paint.Align.CENTER
        labelPaint.textAlign = Paint.Align.CENTER
        valuePaint.color = progressColor
        labelPaint.color = trackColor
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidth = getMeasuredWidth()
        measuredHeight = getMeasuredHeight()
        // Bounds are set on every measure, inset by half the stroke so the stroke stays
        // inside the padding. Width 200 and stroke 10 give left 5 and right 195.
        val half = strokeWidth / 2
        ringBounds = RectF(
            (paddingLeft + half),
            (paddingTop + half),
            (measuredWidth - half - paddingRight),
            (measuredHeight - half - paddingBottom)
        )
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animating = false
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTrack(canvas)
        drawGradientArc(canvas)
        drawCenterText(canvas)
    }

    private fun drawCenterText(canvas: Canvas) {
        val vfm = valuePaint.fontMetricsInt
        val lfm = labelPaint.fontMetricsInt
        // Centers both text lines as one block by taking half their combined heights off the
        // vertical middle. Ascent is negative, so baseline minus ascent puts the top of the value
        // text at that point.
        val baseline = ringBounds!!.top + (ringBounds!!.bottom - ringBounds!!.top) / 2 -
                (vfm.descent - vfm.ascent + lfm.descent - lfm.ascent) / 2
        val centerX = ringBounds!!.left + (ringBounds!!.right - ringBounds!!.left) / 2
        // Scales the angle to progress and truncates through Long division. currentAngle 180 with
        // maxProgress 100 gives round(5000) / 100 = 50, which is then capped at targetValue.
        var value = Math.round(currentAngle / fullAngle * maxProgress * 100) / 100
        if (value > targetValue){
            value = targetValue.toLong()
        }
        canvas.drawText(ceil(value.toDouble()).toInt().toString(), centerX.toFloat(), baseline - vfm.ascent.toFloat(), valuePaint)
        // The label sits one value-line height below the value.
        val labelBaseline = baseline + vfm.descent - vfm.ascent
        val labelX = ringBounds!!.left + (ringBounds!!.right - ringBounds!!.left) / 2
        canvas.drawText(levelNameFor(ceil(value.toDouble()).toInt()), labelX.toFloat(), labelBaseline - lfm.ascent.toFloat(), labelPaint)
    }

    /**
     * Returns the name of the first level whose inclusive start..end range holds i, or an empty
     * string when none does, including when no levels were set.
     */
    private fun levelNameFor(i: Int):String {
        for (le in levels){
            if (i >= le.start && i <= le.end)
                return le.name
        }
        return ""
    }

    private fun drawGradientArc(canvas: Canvas) {
        // Converts progress angle to screen degrees; with sweepRatio 0.75, currentAngle 180 draws
        // 135.
        val sweep = (currentAngle * sweepRatio).toInt()
        // Draws sweep + 1 one-degree arcs so each can take its own blended color; with clockwise
        // set, angles step down from startAngle, otherwise up.
        if (clockwise) {
            var ang = 0
            while (ang <= sweep) {
                // Fraction along the arc: at ang 50 of sweep 100 the color is halfway from
                // gradientStart to gradientEnd.
                val color = ang / sweep.toFloat()
                gradientPaint.color = blendColor(color, gradientStart, gradientEnd)
                canvas.drawArc(ringBounds!!, (startAngle - ang).toFloat(), 1f, false, gradientPaint)
                ang++
            }
        } else {
            var ang = 0
            while (ang <= sweep) {
                val color = ang / sweep.toFloat()
                gradientPaint.color = blendColor(color, gradientStart, gradientEnd)
                canvas.drawArc(ringBounds!!, (startAngle + ang).toFloat(), 1f, false, gradientPaint)
                ang++
            }
        }
    }

    private fun drawTrack(canvas: Canvas) {
        // Paints only the unfilled part, from the far end back to just past the progress end, one
        // degree at a time, so the track and the progress arc do not overlap.
        val sw = (sweepAngle / 2).toFloat()
        var ang = sweepAngle
        val current = (currentAngle * sweepRatio).toInt()
        while (ang > current) {
            // Past the midpoint the color runs from arcStartColor toward arcEndColor; before it,
            // from arcStartColor toward baseColor. With sweepAngle 360, ang 270 gives 0.5 in the
            // first mix and ang 90 gives 0.5 in the second, so arcStartColor sits at the midpoint.
            if (ang - sw > 0) {
                val p = (ang - sw) / sw

                ringPaint.color = blendColor(p, arcStartColor, arcEndColor)
            } else {
                val p = (sw - ang) / sw

                ringPaint.color = blendColor(p, arcStartColor, baseColor)
            }
            if (clockwise) {
                canvas.drawArc(
                    ringBounds!!,
                    (startAngle - ang).toFloat(),
                    1f,
                    false,
                    ringPaint
                )
            } else {
                canvas.drawArc(
                    ringBounds!!,
                    (startAngle + ang).toFloat(),
                    1f,
                    false,
                    ringPaint
                )
            }
            ang--
        }
    }


    /**
     * Interpolates each ARGB channel linearly and truncates, so red 0 to 255 at ratio 0.5 gives
     * 127. Ratios above 1 are capped at 1; nothing caps values below 0.
     */
    fun blendColor(ratio: Float, startColor: Int, endColor: Int): Int {
        var ratio = ratio
        if (ratio > 1) {
            ratio = 1f
        }
        val a1 = Color.alpha(startColor)
        val r1 = Color.red(startColor)
        val b1 = Color.blue(startColor)
        val g1 = Color.green(startColor)
        val a2 = Color.alpha(endColor)
        val r2 = Color.red(endColor)
        val b2 = Color.blue(endColor)
        return Color.argb(
            (a1 + (a2 - a1) * ratio).toInt(),
            (r1 + (r2 - r1) * ratio).toInt(),
            (g1 + (Color.green(endColor) - g1) * ratio).toInt(),
            (b1 + (b2 - b1) * ratio).toInt()
        )
    }


    fun startAnimation(target: Int) {
        targetValue = target
        // step is degrees per 24 ms tick: duration 2000 gives 4.32, so 360 degrees takes about
        // 2000 ms. A target of 50 out of 100 makes targetAngle 180, reached after 41 ticks when
        // the angle comes within one step and snaps.
        val value = target.toFloat() / maxProgress
        val step = 24.0f / duration * fullAngle
        targetAngle = value * fullAngle
        // Every call restarts from zero. A thread that is still alive is kept and picks up the new
        // targetAngle, so no second thread is started while one runs.
        synchronized(this) {
        currentAngle = 0.0
        animating = true
        if (animThread == null || !animThread!!.isAlive) {
            // Moves currentAngle toward targetAngle by one step every 24 ms
            animThread = Thread(object : Runnable {
                override fun run() {
                    while (true) {
                        synchronized(this@RingProgressView) {
                            // When animating is false the thread clears its own reference before
                            // returning, so the next startAnimation creates a new one.
                            if (!animating) {
                                animThread = null
                                return
                            }
                        }
                        Thread.sleep(24)
                        synchronized(this@RingProgressView) {
                        if (currentAngle < targetAngle) {
                            currentAngle += step
                        } else if (currentAngle > targetAngle) {
                            currentAngle -= step
                        }
                        // Without smooth the angle jumps straight to the target on the first tick.
                        if (!smooth) {
                            currentAngle = targetAngle
                        }
                        // Snapping once within one step ends the loop; otherwise the fixed step
                        // could pass the target and swing back and forth around it.
                        if (currentAngle >= targetAngle - step && currentAngle <= targetAngle + step) {
                            currentAngle = targetAngle
                            animating = false
                        }
                        if (targetAngle == 0.0) {
                            currentAngle = targetAngle
                            animating = false
                        }
                        }
                        // The redraw is requested from this background thread; postInvalidate
                        // passes it to the UI thread.
                        postInvalidate()
                    }
                }
            })
            animThread?.start()
        }
        }
    }

    /**
     * Replaces the level ranges used for the label and requests a redraw.
     */
    fun setLevels(levelData: ArrayList<LevelsEntity>) {
        this.levels = levelData
        postInvalidate()
    }
}
