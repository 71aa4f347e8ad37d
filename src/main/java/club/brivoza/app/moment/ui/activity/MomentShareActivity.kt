/*
 * Shows a confirmation dialog for sending one shared item (a moment post, a love-point result, a
 * team invite, a topic tag or a user-card image) to a single chat recipient, and sends it as a NIM
 * message once confirmed. initData reads the MomentShareEntity from the intent, builds the preview
 * text from the concrete shareData type, and fixes accountId and sessionType from either
 * imUserInfo (type 2) or searchUserInfo (type 1). onClick reuses those fields to build a custom or
 * image message, attachTeamInfo adds team sender data, and sendAndFinish posts it. On every send
 * outcome openSessionAndFinish either returns RESULT_OK for team invites or opens the chat and
 * broadcasts success before closing.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import club.brivoza.app.R
import club.brivoza.app.club.model.entity.ShareUserCardToSugarEntity
import club.brivoza.app.moment.model.entity.MomentShareEntity
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.entity.SMomentTabVO
import club.brivoza.app.ui.activity.BaseDialogActivity
import club.brivoza.app.user.model.entity.SSelfLoveResultVO
import club.brivoza.app.user.model.result.SelfLoveResult

import com.ch.base.BaseConfig
import com.ch.base.LocalBroadcasts
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.ch.chui.widget.SymbolTextView
import com.makeramen.roundedimageview.RoundedImageView
import com.obvatra.nim.session.SessionHelper
import com.obvatra.nim.session.extension.LovePointAttachment
import com.obvatra.nim.session.extension.MomentTopicAttachment
import com.obvatra.nim.session.extension.ShareMomentAttachment
import com.obvatra.nim.session.extension.TeamInviteAttachment
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.app.model.STeamItemVO
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.common.ui.imageview.HeadImageView
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.IMMessage

import java.io.File

open class MomentShareActivity : BaseDialogActivity(), View.OnClickListener {

    /**
     * Payload read from the intent in initData; the runtime type of its shareData picks both the
     * preview layout and the kind of message sent.
     */
    private lateinit var shareEntity: MomentShareEntity
    /**
     * Preview text shown in the dialog and reused as the attachment title for moment and
     * love-point shares; it is assigned only inside the shareData branches of initData.
     */
    private lateinit var shareContent: String

    /**
     * Recipient id and session kind are set only in initData, from shareEntity.type, so initData
     * must run before any click; every message builder and session opener uses this pair.
     */
    private lateinit var accountId: String
    private lateinit var sessionType: SessionTypeEnum

    companion object {
        const val DATA_SHARE = "DATA_SHARE"
        /**
         * Longest moment description kept in the preview; longer text is cut to this many
         * characters followed by an ellipsis.
         */
        const val MAX_TEXT = 40

        /**
         * Started for a result so the caller can receive RESULT_OK after a team invite is shared;
         * the entity is read back in initData with getSerializableExtra.
         */
        fun start(activity: Activity, requestCode: Int, entity: MomentShareEntity) {

            val intent = Intent(activity, MomentShareActivity::class.java).apply {
                putExtra(DATA_SHARE, entity)
            }

            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun provideLayoutResId(): Int = R.layout.activity_moment_share

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.btn_close).setOnClickListener(this)
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)
    }

    /**
     * All four optional preview blocks are hidden first, so at most the one matching the shareData
     * type is made visible below.
     */
    override fun initData(savedInstanceState: Bundle?) {

        shareEntity = intent.getSerializableExtra(DATA_SHARE) as MomentShareEntity

        findViewById<ImageView>(R.id.iv_share_image).visibility = View.GONE
        findViewById<FrameLayout>(R.id.ll_share_content).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_team_chat).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_share_moment_topic).visibility = View.GONE

        val shareData = shareEntity.shareData
        when (shareData) {
            is SMomentItemVO -> {
                shareContent = "[显摆]"
                // A null description counts as empty, so the preview is then just the tag plus any
                // type suffix.
                var desc = shareData.desc ?: ""
                // Example: a 45-character description becomes its first 40 characters plus "...",
                // and the type suffix is appended after that.
                if (desc.length > MAX_TEXT) {
                    desc = "${desc.substring(0, MAX_TEXT)}..."
                }
                shareContent += "$desc"

                // Only these four type values add a suffix; any other value leaves the text
                // without one.
                when (shareData.type) {
                    "pics" -> {
                        shareContent += "(图片)"
                    }
                    "video" -> {
                        shareContent += "(视频)"
                    }
                    "voice" -> {
                        shareContent += "(语音)"
                    }
                    "teamShare" -> {
                        shareContent += "(群聊)"
                    }
                }

                findViewById<FrameLayout>(R.id.ll_share_content).visibility = View.VISIBLE
            }
            is SSelfLoveResultVO -> {
                // Love-point results show text only; none of the hidden preview blocks is made
                // visible.
                shareContent = "[爱情观] 我是${shareData.lovePointName}"
            }

            is STeamItemVO -> {
                shareContent = "[群聊邀请]${shareData.name}"
                findViewById<ConstraintLayout>(R.id.cl_team_chat).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_team_chat_name).text = shareData.name
                findViewById<TextView>(R.id.tv_team_chat_introduce).text = shareData.introduce
                // The introduce line is hidden when null or empty, so the team card has no blank
                // row.
                if (TextUtils.isEmpty(shareData.introduce)) {
                    findViewById<TextView>(R.id.tv_team_chat_introduce).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_team_chat_introduce).visibility = View.VISIBLE
                }
                GlideImageLoader.loadImageWithDefault(
                        getActivity(),
                        shareData.icon,
                        R.mipmap.img_defaultimg,
                        findViewById<RoundedImageView>(R.id.iv_team_chat_icon))
            }

            is SMomentTabVO -> {
                // The topic name wrapped in # marks is both the preview text and the topic label;
                // a tab named X shows "#X#".
                shareContent = "#${shareData.name}#"
                findViewById<SymbolTextView>(R.id.tv_moment_topic).text = shareContent
                findViewById<ConstraintLayout>(R.id.cl_share_moment_topic).visibility = View.VISIBLE
                GlideImageLoader.loadImageWithDefault(
                        getActivity(),
                        shareData.icon,
                        R.drawable.img_hashtagtitlemark,
                        findViewById<ImageView>(R.id.iv_moment_topic_icon))
            }

            is ShareUserCardToSugarEntity -> {
                // The card preview shows the image at imagePath, and the same path is sent as an
                // image file on confirm.
                shareContent = "[扩列卡]"

                findViewById<ImageView>(R.id.iv_share_image).visibility = View.VISIBLE

                GlideImageLoader.loadImageWithDefault(
                        getActivity(),
                        shareData.imagePath,
                        R.drawable.img_hashtagtitlemark,
                        findViewById<ImageView>(R.id.iv_share_image))
            }
        }

        findViewById<TextView>(R.id.tv_share_content).text = shareContent

        // Type 2 takes the recipient from imUserInfo and type 1 from searchUserInfo; any other
        // value leaves accountId and sessionType unassigned.
        when (shareEntity.type) {

            2 -> {

                val imUserInfo = shareEntity.imUserInfo

                // P2P recipients get title and avatar from the contact id; team recipients are
                // resolved below in order: normal team profile, then vest info, then the same
                // lookup used for P2P.
                if (imUserInfo != null && imUserInfo.sessionType == SessionTypeEnum.P2P) {

                    findViewById<TextView>(R.id.user_nickname).text =
                            UserInfoHelper.getUserTitleName(imUserInfo.contactId, imUserInfo.sessionType)

                    findViewById<HeadImageView>(R.id.user_avatar).loadBuddyAvatar(imUserInfo.contactId ?: "")
                } else {

                    if (imUserInfo != null && imUserInfo.sessionType == SessionTypeEnum.Team) {

                        if (NimUIKitImpl.getSugarAppProvider().isNormalTeam(imUserInfo.contactId)) {

                            val team = NimUIKitImpl.getSugarAppProvider()
                                    .getNormalTeam(imUserInfo.contactId)

                            findViewById<TextView>(R.id.user_nickname).text = team.name

                            findViewById<HeadImageView>(R.id.user_avatar).loadAvatar(team.icon)
                        } else {
                            // For an id that is not a normal team but is in the vest list, the
                            // header shows the other party of the vest info, chosen relative to
                            // the current uid.
                            if (NimUIKitImpl.getSugarAppProvider().isInVestList(imUserInfo.contactId)) {

                                val vestInfo = NimUIKitImpl.getSugarAppProvider().getVestInfo(imUserInfo.contactId)

                                val otherUser = vestInfo.getOtherUser(BaseConfig.uid)
                                findViewById<TextView>(R.id.user_nickname).text = otherUser.showName
                                findViewById<HeadImageView>(R.id.user_avatar).loadAvatar(otherUser.showIcon)
                            } else {

                                findViewById<TextView>(R.id.user_nickname).text =
                                        UserInfoHelper.getUserTitleName(imUserInfo.contactId, imUserInfo.sessionType)
                                findViewById<HeadImageView>(R.id.user_avatar)
                                        .loadBuddyAvatar(imUserInfo.contactId ?: "")
                            }
                        }
                    }
                }
                // These assignments run for every type-2 entity, whichever header branch above was
                // taken.
                accountId = imUserInfo?.contactId ?: ""
                sessionType = imUserInfo!!.sessionType
            }

            1 -> {
                val searchUserInfo = shareEntity.searchUserInfo

                findViewById<TextView>(R.id.user_nickname).text = searchUserInfo?.showName ?: ""
                findViewById<HeadImageView>(R.id.user_avatar).loadAvatar(searchUserInfo?.icon)

                // A searched user is always addressed as a P2P session, with the id turned into a
                // string by the template.
                accountId = "${searchUserInfo?.id}"
                sessionType = SessionTypeEnum.P2P
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_close -> {
                finish()
            }

            // Each branch builds a different message from the same shareData; all but the
            // love-point branch call attachTeamInfo before sending.
            R.id.btn_sure -> {
                val shareData = shareEntity.shareData

                val message: IMMessage

                when (shareData) {

                    is SMomentItemVO -> {

                        showProgress()

                        // The moment attachment carries only the item id, the truncated preview
                        // text and the current uid as sender.
                        val attachment = ShareMomentAttachment().apply {
                            itemId = shareData.id ?: ""
                            title = shareContent
                            senderId = BaseConfig.uid.toString()
                        }

                        message = MessageBuilder.createCustomMessage(accountId, sessionType, "显摆分享", attachment)

                        attachTeamInfo(message)

                        sendAndFinish(accountId, sessionType, message)
                    }

                    is SSelfLoveResultVO -> {

                        // No attachTeamInfo call here, so a love-point share sent to a team
                        // carries no sg_from extension and no ack request.
                        showProgress()

                        val info = LovePointAttachment().apply {
                            title = shareContent
                            senderId = BaseConfig.uid.toString()
                            from = "love"
                        }
                        message = MessageBuilder.createCustomMessage(accountId, sessionType, "爱情观分享", info)

                        sendAndFinish(accountId, sessionType, message)
                    }

                    is STeamItemVO -> {

                        showProgress()

                        // The invite attachment copies the team's icon, name, id and introduce, so
                        // the recipient can render the card without the preview.
                        val info = TeamInviteAttachment().apply {
                            icon = shareData.icon
                            name = shareData.name
                            teamId = shareData.teamId
                            introduce = shareData.introduce
                        }
                        message = MessageBuilder.createCustomMessage(accountId, sessionType, "群聊邀请", info)

                        attachTeamInfo(message)

                        sendAndFinish(accountId, sessionType, message)
                    }

                    is SMomentTabVO -> {
                        showProgress()

                        val attachment = MomentTopicAttachment().apply {
                            icon = shareData.icon
                            name = shareData.name
                            id = shareData.id
                            cmsRecommend = shareData.cmsRecommend
                        }

                        message = MessageBuilder.createCustomMessage(accountId, sessionType, "话题分享", attachment)

                        attachTeamInfo(message)

                        sendAndFinish(accountId, sessionType, message)
                    }

                    is ShareUserCardToSugarEntity -> {
                        // The user card goes out as a plain image message named after the file;
                        // this branch calls no showProgress itself, because sendAndFinish shows
                        // it.
                        val file = File(shareData.imagePath)

                        message = MessageBuilder.createImageMessage(accountId, sessionType, file, file.name)

                        attachTeamInfo(message)

                        sendAndFinish(accountId, sessionType, message)
                    }
                }
            }
        }
    }

    /**
     * 如果是群聊，附带群的信息
     */
    private fun attachTeamInfo(message: IMMessage) {
        // Only team sessions are changed: the message asks for receipts via setMsgAck, and for
        // normal teams the sender's own member entry is added under "sg_from".
        if (sessionType == SessionTypeEnum.Team) {
            message.setMsgAck()
            if (NimUIKitImpl.getSugarAppProvider().isNormalTeam(accountId)) {
                val teamProfile = NimUIKitImpl.getSugarAppProvider().getNormalTeam(accountId)
                // Any existing remote extension is reused so earlier keys are kept, and the map is
                // written back through the setter.
                val extension = message.remoteExtension ?: HashMap<String, Any>()
                extension.put("sg_from", teamProfile.myUserItem.toMap())
                message.remoteExtension = extension
            }
        }
    }

    /**
     * The false argument marks this as a first send, not a resend. All three callbacks end in
     * openSessionAndFinish, so the dialog closes even when sending fails; only onFailed records
     * the failure locally first.
     */
    private fun sendAndFinish(accountId: String, sessionType: SessionTypeEnum, message: IMMessage) {

        showProgress()

        NIMClient.getService(MsgService::class.java).sendMessage(message, false)
                .setCallback(object : RequestCallback<Void> {
                    override fun onSuccess(param: Void?) {

                        openSessionAndFinish(sessionType, accountId)
                    }

                    override fun onFailed(code: Int) {
                        //处理被拉入黑名单的错误码
                        handleSendFailure(code, message)
                        openSessionAndFinish(sessionType, accountId)
                    }

                    override fun onException(exception: Throwable?) {
                        openSessionAndFinish(sessionType, accountId)
                    }
                })
    }

    /**
     * Team-invite shares show a toast, return RESULT_OK and close at once; every other share opens
     * the chat with the recipient and closes later.
     */
    private fun openSessionAndFinish(sessionType: SessionTypeEnum, accountId: String) {
        hideProgress()

        if (shareEntity.shareData is STeamItemVO) {
            ToastUtils.showShort("已分享")
            setResult(Activity.RESULT_OK)
            finish()
        } else {

            if (sessionType == SessionTypeEnum.P2P) {

                // Before a P2P chat opens, a pending greet session from this account is answered.
                if (NimUIKit.getSugarAppProvider().isGreetSession(accountId)) {
                    NimUIKit.getSugarAppProvider().replyGreetSession(accountId, true)
                }

                // The nickname shown in the dialog header is passed on as the chat title.
                SessionHelper.startP2PSession(getActivity(), accountId,
                        findViewById<TextView>(R.id.user_nickname).text.toString())
            } else {
                // Sessions that are neither P2P nor Team open no chat but still broadcast and
                // close below.
                if (sessionType == SessionTypeEnum.Team) {
                    SessionHelper.startTeamSession(getActivity(), accountId)
                }
            }

            // The success broadcast and finish run 800 ms after the chat screen has been started.
            Handler().postDelayed({
                runOnUiThread {

                    LocalBroadcasts.sendAction("Broadcast_SHARE_SUGAR_SUCCESS")

                    finish()
                }
            }, 800)
        }

        hideProgress()
    }

    /**
     * Only code 7101 is acted on: the sent message gets a local inBlackList flag and fail status
     * and is updated in storage, then a local tip saying the message was refused is saved into the
     * same session.
     */
    private fun handleSendFailure(code: Int, message: IMMessage) {
        if (code.equals(7101)) {
            val map = HashMap<String, Any>()
            map.put("inBlackList", true)
            message.localExtension = map
            message.setStatus(MsgStatusEnum.fail)
            NIMClient.getService(MsgService::class.java).updateIMMessage(message)

            val tipMessage = MessageBuilder.createTipMessage(message.sessionId, message.sessionType)
            tipMessage.setContent("消息被对方拒收")
            tipMessage.setStatus(MsgStatusEnum.success)
            val config = CustomMessageConfig()
            // The tip is excluded from the unread count, so it does not raise the session badge.
            config.enableUnreadCount = false
            tipMessage.setConfig(config)
            // The true argument asks for observers to be notified, so an open chat view can show
            // the tip.
            NIMClient.getService(MsgService::class.java).saveMessageToLocal(tipMessage, true)
        }
    }

}
