/*
 * Binds moment briefs with a user header and an add button whose background, icon and label follow
 * inAlias. The id of the myInfo given at construction is passed to every item binding.
 */
package club.brivoza.app.arrangement.ui.anonymous

import club.brivoza.app.R
import club.brivoza.app.arrangement.model.entity.SMomentBriefVO
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.model.entity.BaseUserVO
import com.chad.library.adapter.base.BaseViewHolder

class AnonymousMomentAdapter(private val myInfo: BaseUserVO)
    : BaseItemAdapter<SMomentBriefVO, BaseViewHolder>(R.layout.adapter_anonymous_moment) {

    override fun convert(helper: BaseViewHolder, item: SMomentBriefVO) {
        // Each item is cast to SMomentItemVO, so a brief of any other type throws
        // ClassCastException.
        MomentHelper.bindUserHeader(helper, item as SMomentItemVO, true)
        MomentHelper.bindMomentItem(helper, item as SMomentItemVO, myUserId = myInfo.id, isDetail = false)

        // Every field is set in both branches, so a recycled row never keeps the state of the item
        // it showed before.
        if (item.inAlias) {
            helper.setBackgroundRes(R.id.ll_anonymous_moment_add, R.drawable.shape_bg_2ecc71_rounded_10dp)
            helper.setImageResource(R.id.iv_anonymous_moment_add, R.drawable.ic_alreadyaddtovest)
            helper.setText(R.id.tv_anonymous_moment_add, "已添加到马甲资料")
        } else {
            helper.setBackgroundRes(R.id.ll_anonymous_moment_add, R.drawable.shape_bg_007aff_rounded_10dp)
            helper.setImageResource(R.id.iv_anonymous_moment_add, R.drawable.ic_addtovest)
            helper.setText(R.id.tv_anonymous_moment_add, "添加到马甲资料中")
        }

        // The listener is added in both states, so a click still arrives for an item that is
        // already added.
        helper.addOnClickListener(R.id.ll_anonymous_moment_add)
    }
}
