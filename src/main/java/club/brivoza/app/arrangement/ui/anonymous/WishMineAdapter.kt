/*
 * Shows follow entries (SWishFollowItemVO) as a multi-type list, where each WishMineItem holds
 * either an entry (user row) or nothing (placeholder row). The adapter inflates the layout
 * registered for each item's type. Only user rows are bound, and placeholder rows keep their
 * layout as inflated. When config is set, a row whose hit count reaches followHitEasterEgg gets
 * the top fire badge and the red count.
 */
package club.brivoza.app.arrangement.ui.anonymous

import android.widget.ImageView
import club.brivoza.app.R
import club.brivoza.app.arrangement.model.entity.SWishFollowItemVO
import club.brivoza.app.config.model.entity.SWishConfigVO
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.utils.DateUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.netease.nim.uikit.common.ui.imageview.CircleImageView

class WishMineAdapter(data: List<WishMineItem>) : BaseMultiItemQuickAdapter<WishMineAdapter.WishMineItem, BaseViewHolder>(data) {

    /**
     * Both types are registered here so each row's type has a layout to inflate.
     */
    init {
        addItemType(WishMineItem.typeUser, R.layout.adapter_wish_mine_useritem)
        addItemType(WishMineItem.typeNone, R.layout.adapter_wish_mine_none)
    }

    /**
     * Set from outside; while it is null the easter-egg badge never appears.
     */
    var config: SWishConfigVO? = null
    override fun convert(helper: BaseViewHolder, item: WishMineItem) {

        // typeNone rows bind nothing.
        when (item.getItemType()) {
            WishMineItem.typeUser -> {
                bindUserItem(helper, item)
            }
        }
    }

    /**
     * Uses the same grades as WishListAdapter, except that 0 and 1 fall to grade four.
     * bindUserItem only calls it for counts above 1, so that case is never reached here.
     */
    private fun getHitGradeIcon(hitCount: Int): Int {
        var res = R.drawable.img_click_gradefouth_22px
        res = if (2 <= hitCount && 9 >= hitCount) {
            R.drawable.img_click_gradeone_22px
        } else if (10 <= hitCount && 19 >= hitCount) {
            R.drawable.img_click_gradesecond_22px
        } else if (20 <= hitCount && 29 >= hitCount) {
            R.drawable.img_click_gradethird_22px
        } else {
            R.drawable.img_click_gradefouth_22px
        }
        return res
    }

    private fun bindUserItem(helper: BaseViewHolder, item: WishMineItem) {
        // A null item, as in placeholder rows, skips all binding but still gets the click listener
        // below.
        val data: SWishFollowItemVO? = item.getItem() as SWishFollowItemVO?
        if (data != null) {
            //探宝认证
            val certImg = helper.getView<ImageView>(R.id.iv_wish_list_cert)
            MomentHelper.setCertIcon(data.certMode, certImg)

            if (data.gender == "female") {
                helper.setImageResource(R.id.iv_gender, R.drawable.ic_gender_female_8px)
                helper.setBackgroundRes(R.id.lay_wish_gender, R.drawable.shape_bg_ff97ab_round_size_15dp)
            } else {
                helper.setImageResource(R.id.iv_gender, R.drawable.ic_gender_male_8px)
                helper.setBackgroundRes(R.id.lay_wish_gender, R.drawable.shape_bg_80bdff_round_size_15dp)
            }
            helper.setText(R.id.tv_wish_list_age, data.age.toString())
            GlideImageLoader.loadImageWithDefault(mContext, data.icon, R.drawable.img_myavatar, helper.getView<ImageView>(R.id.iv_head))
            val levelImg = helper.getView<CircleImageView>(R.id.iv_head)
            MomentHelper.setAvatarBorder(levelImg, data.icon ?: "")
            helper.setText(R.id.tv_wish_list_name, data.name)
            // followTime must be set for user rows, or the !! throws here.
            helper.setText(R.id.tv_wish_list_location_time, data.distance + " · " + DateUtils.getRelativeDayLabel(data.followTime!!))

            // All three badge views start hidden on each bind because holders are reused, and
            // setGone(…, true) below makes them visible again.
            helper.setVisible(R.id.click_count_text_red, false)
            helper.setVisible(R.id.click_count_icon, false)
            helper.setVisible(R.id.click_count_text, false)
            // With followHitEasterEgg 50, a count of 60 swaps in the top fire icon and shows the
            // red text in place of the plain text. A count of 15 keeps gradesecond and the plain
            // text.
            if (data.hitCount > 1) {   //hit count=1时，不显示、
                helper.setGone(R.id.click_count_icon, true)
                helper.setGone(R.id.click_count_text, true)
                helper.setImageResource(R.id.click_count_icon, getHitGradeIcon(data.hitCount))
                if (config != null) {
                    if (data.hitCount >= (config!!.followHitEasterEgg)) {
                        helper.setImageResource(R.id.click_count_icon, R.drawable.img_click_gradetop_fire34pt)
                        helper.setVisible(R.id.click_count_text_red, true)
                        helper.setVisible(R.id.click_count_text, false)
                    }
                }
            }

            // Both count numbers are written for every user row, even when the views around them
            // stay hidden.
            helper.setVisible(R.id.lay_click_count, true)
            helper.setText(R.id.click_count_num, data.hitCount.toString())
            helper.setText(R.id.click_count_num_red, data.hitCount.toString())
        }
        helper.addOnClickListener(R.id.ll_wish_mine_item)

    }

    /**
     * Wraps one row for the multi-item adapter, and its itemType decides which layout is inflated.
     */
    class WishMineItem : MultiItemEntity {

        companion object {
            /**
             * These are the ids that the adapter's init passes to addItemType.
             */
            var typeUser = 2
            var typeNone = -1
        }

        private var itemType: Int = 0
        private var item: Any? = null

        constructor(wishFollowItemVO: SWishFollowItemVO) {
            this.itemType = typeUser
            this.item = wishFollowItemVO
        }

        /**
         * With false, itemType keeps its default of 0 and item stays null.
         */
        constructor(isNeedNone: Boolean) {
            if (isNeedNone) {
                this.itemType = typeNone
                this.item = null
            }
        }

        override fun getItemType(): Int {
            return this.itemType
        }

        fun getItem(): Any? {
            return this.item
        }
    }
}
