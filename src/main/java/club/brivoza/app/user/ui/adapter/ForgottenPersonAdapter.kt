/*
 * Binds interest chat items to rows that show an avatar, nickname, chat detail and certification
 * icon. Each row also has a toggle button whose click is reported through the base adapter's
 * child-click listener.
 */
package club.brivoza.app.user.ui.adapter

import android.widget.ImageView

import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.model.entity.EnumInterestStatus
import club.brivoza.app.user.model.entity.SInterestItemChatVO

import com.chad.library.adapter.base.BaseViewHolder
import com.ch.base.utils.glide.GlideImageLoader

class ForgottenPersonAdapter : BaseItemAdapter<SInterestItemChatVO, BaseViewHolder>(R.layout.adapter_forgoten_person_item) {


    override fun convert(helper: BaseViewHolder, item: SInterestItemChatVO) {
        // A status of SINGLE or EACH_OTHER labels the button "cancel interest", and any other
        // status value labels it "interest".
        helper.setText(R.id.iv_forgotenPersonItem_del, if (item.interestStatus == EnumInterestStatus.SINGLE.value || item.interestStatus == EnumInterestStatus.EACH_OTHER.value) "取消感兴趣" else "感兴趣")
        helper.addOnClickListener(R.id.iv_forgotenPersonItem_del)
        val avatar:ImageView = helper.getView(R.id.iv_forgotenPersonItem_avatar)
        // Loads the icon URL into the avatar, with R.drawable.avatar as the default image.
        GlideImageLoader.loadImageWithDefault(avatar.context, item.icon,R.drawable.avatar,avatar)
        helper.setText(R.id.iv_forgotenPersonItem_user_name, item.nickName)
        helper.setText(R.id.iv_forgotenPersonItem_lastChatTime, item.chatDetail)

        //认证
        val certMode = item.certMode
        val imgAuthenticate = helper.getView<ImageView>(R.id.iv_authenticate)
        MomentHelper.setCertIcon(certMode,imgAuthenticate)
    }
}
