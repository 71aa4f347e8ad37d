/*
 * Binds each UserBrief to a row with an action button, avatar, display name, identity badge and
 * certification icon. The button is registered as a child click, so the list's owner handles the
 * action.
 */
package club.brivoza.app.usercenter.ui.adapter

import android.view.View
import android.widget.ImageView

import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.utils.MomentHelper

import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseViewHolder

class RemarkLabelManageAdapter :
    BaseItemAdapter<UserBrief, BaseViewHolder>(R.layout.adapter_remark_label_manage_item) {

    override fun convert(helper: BaseViewHolder, item: UserBrief) {
        // The pronoun in the button text follows isFemale: 她 for female, 他 otherwise.
        helper.setText(R.id.iv_remark_label_manage_item_del, "对${if (item.isFemale) "她" else "他"}复原照片")
        helper.addOnClickListener(R.id.iv_remark_label_manage_item_del)

        val ivAvatar = helper.getView<ImageView>(R.id.iv_remark_label_manage_item_avatar)
        GlideImageLoader.loadImageWithDefault(
            ivAvatar.context,
            item.icon,
            R.drawable.avatar,
            ivAvatar
        )

        helper.setText(R.id.iv_remark_label_manage_item_user_name, item.showName)

        helper.setVisible(R.id.iv_shutup_alias, true)
        // An alias account always shows the alias icon; gender picks the box icon only for
        // non-alias users.
        if (item.isAlias) {
            helper.setImageResource(R.id.iv_shutup_alias, R.drawable.ic_fakeid)
        } else {
            if (item.isFemale) {
                helper.setImageResource(R.id.iv_shutup_alias, R.mipmap.ic_femalebox)
            } else {
                helper.setImageResource(R.id.iv_shutup_alias, R.mipmap.ic_malebox)
            }
        }
        val certMode = item.certMode
        val ivCert = helper.getView<View>(R.id.iv_cert)
        // The cast requires iv_cert to be an ImageView in the item layout, otherwise binding
        // throws ClassCastException.
        MomentHelper.setCertIcon(certMode, ivCert as ImageView)

    }
}
