/*
 * Draws a horizontal gradient bar split into levels, with a round white cursor at the current
 * value, coloured level names above, white tick marks at level boundaries and value labels below.
 * Styled attributes set the colours, sizes, the first target and whether the cursor animates, and
 * init installs four default levels. The first layout pass fixes the bar rectangle, the gradient
 * and unitWidth (pixels per progress unit). Every draw step places marks at the origin (bar left +
 * cursorRadius + 3dp) plus value times unitWidth. When animated, each onDraw moves currentProgress
 * one unit toward targetProgress and posts another redraw until they meet.
 */
package club.brivoza.app.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.LevelsEntity

import com.ch.base.log.Logger2

import java.util.ArrayList

class LevelProgressView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Set once in onLayout and read by every draw step and by updateUnitWidth, so the view must be
     * laid out before it draws.
     */
    private lateinit var progressRect: RectF

    /**
     * The value the cursor is drawn at. It steps by one per frame toward targetProgress when
     * animated; otherwise each draw copies it from targetProgress.
     */
    private var currentProgress = 0
    /**
     * Comes from attribute index 0 or from setTargetProgress, with no clamping, so a value past
     * the last level's end draws the cursor beyond the bar.
     */
    private var targetProgress: Int
    private val startColor: Int
    private val middleColor: Int
    private val endColor: Int
    private val barHeight: Float
    private val levelTextSize: Float
    private val valueTextSize: Float
    private lateinit var linearGradient: LinearGradient
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val levelTextPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val valueTextPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val valueLinePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val cursorRadius: Float
    private val animated: Boolean
    private var levelDatas = ArrayList<LevelsEntity>()
    private var unitWidth: Double = 0.0

    init {
        // Attributes are read by raw index, so each index must match the order of the generated
        // R.styleable.LevelProgressView entries.
        val array = context.obtainStyledAttributes(attrs, R.styleable.LevelProgressView)
        startColor = array.getColor(8, Color.YELLOW)
        // The middle and end colours fall back to the start colour, so leaving them unset gives a
        // one-colour bar.
        middleColor = array.getColor(6, startColor)
        endColor = array.getColor(3, startColor)
        targetProgress = array.getInt(0, 0)
        barHeight = array.getDimension(4, 10f)
        levelTextSize = array.getDimension(5, 10f)
        valueTextSize = array.getDimension(2, 10f)
        cursorRadius = array.getDimension(1, 10f)
        animated = array.getBoolean(7, false)
        array.recycle()
        tickPaint.color = Color.WHITE
        tickPaint.strokeWidth = dpToPx(1f).toFloat()
        cursorPaint.color = Color.WHITE
        valueLinePaint.color = Color.parseColor("#EBEBF7")
        valueLinePaint.strokeWidth = dpToPx(1f).toFloat()
        valueTextPaint.color = Color.parseColor("#7A7A99")
        valueTextPaint.textSize = valueTextSize
        valueTextPaint.textAlign = Paint.Align.CENTER
        levelTextPaint.textAlign = Paint.Align.CENTER
        levelTextPaint.textSize = levelTextSize
        // Level ranges are in progress units with inclusive ends, so each next level starts at end
        // + 1. The last end (100) sets the scale in updateUnitWidth.
        levelDatas.add(LevelsEntity("0级", 0, 19, Color.parseColor("#4CD964")))
        levelDatas.add(LevelsEntity("1级", 20, 49, Color.parseColor("#C6F303")))
        levelDatas.add(LevelsEntity("2级", 50, 79, Color.parseColor("#F39C12")))
        levelDatas.add(LevelsEntity("3级", 80, 100, Color.parseColor("#FC6656")))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is the bar, both text sizes and 15dp of spacing; heightMeasureSpec is ignored.
        val measureHeight: Float = barHeight + levelTextSize + valueTextSize + dpToPx(15f)
        setMeasuredDimension(clampMeasureSize(widthMeasureSpec), measureHeight.toInt())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The rect, gradient and unitWidth are built only on the first layout pass, so later size
        // changes keep the first scale; setLevelDatas takes the new levels' scale itself.
        if (!this::progressRect.isInitialized) {
            // The bar is inset 10dp inside the horizontal padding and sits 5dp below the
            // level-name text row.
            progressRect = RectF(
                    (paddingLeft + dpToPx(10f)).toFloat(),
                    paddingTop + levelTextSize + dpToPx(5f),
                    (right - left - paddingRight - dpToPx(10f)).toFloat(),
                    paddingTop + levelTextSize + dpToPx(5f) + barHeight
            )
            // Both y values are equal, so the gradient runs purely left to right across the bar.
            linearGradient = LinearGradient(
                    progressRect.left,
                    progressRect.bottom / 2,
                    progressRect.right,
                    progressRect.bottom / 2,
                    intArrayOf(startColor, middleColor, endColor),
                    null,
                    Shader.TileMode.CLAMP
            )
            // Must follow the progressRect assignment, because it reads the bar width.
            updateUnitWidth()
            barPaint.shader = linearGradient
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!animated) {
            currentProgress = targetProgress
        }
        drawProgressBar(canvas)
        drawCursor(canvas)
        drawLevelLabels(canvas)
        drawTicks(canvas)
        drawValues(canvas)
        // Moving one unit per frame means going from 0 to 60 takes 60 frames.
        if (currentProgress < targetProgress) {
            currentProgress++
            postInvalidate()
        } else if (currentProgress > targetProgress) {
            currentProgress--
            postInvalidate()
        }
    }

    private fun drawLevelLabels(canvas: Canvas) {
        val fontMetrics = levelTextPaint.fontMetricsInt
        for (i in levelDatas.indices) {
            val data = levelDatas[i]
            val text = data.name
            // Rebuilds the colour from its hex text; for the full-alpha defaults this gives back
            // the same ARGB value.
            val color = Color.parseColor("#" + Integer.toHexString(data.color))
            val start = data.start
            var end = data.end
            // Widening every non-last level to end + 1 centres its name between its own start and
            // the next level's start. For example, level 1 spans 20..50, so its name sits at 35 *
            // unitWidth from the origin.
            if (i != levelDatas.size - 1) {
                end = data.end + 1
            }
            levelTextPaint.color = color
            val cursorCenterX = progressRect.left + cursorRadius + dpToPx(3f)
            val textX = ((start + (end - start) / 2f) * unitWidth).toFloat() + cursorCenterX
            // Uses the baseline that puts the top of the text at y = 0.
            val y = 0f - fontMetrics.top
            canvas.drawText(text, textX, y, levelTextPaint)
        }
    }

    private fun drawProgressBar(canvas: Canvas) {
        //绘制渐变进度条
        canvas.drawRoundRect(progressRect, dpToPx(15f).toFloat(), dpToPx(15f).toFloat(), barPaint)
    }

    private fun drawCursor(canvas: Canvas) {
        Logger2.info("devlog", "drawCursor:" + currentProgress * unitWidth)
        // For example, with unitWidth 2.8 and progress 50, the centre is 140px right of the
        // origin.
        val cursorCenterX = progressRect.left + cursorRadius + dpToPx(3f) + (currentProgress * unitWidth).toFloat()
        val cursorCenterY = progressRect.bottom - barHeight / 2
        //绘制游标圆
        canvas.drawCircle(cursorCenterX, cursorCenterY, cursorRadius, cursorPaint)
    }

    private fun drawTicks(canvas: Canvas) {
        // The tick is 6dp tall and centred vertically on the bar.
        val tickStartY = progressRect.bottom - barHeight / 2 - dpToPx(6f) / 2f
        for (i in levelDatas.indices) {
            val data = levelDatas[i]
            var num = data.start
            val tickStartX = progressRect.left + cursorRadius + dpToPx(3f)
            // Non-last levels mark end + 1, which is the next level's start; the last level marks
            // its own start. With the defaults the lines land at 20, 50 and 80.
            if (i != levelDatas.size - 1) {
                num = data.end + 1
                canvas.drawLine(tickStartX + (num * unitWidth).toFloat(), tickStartY, tickStartX + (num * unitWidth).toFloat(), tickStartY + dpToPx(6f), tickPaint)
            } else {
                canvas.drawLine(tickStartX + (num * unitWidth).toFloat(), tickStartY, tickStartX + (num * unitWidth).toFloat(), tickStartY + dpToPx(6f), tickPaint)
            }
        }

    }

    private fun drawValues(canvas: Canvas) {
        // Connector lines run from 5dp below the bar down to this y, and the numbers hang just
        // below it.
        val valueStartY: Float = progressRect.bottom + dpToPx(10f)
        val fontMetrics = valueTextPaint.fontMetricsInt
        for (i in levelDatas.indices) {
            val data = levelDatas[i]
            val start = data.start
            var end = data.end
            if (i != levelDatas.size - 1) {
                end = data.end + 1
            }
            val startValueStartX = progressRect.left + cursorRadius + dpToPx(3f)
            // Only the first level draws its start value. Every level draws its (widened) end, so
            // the defaults label 0, 20, 50, 80 and 100.
            if (i == 0) {
                canvas.drawLine(startValueStartX + (start * unitWidth).toFloat(), progressRect.bottom + dpToPx(5f), startValueStartX + (start * unitWidth).toFloat(), valueStartY, valueLinePaint)
                canvas.drawText(start.toString(), startValueStartX + (start * unitWidth).toFloat(), valueStartY - fontMetrics.ascent, valueTextPaint)
                canvas.drawLine(startValueStartX + (end * unitWidth).toFloat(), progressRect.bottom + dpToPx(5f), startValueStartX + (end * unitWidth).toFloat(), valueStartY, valueLinePaint)
                canvas.drawText(end.toString(), startValueStartX + (end * unitWidth).toFloat(), valueStartY - fontMetrics.ascent, valueTextPaint)
            } else {
                canvas.drawLine(startValueStartX + (end * unitWidth).toFloat(), progressRect.bottom + dpToPx(5f), startValueStartX + (end * unitWidth).toFloat(), valueStartY, valueLinePaint)
                canvas.drawText(end.toString(), startValueStartX + (end * unitWidth).toFloat(), valueStartY - fontMetrics.ascent, valueTextPaint)
            }
        }
    }


    /**
     * Returns the spec size for all three modes, so wrap_content takes the full width the parent
     * offers.
     */
    private fun clampMeasureSize(measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        var size = MeasureSpec.getSize(measureSpec)
        when (mode) {
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED, MeasureSpec.EXACTLY -> {}
            else -> size = 0
        }
        return size
    }

    /**
     * Resets currentProgress to 0 so an animated view replays from zero. It does not invalidate,
     * so the change appears at the next draw.
     */
    fun setTargetProgress(progress: Int) {
        targetProgress = progress
        currentProgress = 0
    }

    /**
     * The pixel value is truncated toward zero by toInt.
     */
    private fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
    }

    /**
     * The list is stored as given, not copied. Levels set after the first layout rescale the bar
     * and redraw it.
     */
    fun setLevelDatas(levelData: ArrayList<LevelsEntity>) {
        this.levelDatas = levelData
        // Before the first layout, onLayout computes the scale from these levels instead.
        if (this::progressRect.isInitialized) updateUnitWidth()
        invalidate()
    }

    private fun updateUnitWidth() {
        // Reserves the cursor diameter plus 3dp on each side. At progress equal to the last end,
        // the cursor centre lands at right - cursorRadius - 3dp and stays inside the bar.
        val reserved = cursorRadius * 2 + dpToPx(6f)
        val progressViewUnit = progressRect.right - progressRect.left - reserved
        Logger2.info("devlog", "countProgressUnit:" + progressViewUnit)
        // An empty level list falls back to 100 pixels per unit.
        unitWidth = if (levelDatas.size == 0) {
            100.0
        } else {
            (progressViewUnit / levelDatas.get(levelDatas.size - 1).end).toDouble()
        }
        Logger2.info("devlog", "unitWidth:" + unitWidth)
    }

}
