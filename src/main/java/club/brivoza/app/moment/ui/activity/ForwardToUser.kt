/*
 * Lets the user pick who receives a chat message passed in the launching intent, and returns that
 * choice to the caller as an activity result. Tapping a recent contact opens the forward
 * confirmation dialog at once. Tapping a listed user first asks the server whether chatting is
 * allowed. Once the dialog reports confirmation, either path puts a one-element id list and a
 * session type into the result intent and finishes.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import club.brivoza.app.R
import club.brivoza.app.arrangement.model.entity.ChatTypeEnum
import club.brivoza.app.moment.forward.ForwardDialog
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.nim.NimComponents
import club.brivoza.app.nim.NimRequestApi
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.SCanChatVO

import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

import java.util.ArrayList

class ForwardToUser : ShareToUserActivity() {

    companion object {

        /**
         * Result extra keys that the caller of start reads in its onActivityResult.
         */
        const val RES_DATA = "RES_DATA"
        const val RES_SESSION_TYPE = "RES_SESSION_TYPE"

        // The result carries the chosen contact ids and their session type.
        fun start(activity: Activity, requestCode: Int, data: IMMessage) {
            val intent = Intent(activity, ForwardToUser::class.java)
            // Both click handlers read this extra back and cast it to IMMessage, so it must hold
            // one.
            intent.putExtra("EXTRA_DATA", data)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun initExtData() {
        super.initExtData()
        mSDKTitleBar?.setTitle("你想转发给...")
        mSDKTitleBar?.setRightLabel("取消", null, 0)
        mSDKTitleBar?.setRightTextColor(resources.getColor(R.color.sel_btn_1_n))
    }

    /**
     * Recent contacts skip the chat-permission query and go straight to the confirmation dialog.
     */
    override fun onRecentContactsUserClick(recent: RecentContact?) {
        val data = intent.getSerializableExtra("EXTRA_DATA") as IMMessage
        ForwardDialog.showForwardDialog(activity, data, recent!!) {
            if (it) {
                val list = ArrayList<String>()
                // The list always holds exactly one id, even though the result uses an array list.
                list.add(recent!!.contactId)
                val intent = Intent()
                intent.putStringArrayListExtra(RES_DATA, list)
                // The session type comes from the contact itself rather than being fixed.
                intent.putExtra(RES_SESSION_TYPE, recent.sessionType)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val user = adapter.data[position] as UserBrief
        val data = intent.getSerializableExtra("EXTRA_DATA") as IMMessage

        showProgress()
        // The progress indicator shown just before this call is hidden in onFinish.
        UserModule.sharedController().queryCanChat(user.id, ChatTypeEnum.common, object : ApiCallback<SCanChatVO>() {
            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }

            override fun onSuccess(sCanChatVO: SCanChatVO?) {
                // A null response, or canChat set to false, ends the tap without opening the
                // dialog or showing a message.
                if (sCanChatVO != null && sCanChatVO.canChat) {
                    ForwardDialog.showForwardDialog(activity, data, user) {
                        if (it) {
                            val list = ArrayList<String>()
                            list.add(user.id)
                            val intent = Intent()
                            intent.putStringArrayListExtra(RES_DATA, list)
                            // The session type is fixed to P2P because this path forwards to a
                            // single user's id.
                            intent.putExtra(RES_SESSION_TYPE, SessionTypeEnum.P2P)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                // With a non-null status, a permission dialog is shown; confirming it calls doLike
                // for the tapped user instead of forwarding.
                if (status != null) {
                    NimComponents.getNimController().showChatPermissionDialog(
                        activity,
                        status,
                        user.isFemale,
                        false,
                        object : NimRequestApi.ChatPermissionCallback {
                            override fun onConfirm() {
                                doLike(user)
                            }
                        })
                }
            }
        })
    }
}
