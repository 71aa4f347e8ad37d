/*
 * Decides how a private chat with a profile is opened and reports the outcome through
 * ChatCheckListener. checkChatPermission first requires a bound phone, then either goes to
 * requestChat or, for a VIP target outside the wish type, asks the user to pick real-name or vest
 * chat. requestChat sends targets whose isVerified is false through the server's can-chat check
 * (CanChatCallback, which enters the chat). Everything else goes to checkWishState, which reads
 * the wish state and, on state 0, creates a vest group and opens its team chat. The single shared
 * instance keeps no state between calls; each call carries its own item, activity and listener.
 */
package club.brivoza.app.utils

import android.app.Activity
import android.text.TextUtils
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.entity.ChatTypeEnum
import club.brivoza.app.arrangement.model.request.GetWishUserStateParam
import club.brivoza.app.arrangement.model.request.PutWishVestCreateParam
import club.brivoza.app.arrangement.model.result.SWishUserStateVO
import club.brivoza.app.nim.NimComponents
import club.brivoza.app.nim.NimRequestApi
import club.brivoza.app.nim.model.result.GroupItemResult
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.SCanChatVO
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.ch.chui.custom.LoadingHelper
import io.reactivex.functions.Consumer

/**
 * 发起私聊前的检查
 */
open class ChatCheckUtil private constructor() {
    /**
     * Lazily built singleton; with the constructor private, this is the only way to get an
     * instance, and Kotlin's default lazy mode creates it under a lock.
     */
    companion object {
        val instance: ChatCheckUtil
            get() = instanceLazy.value
        private val instanceLazy: Lazy<ChatCheckUtil> = lazy { ChatCheckUtil() }
    }

    /**
     * In every shown call onChatStarted receives true; onRejected fires only when the user
     * confirms the permission dialog shown after a failed can-chat request.
     */
    interface ChatCheckListener {
        fun onChatStarted(isWish: Boolean)
        fun onRejected()
    }

    /**
     * Branch order: no bound phone does nothing here, an empty nickname toasts, the wish type
     * always goes to requestChat, and isVip false goes to requestChat. isVip true or null opens
     * the choice dialog, since `== false` does not match null.
     */
    fun checkChatPermission(
        item: UserProfile,
        typeEnum: ChatTypeEnum,
        activity: Activity,
        listener: ChatCheckListener
    ) {
        if (UserLimitDialogs.isPhoneBound(activity)) {
            // TextUtils.isEmpty also treats null as empty, and every path to checkWishState passes
            // through this check, so the nickname!! there only sees a non-empty nickname.
            if (TextUtils.isEmpty(item.nickname)) ToastUtils.showShort("愿望已被实现")
            else if (typeEnum == ChatTypeEnum.wish) requestChat(item, typeEnum, listener, activity)
            // 如果不是Vip，直接聊天
            else if (item.isVip == false) requestChat(item, typeEnum, listener, activity)
            // 弹出选择实名或马甲私聊的窗口
            else {
                confirmChatDialog(item, typeEnum, listener, activity)
            }
        }
    }

    private fun confirmChatDialog(
        item: UserProfile,
        type: ChatTypeEnum,
        listener: ChatCheckListener,
        activity: Activity
    ) {
        // Dialog items are matched back by string equality, so "取消" or any other choice matches
        // neither label and leaves the listener uncalled.
        val realName = "使用实名跟" + item.pronoun + "私聊"
        val horse = "用许愿马甲跟" + item.pronoun + "私聊"
        DialogUtils.showNoticeList(activity, "即将跟许愿者私聊，你想要…", "",
            arrayListOf(realName, horse, "取消"),
            Consumer { t ->
                if (t == realName) requestChat(item, type, listener, activity)
                else if (t == horse) checkWishState(item, true, type, listener, activity)
            }
        )
    }

    /**
     * Real-name path: when it reaches checkWishState, it passes isVest false, unlike the vest
     * choice in the dialog, which skips the can-chat query.
     */
    private fun requestChat(
        item: UserProfile,
        cte: ChatTypeEnum,
        listener: ChatCheckListener,
        activity: Activity
    ) {
        // Only isVerified == false goes through queryCanChat. True or null goes straight to
        // checkWishState as non-vest.
        if (item.isVerified == false) UserModule.sharedController()
            .queryCanChat(item.avatarUrl, cte, CanChatCallback(activity, cte, item, listener))
        else checkWishState(item, false, cte, listener, activity)
    }

    /**
     * Nested rather than inner class, so it holds only the references passed in. A null result or
     * canChat false ends silently with no toast and no listener call.
     */
    class CanChatCallback(
        private val activity: Activity,
        private val type: ChatTypeEnum,
        private val item: UserProfile,
        private val listener: ChatCheckListener
    ) : ApiCallback<SCanChatVO>() {
        override fun onSuccess(vo: SCanChatVO?) {
            vo?.let { scanChat ->
                if (scanChat.canChat) {
                    // The loading indicator is shown before enterChat and hidden in that request's
                    // onFinish override, not in onSuccess or onFailed.
                    LoadingHelper.getInstance().show(activity)
                    UserModule.sharedController()
                        .enterChat(
                            activity,
                            type,
                            item.avatarUrl,
                            null,
                            null,
                            object : ApiCallback<CommonResult>() {
                                override fun onSuccess(result: CommonResult?) {
                                    super.onSuccess(result)
                                    listener.onChatStarted(true)
                                }

                                override fun onFailed(status: APIStatus?) {
                                    status?.apply {
                                        ToastUtils.showShort(message)
                                    }
                                }

                                override fun onFinish() {
                                    super.onFinish()
                                    LoadingHelper.getInstance().hide(activity)
                                }
                            }
                        )
                }
            }
        }

        /**
         * For crazyWish a failure only shows the status message. Other types get the permission
         * dialog, whose confirm reports onRejected. This call passes false as the fourth argument,
         * where checkWishState's failure handler passes true and no callback.
         */
        override fun onFailed(status: APIStatus?) {
            super.onFailed(status)
            if (type == ChatTypeEnum.crazyWish) status?.apply { ToastUtils.showShort(message) }
            else NimComponents.getNimController().showChatPermissionDialog(
                activity,
                status,
                item.isFemale,
                false,
                object : NimRequestApi.ChatPermissionCallback {
                    override fun onConfirm() {
                        listener.onRejected()
                    }
                })
        }
    }

    /**
     * isVest describes the sender's identity and isTargetVest copies the target's isVerified. The
     * server state picks the branch: 0 creates the vest group, and any other value goes to
     * showRejectToast.
     */
    private fun checkWishState(
        item: UserProfile,
        isVest: Boolean,
        type: ChatTypeEnum,
        listener: ChatCheckListener,
        activity: Activity
    ) {
        val param = GetWishUserStateParam(item.avatarUrl!!, item.nickname!!).apply {
            this.isVest = isVest; isTargetVest = item.isVerified; chatType = type
        }
        ArrangementModule.repository.getWishUserState(param, object : ApiCallback<SWishUserStateVO>() {
            override fun onSuccess(vo: SWishUserStateVO?) {
                vo?.let {
                    when (it.state) {
                        0 -> {
                            // Shadows the outer request param and carries the same identity flags
                            // plus the chat type into the create call.
                            val param = PutWishVestCreateParam(
                                item.avatarUrl!!, item.nickname!!, isVest, item.isVerified
                            ).apply { chatType = type }

                            ArrangementModule.repository
                                .createVest(param, object : ApiCallback<GroupItemResult>() {
                                    override fun onSuccess(result: GroupItemResult?) {
                                        // A null sessionId ends the flow with no callback.
                                        // Otherwise the listener is told before the team chat
                                        // screen starts.
                                        result?.sessionId?.also {
                                            listener.onChatStarted(true)
                                            NimComponents.getNimFlow().startTeamChat(activity, it)
                                        }
                                    }

                                    override fun onFailed(status: APIStatus?) {
                                        status?.apply {
                                            ToastUtils.showShort(message)
                                        }
                                    }
                                })
                        }
                        else -> {
                            showRejectToast(it.state)
                        }
                    }
                }
            }

            /**
             * 聊天状态异常
             */
            override fun onFailed(status: APIStatus?) {
                // Unlike CanChatCallback, this permission dialog gets no callback, so the listener
                // hears nothing on this failure.
                if (type == ChatTypeEnum.crazyWish) status?.apply { ToastUtils.showShort(message) }
                else NimComponents.getNimController()
                    .showChatPermissionDialog(activity, status, item.isFemale, true)
            }
        })
    }

    /**
     * Maps states 1 to 4 to: peer's app version too old, you blocked them, they blocked you,
     * unverified users can't chat. Any other value, such as 5, shows nothing.
     */
    private fun showRejectToast(state: Int) = when (state) {
        1 -> ToastUtils.showShort("对方APP版本太低")
        2 -> ToastUtils.showShort("自己拉黑了对方")
        3 -> ToastUtils.showShort("对方拉黑了我")
        4 -> ToastUtils.showShort("未认证不能私聊")
        else -> {}
    }
}
