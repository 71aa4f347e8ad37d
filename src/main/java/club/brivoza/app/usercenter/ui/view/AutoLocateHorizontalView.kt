package club.brivoza.app.usercenter.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal frame strip whose items stop in one selection slot. The adapter it is given is wrapped
 * with a blank head and tail item, so the first and the last frame can reach the slot; positions
 * seen through [getAdapter] are therefore one more than the frame index. When a scroll comes to
 * rest, and when the strip first lays out with the slot sized, the frame in the slot is reported
 * to the selection listener by its own index.
 */
class AutoLocateHorizontalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Distance from the left edge to the selection slot: half of what is left beside one frame.
     */
    var startOffset = 0
        private set

    private var itemWidth = 0
    private var selectedPosition = -1
    private var selectedListener: ((Int) -> Unit)? = null

    fun setOnSelectedPositionChangedListener(listener: (Int) -> Unit) {
        selectedListener = listener
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(if (adapter == null) null else SlotAdapter(adapter))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // The slot is sized from the first real frame, once one is laid out.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val position = getChildAdapterPosition(child)
            val count = adapter?.itemCount ?: 0
            if (position in 1 until count - 1 && child.width > 0) {
                if (child.width != itemWidth) {
                    itemWidth = child.width
                    startOffset = (width - itemWidth) / 2
                    adapter?.notifyItemChanged(0)
                    adapter?.notifyItemChanged(count - 1)
                    // A layout asked for in onLayout is dropped: the head and tail take their width in the next.
                    post { requestLayout() }
                } else if (selectedPosition < 0 && scrollState == SCROLL_STATE_IDLE) {
                    onScrollStateChanged(SCROLL_STATE_IDLE) // the frame the strip opens with, at rest in the slot
                }
                break
            }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE) {
            val slotCenter = startOffset + itemWidth / 2
            var best: View? = null
            var bestDistance = Int.MAX_VALUE
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val distance = Math.abs((child.left + child.right) / 2 - slotCenter)
                if (distance < bestDistance) {
                    bestDistance = distance
                    best = child
                }
            }
            val position = if (best == null) NO_POSITION else getChildAdapterPosition(best) - 1
            val count = (adapter?.itemCount ?: 2) - 2
            if (position in 0 until count && position != selectedPosition) {
                selectedPosition = position
                selectedListener?.invoke(position)
            }
        }
    }

    private inner class SlotAdapter(private val inner: Adapter<*>) : Adapter<ViewHolder>() {

        init {
            inner.registerAdapterDataObserver(object : AdapterDataObserver() {
                override fun onChanged() {
                    notifyDataSetChanged()
                }

                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                    notifyItemRangeChanged(positionStart + 1, itemCount)
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    notifyItemRangeInserted(positionStart + 1, itemCount)
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount)
                }
            })
        }

        override fun getItemCount(): Int = inner.itemCount + 2

        override fun getItemViewType(position: Int): Int = when (position) {
            0 -> TYPE_HEAD
            itemCount - 1 -> TYPE_TAIL
            else -> inner.getItemViewType(position - 1)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            if (viewType == TYPE_HEAD || viewType == TYPE_TAIL) {
                val blank = View(parent.context)
                blank.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
                return object : ViewHolder(blank) {}
            }
            return inner.onCreateViewHolder(parent, viewType)
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val type = getItemViewType(position)
            if (type == TYPE_HEAD || type == TYPE_TAIL) {
                val params = holder.itemView.layoutParams
                params.width = if (type == TYPE_HEAD) startOffset else width - startOffset - itemWidth
                holder.itemView.layoutParams = params
                return
            }
            (inner as Adapter<ViewHolder>).onBindViewHolder(holder, position - 1)
        }
    }

    private companion object {
        const val TYPE_HEAD = -0x7a11
        const val TYPE_TAIL = -0x7a12
    }
}
