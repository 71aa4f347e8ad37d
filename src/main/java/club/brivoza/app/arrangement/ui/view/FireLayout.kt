/*
 * A FrameLayout that draws its children only down to a fraction of its own height, and
 * setClipRatio redraws at once with the new fraction.
 */
package club.brivoza.app.arrangement.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout

class FireLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private var clipRatio = 1f

  fun setClipRatio(ratio: Float){
    this.clipRatio = ratio
    invalidate()
  }

  // Only the top part of the children, scaled by clipRatio, is drawn.
  override fun dispatchDraw(canvas: Canvas?) {
    // With height 200 and ratio 0.25, children show only in the top 50 px; the default ratio of 1
    // shows them all, and the ratio is not clamped.
    canvas?.clipRect(0f, 0f, measuredWidth.toFloat(), measuredHeight * clipRatio)
    super.dispatchDraw(canvas)
  }
}
