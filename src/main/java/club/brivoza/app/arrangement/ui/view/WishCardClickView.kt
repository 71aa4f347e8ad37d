/*
 * Turns raw touches into wish card gestures for the listener. A press held past 500 ms reports
 * onLongClick(true) from a timer, and a release or cancel after that reports onLongClick(false). A
 * shorter press reports a tap on the left or right half. The timer and lastTouchTime are shared
 * between events, so each down must be matched by an up or cancel that stops the timer.
 */
package club.brivoza.app.arrangement.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @description 心愿卡片触摸view
 */
class WishCardClickView @JvmOverloads constructor(context: Context, attrs: AttributeSet ? = null, defStyle: Int = 0)
    : View(context, attrs, defStyle) {

    private var lastTouchTime = 0L

    /**
     * 点击监听
     */
    var listener: WishCardClickListener? = null
    private var longPressTimer: Timer? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchTime = System.currentTimeMillis()
                longPressTimer = Timer()
                longPressTimer?.schedule(LongPressTask(), 500L)
            }
            MotionEvent.ACTION_UP -> {
                longPressTimer?.cancel()
                longPressTimer = null
                // Under 500 ms counts as a tap: down at 1000 and up at 1300 gives 300, and with a
                // width of 400 an x of 150 reports LEFT, while an x of exactly 200 reports
                // nothing.
                if (lastTouchTime <= 0 || System.currentTimeMillis() - lastTouchTime < 500L) {
                    // click
                    val x = event.x
                    val y = event.y
                    if (x < measuredWidth / 2f) {
                        listener?.onClickLeftOrRight(EnumWishClickLocation.LEFT)
                    } else if (x > measuredWidth / 2f) {
                        listener?.onClickLeftOrRight(EnumWishClickLocation.RIGHT)
                    }
                } else {
                    // long click
                    listener?.onLongClick(false)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                if (lastTouchTime > 0 && System.currentTimeMillis() - lastTouchTime >= 500L) {
                    listener?.onLongClick(false)
                }
                longPressTimer?.cancel()
                longPressTimer = null
            }
        }
        // Consuming every event keeps the following up and cancel events coming to this view.
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        listener = null
    }

    inner class LongPressTask : TimerTask() {
        override fun run() {
            GlobalScope.launch(Dispatchers.Main) {
                listener?.onLongClick(true)
            }
        }
    }

}
