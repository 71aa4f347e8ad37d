/*
 * Binds SUserSimpleVO rows to a list item with an avatar, gender badge, certification icon and
 * nickname. Tapping a row opens that user's detail page with the meHandList entry path.
 */
package club.brivoza.app.user.ui.adapter

import android.widget.ImageView

import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.SUserSimpleVO
import club.brivoza.app.usercenter.model.entity.EnterPathEnum

import com.chad.library.adapter.base.BaseViewHolder
import com.netease.nim.uikit.common.ui.imageview.HeadImageView

class BegTruthAdapter : BaseItemAdapter<SUserSimpleVO, BaseViewHolder>(R.layout.item_begtruth) {


    override fun convert(helper: BaseViewHolder?, vo: SUserSimpleVO?) {
        // Both the holder and the item are asserted non-null, so a null from the base adapter
        // throws here.
        val imgFemale = helper!!.getView<HeadImageView>(R.id.img_women)
        imgFemale.loadAvatar(R.drawable.img_myavatar, vo!!.icon, true)

        // Female users get the female badge, and every other case shows the male one.
        if (vo.isFemale) {
            helper.setImageResource(R.id.iv_gender, R.drawable.ic_femalebox)
        } else {
            helper.setImageResource(R.id.iv_gender, R.drawable.ic_malebox)
        }
        //认证
        val certMode = vo.certMode
        val imgRenzheng = helper.getView<ImageView>(R.id.img_female_renzheng)
        MomentHelper.setCertIcon(certMode,imgRenzheng)
        helper.setText(R.id.tvNickName, vo.nickname)

        helper.itemView.setOnClickListener {
            UserModule.sharedFlow().openUserDetail(helper.itemView.context, vo.id, EnterPathEnum.meHandList);
        }
    }
}
