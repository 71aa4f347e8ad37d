/*
 * Animates meteors taken from a fixed pool whose size comes from the meteor_count attribute.
 * onDraw alternates between two phases and posts a new frame after each one. While running, it
 * draws every active meteor and keeps going as long as any reports being on screen. Otherwise it
 * resets a random number of pooled meteors at the top or right edge. The pool is filled only
 * outside edit mode.
 */
package club.brivoza.app.arrangement.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import club.brivoza.app.R
import java.util.Random

class MeteorView(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {
  private var desiredX: Float = 0f
  private var desiredY: Float = 0f
  private var viewWidth: Float = 0f
  private var viewHeight: Float = 0f

  private var startOffsetX: Float = 0f
  private var startOffsetY: Float = 0f

  private var activeMeteors = ArrayList<Meteor>()
  private var meteorPool = ArrayList<Meteor>()
  private var running = false
  private var meteorCount = 0
  private var random = Random()

  constructor(context: Context) : this(context, null, 0)

  constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

  init {
    if (!isInEditMode) {
      val a =
        context.obtainStyledAttributes(attrs, R.styleable.MeteorView, defStyleAttr, 0)
      meteorCount =
        a.getInt(R.styleable.MeteorView_meteor_count, 3)
      a.recycle()

      // A count of zero or less falls back to 3, so the pool always has an entry at index 0.
      meteorCount = if (meteorCount <= 0) {
        3
      } else {
        meteorCount
      }
      for (i in 0 until meteorCount) {
        meteorPool.add(Meteor(context))
      }

      // Meteors launched from the top start one meteor height above the view and are shifted right
      // by one meteor width.
      startOffsetX = meteorPool[0].width.toFloat()
      startOffsetY = -meteorPool[0].height.toFloat()
      setBackgroundColor(Color.TRANSPARENT)
    }
  }

  override fun onLayout(
    changed: Boolean,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
  ) {
    super.onLayout(changed, left, top, right, bottom)
    viewWidth = measuredWidth.toFloat()
    // The usable height leaves out one meteor height; it bounds both the on-screen test and the
    // random start height.
    viewHeight = measuredHeight - meteorPool[0]!!.height.toFloat()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (running) {
      // The flag is cleared and set again only if some meteor is still visible, so the batch ends
      // once every meteor has left.
      running = false
      for (i in activeMeteors.indices) {
        val meteor = activeMeteors[i]
        meteor.draw(canvas)

        if (meteor.isOnScreen(viewHeight)) {
          running = true
        }
      }
      postInvalidate()
    } else {
      // Launch a new random batch, each meteor starting at the top edge or the right edge.
      activeMeteors.clear()
      // This gives a value from 1 to meteorCount, e.g. 1, 2 or 3 for a count of 3, so
      // meteorPool[i] is always in range.
      val count = random.nextInt(meteorCount) + 1
      for (i in 0 until count) {
        val position = random.nextInt(2)
        when (position) {
          0 -> {
            // nextInt needs a positive bound, so the view must have a width of at least 1 px after
            // layout.
            desiredX = random.nextInt(viewWidth.toInt()) + startOffsetX
            desiredY = startOffsetY
          }
          1 -> {
            // Meteors starting from the right edge get a random height shifted up by one meteor
            // height.
            desiredX = viewWidth
            desiredY = random.nextInt(viewHeight.toInt()) + startOffsetY
          }
        }
        activeMeteors.add(meteorPool[i]!!.reset(desiredX, desiredY))
      }
      running = true
      postInvalidate()
    }
  }
}
