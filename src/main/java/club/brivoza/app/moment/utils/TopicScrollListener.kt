/*
 * Opens a topic's full screen when the user scrolls its hot-picture strip to the end twice. It
 * keeps three pieces of state: the sign of the last horizontal scroll, whether the previous idle
 * state ended at the last item, and the time of the last opening. The first settle at the end only
 * arms atBottom; the next settle there after a scroll toward the end opens the screen, at most
 * once every 300 ms.
 */
package club.brivoza.app.moment.utils

import android.app.Activity
import club.brivoza.app.moment.ui.activity.TopicMomentActivity
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.STopicItemVO

class TopicScrollListener(private val context: Context, val item: STopicItemVO) : RecyclerView.OnScrollListener() {
    private var isScrollingDown: Boolean = false
    private var atBottom: Boolean = false
    private var lastClickTime = 0L

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // dx above 0 means the horizontal strip moved toward later items; the value remains from
        // the last onScrolled call.
        isScrollingDown = dx > 0
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val manager = recyclerView.layoutManager as LinearLayoutManager
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Reached when the scroll goes idle with the last item fully shown.
            if (manager.findLastCompletelyVisibleItemPosition() == manager.itemCount - 1) {
                if (isScrollingDown && atBottom) {
                    item.coterie?.let {
                        it.needShowTime = true

                    }
                    if (item.isHot()) {
                        StatisEvents.logEvent(context, StatisEvents.showCoterieHot)
                    }
                    if (item.isNewest()) {
                        StatisEvents.logEvent(context, StatisEvents.showCoterieNew)
                    }
                    var now = System.currentTimeMillis()
                    // Openings closer than 300 ms to the previous one are skipped, although
                    // needShowTime and the statistics above have already run.
                    if(now - lastClickTime > 300){
                        lastClickTime = now
                        TopicMomentActivity.start(context as Activity, item.coterie!!)
                    }
                }
                atBottom = true
            } else {
                atBottom = false
            }
        }
    }

}
