/*
 * Binds interest rows with the operation detail text, the display name and an icon loaded by
 * Glide, and hides the like view on every row.
 */
package club.brivoza.app.moment.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.club.model.entity.BaseClubItemVO
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseViewHolder

class InterestAdapter : BaseItemAdapter<BaseClubItemVO, BaseViewHolder>(R.layout.adapter_interest_item) {

    override fun convert(helper: BaseViewHolder, item: BaseClubItemVO) {
        val context = helper.itemView.context
        helper.getView<TextView>(R.id.ins_time).text = item.interestOperationDetail
        helper.getView<TextView>(R.id.ins_showName).text = item.showName

        GlideImageLoader.loadImageSimple(context, item.icon, helper.getView<ImageView>(R.id.ins_avater))
        // Hidden on each bind, so a reused holder never shows it.
        helper.setVisible(R.id.ins_like,false)
    }


}
