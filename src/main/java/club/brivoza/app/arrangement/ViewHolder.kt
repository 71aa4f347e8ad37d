/*
 * Wraps one item view and caches child lookups by id, so chained setters do not repeat
 * findViewById. Each setter returns the holder for chaining and does nothing when the id is not
 * found under itemView.
 */
package club.brivoza.app.arrangement

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * @Description  辅助api
 */
internal class ViewHolder(val itemView: View) {

    /**
     * Keyed by view id and filled lazily by getView.
     */
    private val views: SparseArray<View> = SparseArray()

    fun setText(viewId: Int, text: CharSequence?): ViewHolder {
        val view = getView<TextView>(viewId)
        view?.text = text
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): ViewHolder {
        val view = getView<ImageView>(viewId)
        view?.setImageResource(resId)
        return this
    }

    fun setBackgroundRes(viewId: Int, backgroundRes: Int): ViewHolder {
        val view = getView<View>(viewId)
        view?.setBackgroundResource(backgroundRes)
        return this
    }

    fun setVisible(viewId: Int, visible: Boolean): ViewHolder {
        val view = getView<View>(viewId)
        view?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(viewId: Int): T? {
        // A failed lookup stores null, which reads back as a miss, so an absent id is searched
        // again on every call.
        var view = views[viewId]
        if (view == null) {
            view = itemView.findViewById(viewId)
            views.put(viewId, view)
        }
        return view as? T
    }

    fun setSelected(viewId: Int, isSelected: Boolean): ViewHolder {
        val view = getView<View>(viewId)
        view?.isSelected = isSelected
        return this
    }
}
