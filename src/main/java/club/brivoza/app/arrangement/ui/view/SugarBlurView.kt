/*
 * Paints a blurred copy of a target view. On each draw, the target is rendered at one fifth scale
 * into a reused bitmap, which is first filled with the target's plain-colour background or with
 * transparent. That bitmap is then blurred by a HokoBlur processor. The result is drawn back at
 * five times scale, offset by the difference between the two views' positions, so it lines up over
 * the target. Nothing is drawn while target is null.
 */
package club.brivoza.app.arrangement.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import com.hoko.blur.HokoBlur
import com.hoko.blur.api.IBlurProcessor

class SugarBlurView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  private val blurProcessor = HokoBlur.with(context).scheme(1004).mode(1).radius(5).sampleFactor(1f).processor() as IBlurProcessor


  private var target: View? = null
  private var inputBitmap: Bitmap? = null
  private var blurredBitmap: Bitmap? = null
  private var scaledCanvas: Canvas? = null
  private val scale = 5

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val t = target ?: return
    if (ensureCanvas()) {
      // The fill runs every frame so pixels from the previous frame do not show through the new
      // render.
      if (t.background != null && t.background is ColorDrawable) {
        inputBitmap?.eraseColor((t.background as ColorDrawable).color)
      } else {
        inputBitmap?.eraseColor(Color.TRANSPARENT)
      }

      t.draw(scaledCanvas)
      blurredBitmap = blurProcessor.blur(inputBitmap)
      canvas.save()

      // x and y are positions within each view's parent, so this offset aligns the blur with the
      // target when both views share a parent.
      canvas.translate(t.x - x, t.y - y)
      // Undoes the 1/5 scale: a 500×300 target becomes a 100×60 bitmap that is drawn back at
      // 500×300.
      canvas.scale(scale.toFloat(), scale.toFloat())

      canvas.drawBitmap(
        blurredBitmap, 0f, 0f, null
      )
      canvas.restore()
    }
  }

  // Lazily creates a downscaled bitmap and a canvas that draws the target into it.
  private fun ensureCanvas(): Boolean {
    val width = target?.width ?: 0
    val height = target?.height ?: 0
    if (scaledCanvas == null) {
      // Integer division truncates, e.g. 12 becomes 2. The bitmap is sized once, on the first
      // draw, so a later size change of the target is not picked up.
      val scaledWidth = width / scale
      val scaledHeight = height / scale
      if (inputBitmap == null) {
        inputBitmap = Bitmap.createBitmap(
          scaledWidth,
          scaledHeight, Bitmap.Config.ARGB_8888
        )
      }
      if (inputBitmap == null) {
        return false
      }
      scaledCanvas = Canvas(inputBitmap!!)
      scaledCanvas!!.scale(1f / scale, 1f / scale)
    }
    return true
  }
}
