/*
 * Binds each SRecommendItemVO to one card view in the swipe deck. BaseQuickAdapter calls convert
 * for each item. It sizes the card from CardLayoutManager, loads the avatar through Glide, and
 * fills the name, gender badge, age and constellation tag. The like and pass overlay icons are
 * reset to transparent on every bind, and the item's interest status picks which image variant
 * they use. Taps on the parent layout are routed to the adapter's child-click listener.
 */
package club.brivoza.app.recommend.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import club.brivoza.app.R
import club.brivoza.app.recommend.model.entity.SRecommendItemVO
import club.brivoza.app.recommend.ui.view.swipe.CardLayoutManager
import club.brivoza.app.user.model.entity.EnumInterestStatus
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RecommendLikeCardAdapter : BaseQuickAdapter<SRecommendItemVO, BaseViewHolder>(R.layout.item_recommend_like_card) {

    override fun convert(helper: BaseViewHolder, vo: SRecommendItemVO) {
        val context = helper.itemView.context

        // The size comes from CardLayoutManager rather than the XML layout, so every card matches
        // the dimensions the layout manager works with. The existing layoutParams object is
        // changed in place, so it must already be set.
        helper.itemView.layoutParams.width = CardLayoutManager.getCardWidth()
        helper.itemView.layoutParams.height = CardLayoutManager.getCardHeight()

        // A null icon is turned into an empty string, so load always receives a String model.
        val avatarUrl = vo.icon ?: ""
        val avatarIv = helper.getView<ImageView>(R.id.iv_recommend_like_card_avatar)
        // The same default image serves as both the loading placeholder and the failure image.
        // dontAnimate turns off Glide's transition, so the bitmap appears as soon as it is ready.
        val rq = RequestOptions().centerCrop()
            .placeholder(R.mipmap.img_defaultimg)
            .error(R.mipmap.img_defaultimg)
            .dontAnimate()
        com.bumptech.glide.Glide.with(context)
            .load(avatarUrl)
            .apply(rq)
            .into(avatarIv)


        helper.setText(R.id.tv_recommend_like_card_username, vo.showName)

        // Any item that is not female gets the blue background and the male icon.
        if (vo.isFemale) {
            helper.setBackgroundRes(R.id.ll_recommend_like_card_age, R.drawable.shape_bg_ff2d55_rounded_4dp)
            helper.setImageResource(R.id.iv_recommend_like_card_age, R.drawable.ic_female_white)
        } else {
            helper.setBackgroundRes(R.id.ll_recommend_like_card_age, R.drawable.shape_bg_007aff_rounded_4dp)
            helper.setImageResource(R.id.iv_recommend_like_card_age, R.drawable.ic_male_white)
        }

        // Views are reused, so both overlays are set to fully transparent on every bind. Each card
        // therefore starts with them hidden, whatever alpha the view had before.
        helper.setAlpha(R.id.iv_recommend_like_card_dislike, 0f)
        helper.setAlpha(R.id.iv_recommend_like_card_like, 0f)
        // Both SINGLE and EACH_OTHER select the _re image variants. Any other status, including
        // null, selects the plain ones.
        if (EnumInterestStatus.SINGLE.value == vo.interestStatus ||
            EnumInterestStatus.EACH_OTHER.value == vo.interestStatus
        ) {
            helper.setImageResource(R.id.iv_recommend_like_card_dislike, R.drawable.btn_sp_pass_re)
            helper.setImageResource(R.id.iv_recommend_like_card_like, R.drawable.btn_sp_like_re)
        } else {
            helper.setImageResource(R.id.iv_recommend_like_card_dislike, R.drawable.btn_sp_pass)
            helper.setImageResource(R.id.iv_recommend_like_card_like, R.drawable.btn_sp_like)
        }

        helper.setText(R.id.tv_recommend_like_card_age, vo.age)

        helper.setText(R.id.tv_recommend_like_card_age, vo.age)

        helper.setText(R.id.tv_recommend_like_card_constellation, vo.constellation)
        // 星座标签背景色
        var background = R.drawable.shape_bg_ff63d5e3_rounded_4dp
        // The default set above is the same drawable as the 水瓶座 case. An empty or null
        // constellation, or any name outside the twelve exact Chinese strings below, falls back to
        // that colour; an English name such as Leo is one example.
        if (!TextUtils.isEmpty(vo.constellation)) {
            when (vo.constellation) {
                "处女座" -> background = R.drawable.shape_bg_ff93c63d_rounded_4dp
                "天秤座" -> background = R.drawable.shape_bg_ffd548b3_rounded_4dp
                "天蝎座" -> background = R.drawable.shape_bg_ff9f48ca_rounded_4dp
                "射手座" -> background = R.drawable.shape_bg_ff73c96a_rounded_4dp
                "巨蟹座" -> background = R.drawable.shape_bg_ff82c8c6_rounded_4dp
                "摩羯座" -> background = R.drawable.shape_bg_ff2c8de4_rounded_4dp
                "水瓶座" -> background = R.drawable.shape_bg_ff63d5e3_rounded_4dp
                "狮子座" -> background = R.drawable.shape_bg_ffdbaf58_rounded_4dp
                "白羊座" -> background = R.drawable.shape_bg_ffff5a46_rounded_4dp
                "金牛座" -> background = R.drawable.shape_bg_ff40c8fb_rounded_4dp
                "双子座" -> background = R.drawable.shape_bg_ffff982e_rounded_4dp
                "双鱼座" -> background = R.drawable.shape_bg_ffccbf68_rounded_4dp
            }
        }
        // The background is applied on every bind, so a reused view always shows this item's
        // colour and never a leftover one.
        helper.setBackgroundRes(R.id.tv_recommend_like_card_constellation, background)

        // Registers the parent layout for BaseQuickAdapter's child-click dispatch, so the host's
        // item-child click listener receives taps together with this item's position.
        helper.addOnClickListener(R.id.ll_recommend_like_parent)
    }
}
