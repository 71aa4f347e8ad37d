/*
 * Binds recommended coterie groups, each row showing a title and a flow of tappable coterie tags
 * built at bind time, with the join hint shown only on the last data row. Tag taps go to the
 * single listener set through setOnGroupItemChildClickListener; with none set, taps do nothing.
 */
package club.brivoza.app.moment.ui.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.model.entity.SMomentTabVO
import club.brivoza.app.moment.model.entity.SRecommendCoterieVO
import com.ch.base.utils.AppUtils
import com.ch.chui.widget.FlowLayout
import com.chad.library.adapter.base.BaseViewHolder

class GroupListAdapter : BaseItemAdapter<SRecommendCoterieVO, BaseViewHolder>(R.layout.adapter_group_list_item) {
    private var listener: GroupChildClickListener? = null

    override fun convert(helper: BaseViewHolder, item: SRecommendCoterieVO) {
        val context = helper.itemView.context

        // Subtracting headerLayoutCount turns the adapter position into a data index: with one
        // header and three items, the last row sits at position 3, and 3 - 1 equals size - 1.
        if (helper!!.adapterPosition - headerLayoutCount == data.size - 1) {
            helper.setVisible(R.id.tv_group_join_hint, true)
        } else {
            helper.setVisible(R.id.tv_group_join_hint, false)

        }
        helper.setText(R.id.tv_group_list_item_title, item!!.title)
        val flowLayout = helper.getView<FlowLayout>(R.id.flow_group_list_item_content)
        // Holders are reused, so tags from an earlier group would stay unless cleared before new
        // ones are added.
        flowLayout!!.removeAllViews()
        for (index in item.coteries.indices) {
            val textView = TextView(context)
            textView.textSize = 14f
            textView.maxEms = 10
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.setPadding(AppUtils.dipToPx(4f), AppUtils.dipToPx(2f), AppUtils.dipToPx(4f), AppUtils.dipToPx(2f))
            // Recommended coteries get one text color and background, and all others get another.
            if (item.coteries[index].cmsRecommend) {
                textView.setTextColor(Color.parseColor("#FFFF2D55"))
                textView.setBackgroundResource(R.drawable.shape_bg_0dff2d55_round_2dp)
            } else {
                textView.setTextColor(Color.parseColor("#FF0069DC"))
                textView.setBackgroundResource(R.drawable.shape_bg_0d007aff_round_2dp)
            }
            textView.text = item.coteries[index].name

            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The tap passes the coterie at this loop index to the listener.
                    listener?.onClickChild(item!!.coteries[index])
                }
            })

            flowLayout.addView(textView)
        }


    }

    interface GroupChildClickListener {
        fun onClickChild(groupEntity: SMomentTabVO)
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnGroupItemChildClickListener(onGroupItemChildClickListener: GroupChildClickListener) {
        listener = onGroupItemChildClickListener
    }
}
