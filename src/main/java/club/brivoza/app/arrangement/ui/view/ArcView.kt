/*
 * Draws a filled half-ellipse hanging from the view's top edge, with its depth set by progress as
 * a fraction of the view height. setProgress is called only from init, in the layout editor, and
 * each call requests a redraw.
 */
package club.brivoza.app.arrangement.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.abs

class ArcView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  private val paint = Paint().also {
    it.color = Color.parseColor("#FF4643CA")
    it.isAntiAlias = true
    it.style = Paint.Style.FILL
  }
  private val path = Path()
  private var detached: Boolean = false
  private var progress: Float = 0f

  init {
    if (isInEditMode) {
      setProgress(0f)
    }
  }

  // Progress is clamped to at most 1 in absolute value.
  private fun setProgress(value: Float) {
    if (detached) return
    // For example, -0.4 becomes 0.4 and -3 becomes 1, so progress stays within 0 to 1.
    progress = if (abs(value) > 1.0f) 1.0f else abs(value)
    postInvalidate()
  }

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    // The oval runs from one dp above minus progress×height down to progress×height, and sweeping
    // 0 to 180 degrees with the centre fills its lower half; at height 100 px, progress 0.5 and
    // density 1 the shape reaches 50 px down.
    canvas?.drawArc(
      0f, 0f - height * progress - dpToPx(1f),
      width.toFloat(), height.toFloat() * progress,
      0f, 180f,
      true, paint
    )
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    detached = false
  }

  /**
   * Converts dp to pixels with the display density; onDraw uses it to lift the oval's top by one
   * dp.
   */
  fun dpToPx(value: Float): Float =
    TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      value,
      resources.displayMetrics
    )
}
