/*
 * Base screen for composing and submitting a moment. Subclasses supply the content layout, the
 * draft key and directory, and the post trigger, while this class runs the shared settings rows:
 * topic, location, visibility, alias, comment privacy and nearby. initData reads the intent
 * extras, restores a Hawk draft keyed by user id, and sets switches without firing their
 * listeners. On resume, location permission is checked until finishLbs is set, and the result
 * decides whether the nearby switch shows. postMoment copies switch states into createMomentParam
 * through setPostParam, trims the text, tracks and calls createMoment, while onPost blocks repeat
 * submits until a failure clears it.
 */
package club.brivoza.app.moment.ui.activity.post

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.LocationConfig
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.config.model.entity.EnumMomentCommentStatus
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.CNoSeeSettingVO
import club.brivoza.app.moment.model.entity.MomentCreateAliasVO
import club.brivoza.app.moment.model.entity.SAliasVO
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.entity.SMomentTabVO
import club.brivoza.app.moment.model.entity.SPMomentShowTo
import club.brivoza.app.moment.model.request.CreateMomentParam
import club.brivoza.app.moment.ui.activity.MomentShowToActivity
import club.brivoza.app.moment.ui.activity.MoreTopicActivity
import club.brivoza.app.moment.ui.activity.ShowAliasDialogActivity
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.utils.CacheCleaner
import club.brivoza.app.utils.LocationHelper
import club.brivoza.app.utils.PreferenceUtils
import club.brivoza.app.utils.isNotEmpty

import com.ch.base.LocalBroadcasts
import com.ch.base.log.Logger2
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogFactory
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.kyleduo.switchbutton.SwitchButton
import com.obvatra.nim.location.helper.NimLocationManager
import com.obvatra.nim.location.model.MomentPois
import com.obvatra.nim.location.model.NimLocation
import com.orhanobut.hawk.Hawk

import io.reactivex.functions.Consumer

/**
 * 发磨磨基类
 */
abstract class MomentPostBaseActivity : AppBaseActivity(),
    View.OnClickListener, NimLocationManager.NimLocationListener {

    /**
     * Directory holding draft media; clearDraft deletes it after a successful post or when the
     * user discards the edit.
     */
    abstract fun getMomentDraftDir(): String

    /**
     * Called by initData when no draft is restored: anonymous post, no stored key, non-NORMAL
     * media, or a stored value that is null.
     */
    abstract fun notDraft()

    /**
     * Called by initData after the shared switches, visibility and location were restored from the
     * draft.
     */
    abstract fun hasDraft()

    companion object {
        const val MEDIA_TYPE = "media_type"

        // Shared by all instances. initView sends it as the page-show type while it is non-null,
        // and it keeps the last value set until changed again.
        private var groMomentType: String? = "文字"

        fun setGroMomentType(groMomentType: String) {
            this.groMomentType = groMomentType
        }

        /**
         * 选择组回flag
         */
        const val FROM_SELECT_GROUP = 7778

        /**
         * 选择可见范围回flag
         */
        const val SHOW_TO_REQUEST_CODE = 11100

        /**
         * 匿名flag
         */
        const val USE_ALIAS_DIALOG = 7779

        /**
         * 展示匿名flag
         */
        const val SHOW_ALIAS_DIALOG = 7780

        const val EXTRA_DATA = "extra_data"

        /**
         * 我的信息
         */
        const val USER_INFO = "USER_INFO"
        const val FROM_ANONYMOUS = "FROM_ANONYMOUS"

        const val EXTRA_COTERIE = "extra_coterie"
    }

    /**
     * 图片类型
     */
    var mediaType: MediaType? = null

    /**
     * 可见范围
     */
    private var showTo: SPMomentShowTo? = null

    /**
     * 位置信息
     */
    var momentPois: MomentPois? = null

    /**
     * 是否可获取经纬度
     */
    var hasLbs: Boolean = false

    /**
     * 是否完成权限判断
     */
    var finishLbs: Boolean = false

    /**
     * 我的
     */
    var myInfo: BaseUserVO? = null
        /**
         * Only assigned from the USER_INFO extra in initData; sweetKey embeds its id, so drafts
         * are kept per user.
         */
        private set

    /**
     *  所在小组
     */
    var isInCoteries: Boolean = false

    /**
     * 定位失败提示弹窗
     */
    var lbsDialog: Dialog? = null

    /**
     * 匿名时不显示提示文案
     */
    var dontShowTips = false

    /**
     * 创建马甲
     */
    private var momentCreateAliasVO: MomentCreateAliasVO? = null

    /**
     * 定位助手
     */
    private var locationManager: NimLocationManager? = null

    /**
     * 发磨磨请求param
     */
    var createMomentParam: CreateMomentParam? = null

    /**
     * 是否允许大号私聊小号
     */
    var allowChatAlias = false
    /**
     * Mirrors the alias-chat switch. It is restored from a draft, defaulting to true when the
     * draft has none, and copied into the request for non-anonymous posts.
     */
    var canChatMaster = false

    /**
     * 是否草稿恢复
     */
    var forDraft = false


    /**
     * 是否从匿名广场进来
     */
    var fromAnonymous = false

    /**
     * 是否有草稿
     */
    var hasDraft = true

    /**
     * 话题列表
     */
    var topicList: ArrayList<SMomentTabVO>? = null

    /**
     * Gates the Broadcast_UPDATE_SWEET handler, which clears it before retrying alias creation, so
     * one broadcast starts at most one request.
     */
    private var sweetUpdating = false

    /**
     * True from the start of postMoment until a failure. It blocks onRightClicked and a second
     * postMoment while a create request is in flight, and is not reset on success because the
     * screen finishes.
     */
    private var onPost = false
    override fun provideLayoutResId(): Int {
        return R.layout.activity_moment_post_base
    }

    /**
     * Suffix of the draft key read in initData and deleted in clearDraft.
     */
    abstract fun getDraftKeyName(): String

    abstract fun getMomentPostContentLayout(): Int

    /**
     * Invoked from onRightClicked only when no post is in flight.
     */
    abstract fun doPostMoment()

    /**
     * Prefix for this user's draft keys in Hawk; the full key is this plus getDraftKeyName, or
     * plus the moment type in saveDraft. With a null myInfo the id part renders as "null".
     */
    private fun sweetKey(): String {
        return "SPKeys_SP_MOMENT_DRAFT_${myInfo?.id}_"
    }

    /**
     * Inflates the subclass content into ll_moment_post_content and records startTime, which
     * onRightClicked uses to measure time spent on the page.
     */
    override fun initView(savedInstanceState: Bundle?) {
        //禁止滑动手势
        setSwipeBackEnable(false)
        // Passing this as the listener routes location fixes to onLocationChanged.
        locationManager = NimLocationManager(this, this)
        findViewById<LinearLayout>(R.id.ll_moment_post_content).addView(
            LayoutInflater.from(this).inflate(getMomentPostContentLayout(), null)
        )

        if (groMomentType != null) {
            GrowingTracker.newEventBuilder(EventNames.postPageShow)
                .addProperty(ParamKeys.showType, groMomentType).track2()
        }
        startTime = System.currentTimeMillis()
    }


    override fun initListener() {
        findViewById<LinearLayout>(R.id.btn_my_group).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_location).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_showto).setOnClickListener(this)


        findViewById<RelativeLayout>(R.id.rl_in_nearby).setOnClickListener(this)

        // Turning the alias switch on starts alias creation. Unless the SP_NOTIP_FAKE preference
        // is set, a confirm screen opens first, and its answer returns under USE_ALIAS_DIALOG.
        // Turning it off only tracks; the alias VO is kept, but setPostParam leaves it out while
        // the switch is off.
        findViewById<SwitchButton>(R.id.sb_switch_alias).setOnCheckedChangeListener { _, isChecked ->
            GrowingTracker.newEventBuilder(EventNames.aliasSwitch).track2()
            if (isChecked) {
                dontShowTips = PreferenceUtils.getValue("SP_NOTIP_FAKE", false) as Boolean
                if (!dontShowTips) {
                    MomentComponent.momentFlow.showAliasConfirm(getActivity(), USE_ALIAS_DIALOG, "系统将为你随机分配一个马甲身份，只对这条显摆有效，你在这条显摆下的所有评论都显示为这个马甲，确定使用吗？")
                } else {
                    requestAliasUse()
                }
            }
        }

        findViewById<SwitchButton>(R.id.sb_switch_alias_chat).setOnCheckedChangeListener { _, isChecked ->
            GrowingTracker.newEventBuilder(EventNames.aliasChatSwitch)
                .addProperty(ParamKeys.switchKey, if (isChecked) {
                    "开"
                } else {
                    "关"
                })
                .track2()
            canChatMaster = isChecked
        }

        // Shows the nearby row only while posting to moments is on; setPostParam reads that row's
        // visibility to decide whether to write coordinateOff for anonymous posts.
        findViewById<SwitchButton>(R.id.sb_switch_show_to_moment).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.ll_moment_post_show_to_nearby).visibility = View.VISIBLE
                findViewById<View>(R.id.v_tips_line).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_moment_post_show_to_moment_tips).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_moment_post_show_to_nearby).visibility = View.GONE
                findViewById<View>(R.id.v_tips_line).visibility = View.GONE
                findViewById<TextView>(R.id.tv_moment_post_show_to_moment_tips).visibility = View.VISIBLE
            }
        }

        findViewById<SwitchButton>(R.id.sb_switch_private_comment)
            .setOnCheckedChangeListener(PrivateCommentSwitchListener)

        findViewById<SwitchButton>(R.id.sb_switch_in_nearby)
            .setOnCheckedChangeListener(InNearbySwitchListener)

    }

    override fun onResume() {
        super.onResume()
        // Re-checks permission on every resume until a permission callback sets finishLbs; the
        // settings buttons clear it again, so coming back from system settings checks anew. The
        // check runs 300 ms later on the root view's queue.
        if (!finishLbs) {
            mRootView.postDelayed({

                // Request code 208 is the startup check: success starts a location request, and
                // failure only hides the nearby switch without a dialog.
                checkPermission(208, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))

            }, 300)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (intent.hasExtra(MEDIA_TYPE)) {
            // Falls back to NORMAL below when the extra is absent; only NORMAL posts restore
            // drafts.
            mediaType = intent.getSerializableExtra(MEDIA_TYPE) as MomentPostBaseActivity.MediaType
        }

        if (mediaType == null) {
            mediaType = MediaType.NORMAL
        }

        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("发布预览")
            mSDKTitleBar.setLeftButton("取消", null, 0)
            mSDKTitleBar.setRightButton("发布", null, -1)
            mSDKTitleBar.setLeftTextColor(Color.parseColor("#5856D6"))
            mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"))
        }

        if (intent.hasExtra(USER_INFO)) {
            myInfo = intent.getSerializableExtra(USER_INFO) as BaseUserVO
        }

        fromAnonymous = intent.getBooleanExtra(FROM_ANONYMOUS, false)

        // Anonymous-square posts hide the general config block and show the post-to-moments
        // switch; the nearby row starts hidden and appears only when that switch is turned on.
        if (fromAnonymous) {
            findViewById<ConstraintLayout>(R.id.cl_moment_post_show_to_moment).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_moment_post_config).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_moment_post_show_to_nearby).visibility = View.GONE
            findViewById<TextView>(R.id.tv_moment_post_show_to_moment_tips).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_moment_post_config).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_moment_post_show_to_nearby).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_moment_post_show_to_moment).visibility = View.GONE
            findViewById<TextView>(R.id.tv_moment_post_show_to_moment_tips).visibility = View.GONE
        }

        // Review tips are shown only when the audit key exists and holds true.
        if (Hawk.contains("SPKeys_SP_AUDIT") && Hawk.get<Any>("SPKeys_SP_AUDIT") as Boolean) {
            findViewById<LinearLayout>(R.id.ll_inReview_tips).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_inReview_tips).visibility = View.GONE
        }



        // Resets the shared visibility choice in the controller, so a restored draft below has to
        // push its own showTo back with setShowTo.
        showTo = MomentComponent.momentController.resetShowTo()

        findViewById<TextView>(R.id.tips_showto).text = showTo?.showTo

        // Nearby starts checked unless coordinatePrivacy is dis_city or dis_only, and a null
        // myInfo also leaves it checked. setCheckedNoEvent keeps InNearbySwitchListener from
        // tracking this.
        findViewById<SwitchButton>(R.id.sb_switch_in_nearby).setCheckedNoEvent(
            !("dis_city" == myInfo?.coordinatePrivacy ||
                "dis_only" == myInfo?.coordinatePrivacy))

        findViewById<SwitchButton>(R.id.sb_switch_alias_chat).setCheckedNoEvent(canChatMaster)
        // Anonymous posts never read drafts, and this also makes saveDraftTips finish without
        // asking.
        if (fromAnonymous) {
            hasDraft = false
        }

        if (hasDraft) {
            // A draft is restored only when its key exists and the media type is NORMAL; otherwise
            // notDraft runs.
            if (Hawk.contains(this.sweetKey() + getDraftKeyName()) && mediaType == MediaType.NORMAL) {
                createMomentParam = Hawk.get(this.sweetKey() + getDraftKeyName())
                // A key that is present but holds null is treated as no draft, and the early
                // return also skips applyCoterieExtra.
                if (createMomentParam == null) {
                    notDraft()
                    return
                }
                // Every switch is restored with setCheckedNoEvent so the draft itself triggers
                // neither tracking nor the alias-creation flow.
                forDraft = true
                momentCreateAliasVO = createMomentParam!!.createAlias
                findViewById<SwitchButton>(R.id.sb_switch_alias).setCheckedNoEvent(momentCreateAliasVO != null)

                // Checked means comments OPEN, the same mapping setPostParam uses when writing
                // commentStatus.
                findViewById<SwitchButton>(R.id.sb_switch_private_comment).setCheckedNoEvent(
                    EnumMomentCommentStatus.OPEN.value == createMomentParam!!.commentStatus
                )


                canChatMaster = createMomentParam?.canChatMaster ?: true
                findViewById<SwitchButton>(R.id.sb_switch_alias_chat).setCheckedNoEvent(canChatMaster)


                // The switch takes the saved coordinateOff directly; setPostParam writes the
                // switch state back into coordinateOff the same way when a fix exists.
                findViewById<SwitchButton>(R.id.sb_switch_in_nearby).setCheckedNoEvent(createMomentParam?.coordinateOff ?: false)

                showTo = createMomentParam?._showTo
                if (showTo != null) {
                    MomentComponent.momentController.setShowTo(showTo)
                    findViewById<TextView>(R.id.tips_showto).text = showTo?.showTo
                }

                if (!TextUtils.isEmpty(createMomentParam?.loc)) {
                    findViewById<TextView>(R.id.tv_location).text =createMomentParam?.loc
                }
                hasDraft()
            } else {
                notDraft()
            }
        } else {
            notDraft()
        }

        // Runs after the draft restore, so a coterie passed in the intent is applied through
        // setSelecTopictUI on top of any restored state.
        applyCoterieExtra()
    }

    /**
     * 刷新显示范围
     */
    private fun refreshShowTo() {

        // Visibility is read back from the controller, not from the result Intent.
        showTo = MomentComponent.momentController.getShowTo()

        findViewById<TextView>(R.id.tips_showto).text = showTo?.showTo

    }

    /**
     * Registers for Broadcast_UPDATE_SWEET, which onReceiveBroadcast handles; other actions go to
     * the superclass.
     */
    override fun provideBroadcastActions(): Array<String> {
        return arrayOf("Broadcast_UPDATE_SWEET")
    }

    override fun onReceiveBroadcast(action: String, intent: Intent) {
        if ("Broadcast_UPDATE_SWEET".equals(action, ignoreCase = true)) {
            if (sweetUpdating) {
                sweetUpdating = false
                showProgress()
                requestAliasCreate()
            }

        } else {
            super.onReceiveBroadcast(action, intent)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_my_group -> {
                GrowingTracker.newEventBuilder(EventNames.groupClick).track2()
                MomentComponent.momentFlow
                    .openMoreTopic(getActivity(), FROM_SELECT_GROUP)
            }
            R.id.btn_location -> {
                GrowingTracker.newEventBuilder(EventNames.locationClick).track2()
                // Code 204: on success the location picker opens at once if the cached location is
                // valid; otherwise it waits for a fresh fix.
                checkPermission(204, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
            }

            R.id.btn_showto -> {
                GrowingTracker.newEventBuilder(EventNames.showToClick).track2()
                MomentComponent.momentFlow.openShowTo(getActivity(), SHOW_TO_REQUEST_CODE)
            }
            // The nearby row reacts only when no location fix was obtained. It offers app
            // settings, and clearing finishLbs there makes onResume check permission again on
            // return.
            R.id.rl_in_nearby -> {
                if (!hasLbs) {
                    val dialogBuilder = DialogFactory(getActivity())
                    dialogBuilder.setTitle("定位失败")
                    dialogBuilder.setMessage("无法取得你的位置信息，请到设置中打开定位，允许我们使用定位服务。")
                    dialogBuilder.setNegativeButton("取消", CancelDialogClickListener)
                    dialogBuilder.setPositiveButton("设置", DialogInterface.OnClickListener { dialog, _ ->

                        finishLbs = false
                        AppUtils.openAppSettings(getActivity())
                        dialog.dismiss()
                    })

                    dialogBuilder.create().show()
                }
            }

            else -> {
            }
        }

    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {

            // A returned topic with id "-1" is ignored; any other goes to setSelecTopictUI with
            // index -1.
            FROM_SELECT_GROUP -> {
                if (resultCode == RESULT_OK && data != null) {
                    if (data.hasExtra(MoreTopicActivity.getExTra())) {
                        var item = data.getSerializableExtra(MoreTopicActivity.getExTra()) as SMomentTabVO
                        if ("-1" != item.id) {
                            setSelecTopictUI(-1, item)
                        }
                    }
                }
            }

            USE_ALIAS_DIALOG -> {
                // The don't-ask-again choice is stored even when the user cancels, so later alias
                // switches skip the confirm screen.
                if (data != null && data.hasExtra("IS_CHECKED") && data.getBooleanExtra("IS_CHECKED", false)) {
                    PreferenceUtils.putValue("SP_NOTIP_FAKE", true)
                }
                // Cancel unchecks the switch; setChecked fires the listener, which with false only
                // tracks.
                if (resultCode == RESULT_OK) {
                    requestAliasUse()
                } else findViewById<SwitchButton>(R.id.sb_switch_alias).setChecked(false)
            }


            // TAKE_OFF removes the alias by unchecking the switch. ALLOW_CHAT_ALIAS updates
            // canChat on the alias VO that setPostParam will attach.
            SHOW_ALIAS_DIALOG -> {
                if (resultCode == RESULT_OK) {
                    val action = data?.action!!
                    if ("TAKE_OFF".equals(action, ignoreCase = true)) {
                        findViewById<SwitchButton>(R.id.sb_switch_alias).setChecked(false)
                    } else if ("ALLOW_CHAT_ALIAS".equals(action, ignoreCase = true) && data!!.hasExtra("ALLOW_CHAT_ALIAS")) {
                        allowChatAlias = data.getBooleanExtra("ALLOW_CHAT_ALIAS", false)
                        momentCreateAliasVO?.canChat = allowChatAlias

                    }
                }
            }
            SHOW_TO_REQUEST_CODE -> if (resultCode == RESULT_OK) {
                refreshShowTo()
            }
            // Location picker result: an empty MomentPois clears the label. The label text is what
            // setPostParam later sends as loc.
            11101 -> {
                if (resultCode == RESULT_OK && data != null && data.hasExtra(EXTRA_DATA)) {
                    momentPois = data.getSerializableExtra(EXTRA_DATA) as MomentPois
                    if (momentPois != null && !momentPois!!.isEmpty()) {
                        findViewById<TextView>(R.id.tv_location).text = momentPois?.name
                    } else {
                        findViewById<TextView>(R.id.tv_location).text = ""
                    }
                }

            }
            else -> {

            }


        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Coterie items whose name is null or empty are ignored.
     */
    private fun applyCoterieExtra() {
        intent.getSerializableExtra(EXTRA_COTERIE)?.let {
            val item = it as SMomentTabVO
            if (!item.name.isNullOrEmpty()) {
                setSelecTopictUI(0, item)
            }
        }
    }

    private var startTime: Long = 0

    /**
     * index is 0 for a coterie from the intent and -1 for a pick from the topic screen.
     */
    abstract fun setSelecTopictUI(index: Int, item: SMomentTabVO)

    override fun onRightClicked() {
        if (!onPost) {
            // Elapsed seconds since initView, shown with one decimal: 12345 ms gives 12.345,
            // formatted as "12.3".
            var longTime = (System.currentTimeMillis() - startTime) / 1000f
            Logger2.info("devtag", "longTime==" + String.format("%.1f", longTime))
            GrowingTracker.newEventBuilder(EventNames.postClick)
                .addProperty(ParamKeys.takeTime, String.format("%.1f", longTime))
                .track2()
            doPostMoment()
        }
    }
     /**
     * 发磨磨提交
     */
      open fun postMoment() {
         // postParamIsEmpty already shows a toast and hides progress when the param is null.
         if (postParamIsEmpty() || onPost) {
            return
        }

        // Set before any network work so a second call during the request returns early.
        onPost = true

        // Copies the current UI state into createMomentParam before the text is trimmed.
        setPostParam()

        // 去掉首尾空白字符
        val desc = createMomentParam!!.desc
        // Trims characters <= ' ' (spaces, tabs, newlines, control chars) from both ends. The
        // first phase moves startIndex to the first visible char, then endIndex walks back. "  hi
        // \n" gives startIndex 2 and endIndex 3, so "hi". Empty or all-blank text leaves
        // startIndex past endIndex and yields "".
        var startIndex = 0
        var endIndex = desc.length - 1
        var finished = false
        while (startIndex <= endIndex) {
            val index = if (finished) endIndex else startIndex
            val match = desc[index] <= ' '
            if (!finished) {
                if (!match) {
                    finished = true
                } else {
                    startIndex++
                }
            } else {
                if (!match) {
                    break
                } else {
                    endIndex--
                }
            }
        }
        createMomentParam!!.desc = desc.subSequence(startIndex, endIndex + 1).toString()

            // Counts GIFs and pictures whose currentTag is set; one picture can add to both
            // counts.
            var gifCount = 0
            var liveCount = 0

            createMomentParam?.pics?.forEach {
                if (it.isGif()) {
                    gifCount++
                }
                if (it.currentTag) {
                    liveCount++
                }
            }

        // Flags reflect the switches at submit time. showTopic is yes when topicList has at least
        // one entry, and showVisible is yes when visibility is anything but OPEN.
        GrowingTracker.newEventBuilder(EventNames.postSubmit)
            .addProperty(ParamKeys.showText, if(createMomentParam?.desc.isNotEmpty()) "是" else "否")
            .addProperty(ParamKeys.showPhoto, "${createMomentParam?.pics?.size ?: 0 }")
            .addProperty(ParamKeys.showGif, "$gifCount")
            .addProperty(ParamKeys.showLive, "$liveCount")
            .addProperty(ParamKeys.showVideo, if(createMomentParam?.momentType == "video") "1" else "0")
            .addProperty(ParamKeys.showTopic, if(topicList?.size ?: 0 > 0) "是" else "否")
            .addProperty(ParamKeys.showLocation, if(createMomentParam?.loc.isNotEmpty()) "是" else "否")
            .addProperty(ParamKeys.showCommentPublic, if(findViewById<SwitchButton>(R.id.sb_switch_private_comment).isChecked) "是" else "否")
            .addProperty(ParamKeys.showMask, if(findViewById<SwitchButton>(R.id.sb_switch_alias).isChecked) "是" else "否")
            .addProperty(ParamKeys.showMaskPermit, if(findViewById<SwitchButton>(R.id.sb_switch_alias_chat).isChecked) "是" else "否")
            .addProperty(ParamKeys.showVisible, if(createMomentParam?.openMode?.visibility != MomentShowToActivity.SelectOption.OPEN.enumValue) "是" else "否")
            .addProperty(ParamKeys.showHide, if(findViewById<SwitchButton>(R.id.sb_switch_in_nearby).isChecked) "是" else "否")
            .track2()


        // Success broadcasts Broadcast_MOMENT_POST, carrying the created item when present, then
        // deletes the draft and finishes. Failure clears onPost so the user can retry. Progress is
        // hidden in onFinish either way.
        MomentComponent.momentController.createMoment(createMomentParam, object : ApiCallback<SMomentItemVO?>() {
            override fun onSuccess(res: SMomentItemVO?) {
                super.onSuccess(res)
                GrowingTracker.newEventBuilder(EventNames.postSuccess).track2()
                MomentComponent.momentController.recordBehavior("publish", false, res?.id)

                ToastUtils.showShort("发布成功")
                val intent = Intent("Broadcast_MOMENT_POST")
                if (res != null) {
                    intent.putExtra("Broadcast_MOMENT_POST", res)
                }
                LocalBroadcasts.sendIntent(intent)
                hideProgress()
                clearDraft()
                finish()
            }

            override fun onFailed(status: APIStatus) {
                GrowingTracker.newEventBuilder(EventNames.postFailed)
                    .addProperty(ParamKeys.error, "string=[${status.message}]").track2()
                MomentComponent.momentFlow.handlePostFailure(this@MomentPostBaseActivity, status)
                onPost = false
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })

    }
    

    /**
     * Removes the draft stored under sweetKey plus getDraftKeyName and deletes the draft media
     * directory.
     */
    private fun clearDraft() {
        if (Hawk.contains(sweetKey() + getDraftKeyName())) {
            Hawk.delete(sweetKey() + getDraftKeyName())
        }
        CacheCleaner.deleteDirectory(getMomentDraftDir())
    }


    internal abstract fun superSaveDraft()
    /**
     * 保存
     */
    open fun saveDraft() {
        // Nothing is saved without a param or a momentType. Otherwise the synced param is stored
        // under sweetKey plus the momentType.
        if (createMomentParam == null) {
            return
        }

        if (createMomentParam?.momentType == null) {
            return
        }

        setPostParam()

        Hawk.put(sweetKey() + createMomentParam?.momentType, createMomentParam)
    }

    /**
     * 提交param
     */
    open fun setPostParam() {
        // Shared by postMoment and saveDraft, so a draft holds the same values that would be
        // posted.
        if (postParamIsEmpty()) return

        val tag = findViewById<TextView>(R.id.tv_location)?.text.toString()
        // A label reading "不显示位置" leaves loc unchanged; any other text, including empty, becomes
        // loc.
        if (TextUtils.equals("不显示位置", tag)) {
        } else {
                createMomentParam?.loc = findViewById<TextView>(R.id.tv_location)?.text.toString()
        }
        if (fromAnonymous) {
            // locGeo is [longitude, latitude] and is set only when a picked place has a longitude
            // other than -1.0; otherwise any earlier locGeo stays.
            if (momentPois != null && momentPois!!.longitude != -1.0) {
                val locGeo = ArrayList<Number>()
                if (momentPois != null) {
                    locGeo.add(momentPois!!.longitude)
                }

                if (momentPois != null) {
                    locGeo.add(momentPois!!.latitude)
                }
                createMomentParam!!.locGeo = locGeo
            }
            // Anonymous-square posts are always anonymous and in alias; myPrivate is the inverse
            // of the post-to-moments switch.
            createMomentParam?.anonymous = true
            createMomentParam!!.inAlias = true
            // showTo must be non-null here.
            createMomentParam!!.openMode = CNoSeeSettingVO(showTo!!)
            val isMoment = findViewById<SwitchButton>(R.id.sb_switch_show_to_moment).isChecked
            createMomentParam!!.myPrivate = !isMoment

            // coordinateOff is written only while the nearby row is visible, meaning
            // post-to-moments is on. Without a fix it is forced to true; with one it follows the
            // nearby switch.
            if (findViewById<LinearLayout>(R.id.ll_moment_post_show_to_nearby).visibility == View.VISIBLE) {
                createMomentParam?.let {

                    it.coordinateOff = true
                    if (hasLbs) {
                        it.coordinateOff = findViewById<SwitchButton>(R.id.sb_switch_in_nearby).isChecked
                    }
                }
            }

        } else {
            createMomentParam!!._showTo = showTo
            if (momentPois != null && momentPois!!.longitude != -1.0) {
                val locGeo = ArrayList<Number>()
                if (momentPois != null) {
                    locGeo.add(momentPois!!.longitude)
                }

                if (momentPois != null) {
                    locGeo.add(momentPois!!.latitude)
                }
                createMomentParam!!.locGeo = locGeo
            }
            createMomentParam!!.openMode = CNoSeeSettingVO(showTo!!)
            createMomentParam!!.anonymous = findViewById<SwitchButton>(R.id.sb_switch_alias).isChecked
            createMomentParam!!.commentStatus = if (findViewById<SwitchButton>(R.id.sb_switch_private_comment).isChecked) EnumMomentCommentStatus.OPEN.value else EnumMomentCommentStatus.PRIVACY.value
            // The alias VO is attached only while the alias switch is on, so turning the switch
            // off leaves a created alias out of the post.
            if (createMomentParam!!.anonymous) {
                createMomentParam!!.createAlias = momentCreateAliasVO
            } else {
                createMomentParam!!.createAlias = null
            }
            createMomentParam!!.canChatMaster = canChatMaster
            createMomentParam?.let {
                it.coordinateOff = true
                if (hasLbs) {
                    it.coordinateOff = findViewById<SwitchButton>(R.id.sb_switch_in_nearby).isChecked
                }
            }

        }

    }

    /**
     * Returns true, showing a toast and hiding progress, when createMomentParam is null; callers
     * return early on true.
     */
    fun postParamIsEmpty(): Boolean {
        if (createMomentParam == null) {
            ToastUtils.showShort("请求参数为空")
            hideProgress()
            return true
        }

        return false

    }


    /**
     * 保存草稿提示
     */
    open fun saveDraftTips() {
        /**
         * 不让保存草稿
         */
        if (!hasDraft) {
            // With hasDraft false, as for anonymous posts, the screen closes without asking.
            this.finish()
            return
        }

            // MIDDLE discards the draft and leaves, and RIGHT saves it and leaves; any other
            // result keeps the screen open.
            DialogUtils.showConfirm(getActivity(),
                "是否保留本次编辑？",
                "不保留",
                "保留",
                Consumer<EnumConfirmDialogButton> { state ->
                    if (state != null) {
                        when (state) {
                            EnumConfirmDialogButton.MIDDLE -> {
                                clearDraft()
                                finish()
                            }
                            EnumConfirmDialogButton.RIGHT -> {
                                saveDraft()
                                finish()
                            }
                            else -> {
                            }
                        }
                    }
                })



    }


    private fun requestAliasUse() {
        // The switch is unchecked first and set back on inside the runWithRealCert block, without
        // firing the listener again, before alias creation starts.
        findViewById<SwitchButton>(R.id.sb_switch_alias).setChecked(false)
        UserLimitDialogs.runWithRealCert(getActivity(),false) {
            findViewById<SwitchButton>(R.id.sb_switch_alias).setCheckedNoEvent(true)
            showProgress()
            requestAliasCreate()
        }

    }

    private fun requestAliasCreate() {
        showProgress()
        // Success stores the alias for setPostParam and opens ShowAliasDialogActivity, whose
        // result returns under SHOW_ALIAS_DIALOG. Failure shows the server message and unchecks
        // the switch.
        MomentComponent.momentController.getCreateAliasInfo(object : ApiCallback<MomentCreateAliasVO>() {
            override fun onSuccess(res: MomentCreateAliasVO) {
                super.onSuccess(res)
                findViewById<SwitchButton>(R.id.sb_switch_alias).setCheckedNoEvent(true)
                momentCreateAliasVO = res
                val item = SAliasVO()
                item.icon = res.icon
                item.name = res.name
                item.canChat = res.canChat
                ShowAliasDialogActivity.launch(getActivity(), SHOW_ALIAS_DIALOG, item)

            }

            override fun onFailed(status: APIStatus) {
                super.onFailed(status)
                ToastUtils.showShort(status.message)
                findViewById<SwitchButton>(R.id.sb_switch_alias).setChecked(false)
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }



    override fun onLocationChanged(location: NimLocation) {
        // One fix is enough: updates stop, the shared location is saved and the nearby switch
        // becomes usable. If the location button was waiting for this fix, the picker opens now.
        locationManager?.stop()
        LocationConfig.updateLocation(location, true)
        showLocationSwitch()
        hasLbs = true
        if (pendingLocationPick) {
            pendingLocationPick = false
            MomentComponent.momentFlow.openLocationPicker(getActivity(), momentPois)
        }

    }

    /**
     * 获取权限成功
     */
    override fun onPermissionSuccess(requestCode: Int, deniedPermissions: List<String>) {
        // Any outcome marks the check done, so onResume stops asking again.
        finishLbs = true
        if (requestCode == 208) {
            locationManager?.request()
        }else if (requestCode == 204) {
            if (!LocationHelper.isLocationValid()) {
                pendingLocationPick = true
                locationManager?.request()
            } else {
                MomentComponent.momentFlow.openLocationPicker(getActivity(), momentPois)
            }
        } else {
            // Any other request code goes straight to the picker.
            MomentComponent.momentFlow.openLocationPicker(getActivity(), momentPois)
        }

    }

    /**
     * Set when the location button needed a fresh fix; onLocationChanged consumes it once.
     */
    private var pendingLocationPick = false

    /**
     * 获取权限失败
     */
    override fun onPermissionFailed(requestCode: Int, deniedPermissions: List<String>) {
        // Failure marks the check done and no location available. The startup check (208) only
        // hides the nearby switch, while other codes show the settings dialog.
        finishLbs = true
        hasLbs = false
        if (requestCode == 208) {
            hideLocationSwitch()
        } else {
            // The dialog is built once and reused, and is shown only if it is not already on
            // screen.
            if (lbsDialog == null) {
                val dialogBuilder = DialogFactory(getActivity())
                dialogBuilder.setTitle("定位权限未开启")
                dialogBuilder.setMessage("请在手机设置中开启定位权限以获得其他用户距离，开启之后你仍可在APP中设置距离保密")

                dialogBuilder.setNegativeButton("取消", LocationDialogCancelListener)
                dialogBuilder.setPositiveButton("开启定位", DialogInterface.OnClickListener { dialog, _ ->

                    finishLbs = false
                    AppUtils.openAppSettings(getActivity())
                    dialog.dismiss()
                })

                lbsDialog = dialogBuilder.create()
            }
            if (lbsDialog != null && !lbsDialog!!.isShowing){
                lbsDialog?.show()
            }

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any location request still running from request().
        locationManager?.stop()
    }

    /**
     * Replaces the nearby switch with the tv_in_nearby text; showLocationSwitch reverses this once
     * a fix arrives.
     */
    private fun hideLocationSwitch() {
        findViewById<SwitchButton>(R.id.sb_switch_in_nearby).visibility = View.GONE
        findViewById<TextView>(R.id.tv_in_nearby).visibility = View.VISIBLE
    }

    private fun showLocationSwitch() {
        findViewById<SwitchButton>(R.id.sb_switch_in_nearby).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_in_nearby).visibility = View.GONE
    }


    /**
     * value is the numeric code of each type; this class only compares against NORMAL, which is
     * also the default.
     */
    enum class MediaType(val value: Int) {
        NONE(-1),
        NORMAL(0),
        LIVE_PHOTO(1),
        LIVE_VIDEO(2);

        companion object
    }
}
