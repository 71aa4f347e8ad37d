package club.brivoza.app.user.ui.dialog

import android.app.Activity
import android.content.Context

import club.brivoza.app.club.ClubHost
import club.brivoza.app.session.SessionComponent
import club.brivoza.app.user.UserModule

import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton

import io.reactivex.functions.Consumer

/**
 * 用户权限的门槛：绑定手机、真人认证、头像认证。满足时放行，不满足时弹出说明并把用户带到对应的绑定/认证页面。
 * 当前用户取自 UserModule.sharedController().getUser()，还没有用户时一律按不满足处理。
 */
object UserLimitDialogs {

    /**
     * 已绑定手机返回 true；否则弹窗引导去绑定手机并返回 false。
     */
    fun isPhoneBound(activity: Activity?): Boolean {
        val user = UserModule.sharedController().getUser()
        if (user != null && user.isBindPhone()) {
            return true
        }
        if (activity != null) {
            DialogUtils.showConfirmDialog(activity, "请先绑定手机号", "为了账号安全，绑定手机号后才可以继续操作",
                    "取消", "去绑定", Consumer { button ->
                if (button == EnumConfirmDialogButton.RIGHT) {
                    SessionComponent.getNavigator().startBindMobile(activity, false)
                }
            })
        }
        return false
    }

    private fun hasRealCert(): Boolean {
        val user = UserModule.sharedController().getUser()
        return user != null && user.hasRealCert()
    }

    /**
     * 已完成真人认证返回 true。direct 为 true 时不再说明，直接打开真人认证；否则弹出真人认证的说明。
     */
    @JvmOverloads
    fun gotoClubSetting(activity: Activity?, direct: Boolean = false): Boolean {
        if (hasRealCert()) {
            return true
        }
        if (activity != null) {
            if (direct) {
                UserModule.sharedFlow().openCertReal(activity)
            } else {
                showFaceVerifyDialog(activity)
            }
        }
        return false
    }

    /**
     * 完成真人认证（checkPhone 时还要已绑定手机）才执行 block，否则弹出对应的引导。
     */
    fun runWithRealCert(activity: Activity?, checkPhone: Boolean, block: () -> Unit) {
        if (checkPhone && !isPhoneBound(activity)) {
            return
        }
        if (hasRealCert()) {
            block()
        } else {
            showFaceVerifyDialog(activity)
        }
    }

    private fun showRealCertGuide(activity: Activity?, title: String?, message: String, onDismiss: (() -> Unit)? = null) {
        if (activity == null) {
            return
        }
        DialogUtils.showConfirmDialog(activity, title, message, "取消", "去认证", Consumer { button ->
            if (button == EnumConfirmDialogButton.RIGHT) {
                UserModule.sharedFlow().openCertReal(activity)
            }
            onDismiss?.invoke()
        })
    }

    fun showFaceVerifyDialog(activity: Activity?) {
        showRealCertGuide(activity, "请先完成真人识别哦", "通过人脸识别确认你是真人（只需5秒），即可使用这项功能")
    }

    fun showFaceTagDialog(activity: Activity?) {
        showRealCertGuide(activity, "请先完成真人识别哦", "完成真人识别后，才可以给照片打上【本人】标识")
    }

    fun showPhotoBurnDialog(activity: Activity?) {
        showRealCertGuide(activity, "阅后即焚照片", "完成真人识别后，才可以查看阅后即焚照片")
    }

    fun showHandsUpLimitDialog(activity: Activity?, onDismiss: (() -> Unit)?) {
        showRealCertGuide(activity, "举手次数已用完", "未认证用户的举手次数有限，完成真人识别后可以继续举手", onDismiss)
    }

    fun showFirstPostMomentGuide(activity: Activity?, finishOnDismiss: Boolean, onDismiss: (() -> Unit)?) {
        showRealCertGuide(activity, "发布显摆", "未认证用户发布显摆的次数已用完，完成真人识别后可以继续发布") {
            if (finishOnDismiss) activity?.finish()
            onDismiss?.invoke()
        }
    }

    fun showFirstPostCommentGuide(activity: Activity?, finishOnDismiss: Boolean, onDismiss: (() -> Unit)?) {
        showRealCertGuide(activity, "发表评论", "未认证用户的评论次数已用完，完成真人识别后可以继续评论") {
            if (finishOnDismiss) activity?.finish()
            onDismiss?.invoke()
        }
    }

    fun showVoteDialog(context: Context?) {
        showRealCertGuide(context as? Activity, null, "完成真人识别后，才可以参与投票")
    }

    fun showRealCertLimitDialog(activity: Activity?, isGoodLooking: Boolean?) {
        val message = if (isGoodLooking == true) "对方只接受颜值认证用户的私聊，完成认证后再来吧"
        else "对方只接受真人认证用户的私聊，完成真人识别后再来吧"
        showRealCertGuide(activity, null, message)
    }

    fun showTeamCertLimitDialog(activity: Activity?) {
        showRealCertGuide(activity, null, "完成真人识别后，才可以在群里聊天")
    }

    /**
     * 头像认证：上传一张本人头像，与真人识别的面容比对。
     */
    fun showAvatarUploadDialog(activity: Activity?) {
        if (activity == null) {
            return
        }
        DialogUtils.showConfirmDialog(activity, "请先完成头像认证哦",
                "头像认证用户将拥有专属认证标识，并享受优先推荐、使用马甲、私聊偏好等多项特权！",
                "取消", "立即上传头像", Consumer { button ->
            if (button == EnumConfirmDialogButton.RIGHT) {
                ClubHost.currentFlow().openAvatarUpload(activity, false)
            }
        })
    }

    /**
     * right 为右边按钮（回调 RIGHT），left 为另一个按钮（回调 MIDDLE）。
     */
    fun showConfirmDialog(activity: Activity?, title: String?, message: String, right: String, left: String,
                          callback: (EnumConfirmDialogButton) -> Unit) {
        if (activity == null) {
            return
        }
        DialogUtils.showConfirmDialog(activity, title, message, left, right, Consumer { callback(it) })
    }
}
