/*
 * Fits content of a given width and height into the view through a transform matrix. preTranslate
 * and preScale turn the default stretch-to-fill back into the content's own size, centred in the
 * view. postScale about the centre then applies one uniform factor: the larger factor in
 * centerCrop fills the view and crops, and the smaller in centerInside shows everything.
 */
package club.brivoza.app.arrangement.ui.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.TextureView
import kotlin.math.max

class SugarTextureView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr) {

  fun centerCrop(width: Float, height: Float) {
    val scaleX = getWidth() / width
    val scaleY = getHeight() / height
    val m = Matrix()
    // For a 1000×500 view and 1920×1080 content, the factors are 0.521 and 0.463; the larger one
    // gives 1000×562.5, cropped top and bottom.
    val maxScale = max(scaleX, scaleY)
    m.preTranslate((getWidth() - width) / 2, (getHeight() - height) / 2)
    m.preScale(width / getWidth(), height / getHeight())
    m.postScale(maxScale, maxScale, getWidth() / 2f, getHeight() / 2f)
    setTransform(m)
    postInvalidate()
  }

  fun centerInside(width: Float, height: Float) {
    val scaleX = getWidth() / width
    val scaleY = getHeight() / height
    val m = Matrix()
    m.preTranslate((getWidth() - width) / 2, (getHeight() - height) / 2)
    m.preScale(width / getWidth(), height / getHeight())
    when {
      // For the same example, 0.463 gives 889×500, with empty bands at the sides.
      scaleX >= scaleY -> m.postScale(scaleY, scaleY, getWidth() / 2f, getHeight() / 2f)
      else -> m.postScale(scaleX, scaleX, getWidth() / 2f, getHeight() / 2f)
    }
    setTransform(m)
    postInvalidate()
  }
}
