/*
 * Each row shows one SystemIconGroup: its name, plus a nested four-column grid of its icon strings
 * bound through its own AvatarItemAdapter. A tap in that inner grid sends the tapped icon string
 * to the listener, if one is set.
 */
package club.brivoza.app.usercenter.ui.adapter

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.usercenter.model.entity.SystemIconGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AvatarHeaderAdapter : BaseItemAdapter<SystemIconGroup, BaseViewHolder>(R.layout.item_user_avatar_setting_header) {

    /**
     * The listener is read at tap time, so setting it after rows are bound still works. While it
     * is null, taps do nothing.
     */
    var listener:AvatarClickListener?=null
    override fun convert(helper: BaseViewHolder, item: SystemIconGroup) {
        val ctx = helper.itemView.context
        val rvContent: RecyclerView = helper.getView(R.id.rv_content)
        rvContent.layoutManager = GridLayoutManager(ctx, 4)
        rvContent.isNestedScrollingEnabled = false
        // Every bind makes a fresh inner adapter, so a recycled row never keeps the previous
        // group's icons.
        val itemAdp = AvatarItemAdapter()
        itemAdp.bindToRecyclerView(rvContent)
        itemAdp.setNewData(item.icons)
        itemAdp.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View?,
                position: Int
            ) {
                // The inner adapter's data is the group's icon strings, so the cast gives the
                // tapped icon.
                listener?.clickAvatar(adapter.data[position] as String)
            }
        })
        helper.setText(R.id.tv_user_avatar_name, item.name)
    }
}
