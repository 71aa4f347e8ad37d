/*
 * Handles the "more" menu of a moment by mapping each tapped label to a controller call on the
 * given item. The toggle entries send the inverse of the item's current flag, so each label pair
 * works in either direction, and the result goes to one of the callbacks passed in. Deletion asks
 * for confirmation first. The mute-user and invite entries open other screens instead of calling
 * the controller, and unknown or null labels do nothing.
 */
package club.brivoza.app.moment.utils

import android.app.Activity
import club.brivoza.app.moment.ui.activity.ShutUpActivity
import com.ch.base.net.result.CommonResult
import club.brivoza.app.moment.model.entity.MomentDetailItem
import android.content.DialogInterface
import club.brivoza.app.club.ui.usercard.UserCardDialog
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.request.PutMomentCanchatParam
import club.brivoza.app.moment.model.request.PutMomentCommentsCloseParam
import club.brivoza.app.utils.ShareHelper
import com.ch.base.net.ApiCallback
import com.ch.chui.custom.LoadingHelper
import com.ch.chui.dialog.DialogFactory
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import io.reactivex.functions.Consumer

/**
 * 点击更多菜单操作时的消费者函数。
 */
class MomentMenuConsumer(
    private val activity: Activity,
    private val item: SMomentItemVO,
    private val anonymous: Boolean,
    private val canChatCallback: ApiCallback<*>,
    private val commentCloseCallback: ApiCallback<*>,
    private val privateCallback: ApiCallback<*>,
    private val deleteCallback: ApiCallback<*>
) : Consumer<String> {

    /**
     * The callbacks arrive as ApiCallback<*> and are cast unchecked. Callers must therefore supply
     * callbacks built for MomentDetailItem, or for CommonResult in the delete case, since this
     * cast does not detect a mismatch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun accept(s: String?) {
        when (s) {
            "禁止马甲评论", "允许马甲评论" -> {
                // Sends !canChatMaster: a moment that currently allows alias chat gets false. No
                // spinner is shown for this entry.
                MomentComponent.getMomentController()
                    .setMomentCanChat(
                        PutMomentCanchatParam(!item.canChatMaster, item.id),
                        canChatCallback as ApiCallback<MomentDetailItem>
                    )
            }
            "设为私密显摆", "公开显摆" -> {
                // The spinner is shown here, but this class never dismisses it.
                LoadingHelper.getInstance().show(activity)
                MomentComponent.getMomentController()
                    .postPrivateMoment(item.id, !item.myPrivate, privateCallback as ApiCallback<MomentDetailItem>)
            }
            "分享" -> {
                MomentComponent.getMomentController()
                    .recordBehavior("forward", anonymous, item.id)
                ShareHelper.shareMoment(activity, item)
            }
            "删除" -> {
                val builder = DialogFactory(activity)
                builder.setTitle("提示")
                builder.setMessage("要删除这条内容吗？")
                builder.setNegativeButton("取消", DismissClickListener)
                // Only the positive button deletes. It closes the dialog before showing the
                // spinner and calling deleteMomentById.
                builder.setPositiveButton("确认删除", object : DialogInterface.OnClickListener {
                    @Instrumented
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        VdsAgent.onClick(this, dialog, which)
                        dialog.dismiss()
                        LoadingHelper.getInstance().show(activity)
                        MomentComponent.getMomentController()
                            .deleteMomentById(item.id, deleteCallback as ApiCallback<CommonResult>)
                    }
                })
                val dialog = builder.create()
                dialog.show()
                VdsAgent.showDialog(dialog)
            }
            "禁言用户" -> {
                ShutUpActivity.start(activity, item)
            }
            "邀请小伙伴点赞" -> {
                // attach may return null, and in that case nothing is shown.
                val dialog = UserCardDialog().attach(activity)
                if (dialog != null) {
                    dialog.show(UserCardDialog.labelSecond)
                }
            }
            "邀请小伙伴互赞" -> {
                // 不做处理。
            }
            "关闭评论", "开放评论" -> {
                LoadingHelper.getInstance().show(activity)
                MomentComponent.getMomentController()
                    .closeComments(
                        PutMomentCommentsCloseParam(
                            item.id,
                            if (!item.commentClosed) true else false
                        ),
                        commentCloseCallback as ApiCallback<MomentDetailItem>
                    )
            }
            else -> {}
        }
    }

    /**
     * A stateless singleton shared by every delete dialog; the negative button only closes the
     * dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        @Instrumented
        override fun onClick(dialog: DialogInterface, which: Int) {
            VdsAgent.onClick(this, dialog, which)
            dialog.dismiss()
        }
    }
}
