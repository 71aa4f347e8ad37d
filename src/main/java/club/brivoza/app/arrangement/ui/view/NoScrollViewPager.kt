/*
 * A ViewPager whose touch handlers pass events to the superclass only when scrollEnabled is true;
 * with false, the default, swiping neither moves nor intercepts.
 */
package club.brivoza.app.arrangement.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : ViewPager(context, attrs) {
  private var scrollEnabled = false

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    // && short-circuits, so with scrolling off the superclass never sees the event.
    return scrollEnabled && super.onTouchEvent(ev)
  }

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    return scrollEnabled && super.onInterceptTouchEvent(event)
  }
}
