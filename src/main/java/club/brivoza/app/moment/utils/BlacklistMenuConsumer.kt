/*
 * Handles the share, blacklist and report entries of a moment's menu: the tapped label arrives as
 * an RxJava Consumer value, and the code acts on the moment item and host activity given at
 * construction. For blacklist entries the path depends on the item's user. Alias users are toggled
 * through the moment controller. Other users are updated on the server through UserModule, and the
 * change is then mirrored in the NIM friend service's blacklist. If the user is already flagged
 * black, the change runs at once; otherwise it runs only after a confirm dialog. On the non-alias
 * paths a loading spinner is shown before each server call and dismissed in every shown callback,
 * and each success sends a local broadcast with the new state, the moment id and the user id.
 */
package club.brivoza.app.moment.utils

import android.app.Activity
import android.content.Intent
import club.brivoza.app.R
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.ui.activity.MomentDetailActivity
import club.brivoza.app.user.UserModule
import club.brivoza.app.utils.ShareHelper
import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.ch.chui.custom.LoadingHelper
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.friend.FriendService
import io.reactivex.functions.Consumer

/**
 * 点击黑名单相关菜单操作时的消费者函数。
 * 注意：依赖 [MomentComponent] 中的接口。
 */
class BlacklistMenuConsumer(
    private val anonymous: Boolean,
    private val item: SMomentItemVO,
    private val activity: Activity
) : Consumer<String> {

    /**
     * Dispatches on the exact menu label, so a null or unknown label matches no branch and does
     * nothing. Both blacklist labels share one branch, so the direction of the toggle is decided
     * by item.user.black, not by which label was tapped.
     */
    override fun accept(s: String?) {
        when (s) {
            "分享" -> {
                // Logs the "forward" behaviour with the constructor's anonymous flag before
                // opening the share sheet.
                MomentComponent.getMomentController()
                    .recordBehavior("forward", anonymous, item.id)
                ShareHelper.shareMoment(activity, item)
            }
            "加入黑名单", "移除黑名单" -> {
                // Already blacklisted: the removal starts immediately, without a confirm dialog.
                if (item.user.black) {
                    // Alias users are handled entirely by the moment controller's toggleBlacklist,
                    // with no spinner, toast or broadcast here.
                    if (item.user.isAlias()) {
                        MomentComponent.getMomentController()
                            .toggleBlacklist(item.id, item.user)
                    } else {
                        // Non-alias unblock: the spinner stays up until the server call ends in
                        // onSuccess or onFailed.
                        LoadingHelper.getInstance().show(activity)
                        UserModule.sharedController()
                            .updateBlack("del", item.user.id,
                                object : ApiCallback<CommonResult>() {
                                    override fun onSuccess(data: CommonResult?) {
                                        super.onSuccess(data)
                                        // The NIM blacklist entry is removed only after the server
                                        // accepted "del". No callback is set on the NIM call, so
                                        // the toast and broadcast do not wait for its result.
                                        NIMClient.getService(FriendService::class.java)
                                            .removeFromBlackList(item.user.id)
                                        ToastUtils.showShort("已移出黑名单")
                                        LoadingHelper.getInstance().dismiss(activity)
                                        // The state extra is !item.user.black, read when the
                                        // callback runs. For an unblock where the flag is still
                                        // true, it is false.
                                        val intent = Intent(
                                            "Broadcast_ADD_ALIAS_BLACK"
                                        )
                                        intent.putExtra(
                                            "Broadcast_ADD_ALIAS_BLACK",
                                            !item.user.black
                                        )
                                        intent.putExtra(
                                            "Broadcast_ADD_ALIAS_BLACK_ID",
                                            item.id
                                        )
                                        intent.putExtra(
                                            "Broadcast_ADD_ALIAS_BLACK_USER_ID",
                                            item.user.id
                                        )
                                        LocalBroadcasts.sendIntent(intent)
                                    }

                                    // Server refusal: shows the server's message and drops the
                                    // spinner, and the NIM blacklist is left unchanged.
                                    override fun onFailed(status: APIStatus) {
                                        super.onFailed(status)
                                        ToastUtils.showShort(status.message)
                                        LoadingHelper.getInstance().dismiss(activity)
                                    }
                                }
                            )
                    }
                } else {
                    // Blocking is logged as "black" as soon as the entry is chosen, before the
                    // user confirms, so it is recorded even if the dialog is cancelled.
                    MomentComponent.getMomentController()
                        .recordBehavior("black", anonymous, item.id)
                    // Alias block: the dialog text picks her or his by isFemale, and only the
                    // RIGHT button runs toggleBlacklist; any other button changes nothing.
                    if (item.user.isAlias()) {
                        DialogUtils.showConfirmDialog(activity,
                            if (item.user.isFemale())
                                "你将不会再看见她的马甲显摆，并且她的马甲不能再评论/私聊你，确定吗？"
                            else
                                "你将不会再看见他的马甲显摆，并且他的马甲不能再评论/私聊你，确定吗？",
                            "确定",
                            Consumer<EnumConfirmDialogButton> { button ->
                                if (button == EnumConfirmDialogButton.RIGHT) {
                                    MomentComponent.getMomentController()
                                        .toggleBlacklist(item.id, item.user)
                                }
                            }
                        )
                    } else {
                        // Non-alias block: the same confirm-first rule applies, but the change
                        // goes to the server first and then to NIM.
                        DialogUtils.showConfirmDialog(activity,
                            "你们将无法看见对方和对方的显摆、愿望，确定吗？",
                            "确定",
                            Consumer<EnumConfirmDialogButton> { data ->
                                when (data) {
                                    // Only the RIGHT button acts; every other button falls into
                                    // the empty else branch.
                                    EnumConfirmDialogButton.RIGHT -> {
                                        // The action is recomputed when the button is pressed. It
                                        // is "add" while the user is not flagged black, and "del"
                                        // if the flag became true in the meantime.
                                        var action = "del"
                                        if (!item.user.black) {
                                            action = "add"
                                        }
                                        LoadingHelper.getInstance().show(activity)
                                        UserModule.sharedController()
                                            .updateBlack(action, item.user.id,
                                                object : ApiCallback<CommonResult>() {
                                                    override fun onSuccess(
                                                        data: CommonResult?
                                                    ) {
                                                        super.onSuccess(data)
                                                        // The success handler branches on the same flag
                                                        // again. If it is true, it repeats the unblock steps
                                                        // of the direct path; if it is false, it goes on to
                                                        // the NIM block.
                                                        if (item.user.black) {
                                                            NIMClient.getService(
                                                                FriendService::class.java
                                                            ).removeFromBlackList(item.user.id)
                                                            ToastUtils.showShort("已移出黑名单")
                                                            LoadingHelper.getInstance().dismiss(activity)
                                                            val intent = Intent(
                                                                "Broadcast_ADD_ALIAS_BLACK"
                                                            )
                                                            intent.putExtra(
                                                                "Broadcast_ADD_ALIAS_BLACK",
                                                                !item.user.black
                                                            )
                                                            intent.putExtra(
                                                                "Broadcast_ADD_ALIAS_BLACK_ID",
                                                                item.id
                                                            )
                                                            intent.putExtra(
                                                                "Broadcast_ADD_ALIAS_BLACK_USER_ID",
                                                                item.user.id
                                                            )
                                                            LocalBroadcasts.sendIntent(intent)
                                                        } else {
                                                            // For a block the server change comes first and
                                                            // NIM's addToBlackList second. The toast, spinner
                                                            // dismissal and broadcast wait for NIM's callback
                                                            // instead of running at once.
                                                            NIMClient.getService(
                                                                FriendService::class.java
                                                            ).addToBlackList(item.user.id)
                                                                .setCallback(
                                                                    object : RequestCallback<Void> {
                                                                        override fun onSuccess(
                                                                            result: Void?
                                                                        ) {
                                                                            ToastUtils.showShort("已加入黑名单")
                                                                            LoadingHelper.getInstance()
                                                                                .dismiss(activity)
                                                                            val intent = Intent(
                                                                                "Broadcast_ADD_ALIAS_BLACK"
                                                                            )
                                                                            // The flag is normally still false here, so the
                                                                            // state extra sent is true.
                                                                            intent.putExtra(
                                                                                "Broadcast_ADD_ALIAS_BLACK",
                                                                                !item.user.black
                                                                            )
                                                                            intent.putExtra(
                                                                                "Broadcast_ADD_ALIAS_BLACK_ID",
                                                                                item.id
                                                                            )
                                                                            intent.putExtra(
                                                                                "Broadcast_ADD_ALIAS_BLACK_USER_ID",
                                                                                item.user.id
                                                                            )
                                                                            LocalBroadcasts
                                                                                .sendIntent(intent)
                                                                            // After a successful block, only a
                                                                            // MomentDetailActivity host is finished; any other
                                                                            // host activity stays open.
                                                                            if (activity is MomentDetailActivity) {
                                                                                activity.finish()
                                                                            }
                                                                        }

                                                                        override fun onFailed(
                                                                            code: Int
                                                                        ) {
                                                                            // A NIM timeout shows the network-unavailable string
                                                                            // resource, and any other code is shown raw. The
                                                                            // server-side update made before this call stays in
                                                                            // place either way.
                                                                            if (code == ResponseCode.RES_ETIMEOUT) {
                                                                                ToastUtils
                                                                                    .showShortRes(
                                                                                        R.string.network_is_not_available
                                                                                    )
                                                                            } else {
                                                                                ToastUtils.showShort(
                                                                                    "on failed：$code"
                                                                                )
                                                                            }
                                                                            LoadingHelper.getInstance()
                                                                                .dismiss(activity)
                                                                        }

                                                                        // An exception from the NIM call gets the same
                                                                        // handling as a failure code: a message toast, the
                                                                        // spinner dismissed and no broadcast.
                                                                        override fun onException(
                                                                            exception: Throwable
                                                                        ) {
                                                                            ToastUtils.showShort(
                                                                                "on exception：${exception.message}"
                                                                            )
                                                                            LoadingHelper.getInstance()
                                                                                .dismiss(activity)
                                                                        }
                                                                    }
                                                                )
                                                        }
                                                    }

                                                    // Server failure for the add or del call shows its
                                                    // message and dismisses the spinner, and NIM is
                                                    // never called.
                                                    override fun onFailed(status: APIStatus) {
                                                        super.onFailed(status)
                                                        ToastUtils.showShort(status.message)
                                                        LoadingHelper.getInstance().dismiss(activity)
                                                    }
                                                }
                                            )
                                    }
                                    else -> {
                                    }
                                }
                            }
                        )
                    }
                }
            }
            "举报" -> {
                // Reporting logs "complain" first, then opens UserModule's report flow for this
                // moment id.
                MomentComponent.getMomentController()
                    .recordBehavior("complain", anonymous, item.id)
                UserModule.sharedFlow()
                    .reportUser(activity, item.id, null, null, 1)
            }
        }
    }
}
