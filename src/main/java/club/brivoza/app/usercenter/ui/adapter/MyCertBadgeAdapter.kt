/*
 * Shows the user's owned badges, one BadgeEnum per row: a large icon from getBadgeIconRes, a small
 * badge image chosen by type, and a child-click hook on the large icon.
 */
package club.brivoza.app.usercenter.ui.adapter

import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.BadgeEnum

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MyCertBadgeAdapter() : BaseQuickAdapter<BadgeEnum, BaseViewHolder>(R.layout.adapter_item_mycertbadge) {
    override fun convert(helper: BaseViewHolder, item: BadgeEnum) {
        helper.setImageResource(R.id.iv_cert_badge, getBadgeIconRes(item))
        // Same mapping as the passed state in CertBadgeAdapter: faceReal and realUser have their
        // own images, and every other type gets the certified one.
        when(item){
            BadgeEnum.faceReal->{
                helper.setImageResource(R.id.iv_realpersonbadge, R.drawable.ic_realpersonbadge)
            }
            BadgeEnum.realUser->{
                helper.setImageResource(R.id.iv_realpersonbadge, R.drawable.ic_facedistinguish)
            }
            else->{
                helper.setImageResource(R.id.iv_realpersonbadge, R.drawable.ic_certifiedbadge)
            }
        }
        helper.addOnClickListener(R.id.iv_cert_badge)
    }
    /**
     * Five types have dedicated icons; every other value falls back to the head-certification
     * icon.
     */
    private fun getBadgeIconRes(be: BadgeEnum): Int {
        when (be) {
            BadgeEnum.richProve -> return R.drawable.ic_wealthlevel_32pt
            BadgeEnum.realUser -> return R.drawable.ic_facedistinguish_light_32pt
            BadgeEnum.famousSchool -> return R.drawable.ic_culturelevel_32pt
            BadgeEnum.powerV -> return R.drawable.ic_influencelevel_32pt
            BadgeEnum.faceValue -> return R.drawable.ic_facevalueauthentication_32pt
            else -> return R.drawable.ic_headcertification_32pt
        }
    }
}
