package club.brivoza.app.moment.utils

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * 把 RecyclerView 触摸事件的屏幕坐标转发回调用方。
 *
 * 通过在 onInterceptTouchEvent 中读取 rawX 和 rawY 来得到绝对屏幕坐标。
 *
 * 返回父类的结果，不拦截事件。
 */
class RawTouchInterceptor(
    private val onRawTouch: (Float, Float) -> Unit
) : RecyclerView.SimpleOnItemTouchListener() {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Fires for every offered event; the parent returns false, so children still receive it.
        onRawTouch(e.rawX, e.rawY)
        return super.onInterceptTouchEvent(rv, e)
    }
}
