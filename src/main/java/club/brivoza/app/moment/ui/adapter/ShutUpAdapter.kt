/*
 * Binds each row to a UserBrief, filling the avatar, display name, an action button labelled with
 * the constructor text and an alias marker; taps on that button are registered as child clicks.
 */
package club.brivoza.app.moment.ui.adapter

import android.widget.ImageView

import club.brivoza.app.R
import club.brivoza.app.common.ui.adapter.CommonBaseAdapter
import club.brivoza.app.moment.model.entity.UserBrief

import com.ch.base.utils.glide.GlideImageLoader
import com.chad.library.adapter.base.BaseViewHolder

class ShutUpAdapter : CommonBaseAdapter<Any, BaseViewHolder> {

    private val buttonText: String

    // 0.解禁页面  1.禁言页面
    val mode: Int

    constructor(buttonText: String, mode: Int) : super(R.layout.adapter_remark_label_manage_item) {
        this.buttonText = buttonText
        this.mode = mode
    }

    override fun convert(helper: BaseViewHolder, item: Any) {
        // Items are typed Any, so a row holding anything other than a UserBrief throws
        // ClassCastException here.
        val brief = item as UserBrief

        helper.setText(R.id.iv_remark_label_manage_item_del, buttonText)
        helper.addOnClickListener(R.id.iv_remark_label_manage_item_del)

        val avatarView = helper.getView<ImageView>(R.id.iv_remark_label_manage_item_avatar)
        GlideImageLoader.loadImageWithDefault(avatarView.context,
                brief.icon, R.mipmap.avatar, avatarView)

        helper.setText(R.id.iv_remark_label_manage_item_user_name, brief.showName)
        // Both branches set the marker, so a recycled row never keeps the previous user's alias
        // state; the flag shows the view when true.
        if (brief.isAlias) {
            helper.setGone(R.id.iv_shutup_alias, true)
        } else {
            helper.setGone(R.id.iv_shutup_alias, false)
        }
    }

}
