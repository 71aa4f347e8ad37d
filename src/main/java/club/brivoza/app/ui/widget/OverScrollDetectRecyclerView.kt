package club.brivoza.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

/** 手指向上滑动时回调 overScrollListener */
class OverScrollDetectRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, set: AttributeSet?) : super(context, set)
    constructor(context: Context, set: AttributeSet?, defStyleInt: Int) : super(context, set, defStyleInt)

    companion object {
        private var INVALID_POINTER_ID = -1
    }

    private var activePointerId = INVALID_POINTER_ID
    private var lastTouchY = 0

    var overScrollListener: (() -> Unit)? = null

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = e.getPointerId(0)
                lastTouchY = (e.y + 0.5f).toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = e.findPointerIndex(activePointerId)
                if (pointerIndex >= 0) {
                    val y = (e.getY(pointerIndex) + 0.5f).toInt()
                    val dy = lastTouchY - y
                    if (dy > 0) {
                        overScrollListener?.invoke()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(e)
    }
}
