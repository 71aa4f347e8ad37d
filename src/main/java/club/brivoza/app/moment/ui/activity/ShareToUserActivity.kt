/*
 * Lets the user pick a recipient for a shared item: a search result (from AtSearchUserActivity) or
 * a recent contact from RecentContactsUserSelectFragment. Either pick builds a MomentShareEntity,
 * and startSugarShare attaches the intent's EXTRA_DATA payload chosen by DATA_TYPE before opening
 * MomentShareActivity. Search results are first checked with queryCanChat; a refusal shows a
 * permission dialog whose confirm triggers doLike, which may prompt the user to upload photos. The
 * screen closes on a successful share result or on the share-success broadcast; myInfo is loaded
 * in initExtData and reloaded after a like.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import club.brivoza.app.R
import club.brivoza.app.arrangement.model.entity.ChatTypeEnum
import club.brivoza.app.club.model.entity.ShareUserCardToSugarEntity
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.MomentShareEntity
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.entity.SMomentTabVO
import club.brivoza.app.moment.model.entity.UserBrief
import club.brivoza.app.moment.model.request.MomentUserSearchParam
import club.brivoza.app.nim.NimComponents
import club.brivoza.app.nim.NimRequestApi
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.model.entity.SCanChatVO
import club.brivoza.app.user.model.entity.SSelfLoveResultVO
import club.brivoza.app.user.model.result.InterestStatusResult
import club.brivoza.app.user.ui.fragment.RecentContactsUserFragment
import club.brivoza.app.user.ui.fragment.RecentContactsUserSelectFragment
import club.brivoza.app.usercenter.ui.activity.MyAlbumActivity
import club.brivoza.app.utils.DialogUtils
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.netease.nim.uikit.app.model.STeamItemVO
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.orhanobut.hawk.Hawk
import io.reactivex.functions.Consumer
import java.io.Serializable

/**
 * 分享到特定联系人
 * 1、联系人的分享
 * intent.putExtra("DATA_TYPE", TYPE_USER_CARD);
 * intent.putExtra("EXTRA_DATA", ShareUserCardToSugarEntity);
 *
 * 2、动态的分享
 * intent.putExtra("DATA_TYPE", TYPE_MOMENT);
 * intent.putExtra("EXTRA_DATA", SMomentItemVO);
 *
 * 3、感兴趣记录分享
 * intent.putExtra("DATA_TYPE", TYPE_LOVEPOINT);
 * intent.putExtra("EXTRA_DATA", SSelfLoveResultVO);
 *
 * 4、群动态的分享
 * intent.putExtra("DATA_TYPE", TYPE_TEAMITEM);
 * intent.putExtra("EXTRA_DATA", STeamItemVO);
 *
 * 5、话题的分享
 * intent.putExtra("DATA_TYPE", TYPE_MOMENT_TOPIC);
 * intent.putExtra("EXTRA_DATA", SMomentTabVO);
 */
open class ShareToUserActivity : AtSearchUserActivity(), RecentContactsUserFragment.OnRecentContactsUserClickListener {

    companion object {
        const val REQ_SHARE = 96
        const val DATA_TYPE = "DATA_TYPE"
        const val DATA_MOMENT = "DATA_MOMENT"
        const val DATA_LOVEPOINT = "DATA_LOVEPOINT"
        const val TYPE_MOMENT = 1
        const val TYPE_LOVEPOINT = 2
        const val TYPE_TEAMITEM = 3
        const val TYPE_MOMENT_TOPIC = 4
        const val TYPE_USER_CARD = 5

        /**
         * Stores the payload under "EXTRA_DATA", the key startSugarShare reads; a null payload is
         * not stored at all.
         */
        fun launch(activity : Context , type : Int , serializable: Serializable?) {
            val intent = Intent(activity , ShareToUserActivity::class.java)
            intent.putExtra(DATA_TYPE , type)
            if(serializable != null) {
                intent.putExtra("EXTRA_DATA" , serializable)
            }
            activity.startActivity(intent)
        }
    }

    /** 我的详情 */
    lateinit var myInfo: BaseUserVO

    /** 开始分享 */
    fun startSugarShare(shareEntity: MomentShareEntity) {
        // A missing DATA_TYPE reads as 0, and 0 or any unlisted value leaves shareData unset. The
        // extra must be exactly the class paired with the type, because the unsafe cast fails on a
        // mismatch or a missing payload.
        when(intent.getIntExtra(DATA_TYPE , 0)) {
            TYPE_MOMENT         -> shareEntity.shareData = intent.getSerializableExtra("EXTRA_DATA") as SMomentItemVO
            TYPE_LOVEPOINT      -> shareEntity.shareData = intent.getSerializableExtra("EXTRA_DATA") as SSelfLoveResultVO
            TYPE_TEAMITEM       -> shareEntity.shareData = intent.getSerializableExtra("EXTRA_DATA") as STeamItemVO
            TYPE_MOMENT_TOPIC   -> shareEntity.shareData = intent.getSerializableExtra("EXTRA_DATA") as SMomentTabVO
            TYPE_USER_CARD      -> shareEntity.shareData = intent.getSerializableExtra("EXTRA_DATA") as ShareUserCardToSugarEntity
        }
        MomentShareActivity.start(activity , REQ_SHARE , shareEntity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a RESULT_OK from the share screen closes this screen, after a 200 ms delay on the
        // root view; a cancelled share keeps the picker open so another user can be chosen.
        if(requestCode == REQ_SHARE) {
            if(resultCode == Activity.RESULT_OK) {
                mRootView.postDelayed({
                    finish()
                } , 200)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The `!!` assumes the adapter always passes a non-null adapter and view.
        onItemClick(adapter!!, view!!, position)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        // Items in this adapter are expected to be UserBrief, the search result type.
        val userBrief = adapter.getData()[position] as UserBrief

        showProgress()
        // The share starts only when the server returns a non-null result with canChat true. A
        // null result or canChat false ends silently, with just the progress hidden in onFinish.
        UserModule.sharedController().queryCanChat(userBrief.id, ChatTypeEnum.common, object : ApiCallback<SCanChatVO>() {
            override fun onSuccess(vo: SCanChatVO?) {
                if (vo != null && vo.canChat) {
                    val shareEntity = MomentShareEntity()
                    // Type 1 marks a searched user (searchUserInfo); onRecentContactsUserClick
                    // uses type 2 with imUserInfo.
                    shareEntity.type = 1
                    shareEntity.searchUserInfo = userBrief
                    startSugarShare(shareEntity)
                }
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                status?.let {
                    // With a failure status, the dialog is given the target's gender, and
                    // confirming sends an interest to that user via doLike instead of sharing.
                    NimComponents.getNimController().showChatPermissionDialog(activity, it, userBrief.isFemale(), false, object : NimRequestApi.ChatPermissionCallback {
                        override fun onConfirm() {
                            doLike(userBrief)
                        }
                    })
                }
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    /**
     * Recent contacts skip the queryCanChat check and go straight to sharing; a null contact is
     * passed through unchanged.
     */
    override fun onRecentContactsUserClick(contact: RecentContact?) {
        val shareEntity = MomentShareEntity()
        shareEntity.type = 2
        shareEntity.imUserInfo = contact
        startSugarShare(shareEntity)
    }

    fun doLike(targetUserInfo : UserBrief) {
        showProgress()
        UserModule.sharedController().toggleInterest("NO", targetUserInfo.id, object : ApiCallback<InterestStatusResult>() {
            override fun onSuccess(data: InterestStatusResult) {
                super.onSuccess(data)
                showToast("已感兴趣")
                //感兴趣后，如果自己没有公开动态也没有照片，提示上传照片
                UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
                    override fun onSuccess(vo: BaseUserVO?) {
                        myInfo = vo!!
                        // The prompt needs all three: interest is now on, there are zero public
                        // moments, and the pics list is null or empty.
                        if (data.isInterested && myInfo.openMomentCount == 0
                                && (myInfo.pics == null || myInfo.pics.size == 0)) {
                            //用户未选择不再提醒时展示弹窗
                            val upImgNotify: Int? = Hawk.get("SPKeys_SP_UP_IMG", 0)
                            // The key defaults to 0, meaning prompt; the "不再提醒" button in
                            // showUpLoadImg stores 1, which blocks every later prompt.
                            if (upImgNotify != null && upImgNotify == 0) {
                                showUpLoadImg(targetUserInfo)
                            }
                        }
                    }

                    override fun onFailed(status: APIStatus?) {
                        super.onFailed(status)
                    }
                })
            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
            }

            override fun onFinish() {
                hideProgress()
            }
        })
    }

    /**
     * Only called from doLike after myInfo is assigned, so the lateinit field is set when "立刻上传"
     * opens the album with myInfo.pics.
     */
    internal fun showUpLoadImg(targetUserInfo: UserBrief) {
        val buttons = ArrayList<String>()
        buttons.add("立刻上传")
        buttons.add("不再提醒")
        DialogUtils.showListDialog(activity, if (targetUserInfo.isFemale) "她已收到你的感兴趣提醒" else "他已收到你的感兴趣提醒", if (targetUserInfo.isFemale)
            "她可能会查看你的个人主页，而没有照片的你很难\n引起对方关注呢，建议上传一些生活照哦~"
        else
            "他可能会查看你的个人主页，而没有照片的你很难\n引起对方关注呢，建议上传一些生活照哦~", buttons, 1, 0, Consumer<String?> { text ->
            if (text != null) {
                // Choices are matched on the exact button label text, so renaming a label in the
                // list above also requires changing it here.
                when (text) {
                    "立刻上传" ->
                        MyAlbumActivity.start(activity, myInfo.pics, 2)
                    "不再提醒" ->
                        Hawk.put("SPKeys_SP_UP_IMG", 1)
                }
            }
        })
    }

    override fun provideBroadcastActions(): Array<String> {
        // Registers a single action; onReceiveBroadcast matches the same string, so both must
        // change together.
        val actions = Array(1) {""}
        actions[0] = "Broadcast_SHARE_SUGAR_SUCCESS"
        return actions
    }

    override fun onReceiveBroadcast(action: String, intent: Intent) {
        // Compared ignoring case; any other action goes to the base class.
        if("Broadcast_SHARE_SUGAR_SUCCESS".equals(action , true)) {
            finish()
        } else {
            super.onReceiveBroadcast(action, intent)
        }
    }

    override fun initExtData() {

        // Selects the share mode for the search request built by the base search screen.
        searchSelector = MomentUserSearchParam.SearchSelector.moment_share

        mSDKTitleBar?.run {
            setTitle("选择一个用户")
        }

        val extView = findViewById<View>(R.id.fragment_content_layout)
        // Hands the fragment container to the base class as its extra view; showExtData below then
        // shows it.
        this.extView = extView

        val fragment = RecentContactsUserSelectFragment()
        // Recent-contact taps come back to onRecentContactsUserClick on this activity.
        fragment.setRecentContactsUserListener(this)
        supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_content_layout, fragment)
                .commit()

        showExtData()

        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(vo: BaseUserVO?) {
                // Assumes a non-null user; on failure myInfo stays unset until doLike loads it
                // again.
                myInfo = vo!!
            }

            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
            }
        })
    }
}
