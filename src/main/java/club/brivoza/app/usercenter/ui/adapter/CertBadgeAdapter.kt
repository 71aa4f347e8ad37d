/*
 * Binds each CertBadgeVO to a certification row: a title, a badge icon, a click hook on that icon,
 * and a status slot that shows either a small badge image or a text pill. Every bind first resets
 * the slot to a gray image picked by badge type. The result branches below then override it, so
 * recycled rows never keep another row's status.
 */
package club.brivoza.app.usercenter.ui.adapter

import android.annotation.SuppressLint

import club.brivoza.app.R
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.usercenter.model.entity.BadgeResultEnum
import club.brivoza.app.usercenter.model.result.CertBadgeVO

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CertBadgeAdapter() : BaseQuickAdapter<CertBadgeVO, BaseViewHolder>(R.layout.adapter_item_certbadge) {
    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder, item: CertBadgeVO) {
        helper.setText(R.id.tv_cert_title, item.getTitle())
        helper.setImageResource(R.id.iv_cert_badge, item.getBadgeIcon())
        // Registered on each bind so the adapter's child-click listener receives taps on the badge
        // icon.
        helper.addOnClickListener(R.id.iv_cert_badge)
        helper.setVisible(R.id.tv_cert_status, false)
        helper.setVisible(R.id.iv_realpersonbadge, true)
        if (item?.badge == BadgeEnum.realUser) {
            helper.setImageResource(R.id.iv_realpersonbadge, R.drawable.ic_facedistinguish_gray)
        } else if (item?.badge == BadgeEnum.faceReal) {
            helper.setImageResource(R.id.iv_realpersonbadge, R.drawable.ic_realpersonbadge_gray)
        } else {
            helper.setImageResource(R.id.iv_realpersonbadge, R.drawable.ic_certifiedbadge_gray)
        }
        // A pending result shows 审核中 and a failed one shows 资料待修改, each on its own background, and
        // both hide the image.
        if (item?.result == BadgeResultEnum.pending) {
            helper.setVisible(R.id.iv_realpersonbadge, false)
            helper.setVisible(R.id.tv_cert_status, true)
            helper.setText(R.id.tv_cert_status, "审核中")
            helper.setBackgroundRes(R.id.tv_cert_status, R.drawable.shape_cert_bg)
        } else if (item?.result == BadgeResultEnum.fail) {
            helper.setVisible(R.id.iv_realpersonbadge, false)
            helper.setVisible(R.id.tv_cert_status, true)
            helper.setText(R.id.tv_cert_status, "资料待修改")
            helper.setBackgroundRes(R.id.tv_cert_status, R.drawable.shape_cert_bg2)
        } else if (item?.result == BadgeResultEnum.refuse) {
            // A refused item with nextDayCount of 0 or less falls through and keeps the gray
            // image; with 3, the pill reads 3天后可申请.
            if (item.nextDayCount > 0) {
                helper.setVisible(R.id.iv_realpersonbadge, false)
                helper.setText(R.id.tv_cert_status, item.nextDayCount.toString() + "天后可申请")
                helper.setVisible(R.id.tv_cert_status, true)
                helper.setBackgroundRes(R.id.tv_cert_status, R.drawable.shape_cert_bg2)
            }
        } else if (item?.result == BadgeResultEnum.pass) {

            // Only a passed result swaps the gray image for the colored one of the same badge
            // type; any other result keeps it gray.
            if (item?.badge == BadgeEnum.realUser) {
                helper.setImageResource(R.id.iv_realpersonbadge, R.drawable.ic_facedistinguish)
            } else if (item?.badge == BadgeEnum.faceReal) {
                helper.setImageResource(R.id.iv_realpersonbadge, R.drawable.ic_realpersonbadge)
            } else {
                helper.setImageResource(R.id.iv_realpersonbadge, R.drawable.ic_certifiedbadge)
            }
        }
    }
}
