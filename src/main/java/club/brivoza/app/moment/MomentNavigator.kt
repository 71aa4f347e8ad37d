/*
 * Routes the moment feature's screens: each method builds an Intent with its extras, or runs
 * checks first, then starts the target activity. The companion methods open pictures, profiles,
 * the alias dialog, @-user search, comment detail and view permissions with no server call.
 * checkPostPermission and openCommentScreen first load the current user through UserModule and
 * decide in that callback whether to show a blocking dialog or go on, using certification, a
 * per-day post record in SpUtil and sweet thresholds from the moment controller. openPhotoViewer
 * and openVideoPlayer refuse fire content when AppSettings.cityEncoded is set and the viewer did
 * not post it.
 */
package club.brivoza.app.moment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import club.brivoza.app.R
import club.brivoza.app.common.AppSettings
import club.brivoza.app.common.Constants
import club.brivoza.app.moment.model.entity.MomentCommentActivityParam
import club.brivoza.app.moment.model.entity.MomentDetailItem
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.entity.MomentVideo
import club.brivoza.app.moment.model.entity.SCoterieVO
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.forward.MomentUploadDialogs.openCapture
import club.brivoza.app.moment.forward.MomentUploadDialogs.showPostMomentDialog
import club.brivoza.app.moment.sweetgate.SweetGateDialogs
import club.brivoza.app.moment.ui.activity.AtSearchUserActivity
import club.brivoza.app.moment.ui.activity.MomentCommentActivity
import club.brivoza.app.moment.ui.activity.MomentCommentDetailActivity
import club.brivoza.app.moment.ui.activity.MomentListVideoPlayActivity
import club.brivoza.app.moment.ui.activity.MomentLookPermissionsActivity
import club.brivoza.app.moment.ui.activity.MomentPhotoActivity
import club.brivoza.app.moment.ui.activity.NewMomentPictureActivity
import club.brivoza.app.moment.ui.activity.UseAliasDialogActivity
import club.brivoza.app.moment.ui.activity.post.MomentPostAudioActivity
import club.brivoza.app.moment.ui.activity.post.MomentPostPhotoActivity
import club.brivoza.app.moment.ui.activity.post.MomentPostTextActivity
import club.brivoza.app.moment.ui.activity.post.MomentPostVideoActivity
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.model.entity.CCreatePicItem
import club.brivoza.app.user.ui.identity.IdentityDialogs
import club.brivoza.app.utils.ConfirmDialogs
import club.brivoza.app.utils.SpUtil
import com.ch.base.BaseConfig
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogBuilder
import com.ch.chui.dialog.EnumConfirmDialogButton
import io.reactivex.functions.Consumer
import java.io.Serializable
import java.util.Collections

class MomentNavigator {
    companion object {

        @JvmStatic
        fun openNewMomentPictures(activity: Activity, firstPosition: Int, astatars: ArrayList<MomentPic>) {
            // The whole picture list goes into the Intent, with firstPosition telling the viewer
            // which one to show first; the result returns to the caller's onActivityResult under
            // request code 7777, the same code openAtSearchUser uses.
            val intent = Intent(activity, NewMomentPictureActivity::class.java)
            intent.putExtra(NewMomentPictureActivity.EXTRA_CLICK_POSITION, firstPosition)
            intent.putExtra(NewMomentPictureActivity.EXTRA_PIC_LIST, astatars)
            activity.startActivityForResult(intent, 7777)
        }

        @JvmStatic
        fun openUserProfile(activity: Activity, baseUserVO: UserBrief?, orderUserVo: BaseUserVO?) {
            // With either user missing there is nothing to compare, so it returns with no message.
            if (baseUserVO == null || orderUserVo == null) {
                return
            }
            // The self check comes before the alias check, so a user's own alias entry gets the
            // self toast, not the alias one.
            if (baseUserVO.id == orderUserVo.id) {
                ToastUtils.showShort("这是您本尊")
                return
            }

            if (baseUserVO.isAlias) {
                ToastUtils.showShort("这是一个匿名马甲")
                return
            }

            // Only a different, non-alias user reaches the detail screen, tagged with the moment
            // enter path.
            UserModule.sharedFlow().openUserDetail(activity, baseUserVO.id, EnterPathEnum.moment)
        }

        @JvmStatic
        fun openUseAliasDialog(activity: Activity, title: String) {
            val intent = Intent(activity, UseAliasDialogActivity::class.java)
            // The title travels under the plain "TITLE" key, and the result comes back under
            // request code 7779.
            intent.putExtra("TITLE", title)
            activity.startActivityForResult(intent, 7779)
        }

        @JvmStatic
        fun openAtSearchUser(activity: Activity) {
            activity.startActivityForResult(Intent(activity, AtSearchUserActivity::class.java), 7777)
        }

        @JvmStatic
        fun openCommentDetail(activity: Activity, item: MomentDetailItem, commentId: String) {
            val intent = Intent(activity, MomentCommentDetailActivity::class.java)
            // The cast selects putExtra's Serializable overload, so the whole item is handed to
            // the detail screen.
            intent.putExtra("MOMENT_DATA", item as Serializable)
            intent.putExtra("COMMENT_ENTITY", commentId)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun openLookPermissions(activity: Activity, commentId: String) {
            val intent = Intent(activity, MomentLookPermissionsActivity::class.java)
            // The given id is stored under COMMENT_ID for the permissions screen.
            intent.putExtra("COMMENT_ID", commentId)
            activity.startActivity(intent)
        }

    }

    /**
     * Fetches the current user first. An uncertified user may post once a day, as recorded in
     * SP_MOMENT_POST_DATE. A certified user needs sweet of at least createUsage. showDialog true
     * goes straight to a text post; false opens the media chooser.
     */
    fun checkPostPermission(activity: Activity, vo: SCoterieVO?, pics: ArrayList<MomentPic>, showDialog: Boolean) {
        // Only onSuccess is overridden, so every check and every screen below runs only once the
        // current user has loaded in that callback.
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO?>() {
            override fun onSuccess(data: BaseUserVO?) {
                if (!data!!.isCerted) {
                    val postDate = SpUtil.get(Constants.PreferenceKeys.SP_MOMENT_POST_DATE, "null")
                    // The stored value is compared with the uid and today's date joined by "_",
                    // e.g. uid 42 gives "42_" followed by todayDate. The "null" default has no
                    // underscore, so a user with nothing stored never matches and gets the warning
                    // dialog below instead.
                    if (postDate == "${BaseConfig.uid}_${MomentComponent.getMomentController().todayDate}") {
                        val dialog = DialogBuilder(activity)
                        dialog.setTitle("你今天的显摆次数已经用完")
                        dialog.setMessage("未认证用户每天只能显摆1次哦！")
                        dialog.setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                        // The positive button leads to certification rather than to posting.
                        dialog.setPositiveButton("马上认证", DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            UserModule.sharedFlow().openCertCenter(activity)
                        })
                        dialog.create().show()
                    } else {
                        val dialog = DialogBuilder(activity)
                        dialog.setTitle("你还没认证")
                        dialog.setMessage("未认证用户每天只能发布1条显摆，请勿发布低俗内容，一经举报核实将会冻结账号。")
                        // This warning's only button both closes it and continues to posting, so
                        // an uncertified user who has not posted today is warned, not blocked.
                        dialog.setNegativeButton("知道了", DialogInterface.OnClickListener { dialog, which ->
                            if (showDialog) {
                                MomentPostTextActivity.start(activity, vo, data)
                            } else {
                                showPostMomentDialog(activity, "", Consumer<Int> { integer ->
                                    when (integer) {
                                        0 -> {
                                            // Reverses the caller's pics list in place before
                                            // handing it on, so each photo choice flips the same
                                            // list again.
                                            Collections.reverse(pics)
                                            MomentPostPhotoActivity.start(activity, vo, data, pics)
                                        }
                                        // The video screen opens with no preset video here;
                                        // postLive is the path that passes one.
                                        1 -> MomentPostVideoActivity.start(activity, vo, data, null)
                                        2 -> MomentPostAudioActivity.start(activity, vo, data)
                                        3 -> postLive(activity, vo, data)
                                        else -> {
                                        }
                                    }
                                })
                            }

                            dialog.dismiss()
                        })
                        dialog.create().show()
                    }


                } else {
                    // 判断颜值
                    if (data.sweet < MomentComponent.getMomentController().createUsage) {
                        // Certified users skip the daily limit but need sweet of at least
                        // createUsage, e.g. sweet 8 with createUsage 10 shows the publish gate and
                        // stops here.
                        SweetGateDialogs.showPublishGate(activity, data.sweet)
                        return
                    }

                    if (showDialog) {
                        MomentPostTextActivity.start(activity, vo, data)
                    } else {
                        // Uses the same chooser indices as the uncertified path: 0 photo, 1 video,
                        // 2 audio, 3 live capture; any other value does nothing.
                        showPostMomentDialog(activity, "", Consumer<Int> { integer ->
                            when (integer) {
                                0 -> {
                                    Collections.reverse(pics)
                                    MomentPostPhotoActivity.start(activity, vo, data, pics)
                                }
                                1 -> MomentPostVideoActivity.start(activity, vo, data, null)
                                2 -> MomentPostAudioActivity.start(activity, vo, data)
                                3 -> postLive(activity, vo, data)
                                else -> {
                                }
                            }
                        })
                    }
                }
            }
        })
    }

    /** 实拍: the app's capture (its hint first); a photo taken goes to the photo post screen, a video to the video one. */
    private fun postLive(activity: Activity, vo: SCoterieVO?, data: BaseUserVO) {
        openCapture(activity) { _, taken ->
            if (taken is MomentPic) {
                // A captured photo is wrapped in a one-item list for the photo post screen.
                MomentPostPhotoActivity.start(activity, vo, data, arrayListOf(taken))
            } else {
                // Any other result must be a list whose first item is a CCreatePicItem; only that
                // first item is used.
                val item = (taken as ArrayList<*>)[0] as CCreatePicItem
                // Copies the capture into a MomentVideo: videoUrl becomes url, the item's url
                // becomes the thumb, and both sizes are converted with toInt.
                val video = MomentVideo().apply { url = item.videoUrl; thumb = item.url; currentTag = item.currentTag
                    imageWidth = item.imageWidth.toInt(); imageHeight = item.imageHeight.toInt() }
                MomentPostVideoActivity.start(activity, vo, data, video)
            }
        }
    }

    fun openPhotoViewer(activity: Activity, pictures: ArrayList<MomentPic>, position: Int) {
        // position must be a valid index into pictures, or this throws before any check runs.
        val picture = pictures[position]
        // Non-fire pictures always open. Fire pictures are blocked only when cityEncoded is set
        // and the picture was not posted by this user.
        if (picture.fire) {
            // 已经阅后即焚，如果是我发的，直接进入

            if (AppSettings.cityEncoded && !picture._isMyPosted) {
                // The dialog's callback does nothing; the return below keeps the viewer closed.
                ConfirmDialogs.showConfirm(activity, "您查看阅后即焚内容的权限已被禁止5天。", "确定", Consumer<EnumConfirmDialogButton> {

                })
                return
            }
        }

        val intent = Intent(activity, MomentPhotoActivity::class.java)
        // The whole list and the position go to the viewer so it can page through them.
        intent.putExtra("EXTRA_DATA", pictures)
        intent.putExtra("EXTRA_POSITION", position)
        activity.startActivity(intent)
        // Must follow startActivity directly for the zoom enter animation to apply; 0 means no
        // exit animation.
        activity.overridePendingTransition(R.anim.zoom_enter, 0)
    }

    fun openCommentScreen(activity: Activity, param: MomentCommentActivityParam) {
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO?>() {
            // The moment owner bypasses both checks. An uncertified non-owner stops at the verify
            // hint before sweet is looked at.
            override fun onSuccess(data: BaseUserVO?) {
                // 判断认证
                if (!data!!.isCerted && !param.isMomentOwner) {
                    IdentityDialogs.showCommentVerifyHint(activity)
                    return
                }

                // 判断颜值
                if (data.sweet < MomentComponent.getMomentController().commentUsage && !param.isMomentOwner) {
                    // e.g. a certified non-owner with sweet 3 and commentUsage 5 sees the comment
                    // gate instead of the comment screen.
                    SweetGateDialogs.showCommentGate(activity, data.sweet)
                    return
                }

                MomentCommentActivity.start(activity, param)
            }
        })
    }

    fun openVideoPlayer(activity: Activity, entity: SMomentItemVO) {

        // A null video skips the check, and the player opens.
        if (entity.video != null && entity.video.fire) {
            // 被阅后即焚了
            if (AppSettings.cityEncoded && !entity.owner) {
                // Same rule as openPhotoViewer, but ownership comes from entity.owner.
                ConfirmDialogs.showConfirm(activity, "您查看阅后即焚内容的权限已被禁止5天。", "确定", Consumer<EnumConfirmDialogButton> {
                    // 什么都不做
                })
                return
            }
        }

        // The whole entity is passed to the player.
        MomentListVideoPlayActivity.start(activity, entity)


    }
}
