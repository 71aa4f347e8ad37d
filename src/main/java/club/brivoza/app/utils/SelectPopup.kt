/*
 * Shows a focusable popup that lists strings. Tapping an item passes that string to the consumer
 * and closes the popup. showAt places the popup just above a touch point and shifts it to keep it
 * on screen.
 */
package club.brivoza.app.utils

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import club.brivoza.app.R
import club.brivoza.app.common.adapter.StringSelectAdapter

import com.ch.base.utils.AppUtils
import com.zyyoona7.popup.EasyPopup

class SelectPopup(
    private val activity: Activity,
    selectList: ArrayList<String>,
    consumer: (str:String) -> Unit
) {
    private val popup = EasyPopup.create()
        .setContentView(activity, R.layout.pop_select_dialog)
        .setFocusAndOutsideEnable(true)
        .apply()
    private val adapter = StringSelectAdapter()

    init {
        val recyclerView = popup.contentView.findViewById<RecyclerView>(R.id.rv_pop_select_content)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Errors from the consumer are caught and printed, so the popup is still dismissed.
        adapter.setOnItemClickListener { adapter, view, position ->
            try {
                consumer(adapter.data[position] as String)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (popup.isShowing) {
                popup.dismiss()
            }
        }
        adapter.bindToRecyclerView(recyclerView)
        adapter.setNewData(selectList as MutableList<String>?)
    }

    fun showAt(parent: View, x: Int, y: Int) {
        val height = AppUtils.getScreenHeight()
        val width = AppUtils.getScreenWidth()
        var x = x
        // The popup moves 20dp left only when that does not take x below zero.
        if (x - AppUtils.dipToPx(20f) >= 0) {
            x -= AppUtils.dipToPx(20f)
        }
        // Measuring with unspecified specs gives the content height before the popup is shown.
        popup.contentView.measure(0, 0)
        val popupHeight = popup.contentView.measuredHeight
        val y = y - popupHeight
        // Keep the popup inside the screen horizontally and above the touch point if possible
        val localX = if (popup.width + x < width) x else x - popup.width
        val localY = if (y > 0) y else y + popupHeight
        popup.showAtLocation(parent, 0, localX, localY)
    }
}
