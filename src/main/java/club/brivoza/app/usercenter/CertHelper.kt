/*
 * Shows the certification dialogs and pop-ups for a user's badges and routes taps to the matching
 * certification, upload, payment or avatar screens. startCertFlow picks a path from the badge type
 * and its review result. It either shows a status dialog itself, opens the result page, or hands
 * off to dispatchCertBadge, which chooses a per-badge intro dialog. Every dialog is built through
 * the ConfirmDialog builder, shown, and then passed to VdsAgent. Button listeners carry the
 * captured Activity into the next screen, so each dialog depends on that Activity still being
 * usable when tapped.
 */
package club.brivoza.app.usercenter

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import club.brivoza.app.R
import club.brivoza.app.club.ClubHost
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.moment.ui.activity.post.MomentPostCertActivity
import club.brivoza.app.pay.PayServiceHolder
import club.brivoza.app.pay.model.result.SMaleRichCertCostMybVO
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.usercenter.model.entity.BadgeEnum
import club.brivoza.app.usercenter.model.entity.BadgeResultEnum
import club.brivoza.app.usercenter.model.result.CertBadgeVO
import club.brivoza.app.usercenter.ui.activity.CertRealActivity
import club.brivoza.app.usercenter.ui.activity.CertResultActivity
import club.brivoza.app.usercenter.ui.activity.CertSugarUploadActivity
import club.brivoza.app.utils.ConfirmDialog

import com.ch.base.net.ApiCallback
import com.growingio.android.sdk.autoburry.VdsAgent

/**
 * 认证标识相关的弹窗与页面跳转
 */

class CertHelper {
    private val moreCertHint: String = "完成头像认证即可申请更多认证，成为大S"
    /**
     * Shown by the public option of the face-value pop-up when isOtherPhoto is false, as the
     * message of the avatar-required dialog.
     */
    private val colorCertHint: String = "完成头像认证才可以发起颜值公开认证"

    companion object {

        /**
         * Kotlin's lazy delegate is synchronized by default, so the shared instance is created on
         * first access and reused afterwards.
         */
        val instance: CertHelper by lazy { CertHelper() }
    }

    // 根据认证标识及其状态进入对应的认证流程
    fun startCertFlow(activity: Activity, item: CertBadgeVO, publicCert: Boolean, showDialog: Boolean, isOtherPhoto: Boolean) {
        // 1.真人识别
        if (item.badge === BadgeEnum.realUser) {

            // Real-person badge: a passed result gets the passed dialog, and every other result,
            // including pending, goes to the face-verify dialog.
            when (item.result) {
                BadgeResultEnum.pass -> {
                    showRealPassed(activity)
                }
                else -> {
                    openAvatarCert(activity)
                }
            }

        }
        // 2.头像认证
        else if (item.badge === BadgeEnum.faceReal) {
            // Avatar badge: pass and pending each get their own status dialog, and any other
            // result falls through to starting an avatar upload.
            when (item.result) {
                BadgeResultEnum.pass -> {
                    showAvatarPassed(activity)
                }
                BadgeResultEnum.pending -> {
                    showAvatarReviewPending(activity)
                }
                else -> {
                    // With publicCert set, the avatar picker opens directly; otherwise
                    // UserLimitDialogs shows its upload dialog first.
                    if (publicCert) {
                        ClubHost.currentFlow().openAvatarPicker(activity)
                    } else {
                        UserLimitDialogs.showAvatarUploadDialog(activity)
                    }
                }
            }
        }
        // 3.其他认证标识
        else {
            // Every remaining badge, such as school, wealth, influence or face value, shares this
            // pass/pending/other routing.
            when (item.result) {
                BadgeResultEnum.pass -> {
                    showBadgeDialog(activity, item.badge, true, "")
                }
                BadgeResultEnum.pending -> {
                    CertResultActivity.start(activity, item.badge, publicCert, showDialog, isOtherPhoto)
                }
                else -> {
                    // The only results reaching this check are neither pass nor pending. Example:
                    // nextDayCount = 2 sends the user to the result page even for a non-fail
                    // result. With nextDayCount = 0 and a fail result, the user also goes to the
                    // result page. Only nextDayCount <= 0 together with a non-fail result starts a
                    // new certification.
                    if (item.nextDayCount > 0 || item.result === BadgeResultEnum.fail) {
                        CertResultActivity.start(activity, item.badge, publicCert, showDialog, isOtherPhoto)
                    } else {
                        // 发起认证
                        dispatchCertBadge(item, activity, publicCert, showDialog, isOtherPhoto)
                    }
                }
            }
        }
    }

    /**
     * Starts a new certification for one badge by opening that badge's intro dialog, using
     * badgeDescription as the body text. The publicCert, showDialog and isOtherPhoto flags are
     * passed through unchanged to the chosen dialog.
     */
    fun dispatchCertBadge(item: CertBadgeVO, activity: Activity, publicCert: Boolean, showDialog: Boolean, isOtherPhoto: Boolean) {
        if (!isOtherPhoto) {
            GrowingTracker.newEventBuilder(EventNames.certificationDialog).track2()
        }

        // The tracking event above has already fired by this point, so a badge with no branch here
        // records the event but shows nothing.
        when (item.badge) {
            BadgeEnum.faceValue // 颜值认证：选择公开或者私有
            -> showCertSelectPopup(activity, item.badgeDescription, publicCert, showDialog, isOtherPhoto)

            BadgeEnum.famousSchool // 学历认证
            -> showFamousSchoolDialog(activity, item.badgeDescription, publicCert, showDialog, isOtherPhoto)

            BadgeEnum.richProve // 财富认证
            -> showWealthDialog(activity, item.badgeDescription, publicCert, showDialog, isOtherPhoto)

            BadgeEnum.powerV // 影响力认证
            -> showInfluenceDialog(activity, item.badgeDescription, publicCert, showDialog, isOtherPhoto)

            else -> {
            }
        }
    }

    /**
     * Reached from startCertFlow for any real-person result other than pass.
     */
    private fun openAvatarCert(activity: Activity) {
        UserLimitDialogs.showFaceVerifyDialog(activity)
    }

    /**
     * The intro dialogs for school, wealth, influence and face value all call this when publicCert
     * is false. It asks the user to finish real-person recognition first, and its confirm button
     * leads to CertRealActivity.
     */
    private fun showRealPersonRequired(activity: Activity, prompt: String) {
        val dialog = ConfirmDialog.create(activity)
                .setIcon(R.drawable.img_facedistinguishwindow_tip)
                .setTitleText("请先完成真人识别哦")
                .setDescription("" + prompt + "认证之前需要先完成真人识别")
                .setConfirmButton("", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(button: View, buttonText: String, dialog: ConfirmDialog): Boolean {
                        // The tracking event is recorded before navigation, so it is logged even
                        // if starting the activity fails.
                        trackEvent()
                        if (activity != null) {
                            val options = Bundle.EMPTY
                            val intent = Intent(activity, CertRealActivity::class.java)
                            if (options != Bundle.EMPTY) {
                                intent.putExtras(options)
                            }
                            // Together these flags reuse an existing CertRealActivity in the task.
                            // Activities above it are cleared, and the existing instance receives
                            // the intent instead of a new copy being created.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            activity.startActivity(intent)
                        }
                        return true
                    }
                })
                .setCancelText("")
        dialog.show()
        // Each dialog in this class is reported to the GrowingIO VdsAgent right after show(), so
        // the analytics SDK sees it.
        VdsAgent.showDialog(dialog)
    }

    /**
     * Reached only from the public option of the face-value pop-up when isOtherPhoto is false. The
     * prompt passed there is colorCertHint, and the only action offered is the avatar picker.
     */
    private fun showAvatarRequired(activity: Activity, prompt: String) {
        val dialog = ConfirmDialog.create(activity)
                .setIcon(R.drawable.img_faceauthentication_tip).setTitleText("请先完成头像认证哦")
                .setMessage(prompt)
                .setDescription("头像认证用户将拥有专属认证标识，并享受优先推荐、使用马甲、私聊偏好等多项特权！")
                .setConfirmButton("立即上传头像", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(button: View, buttonText: String, dialog: ConfirmDialog): Boolean {
                        ClubHost.currentFlow().openAvatarPicker(activity)
                        return true
                    }
                })
                .setCancelText("")
        dialog.show()
        VdsAgent.showDialog(dialog)
    }

    /**
     * Shown for a passed real-person badge. The confirm button goes on to the avatar picker, and
     * the extra button reopens CertRealActivity with the same single-top flags, so the user can
     * redo recognition.
     */
    private fun showRealPassed(activity: Activity) {
        val dialog = ConfirmDialog.create(activity)
                .setIcon(R.drawable.img_faceauthentication_tip).setTitleText("你已完成真人识别")
                .setDescription("现在可以上传头像啦！")
                .setConfirmButton("", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(button: View, buttonText: String, dialog: ConfirmDialog): Boolean {
                        ClubHost.currentFlow().openAvatarPicker(activity)
                        return true
                    }
                })
                .addButton("更新真人识别", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(button: View, buttonText: String, dialog: ConfirmDialog): Boolean {
                        val options = Bundle.EMPTY
                        val intent = Intent(activity, CertRealActivity::class.java)
                        if (options != Bundle.EMPTY) {
                            intent.putExtras(options)
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        activity.startActivity(intent)
                        return true
                    }
                })
                .setCancelText("")
        dialog.show()
        VdsAgent.showDialog(dialog)
    }

    /**
     * Shown for a passed avatar badge. Both actions are added with addButton and no confirm button
     * is set: one opens the avatar picker, the other restarts real-person recognition.
     */
    private fun showAvatarPassed(activity: Activity) {
        val dialog = ConfirmDialog.create(activity)
                .setIcon(R.drawable.img_faceauthentication_tip).setTitleText("你已通过头像认证")
                .addButton("", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(button: View, buttonText: String, dialog: ConfirmDialog): Boolean {
                        ClubHost.currentFlow().openAvatarPicker(activity)
                        return true
                    }
                })
                .addButton("更新真人识别", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(button: View, buttonText: String, dialog: ConfirmDialog): Boolean {
                        if (activity != null) {
                            val options = Bundle.EMPTY
                            val intent = Intent(activity, CertRealActivity::class.java)
                            if (options != Bundle.EMPTY) {
                                intent.putExtras(options)
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            activity.startActivity(intent)
                        }
                        return true
                    }
                })
                .setCancelText("")
        dialog.show()
        VdsAgent.showDialog(dialog)
    }

    /**
     * Shown while the avatar badge is pending manual review. The single button lets the user pick
     * a different photo through the avatar picker.
     */
    private fun showAvatarReviewPending(activity: Activity) {
        val dialog = ConfirmDialog.create(activity)
                .setMessage("你的头像与面容对比不一致，正在人工审核中。审核通过后即可获得头像认证（12小时内完成）")
                .setCancelText("")
                .setConfirmButton("使用其他照片", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(button: View, buttonText: String, dialog: ConfirmDialog): Boolean {
                        ClubHost.currentFlow().openAvatarPicker(activity)
                        return true
                    }
                })
        dialog.show()
        VdsAgent.showDialog(dialog)
    }


    /**
     * Uses the shared cert dialog layout with the school icon. Its confirm button records the
     * official-certification event and opens the upload page for famousSchool.
     */
    private fun showFamousSchoolDialog(activity: Activity, prompt: String, publicCert: Boolean, showDialog: Boolean, isOtherPhoto: Boolean) {
        if (!publicCert) {
            showRealPersonRequired(activity, "")
        } else {
            val dialog = ConfirmDialog.createWithStyle(activity, R.layout.dialog_confirm_cert)
                    .setIcon(R.drawable.ic_culturelevel_light_55pt).setTitleText("")
                    .setMessage("有趣的灵魂才是征服对象的真正利器")
                    .setDescription(prompt)
                    .setConfirmButton("", object : ConfirmDialog.DialogButtonListener {
                        override fun onButtonClick(button: View, buttonText: String, dialog: ConfirmDialog): Boolean {
                            GrowingTracker.newEventBuilder(EventNames.certificationOfficial).track2()
                            // 打开上传页面
                            CertSugarUploadActivity.launch(activity, BadgeEnum.famousSchool)
                            return true
                        }
                    }).setCloseButton()
            dialog.show()
            VdsAgent.showDialog(dialog)
        }
    }

    /**
     * Unlike the school and influence dialogs, this one returns early instead of using an else
     * branch, because the pay entry below must only be set up when publicCert is true.
     */
    private fun showWealthDialog(activity: Activity, prompt: String, publicCert: Boolean, showDialog: Boolean, isOtherPhoto: Boolean) {
        if (!publicCert) {
            showRealPersonRequired(activity, "")
            return
        }

        val dialog = ConfirmDialog.createWithStyle(activity, R.layout.dialog_confirm_cert)
                .setIcon(R.drawable.ic_wealthlevel_light_55pt).setTitleText("")
                .setMessage("有钱我们就是很好的朋友").setDescription(prompt)
                .setConfirmButton("", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(button: View, buttonText: String, dialog: ConfirmDialog): Boolean {
                        GrowingTracker.newEventBuilder(EventNames.certificationOfficial).track2()
                        CertSugarUploadActivity.launch(activity, BadgeEnum.richProve)
                        return true
                    }
                }).setCloseButton()
        // Only the wealth variant makes this pay entry visible and attaches a click handler to it.
        // The cast fails if the view is missing or is not a FrameLayout.
        val dialogView = dialog.findViewById<View>(R.id.layout_cert_wealth) as FrameLayout

        dialogView.visibility = View.VISIBLE
        dialogView.setOnClickListener {
            GrowingTracker.newEventBuilder(EventNames.certificationPay)
                    .track2()
            // 拿到价格信息
            PayServiceHolder.getPayController().requestRichCertInfo(object : ApiCallback<SMaleRichCertCostMybVO>() {
                override fun onSuccess(data: SMaleRichCertCostMybVO) {
                    super.onSuccess(data)
                    UserModule.sharedFlow().openCertPay(activity, data)
                }
            })
            // The dialog is dismissed right after the price request is sent, without waiting for
            // the reply. The pay screen therefore opens later from the callback, using the
            // captured activity.
            dialog.dismiss()
        }
        dialog.show()
        VdsAgent.showDialog(dialog)

    }

    /**
     * Same structure as the school dialog, with the influence icon and message. The confirm button
     * opens the upload page for powerV.
     */
    private fun showInfluenceDialog(activity: Activity, prompt: String, publicCert: Boolean, showDialog: Boolean, isOtherPhoto: Boolean) {
        if (!publicCert) {
            showRealPersonRequired(activity, "")
        } else {
            val dialog = ConfirmDialog.createWithStyle(activity, R.layout.dialog_confirm_cert)
                    .setIcon(R.drawable.ic_influencelevel_light_55pt).setTitleText("")
                    .setMessage("你可能是某个圈子中的大V")
                    .setDescription(prompt)
                    .setConfirmButton("", object : ConfirmDialog.DialogButtonListener {
                        override fun onButtonClick(button: View, buttonText: String, dialog: ConfirmDialog): Boolean {
                            // 打开上传页面
                            GrowingTracker.newEventBuilder(EventNames.certificationOfficial).track2()
                            CertSugarUploadActivity.launch(activity, BadgeEnum.powerV)
                            return true
                        }
                    }).setCloseButton()
            dialog.show()
            VdsAgent.showDialog(dialog)
        }
    }

    /**
     * Face-value certification uses a full-screen PopupWindow instead of a ConfirmDialog. It
     * offers a public option and a private option, and each one dismisses the pop-up after acting.
     */
    private fun showCertSelectPopup(activity: Activity, prompt: String, publicCert: Boolean, showDialog: Boolean, isOtherPhoto: Boolean) {
        if (!publicCert) {
            showRealPersonRequired(activity, "")
        } else {
            // 选择弹层：公开认证 / 私有认证
            val contentView = LayoutInflater.from(activity).inflate(R.layout.activity_cert_select, null)
            val certSelectPopup = PopupWindow(activity)
            certSelectPopup.contentView = contentView
            certSelectPopup.setBackgroundDrawable(ColorDrawable())

            contentView.findViewById<View>(R.id.btn_cert_sugar_close).setOnClickListener({ v -> certSelectPopup.dismiss() })

            // The public option only posts a certification moment when isOtherPhoto is true.
            // Otherwise it asks for an avatar first, and in both cases the pop-up is dismissed.
            contentView.findViewById<View>(R.id.layout_cert_sugar_public).setOnClickListener({ v ->
                if (isOtherPhoto) {
                    GrowingTracker.newEventBuilder(EventNames.certificationPublicRelease).track2()
                    MomentPostCertActivity.start(activity, null)
                } else {
                    showAvatarRequired(activity, colorCertHint)
                }
                certSelectPopup.dismiss()
            })
            // 私有认证
            contentView.findViewById<View>(R.id.layout_cert_sugar_private).setOnClickListener({ v ->
                GrowingTracker.newEventBuilder(EventNames.certificationOfficial).track2()
                // The private option always goes to the upload page for faceValue, whatever
                // isOtherPhoto is.
                CertSugarUploadActivity.launch(activity, BadgeEnum.faceValue)
                certSelectPopup.dismiss()
            })

            contentView.findViewById<View>(R.id.btn_cert_sugar_close).setOnClickListener({ v -> certSelectPopup.dismiss() })
            val tvCertDescription = contentView.findViewById<View>(R.id.tv_cert_description) as TextView
            tvCertDescription.text = prompt
            // The pop-up is sized to the full display width and height taken from DisplayMetrics,
            // so it covers the whole screen.
            val dm = DisplayMetrics()
            val windowManager = activity.windowManager
            windowManager.defaultDisplay.getMetrics(dm)
            certSelectPopup.width = dm.widthPixels
            certSelectPopup.height = dm.heightPixels
            // With NO_GRAVITY and offset 0,0, the pop-up is anchored at the top-left corner of the
            // window's decor view.
            certSelectPopup.showAtLocation(activity.window.decorView, Gravity.NO_GRAVITY, 0, 0)
            VdsAgent.showAtLocation(certSelectPopup, activity.window.decorView, Gravity.NO_GRAVITY, 0, 0)

            // 屏幕高度较小时隐藏头部
            val manager = activity.windowManager
            val display = manager.defaultDisplay
            val screenPoint = Point()
            display.getSize(screenPoint)
            // This check runs after the pop-up is shown and uses the display size in pixels from
            // Display.getSize. Example: a reported height of 1280 hides the header view, while
            // 1920 keeps it.
            if (screenPoint.y < 1500) {
                contentView.findViewById<View>(R.id.ll_cert_head).visibility = View.GONE
            }
        }

    }


    /**
     * Looks up the current user's ownedBadges to decide between the owned and not-owned versions
     * of the badge dialog. The role value is passed on as the prompt text.
     */
    fun startBadgeCert(activity: Activity, badge: BadgeEnum, role: String) {
        val user = UserModule.sharedController().getUser()
        if (user.ownedBadges.contains(badge)) {
            // 已拥有该标识
            showBadgeDialog(activity, badge, true, role)
        } else {
            // 未拥有该标识
            showBadgeDialog(activity, badge, false, role)
        }
    }

    /**
     * Builds the body text by joining prompt with fixed text for each badge and picks the matching
     * icon, then delegates to buildBadgeDialog. startCertFlow calls this with an empty prompt,
     * while startBadgeCert passes its role.
     */
    fun showBadgeDialog(activity: Activity, badgeEnum: BadgeEnum, owned: Boolean, prompt: String) {
        var text = ""
        var dialogIcon = 0

        // A badge not listed here keeps the initial text and an icon id of 0 when passed to
        // buildBadgeDialog.
        when (badgeEnum) {
            BadgeEnum.famousSchool // 学历认证
            -> {
                text = prompt + ""
                dialogIcon = R.drawable.img_culturelevel_tip
            }
            BadgeEnum.faceReal // 头像认证
            -> {
                text = prompt + "的头像已通过真人识别是" + prompt + ""
                dialogIcon = R.drawable.img_headcertification_tip
            }
            BadgeEnum.faceValue // 颜值认证
            -> {
                text = prompt + "的高颜值受到广泛认可哦！"
                dialogIcon = R.drawable.img_facevalueauthentication_tip
            }

            BadgeEnum.powerV // 影响力认证
            -> {
                text = prompt + "在微博、抖音快手、知乎、instagram等其他知名平台上拥有大量粉丝"
                dialogIcon = R.drawable.img_influencelevel_tip
            }

            BadgeEnum.richProve // 财富认证
            -> {
                text = prompt
                dialogIcon = R.drawable.img_wealthlevel_tip
            }

            BadgeEnum.realUser // 真人识别
            -> {
                text = prompt + "已通过人脸识别确定是我们的同类（不是机器人），不能表示相册照片是" + prompt + "本人，除非照片挂有【本人】标识。"
                dialogIcon = R.drawable.img_facedistinguish_tip
            }

            else -> {
            }
        }

        buildBadgeDialog(activity, text, dialogIcon, owned, badgeEnum)
    }

    /**
     * Both variants share the icon, the more-text body and the cancel-on-outside-touch setting.
     * Only the not-owned variant adds tracking and a route to the certification center.
     */
    private fun buildBadgeDialog(activity: Activity, text: String, dialogIcon: Int, owned: Boolean, badgeEnum: BadgeEnum) {
        val dialog = ConfirmDialog.create(activity).setIcon(dialogIcon)
                .setMoreText(text)

        // This is set before the branch, so both the owned and not-owned dialogs close when the
        // user touches outside them.
        dialog.setCanceledOnTouchOutside(true)
        if (owned) {
            val confirmDialog = dialog.setConfirmButton("", object : ConfirmDialog.DialogButtonListener {
                override fun onButtonClick(button: View, buttonText: String, dialog: ConfirmDialog): Boolean {
                    return true
                }
            })
            confirmDialog.show()
            VdsAgent.showDialog(confirmDialog)
        } else {
            // This view event fires as soon as a not-owned badge dialog is built, before the user
            // taps anything. The badge's text is attached as badgeTypes.
            GrowingTracker.newEventBuilder(EventNames.userInfoBadge)
                    .addProperty(ParamKeys.badgeTypes, BadgeEnum.getBadgeText(badgeEnum)).track2()
            // 未拥有：可前往认证
            val confirmDialog = dialog.setConfirmButton("", object : ConfirmDialog.DialogButtonListener {
                override fun onButtonClick(button: View, buttonText: String, dialog: ConfirmDialog): Boolean {

                    // The tap event repeats the badgeTypes property, so the view event and the tap
                    // event can be matched per badge.
                    GrowingTracker.newEventBuilder(EventNames.certificationRemindUserInfoBadge)
                            .addProperty(ParamKeys.badgeTypes, BadgeEnum.getBadgeText(badgeEnum)).track2()
                    UserModule.sharedFlow().openCertCenter(activity)
                    return true
                }
            })
                    .setCancelText("")
            confirmDialog.show()
            VdsAgent.showDialog(confirmDialog)
        }
    }

    /**
     * Called only from the confirm button of the real-person-required dialog, right before
     * CertRealActivity starts.
     */
    private fun trackEvent() {
        GrowingTracker.newEventBuilder(EventNames.faceidLeadSelfphoto).track2()
    }
}
