package club.brivoza.app.arrangement.adapter

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Item animator of the countdown lists: a row whose fire animation ended is left INVISIBLE by
 * CountDownManager; once its removal has been animated the view is shown again for reuse.
 */
class CountDownItemAnimator : DefaultItemAnimator() {
    override fun onRemoveFinished(item: RecyclerView.ViewHolder) {
        item.itemView.visibility = View.VISIBLE
        super.onRemoveFinished(item)
    }
}
