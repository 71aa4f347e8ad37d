/*
 * Builds the screen on which the user creates a new wish or edits the current one: its text, one
 * optional photo, doodle or video, who may see it by gender, auto-burn hours, a join type and a
 * show-in-detail switch. initData picks edit or remake mode from the cached setting and calls
 * requestData, which loads the ArrangeSetting from the repository and fills both the views and the
 * fields. Media from the choice dialog, the capture screen or activity results all goes through
 * applyPicture, handleVideoSelected, compressVideo, applyVideoPath and applyImagePath into the
 * single wishDoodle, and refreshImagePreview draws it. Saving runs onSaveClicked, then submitWish,
 * which uploads any local files in order, then putWishSetting, which calls updateWish or
 * remakeWish. onBackPressed compares the views against arrangeSetting to warn about unsaved
 * changes.
 */
package club.brivoza.app.arrangement.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.URLUtil
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.entity.WishDoodle
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.common.EventConstants
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.moment.forward.MomentUploadDialogs
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.entity.MomentVideo
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.model.result.AliyunFileUrlResult
import club.brivoza.app.photo.ui.AliyunUploader
import club.brivoza.app.ui.dialog.ChatDialogs
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.usercenter.ui.activity.SGCaptureActivity
import club.brivoza.app.utils.AppDirs
import club.brivoza.app.utils.CacheCleaner
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.SugarAlbumUtils
import club.brivoza.app.utils.UserStorage
import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.Md5Utils
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.ch.chui.dialog.ChuiDialogs
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.ch.chui.ui.activity.BaseActivity
import com.ch.chui.widget.EmojiEditTextView
import com.growingio.android.sdk.instrumentation.Instrumented
import com.gyf.immersionbar.ImmersionBar
import com.iknow.android.features.trim.VideoTrimmerActivity
import com.kyleduo.switchbutton.SwitchButton
import com.makeramen.roundedimageview.RoundedImageView
import com.orhanobut.hawk.Hawk
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile
import com.zyyoona7.wheel.WheelView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashSet
import kotlin.jvm.internal.Ref

/**
 * 创建/编辑愿望
 */
class WishEditActivity : AppBaseActivity(), View.OnClickListener {
    /**
     * Server copy of the wish settings, stored by requestData and refreshed after an alias result
     * with no data. onBackPressed uses it as the baseline for change detection, and the gender
     * list uses it to preselect a row. It is null until the first load succeeds.
     */
    private var arrangeSetting: ArrangeSetting? = null
    /**
     * The three Rx subscriptions are disposed in onDestroy, so pending callbacks do not run
     * against a destroyed activity. compressDisposable holds the running video compression started
     * by compressVideo.
     */
    private var requestDisposable: Disposable? = null
    private var submitDisposable: Disposable? = null
    private var compressDisposable: Disposable? = null
    @JvmField
    var currentTag = false
    /**
     * Read from the IS_SELF extra of the photo-process result and copied into the doodle. Its
     * badge shows only when currentTag is false, because the capture badge takes priority.
     */
    @JvmField
    var selfTag = false
    /**
     * The one media item of the wish; null means no media. applyImagePath, applyPicture and the
     * compression callbacks create it lazily. The delete button and a canceled photo result clear
     * it. In edit mode it starts as the same object as the first saved doodle.
     */
    private var wishDoodle: WishDoodle? = null
    /**
     * Set in the onFinish of requestData, so it turns true once the first load ends, whether it
     * succeeded or failed.
     */
    private var initEnd = false
    /**
     * initData derives this from the cached setting's hasWish(). It selects updateWish rather than
     * remakeWish in putWishSetting and the edit-mode comparisons in onBackPressed.
     */
    private var isEdit = false // 是否编辑而非重做
    /**
     * Time of the last submit that got past the throttle. submitWish rejects a new call that comes
     * within 2000 ms of it.
     */
    private var lastSubmitTime = 0L
    private var defaultFire = false
    /**
     * Current user, loaded asynchronously in initData. Tapping the preview opens the image detail
     * only after this is set, because the detail needs the user's female flag.
     */
    private var myInfo: BaseUserVO? = null
    /**
     * Set from the saved setting in edit mode or from the alias screen's result. onSaveClicked
     * shows a warning while it is true. submitWish clears it before any upload, so every save
     * reached through submitWish sends false.
     */
    private var useAlias = false

    override fun provideLayoutResId(): Int {
        return R.layout.activity_wish_edit
    }

    /**
     * Sends the clean-wish broadcast as soon as the view is set up, before any data is loaded.
     */
    override fun initView(savedInstanceState: Bundle?) {
        LocalBroadcasts.sendAction("Broadcast_MESSAGE_CLEAN_WISH")
    }

    /**
     * 初始化数据
     * @param savedInstanceState Saved instance state
     */
    override fun initData(savedInstanceState: Bundle?) {
        // The cached setting decides the mode: hasWish() true means edit, and a missing cache or
        // no wish means remake, which is the create flow.
        val setting = UserStorage.get("SPKeys_SP_WISH_SETTING") as ArrangeSetting?
        if (setting != null) {
            isEdit = setting.hasWish()
        }
        defaultFire = intent.getBooleanExtra(DEFAULT_FIRE, false)
        // Loads asynchronously. Until onSuccess runs, myInfo stays null and taps on the preview
        // image do nothing.
        UserModule.sharedController().loadCurrentUser(object :
            ApiCallback<BaseUserVO?>() {
            override fun onSuccess(baseUserVO: BaseUserVO?) {
                super.onSuccess(baseUserVO)
                myInfo = baseUserVO
            }
        })

        // Edit mode relabels the button to save and shows the delete control. Create mode hides
        // delete with INVISIBLE, which keeps its layout space.
        if (isEdit) {
            findViewById<TextView>(R.id.tv_save).setText("保存")
            findViewById<TextView>(R.id.iv_my_wish_use_del).visibility = View.VISIBLE
            GrowingTracker.newEventBuilder(EventNames.WISH_EDIT_SHOW).track2()

        } else {
            findViewById<TextView>(R.id.iv_my_wish_use_del).visibility = View.INVISIBLE
            GrowingTracker.newEventBuilder(EventNames.WISH_CREATE_SHOW).track2()
        }
        // The progress indicator stays until requestData's onFinish hides it, after either success
        // or failure.
        showProgress()
        requestData()
    }

    /**
     * Gender visibility key, always "all", "male" or "female". putWishSetting sends it, and
     * onBackPressed compares it with arrangeSetting.wishGender in edit mode.
     */
    private var selectKey = "all"
    /**
     * Auto-burn hours: -1 means off, otherwise 1 to 24 from the wheel. In edit mode it is loaded
     * from timeFireLimit. remakeWish gets both the value and the flag fireHours > 0.
     */
    private var fireHours = -1
    /**
     * Join types, holding "follow" and/or "chat". Clicking a join button keeps exactly one,
     * through initJoinTypes. In edit mode the set is replaced by the server's set, which may hold
     * both.
     */
    private var joinTypes: HashSet<String> = HashSet()

    /**
     * 初始化点击事件
     */
    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_my_wish_user_filter).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_my_wish_use_del).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_my_wish_use_alias).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_image_del).setOnClickListener(this)
        findViewById<RoundedImageView>(R.id.iv_post_image).setOnClickListener(this)
        findViewById<View>(R.id.v_wish_photo_fire_mask).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_welt_i_know).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_label_tips_bg).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_label_tips_bg2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_my_wish_user_fire).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_my_wish_buttons).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_wish_edit_handsup).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_wish_edit_chat).setOnClickListener(this)

        // These two get empty listeners, so taps on the text field and toggles of the switch need
        // no handling here. The switch state is read directly at save and back time.
        findViewById<EmojiEditTextView>(R.id.et_my_wish_wish).setOnClickListener(View.OnClickListener { })
        findViewById<SwitchButton>(R.id.sb_switch_show_in_user).setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, _ -> })
    }


    /**
     * Disposes each subscription that was assigned, so compression or request callbacks cannot
     * update views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (requestDisposable != null) {
            requestDisposable!!.dispose()
        }
        if (submitDisposable != null) {
            submitDisposable!!.dispose()
        }
        if (compressDisposable != null) {
            compressDisposable!!.dispose()
        }
    }

    /**
     * Result OK
     * @param requestCode request code
     * @param resultCode result code
     * @param data        data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles three request codes and passes any other to super. For the doodle and photo
        // codes with RESULT_OK, the PATH extra must be present, because path!! throws otherwise.
        when (requestCode) {
            REQUEST_CODE_ADD_DOODLING -> {
                if (resultCode == RESULT_OK) {
                    GrowingTracker.newEventBuilder(EventNames.WISH_DOODLE_ADDED).track2()
                    val path = data?.getStringExtra("PATH")
                    applyImagePath(path!!)
                }
            }
            // The result of the photo process launched by applyPicture. The capture badge takes
            // priority: the self badge is updated only when currentTag is false.
            REQUEST_CODE_ADD_PHOTO -> {
                if (resultCode == RESULT_OK) {
                    val path = data?.getStringExtra("PATH")
                    // The !! throws if the result Intent is null. When it is present, a missing
                    // IS_SELF extra defaults to false.
                    selfTag = data?.getBooleanExtra("IS_SELF", false)!!
                    if (currentTag) {
                        findViewById<View>(R.id.image_post_capture_live).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.image_post_capture_live).visibility = View.GONE
                        if (selfTag) {
                            findViewById<View>(R.id.image_post_self_live).visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.image_post_self_live).visibility = View.GONE
                        }
                    }
                    applyImagePath(path!!)
                } else {
                    // applyPicture already created a doodle typed "pic" before launching the
                    // process, so a canceled result drops the whole media item.
                    wishDoodle = null
                }
            }
            // With data, the openAlias extra sets useAlias and restyles the label as enabled or
            // unused. Without data, only arrangeSetting is reloaded from the repository; the label
            // and useAlias stay as they were.
            REQUEST_CODE_SET_ALIAS -> {
                if (data != null) {
                    useAlias = data.getBooleanExtra("openAlias", false)
                    if (useAlias) {
                        findViewById<TextView>(R.id.tv_my_wish_use_alias).text = "已启用"
                        findViewById<TextView>(R.id.tv_my_wish_use_alias).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        findViewById<TextView>(R.id.tv_my_wish_use_alias).setTextColor(Color.parseColor("#FF5856D6"))
                    } else {
                        findViewById<TextView>(R.id.tv_my_wish_use_alias).text = "不使用"
                        findViewById<TextView>(R.id.tv_my_wish_use_alias).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        findViewById<TextView>(R.id.tv_my_wish_use_alias).setTextColor(Color.parseColor("#FFA0A0B2"))
                    }
                } else {
                    ArrangementModule.repository.getArrangeSetting(object : ApiCallback<ArrangeSetting>() {
                        override fun onSuccess(entity: ArrangeSetting?) {
                            super.onSuccess(entity)
                            if (entity != null) {
                                arrangeSetting = entity
                            }
                        }
                    })
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 系统返回键
     */
    override fun onBackPressed() {
        // Leaves at once when nothing differs from the baseline, and otherwise asks for
        // confirmation. In edit mode each field is compared with arrangeSetting. In create mode
        // any text, any media or a switched-off detail toggle counts as a change, and gender never
        // does.
        var isDataChanged = false // 原来的内容是否更改

        /** 图片是否更改*/
        val photoChanged: Boolean

        val showInDetailChanged: Boolean

        val wishTextChanged: Boolean

        var genderChanged = false

        if (isEdit) {
            // If arrangeSetting is still null, the null never equals selectKey, so in edit mode
            // back always prompts when no setting has loaded.
            genderChanged = arrangeSetting?.wishGender != selectKey
            // Photo comparison: when nothing is saved, any current doodle is a change. Otherwise
            // the first saved doodle is compared with wishDoodle. requestData assigns that same
            // object, so an untouched doodle compares equal.
            val size = arrangeSetting?.wishDoodles?.size ?: 0
            photoChanged = if (size <= 0) {
                wishDoodle != null
            } else {
                val doodle = arrangeSetting?.wishDoodles?.get(0)
                doodle != wishDoodle
            }
            // Example: the saved wish is "hi", the field shows "hi", and the doodle, switch and
            // gender are untouched, so every flag is false and super.onBackPressed runs with no
            // dialog.
            val wishText = findViewById<EmojiEditTextView>(R.id.et_my_wish_wish).text.toString()
            val savedWish = arrangeSetting?.wish ?: ""
            wishTextChanged = wishText != savedWish
            val showInDetail = findViewById<SwitchButton>(R.id.sb_switch_show_in_user).isChecked
            showInDetailChanged = showInDetail != arrangeSetting?.wishInDetail
        } else {
            photoChanged = wishDoodle != null
            val wishText = findViewById<EmojiEditTextView>(R.id.et_my_wish_wish).text.toString()
            wishTextChanged = !TextUtils.isEmpty(wishText)
            val showInDetail = findViewById<SwitchButton>(R.id.sb_switch_show_in_user).isChecked // 立即显示
            // In create mode the switch counts as changed only when it is unchecked.
            showInDetailChanged = !(showInDetail)
        }

        isDataChanged = wishTextChanged || photoChanged || showInDetailChanged || genderChanged
        if (!isDataChanged) {
            super.onBackPressed()
        } else {
            // The confirm button ("pressed by mistake") only returns true and keeps the user on
            // the page. The cancel button ("leave") sets RESULT_CANCELED and finishes.
            ConfirmDialog.create(getActivity())
                    .setTitleText("你还没保存修改哦，确定要离开吗？")
                    .setConfirmButton("按错了", object : ConfirmDialog.DialogButtonListener {
                        override fun onButtonClick(v: View,
                                                   realText: String,
                                                   confirmDialog: ConfirmDialog): Boolean {
                            return true
                        }
                    })
                    .setCancelButton("离开", object : ConfirmDialog.DialogButtonListener {
                        override fun onButtonClick(v: View,
                                                   realText: String,
                                                   confirmDialog: ConfirmDialog): Boolean {
                            setResult(Activity.RESULT_CANCELED)
                            finish()

                            return true
                        }
                    })
                    .show()
        }
    }

    /**
     * Returns both join buttons to their unselected style and empties joinTypes. Each join click
     * calls it first, so a click leaves exactly one type chosen.
     */
    fun initJoinTypes() {
        findViewById<LinearLayout>(R.id.ll_wish_edit_handsup).isSelected = false
        findViewById<TextView>(R.id.tv_wish_edit_handsup).setTextColor(Color.parseColor("#FF323250"))
        findViewById<TextView>(R.id.tv_wish_edit_handsup).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        findViewById<LinearLayout>(R.id.ll_wish_edit_chat).isSelected = false
        findViewById<TextView>(R.id.tv_wish_edit_chat).setTextColor(Color.parseColor("#FF323250"))
        findViewById<TextView>(R.id.tv_wish_edit_chat).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        joinTypes.clear()
    }

    /**
     * 点击事件
     * @param view View
     */
    @Instrumented
    override fun onClick(view: View) {
        // In edit mode requestData shows the burn mask over the photo area. Its listener and the
        // two tip backgrounds swallow taps so they do not reach the views underneath.
        if (view === findViewById<View>(R.id.v_wish_photo_fire_mask) || view === findViewById<ImageView>(R.id.iv_label_tips_bg) || view === findViewById<ImageView>(R.id.iv_label_tips_bg2)) { // 消费点击事件
        } else if (view === findViewById<LinearLayout>(R.id.ll_wish_edit_handsup)) {
            // Selects raising a hand, stored as "follow".
            GrowingTracker.newEventBuilder(EventNames.WISH_JOIN_HANDSUP_CLICK).track2()
            initJoinTypes()
            findViewById<LinearLayout>(R.id.ll_wish_edit_handsup).isSelected = true
            findViewById<TextView>(R.id.tv_wish_edit_handsup).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_wish_edit_handsup).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            joinTypes.add("follow")
        } else if (view === findViewById<LinearLayout>(R.id.ll_wish_edit_chat)) {
            // Selects chat, stored as "chat".
            GrowingTracker.newEventBuilder(EventNames.WISH_JOIN_CHAT_CLICK).track2()
            initJoinTypes()
            findViewById<LinearLayout>(R.id.ll_wish_edit_chat).isSelected = true
            findViewById<TextView>(R.id.tv_wish_edit_chat).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_wish_edit_chat).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            joinTypes.add("chat")
        } else if (view === findViewById<TextView>(R.id.tv_welt_i_know)) {
            // Saves the seen flag so the label tips can be skipped later, hides the overlays and
            // restores the same white status bar with dark font that initImmersionBar sets.
            Hawk.put("SPKeys_SP_WISH_LABEL_TIPS", true)
            findViewById<ImageView>(R.id.iv_label_tips_bg).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_label_tips_bg2).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_wish_edit_label_tips).visibility = View.GONE
            ImmersionBar.with(this)
                    .statusBarView(mRootView.findViewById(com.ch.base.R.id.immersion_status_bar_view))
                    .statusBarColorInt(Color.WHITE)
                    .statusBarDarkFont(true, statusBarAlpha)
                    .init()
        } else if (view === findViewById<RoundedImageView>(R.id.iv_post_image)) {
            // The local copy allows smart casts. A video opens the player. A picture with a URL
            // opens the image detail, with blur taken from selfTag and detect-blur from
            // currentTag; this waits until myInfo has loaded.
            val wishDoodle = this.wishDoodle
            if (wishDoodle != null) {
                if (wishDoodle.isVideo) {
                    WishPlayVideoActivity.start(getActivity(), this.wishDoodle)

                } else if (!TextUtils.isEmpty(wishDoodle.url)) {

                    val url: String = wishDoodle.url!!
                    if (myInfo != null) {
                        val full = true
                        val blur = wishDoodle.selfTag
                        val detectBlur = wishDoodle.currentTag
                        val female = myInfo!!.isFemale
                        UserModule.sharedFlow().openImageDetail(getActivity(),
                                url,
                                wishDoodle.miniUrl,
                                full,
                                blur,
                                detectBlur,
                                female
                        )
                    }
                }
            }
        } else if (view === findViewById<ImageView>(R.id.btn_image_del)) {
            // Clears the media and both tags and hides all three badges. The empty path makes
            // refreshImagePreview show the add button again.
            wishDoodle = null
            currentTag = false
            selfTag = false
            findViewById<View>(R.id.image_post_self_live).visibility = View.GONE
            findViewById<View>(R.id.iv_post_video).visibility = View.GONE
            findViewById<View>(R.id.image_post_capture_live).visibility = View.GONE
            refreshImagePreview("")
        } else if (view === findViewById<ImageView>(R.id.iv_my_wish_buttons)) {
            /**
             * 选择照片
             */
            GrowingTracker.newEventBuilder(EventNames.WISH_ADD_MEDIA_CLICK).track2()
            // The dialog opens only when none is already showing, so repeated taps do not stack
            // dialogs. The chosen index goes to MediaChoiceConsumer.
            if (filterDialog == null || !filterDialog!!.isShowing) {
                filterDialog = MomentUploadDialogs.showSelectWishPhotoDialog(getActivity(),
                        "许愿",
                        MediaChoiceConsumer(this)
                )
            }
        } else if (view === findViewById<ImageView>(R.id.iv_back)) {
            /**
             * 返回
             */
            onBackPressed()
        } else if (view === findViewById<TextView>(R.id.iv_my_wish_use_del)) { // 删除愿望
            // Only the MIDDLE button, "confirm delete", runs deleteWish; any other button does
            // nothing.
            ChuiDialogs.showChoiceDialog(getActivity(),
                    "",
                    "确定删除这个愿望吗？",
                    "确定删除",
                    "取消",
                    Consumer<EnumConfirmDialogButton> { enumConfirmDialogButton -> if (enumConfirmDialogButton == EnumConfirmDialogButton.MIDDLE) ChatDialogs.deleteWish(getActivity(), true) }
            )
        } else if (view === findViewById<TextView>(R.id.tv_save)) { //保存
            onSaveClicked()
        } else if (view === findViewById<LinearLayout>(R.id.ll_my_wish_user_filter)) { // 查看人员
            // The four rows are all, men only, women only and cancel. The preselected index is the
            // row whose text equals arrangeSetting's gender string, and 0 if none matches. For
            // example, a saved "women only" preselects index 2.
            val names: ArrayList<String> = ArrayList()
            names.add("不限性别")
            names.add("仅男士可见")
            names.add("仅女士可见")
            names.add("取消")
            var index = 0
            for (i in 0 until names.size) {
                if (names[i] == arrangeSetting?.getWishGenderString()) {
                    index = i
                    break
                }
            }
            GrowingTracker.newEventBuilder(EventNames.WISH_GENDER_FILTER_CLICK).track2()
            DialogUtils.showSelectableList(getActivity(),
                    "",
                    names,
                    index,
                    Consumer<String> { name ->
                        if (name != null) {
                            // Picking cancel matches no branch, so selectKey and the label stay as
                            // they were.
                            when (name) {
                                "不限性别" -> {
                                    selectKey = "all"
                                    findViewById<TextView>(R.id.tv_my_wish_user_filter).text = name
                                }
                                "仅男士可见" -> {
                                    selectKey = "male"
                                    findViewById<TextView>(R.id.tv_my_wish_user_filter).text = name
                                }
                                "仅女士可见" -> {
                                    selectKey = "female"
                                    findViewById<TextView>(R.id.tv_my_wish_user_filter).text = name
                                }
                            }
                        }
                    }
            )
        } else if (view === findViewById<LinearLayout>(R.id.ll_my_wish_user_fire)) { // 自动焚毁
            GrowingTracker.newEventBuilder(EventNames.WISH_FIRE_TIME_CLICK).track2()
            // 25 entries: index 0 is "no auto-burn" and index n is n hours, so the position equals
            // the hour count. For example, position 5 is "5小时".
            val hours: MutableList<String> = ArrayList()
            hours.add("不自动焚毁")
            for (i in 1..24) {
                hours.add("${i}小时")
            }
            var index = 0
            // Opens the wheel on the current value; fireHours of -1 maps to row 0.
            index = if (fireHours > 0) fireHours else 0
            // The wheel listener stores each move in index. The button consumer then applies the
            // last position: 0 gives fireHours -1 and the off icon, and any other position gives
            // fireHours equal to it and the on icon.
            DialogUtils.showWheelDialog(mActivity,
                    "焚毁时间",
                    hours,
                    index,
                    WheelView.OnItemSelectedListener<String> { _, _, position -> index = position },
                    Consumer<EnumConfirmDialogButton> { enumConfirmDialogButton ->
                        fireHours = if (index == 0) -1 else index
                        val res = if (index > 0) R.mipmap.btn_firedream_on_s else R.mipmap.btn_firedream_off_s
                        findViewById<ImageView>(R.id.image_my_wish_user_fire).setImageResource(res)
                        findViewById<TextView>(R.id.tv_my_wish_user_fire).text = hours[index]
                    }
            )
        }
    }

    /**
     * 压缩视频
     *
     * @param videoFile 视频文件
     */
    private fun compressVideo(videoFile: String) {
        // Shows progress and keeps the subscription for disposal. On success it makes sure a
        // doodle exists, applies the compressed output path and hides progress. Errors go to
        // handleCompressError with a thumbnail of the source video.
        showProgress()
        compressDisposable = SugarAlbumUtils.compressVideoRx(videoFile
                , Consumer<String> { outputFile ->
            if (wishDoodle == null) {
                wishDoodle = WishDoodle()
            }
            applyVideoPath(outputFile)
            hideProgress()
        }, Consumer<Throwable> { error ->
            handleCompressError(error, videoFile, SugarAlbumUtils.getVideoThumbnail(videoFile))
        })
    }

    /**
     * 视频处理错误
     *
     * @param error     Error
     * @param videoFile 视频文件
     * @param thumbnailPath path of the video thumbnail
     */
    private fun handleCompressError(error: Throwable, videoFile: String, thumbnailPath: String) {
        // Only an error whose message equals the compression-failure text offers to upload the
        // original; any other error hides progress and shows the error text.
        if ((error.message.toString() == "视频压缩失败")) {
            hideProgress()
            val originSize = File(videoFile).length().toDouble()
            val msg = String.format("视频压缩失败，是否上传源文件？"
                    + "源文件过大可能导致等待时间过长或上传失败(本文件：%s)"
                    , CacheCleaner.formatFileSize(originSize))
            ChuiDialogs.showConfirmDialog(getActivity(), msg, "上传原视频", Consumer<EnumConfirmDialogButton> { button ->
                if (button == EnumConfirmDialogButton.RIGHT) {
                    // The limit is 20 × 1024 × 1024 = 20,971,520 bytes. A 15 MB original is
                    // applied as the video, while a 25 MB one only shows the too-large toast.
                    if (originSize < 20 * 1024 * 1024) {
                        if (wishDoodle == null) {
                            wishDoodle = WishDoodle()
                        }
                        applyVideoPath(videoFile)
                    } else {
                        ToastUtils.showShort("文件大于20M，上传失败")
                    }
                }
            })
        } else {
            hideProgress()
            showToast(error.toString())
        }
    }

    /**
     * 选择视频
     * @param videoFile 视频文件
     */
    fun handleVideoSelected(videoFile: String) {
        // Videos whose value from SugarAlbumUtils.getVideoDuration is below 16000 are compressed
        // directly. Longer ones go through the trimmer first, and the trimmed path s is then
        // compressed. Canceling the trimmer does nothing.
        if (SugarAlbumUtils.getVideoDuration(videoFile) < 16000) {
            compressVideo(videoFile)
        } else {
            VideoTrimmerActivity.call(getActivity(), videoFile, object : com.iknow.android.interfaces.VideoTrimListener {
                override fun onStartTrim() {}
                override fun onFinishTrim(s: String?, s1: String?) {
                    if (s != null) {
                        compressVideo(s)
                    }
                }

                override fun onCancel() {}
            })
        }
    }

    /**
     * 应用图片路径
     * @param imagePath 图片路径
     */
    private fun applyImagePath(imagePath: String) {
        // Reads the size as [width, height], stores the local path as url and records the file's
        // MD5. submitWish recomputes that MD5 to confirm the file is still the same before
        // uploading. idx is always 0 because only one item exists.
        if (wishDoodle == null) {
            wishDoodle = WishDoodle()
        }
        val imageSize = GlideImageLoader.readImageSize(imagePath)
        wishDoodle!!.imageHeight = imageSize[1]
        wishDoodle!!.imageWidth = imageSize[0]
        // 使用本地缓存图片，而不是阿里云图片
        wishDoodle!!.url = imagePath
        wishDoodle!!._photoMd5 = Md5Utils.md5File(File(imagePath))
        wishDoodle!!.currentTag = currentTag
        wishDoodle!!.selfTag = selfTag
        wishDoodle!!.idx = 0
        refreshImagePreview(imagePath)
    }

    /**
     * 应用视频路径
     * @param videoFile 视频文件
     */
    private fun applyVideoPath(videoFile: String) {
        // For a video, sourceUrl holds the video file and url ends up holding the thumbnail
        // through applyImagePath. Safe calls are used because every caller creates the doodle
        // first.
        findViewById<ImageView>(R.id.iv_post_video).visibility = View.VISIBLE
        wishDoodle?.type = "video"
        wishDoodle?.sourceUrl = videoFile
        wishDoodle?._videoMd5 = Md5Utils.md5File(File(videoFile))
        wishDoodle?.currentTag = currentTag
        wishDoodle?.selfTag = selfTag
        val thumbPath = SugarAlbumUtils.getVideoThumbnail(videoFile)
        //使用本地缩略图， 非阿里云图片
        applyImagePath(thumbPath)
    }

    /**
     * 应用图片提示
     */
    private fun refreshImagePreview(imagePath: String?) {
        // An empty path shows the add button and hides the image and delete control. A network URL
        // is loaded directly and any other path is loaded as a cropped local file. The badges
        // follow the doodle's tags, with the capture badge taking priority over the self badge.
        if (TextUtils.isEmpty(imagePath)) {
            findViewById<ImageView>(R.id.iv_my_wish_buttons).visibility = View.VISIBLE
            findViewById<RoundedImageView>(R.id.iv_post_image).visibility = View.GONE
            findViewById<ImageView>(R.id.btn_image_del).visibility = View.GONE
        } else {
            if (URLUtil.isNetworkUrl(imagePath)) {
                GlideImageLoader.loadImageSimple(
                        getActivity(), imagePath!!, findViewById<RoundedImageView>(R.id.iv_post_image))
            } else {
                val path = File(imagePath)
                GlideImageLoader.loadFileCropped(getActivity(), path, findViewById<RoundedImageView>(R.id.iv_post_image), true)
            }
            findViewById<ImageView>(R.id.iv_my_wish_buttons).visibility = View.GONE
            findViewById<RoundedImageView>(R.id.iv_post_image).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_image_del).visibility = View.VISIBLE
            if (wishDoodle != null) {
                if (wishDoodle!!.currentTag) {
                    findViewById<View>(R.id.image_post_capture_live).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.image_post_capture_live).visibility = View.GONE
                    if (wishDoodle!!.selfTag) {
                        findViewById<View>(R.id.image_post_self_live).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.image_post_self_live).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * 选择图片
     * @param imagePath 图片路径
     * @param isCanceled 是否取消
     */
    fun applyPicture(imagePath: String, isCanceled: Boolean) {
        // Marks the doodle as a picture and hides the video icon. With isCanceled true the path is
        // used as is. Otherwise the photo process starts, and its processed path comes back
        // through onActivityResult under REQUEST_CODE_ADD_PHOTO.
        if (wishDoodle == null) {
            wishDoodle = WishDoodle()
        }
        findViewById<ImageView>(R.id.iv_post_video).visibility = View.GONE
        wishDoodle!!.type = "pic"
        val file = File(imagePath)
        if (isCanceled) {
            applyImagePath(imagePath)
        } else {
            //上传图片
            UserModule.sharedFlow().openPhotoProcess(getActivity(),
                    REQUEST_CODE_ADD_PHOTO, file, EnumUploadAliyunType.WISHDOODLE)
        }
    }

    /**
     * 请求数据
     */
    fun requestData() {
        // A non-null setting sets RESULT_OK and becomes the baseline. A null one shows an error
        // toast, sets RESULT_CANCELED and finishes. Edit mode copies every saved field into the
        // views and fields, and remake mode applies defaults. Both modes then set the gender.
        ArrangementModule.repository.getArrangeSetting(object : ApiCallback<ArrangeSetting>() {
            override fun onSuccess(setting: ArrangeSetting?) {
                super.onSuccess(setting)
                setResult(Activity.RESULT_OK)
                if (setting == null) {
                    ToastUtils.showShort("数据错误，请重试！")
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    return
                }
                arrangeSetting = setting

                if (isEdit) { // 编辑
                    // Only an explicit true enables the alias; null or false both give false.
                    useAlias = if (setting.useAlias == true) {
                        true
                    } else {
                        false
                    }
                    if (setting.useAlias == true) {
                        findViewById<TextView>(R.id.tv_my_wish_use_alias).text = "已启用"
                        findViewById<TextView>(R.id.tv_my_wish_use_alias).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        findViewById<TextView>(R.id.tv_my_wish_use_alias).setTextColor(Color.parseColor("#FF5856D6"))
                    } else {
                        findViewById<TextView>(R.id.tv_my_wish_use_alias).text = "不使用"
                        findViewById<TextView>(R.id.tv_my_wish_use_alias).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                        findViewById<TextView>(R.id.tv_my_wish_use_alias).setTextColor(Color.parseColor("#FFA0A0B2"))
                    }

                    findViewById<EmojiEditTextView>(R.id.et_my_wish_wish).setText(setting.wish)

                    // The burn icon follows wishFireRestTime, while the label and fireHours follow
                    // timeFireLimit. For example, timeFireLimit 6 gives "6小时", and null gives -1
                    // and "no auto-burn".
                    if (setting.wishFireRestTime != null) {
                        findViewById<ImageView>(R.id.image_my_wish_user_fire).setImageResource(R.mipmap.btn_firedream_on_s)
                    } else {
                        findViewById<ImageView>(R.id.image_my_wish_user_fire).setImageResource(R.mipmap.btn_firedream_off_s)
                    }
                    fireHours = if (setting.timeFireLimit != null) setting.timeFireLimit!! else -1
                    findViewById<TextView>(R.id.tv_my_wish_user_fire).text = if (fireHours > 0) "${fireHours}小时" else "不自动焚毁"

                    /** 焚毁时间遮罩 */
                    findViewById<View>(R.id.v_wish_photo_fire_mask).visibility = View.VISIBLE

                    /** 愿望图片 */
                    wishDoodle = setting.wishDoodles?.firstOrNull()
                    if (wishDoodle != null) {
                        currentTag = wishDoodle!!.currentTag
                        selfTag = wishDoodle!!.selfTag
                        refreshImagePreview(if (wishDoodle!!.miniUrl != null) wishDoodle!!.miniUrl else wishDoodle!!.url ?: "")
                        if (wishDoodle!!.isVideo) {
                            findViewById<ImageView>(R.id.iv_post_video).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageView>(R.id.iv_post_video).visibility = View.GONE
                        }
                    }

                    /** 愿望是否展示详情页  */
                    findViewById<SwitchButton>(R.id.sb_switch_show_in_user).setCheckedNoEvent(setting.wishInDetail)

                    if (setting.wishJoinTypes != null) {
                        // From here joinTypes is the set object held by the setting, and both
                        // buttons are styled from it, so a saved set with both types selects both.
                        joinTypes = setting.wishJoinTypes!!
                    }
                    joinTypes.forEach {
                        if (it == "follow") {
                            findViewById<LinearLayout>(R.id.ll_wish_edit_handsup).isSelected = true
                            findViewById<TextView>(R.id.tv_wish_edit_handsup).setTextColor(Color.WHITE)
                            findViewById<TextView>(R.id.tv_wish_edit_handsup).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        }
                        if (it == "chat") {
                            findViewById<LinearLayout>(R.id.ll_wish_edit_chat).isSelected = true
                            findViewById<TextView>(R.id.tv_wish_edit_chat).setTextColor(Color.WHITE)
                            findViewById<TextView>(R.id.tv_wish_edit_chat).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            joinTypes.add("chat")
                        }
                    }
                } else { // 重做
                    // Remake defaults: alias shown as unused, raise-hand selected with "follow",
                    // and the burn mask hidden so the photo area takes taps.
                    findViewById<TextView>(R.id.tv_my_wish_use_alias).text = "不使用"
                    findViewById<TextView>(R.id.tv_my_wish_use_alias).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    findViewById<TextView>(R.id.tv_my_wish_use_alias).setTextColor(Color.parseColor("#FFA0A0B2"))

                    findViewById<LinearLayout>(R.id.ll_wish_edit_handsup).isSelected = true
                    findViewById<TextView>(R.id.tv_wish_edit_handsup).setTextColor(Color.WHITE)
                    findViewById<TextView>(R.id.tv_wish_edit_handsup).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    joinTypes.add("follow")
                    findViewById<View>(R.id.v_wish_photo_fire_mask).visibility = View.GONE
                }

                // A null saved gender falls back to "all". The label always shows arrangeSetting's
                // own gender string.
                selectKey = if (setting.wishGender != null) setting.wishGender!! else "all"
                findViewById<TextView>(R.id.tv_my_wish_user_filter).text = arrangeSetting?.getWishGenderString()
            }

            // Shows the server message, or a generic retry text when there is no status, and keeps
            // the page open.
            override fun onFailed(status: APIStatus?) {
                super.onFailed(status)
                if (status != null) {
                    ToastUtils.showShort(status.message)
                } else {
                    ToastUtils.showShort("数据错误，请重试！")
                }
            }

            // Runs after success or failure, hiding the progress shown in initData.
            override fun onFinish() {
                super.onFinish()
                hideProgress()
                initEnd = true
            }
        }
        )
    }

    private fun onSaveClicked() {
        // Whitespace-only text counts as empty. In edit mode that offers to delete the wish, and
        // in create mode it asks for content. A non-empty wish with both join types selected shows
        // the choose-one dialog. An alias in use shows a warning before submitWish, and otherwise
        // submitWish runs at once.
        val text = findViewById<EmojiEditTextView>(R.id.et_my_wish_wish).text.toString()
        if (text.trim().isEmpty()) {
            if (isEdit) { // 编辑
                GrowingTracker.newEventBuilder(EventNames.WISH_DELETE_PROMPT).track2()
                ChuiDialogs.showChoiceDialog(getActivity(), "", "确定删除这个愿望吗？", "确定删除", "取消", Consumer<EnumConfirmDialogButton> { enumConfirmDialogButton ->
                    if (enumConfirmDialogButton == EnumConfirmDialogButton.MIDDLE)
                        ChatDialogs.deleteWish(getActivity(), true)
                })
            } else {
                showToast("请输入愿望内容")
            }
        } else {
            // Two join types can only come from a saved server set, because each click leaves just
            // one type.
            if (joinTypes.size == 2) {
                ConfirmDialog.createWithStyle(getActivity(), R.layout.dialog_wish_edit_select_join_type).setTitleText("").setMessage("愿望参与方式只能二选一").setMessageTextColor(Color.parseColor("#FF474766")).setConfirmButton("好的", object : ConfirmDialog.DialogButtonListener {
                    override fun onButtonClick(v: View, realText: String, confirmDialog: ConfirmDialog): Boolean {
                        return true
                    }
                }).setCloseButton().apply { setCancelable(false) }.show()
            } else {
                if (useAlias) {
                    ConfirmDialog.create(getActivity()).setTitleText("").setMessage("当前版本不支持许愿马甲，若保存愿望，你当前的马甲会被脱下哦，是否确认保存？").setMessageTextColor(Color.parseColor("#FF474766")).setConfirmButton("确定保存", object : ConfirmDialog.DialogButtonListener {
                        override fun onButtonClick(v: View, realText: String, confirmDialog: ConfirmDialog): Boolean {
                            submitWish()
                            return true
                        }
                    }).setNotRemind("再想想", null).apply { setCancelable(false) }.show()
                } else {
                    submitWish()
                }
            }
        }
    }

    /**
     * Throttles repeat saves, reports analytics, then sends the media. With no media it saves at
     * once, and a remote URL is sent unchanged. Local files are first checked against their
     * recorded MD5, then uploaded in order before putWishSetting.
     */
    private fun submitWish() {

        useAlias = false

        val current = System.currentTimeMillis()
        // Example: lastSubmitTime 10000 and now 11500 gives a difference of 1500, so the call is
        // rejected. lastSubmitTime is not updated, so the next call is accepted only after 12000.
        if (current - lastSubmitTime <= 2000) {
            showToast("请勿频繁操作")
            return
        }
        // Label for the join type: both types, chat only, or raise-hand for any other set,
        // including an empty one.
        StatisEvents.create()
                .put("button", if (joinTypes.contains("chat") && joinTypes.contains("follow")) {
                    "举手私聊"
                } else {
                    if (joinTypes.contains("chat")) {
                        "私聊"
                    } else {
                        "举手"
                    }
                })
                .report(getActivity(), StatisEvents.wishMywishSaveButton)

        // Readable gender label for analytics: "all" gives unrestricted, "male" gives male and
        // anything else gives female.
        val gender: String = if (selectKey == "all") "不限" else if (selectKey == "male") "男" else "女"
        if (!isEdit) {
            GrowingTracker.newEventBuilder(EventNames.WISH_CREATE_SAVE)
                    .addProperty("wish_save_button", if (joinTypes.contains("chat") && joinTypes.contains("follow")) {
                        "举手私聊"
                    } else {
                        if (joinTypes.contains("chat")) {
                            "私聊"
                        } else {
                            "举手"
                        }
                    })
                    .addProperty("wish_save_burntime", if (fireHours > 0) "${fireHours}小时" else "不限")
                    .addProperty("wish_save_sex_visible", gender)
                    .addProperty("wish_save_show", if (findViewById<SwitchButton>(R.id.sb_switch_show_in_user).isChecked) "开" else "关")
                    .track2()
        }

        lastSubmitTime = current
        if (wishDoodle != null) {
            // The media is already stored remotely, so no upload is needed.
            if (URLUtil.isNetworkUrl(wishDoodle!!.url)) {
                val photos = ArrayList<WishDoodle>()
                photos.add(wishDoodle!!)
                putWishSetting(photos)
            } else {
                // A video needs both the thumbnail and the video path, and both MD5s must still
                // match the values recorded when they were applied. A picture needs its url and
                // matching MD5. Any failure shows a not-found toast and stops.
                if (wishDoodle!!.isVideo) {
                    if (wishDoodle!!.url == null || wishDoodle!!.sourceUrl == null) {
                        showToast("视频不存在")
                        return
                    }
                    if (wishDoodle!!._photoMd5 != Md5Utils.md5File(File(wishDoodle!!.url))
                            || wishDoodle!!._videoMd5 != Md5Utils.md5File(File(wishDoodle!!.sourceUrl))) {
                        showToast("视频不存在")
                        return
                    }
                } else {
                    if (wishDoodle!!.url == null) {
                        showToast("照片不存在")
                        return
                    }
                    if (wishDoodle!!._photoMd5 != Md5Utils.md5File(File(wishDoodle!!.url))) {
                        showToast("照片不存在")
                        return
                    }
                }
                // The upload category depends on the media: a video thumbnail or a wish picture.
                val type = if (wishDoodle!!.isVideo) EnumUploadAliyunType.VIDEO_THUMB
                else EnumUploadAliyunType.WISHDOODLE

                if (URLUtil.isNetworkUrl(wishDoodle!!.url)) {
                    if (wishDoodle!!.isVideo) {
                        if (URLUtil.isNetworkUrl(wishDoodle!!.sourceUrl)) {
                            val photos = ArrayList<WishDoodle>()
                            photos.add(wishDoodle!!)
                            putWishSetting(photos)
                        } else {
                            if (File(wishDoodle!!.sourceUrl).exists()) {
                                showProgress()
                                val doodle = wishDoodle!!
                                // Uploads only the video file. Its finalUrl replaces sourceUrl
                                // before the save. On failure, progress is hidden and the server
                                // message is shown.
                                AliyunUploader.uploadFile(EnumUploadAliyunType.WISH_VIDEO
                                        , File(doodle.sourceUrl)
                                        , object : ApiCallback<AliyunFileUrlResult>() {
                                    override fun onSuccess(result: AliyunFileUrlResult?) {
                                        super.onSuccess(result)
                                        val videoUrl = result?.finalUrl
                                        doodle.sourceUrl = videoUrl
                                        val photos = ArrayList<WishDoodle>()
                                        photos.add(doodle)
                                        putWishSetting(photos)
                                    }

                                    override fun onFailed(status: APIStatus?) {
                                        super.onFailed(status)
                                        hideProgress()
                                        if (status != null) {
                                            ToastUtils.showShort(status.message)
                                        }
                                    }
                                })
                            } else {
                                showToast("视频不存在")
                            }
                        }
                    } else {
                        val photos = ArrayList<WishDoodle>()
                        photos.add(wishDoodle!!)
                        putWishSetting(photos)
                    }
                } else {
                    // The local thumbnail or photo must still exist; otherwise the matching
                    // not-found toast is shown and nothing is uploaded.
                    if (!File(wishDoodle!!.url).exists()) {
                        if (wishDoodle!!.isVideo) {
                            showToast("视频不存在")

                        } else {
                            showToast("图片不存在")
                        }
                        return
                    }
                    showProgress()
                    val doodle = wishDoodle!!
                    // The image or thumbnail goes up first and its finalUrl replaces url. A video
                    // with a local source then uploads the video file and replaces sourceUrl.
                    // putWishSetting runs only after the last upload, so it receives remote URLs.
                    // Each failure hides progress and shows the server message.
                    AliyunUploader.uploadImage(getActivity(), type, false, File(doodle.url)
                            , object : ApiCallback<AliyunFileUrlResult>() {
                        override fun onSuccess(result: AliyunFileUrlResult?) {
                            super.onSuccess(result)
                            val imageUrl = result?.finalUrl
                            doodle.url = imageUrl
                            if (doodle.isVideo && !URLUtil.isNetworkUrl(doodle.sourceUrl)) {
                                // 缩略图上传完成后再上传视频
                                AliyunUploader.uploadFile(EnumUploadAliyunType.WISH_VIDEO
                                        , File(doodle.sourceUrl)
                                        , object : ApiCallback<AliyunFileUrlResult>() {
                                    override fun onSuccess(result: AliyunFileUrlResult?) {
                                        super.onSuccess(result)
                                        val videoUrl = result?.finalUrl
                                        doodle.sourceUrl = videoUrl
                                        val photos = ArrayList<WishDoodle>()
                                        photos.add(doodle)
                                        putWishSetting(photos)
                                    }

                                    override fun onFailed(status: APIStatus?) {
                                        super.onFailed(status)
                                        hideProgress()
                                        if (status != null) {
                                            ToastUtils.showShort(status.message)
                                        }
                                    }
                                })
                            } else {
                                val photos = ArrayList<WishDoodle>()
                                photos.add(doodle)
                                putWishSetting(photos)
                            }
                        }

                        override fun onFailed(status: APIStatus?) {
                            super.onFailed(status)
                            hideProgress()
                            if (status != null) {
                                ToastUtils.showShort(status.message)
                            }
                        }
                    })
                }
            }
        } else {
            // No media: the wish is saved with a null photo list.
            putWishSetting(null)
        }
    }

    /**
     * Reports the submit to analytics, then calls updateWish in edit mode or remakeWish otherwise.
     * Only remakeWish receives the burn flag and hours. Success shows a toast, reports the save
     * time, broadcasts a refresh, sets RESULT_OK and finishes. Failure shows and tracks the
     * reason. onFinish hides progress either way.
     */
    private fun putWishSetting(photos: ArrayList<WishDoodle>?) {
        showProgress()
        var wishImagePost = ""
        // The media label is video, picture or drawn picture for the first item, and none for a
        // null or empty list.
        if (photos != null && photos.size > 0) {
            photos[0].let {
                wishImagePost = if (it.isVideo) "视频"
                else if (it.isPic) "图片"
                else "画图片"
            }
        } else {
            wishImagePost = "无"
        }
        // Any set that contains "follow" reports raise-hand; every other set, including an empty
        // one, reports chat.
        val wishFormNum = if (joinTypes.contains("follow")) "举手" else "私聊"
        // Sent as raw text, so an auto-burn that is off reports "-1".
        val wishExistTime = "${fireHours}"
        val sexVisible = if (selectKey == "all") "不限"
        else if (selectKey == "male") "男" else "女"
        val imgSwitch = if (findViewById<SwitchButton>(R.id.sb_switch_show_in_user).isChecked) "开" else "关"

        GrowingTracker.newEventBuilder(EventNames.WISH_SAVE_SUBMIT)
                .addProperty(ParamKeys.WISH_MEDIA_TYPE, wishImagePost)
                .addProperty(ParamKeys.WISH_JOIN_TYPE, wishFormNum)
                .addProperty(ParamKeys.WISH_FIRE_HOURS, wishExistTime)
                .addProperty(ParamKeys.WISH_GENDER_VISIBLE, sexVisible)
                .addProperty(ParamKeys.WISH_SHOW_IN_DETAIL, imgSwitch)
                .track2()
        if (isEdit) {
            ArrangementModule.repository.updateWish(selectKey, useAlias
                    , findViewById<EmojiEditTextView>(R.id.et_my_wish_wish).text.toString().trim(), photos, null
                    , findViewById<SwitchButton>(R.id.sb_switch_show_in_user).isChecked
                    , joinTypes
                    , object : ApiCallback<ArrangeSetting>() {
                override fun onSuccess(setting: ArrangeSetting?) {
                    super.onSuccess(setting)
                    showToast("保存成功")
                    // Seconds since this activity object was created, using integer division. For
                    // example, 95,400 ms gives 95, which the format prints as "95".
                    val takeTime = (System.currentTimeMillis() - this@WishEditActivity.taketime) / 1000
                    val df = DecimalFormat("#.#")
                    GrowingTracker.newEventBuilder(EventNames.WISH_SAVE_DURATION)
                            .addProperty(ParamKeys.SAVE_DURATION, df.format(takeTime))
                            .track2()
                    GrowingTracker.newEventBuilder(EventNames.WISH_SAVE_SUCCESS).track2()
                    LocalBroadcasts.sendAction("Broadcast_WISH_REFRESH")
                    this@WishEditActivity.setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onFailed(status: APIStatus?) {
                    super.onFailed(status)
                    if (status != null) {
                        ToastUtils.showShort(status.message)
                        GrowingTracker.newEventBuilder(EventNames.WISH_SAVE_FAILED)
                                .addProperty(ParamKeys.FAIL_REASON, status.message)
                                .track2()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    hideProgress()
                }
            }
            )
        } else {
            ArrangementModule.repository.remakeWish(selectKey, useAlias, fireHours > 0
                    , findViewById<EmojiEditTextView>(R.id.et_my_wish_wish).text.toString().trim()
                    , photos, null, findViewById<SwitchButton>(R.id.sb_switch_show_in_user).isChecked
                    , fireHours
                    , joinTypes
                    , object : ApiCallback<ArrangeSetting>() {
                // Resets the stored unread raise-hand count to 0 and sets the user-level analytics
                // properties for the new wish.
                override fun onSuccess(setting: ArrangeSetting?) {
                    // 重置举手未读数
                    UserStorage.put("SP_HANDSUP_COUNT_FOR_ME_UN_READ", 0)

                    super.onSuccess(setting)
                    GrowingTracker.setPeopleText("wish_status", "是")
                    GrowingTracker.setPeopleNumber("wish_handup_amount", 0)

                    val takeTime = (System.currentTimeMillis() - this@WishEditActivity.taketime) / 1000
                    val df = DecimalFormat("#.#")
                    GrowingTracker.newEventBuilder(EventNames.WISH_SAVE_DURATION)
                            .addProperty(ParamKeys.SAVE_DURATION, df.format(takeTime))
                            .track2()
                    GrowingTracker.newEventBuilder(EventNames.WISH_SAVE_SUCCESS).track2()
                    showToast("保存成功")
                    LocalBroadcasts.sendAction("Broadcast_WISH_REFRESH")
                    this@WishEditActivity.setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onFailed(status: APIStatus?) {
                    super.onFailed(status)
                    if (status != null) {
                        ToastUtils.showShort(status.message)
                        GrowingTracker.newEventBuilder(EventNames.WISH_SAVE_FAILED)
                                .addProperty(ParamKeys.FAIL_REASON, status.message)
                                .track2()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    hideProgress()
                }
            }
            )
        }
    }

    /**
     * 录制视频
     */
    private fun videoCamera() {
        // Records a video. A result that is non-empty and exists on disk follows the same duration
        // rule as handleVideoSelected: below 16000 it is compressed directly, and otherwise it
        // goes through the trimmer. Anything else shows a file-not-found toast.
        SugarAlbumUtils.recordVideo(getActivity(), Action<String> { requestCode, videoPath ->
            if (!TextUtils.isEmpty(videoPath) && (TextUtils.isEmpty(videoPath) || File(videoPath).exists())) {
                if (SugarAlbumUtils.getVideoDuration(videoPath) < 16000) {
                    compressVideo(videoPath)
                } else {
                    VideoTrimmerActivity.call(getActivity(), videoPath, object : com.iknow.android.interfaces.VideoTrimListener {
                        override fun onStartTrim() {}
                        override fun onFinishTrim(s: String?, s1: String?) {
                            if (s != null) {
                                compressVideo(s)
                            }
                        }

                        override fun onCancel() {}
                    })
                }
            } else {
                showToast("文件不存在")
            }
        })
    }

    companion object {
        /**
         * Intent extra keys and request codes. The request codes must match the cases in
         * onActivityResult and the calls that launch the screens.
         */
        const val IS_EDIT = "IS_EDIT" //是否编辑愿望
        const val DEFAULT_FIRE = "DEFAULT_FIRE"
        const val REQUEST_CODE_ADD_DOODLING = 220
        const val REQUEST_CODE_ADD_LABEL = 233
        const val REQUEST_CODE_ADD_PHOTO = 221 // 选照片愿望
        const val REQUEST_CODE_SET_ALIAS = 234

        /**
         * Starts the screen only when the context is non-null and UserLimitDialogs.gotoClubSetting
         * returns true for it.
         */
        fun start(context: Activity?, isEdit: Boolean) {
            if (context != null
                    && UserLimitDialogs.gotoClubSetting(context)) {
                val intent = Intent(context, WishEditActivity::class.java)
                intent.putExtra(IS_EDIT, isEdit)
                context.startActivity(intent)
            }
        }

        /**
         * Same check as start, but launched for a result under the caller's request code.
         */
        fun startForResult(context: Activity?, requestCode: Int, isEdit: Boolean) {
            if (context != null
                    && UserLimitDialogs.gotoClubSetting(context)) {
                val intent = Intent(context, WishEditActivity::class.java)
                intent.putExtra(IS_EDIT, isEdit)
                context.startActivityForResult(intent, requestCode)
            }
        }

    }

    /**
     * The media-choice dialog currently open. onClick keeps it so a second dialog is not opened
     * while one is showing.
     */
    private var filterDialog: androidx.appcompat.app.AppCompatDialog? = null
    /**
     * Set when the activity object is constructed. putWishSetting's callbacks subtract it to
     * report how long the save took.
     */
    private var taketime = System.currentTimeMillis()
    /**
     * White status bar with dark icons; the tips handler in onClick applies the same settings
     * again.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarView(mRootView.findViewById(com.ch.base.R.id.immersion_status_bar_view))
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true, statusBarAlpha)
                .init()
    }

    /**
     * Returns true for every button click, whatever the view or text.
     */
    private object AcceptAllFilter : ConfirmDialog.DialogButtonListener {
        override fun onButtonClick(view: View, text: String, dialog: ConfirmDialog): Boolean {
            return true
        }
    }

    /**
     * Same behavior as AcceptAllFilter: returns true for every click.
     */
    private object DefaultButtonFilter : ConfirmDialog.DialogButtonListener {
        override fun onButtonClick(view: View, text: String, dialog: ConfirmDialog): Boolean {
            return true
        }
    }

    /**
     * Reports the wish option click event on every click.
     */
    private object TrackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            GrowingTracker.newEventBuilder(EventConstants.WISH_OPTION_CLICK).track2()
        }
    }

    /**
     * Reports the wish option toggle event on every change, whatever the new state.
     */
    private object TrackCheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            GrowingTracker.newEventBuilder(EventConstants.WISH_OPTION_TOGGLE).track2()
        }
    }

    /**
     * Maps the media dialog's index to a source: 0 album image, 1 album video, 2 doodle, 3 in-app
     * capture. Any other value, including null, does nothing. Results are written back into the
     * outer activity through outerInstance.
     */
    private class MediaChoiceConsumer(private val outerInstance: WishEditActivity) : Consumer<Int> {
        override fun accept(integer: Int?) {
            onMediaChoice(integer)
        }

        fun onMediaChoice(integer: Int?) {
            when (integer) {
                // 本地图片
                0 -> {
                    GrowingTracker.newEventBuilder(EventConstants.WISH_PICK_IMAGE).track2()
                    // Only the first picked file is used. Both tags are reset to false, and the
                    // image is sent through photo processing.
                    SugarAlbumUtils.pickImages(outerInstance.activity, true, object : Action<ArrayList<AlbumFile>> {
                        override fun onAction(requestCode: Int, result: ArrayList<AlbumFile>) {
                            val albumFiles = result
                            outerInstance.currentTag = false
                            outerInstance.selfTag = false
                            outerInstance.applyPicture(albumFiles[0].path, false)
                        }

                    }, true)
                }

                // 本地视频
                1 -> {
                    GrowingTracker.newEventBuilder(EventConstants.WISH_PICK_VIDEO).track2()
                    SugarAlbumUtils.pickVideos(outerInstance.activity, object : Action<ArrayList<AlbumFile>> {
                        override fun onAction(requestCode: Int, result: ArrayList<AlbumFile>) {
                            val albumFiles = result
                            // The path must be non-empty and exist; that condition reduces to both
                            // holding. Then the tags are reset and the duration rule in
                            // handleVideoSelected applies.
                            val filePath = albumFiles[0].path;
                            if (!TextUtils.isEmpty(filePath) && (TextUtils.isEmpty(filePath) || File(filePath).exists())) {
                                outerInstance.currentTag = false
                                outerInstance.selfTag = false
                                outerInstance.handleVideoSelected(filePath)
                            } else {
                                outerInstance.showToast("文件不存在")
                            }
                        }
                    })
                }

                // 手绘
                2 -> {
                    GrowingTracker.newEventBuilder(EventConstants.WISH_DOODLE).track2()
                    // The drawing comes back in onActivityResult under REQUEST_CODE_ADD_DOODLING
                    // and is applied with its PATH extra.
                    DoodlingActivity2.newInstance(outerInstance.activity, REQUEST_CODE_ADD_DOODLING)
                }

                // 视频录制
                3 -> {
                    GrowingTracker.newEventBuilder(EventConstants.WISH_RECORD_VIDEO).track2()
                    ChatDialogs.showCaptureHintDialog(outerInstance.activity) {

                        // The callback is registered under SGCaptureActivity's class before that
                        // activity starts, so it is in place when a result arrives. A video goes
                        // to handleVideoSelected and a picture to applyPicture, both with
                        // currentTag true. selfTag is not reset on this path.
                        BaseActivity.setResultCallBack(SGCaptureActivity::class.java, object : BaseActivity.ResultCallback<Any> {
                            override fun onResult(requestCode: Int, data: Any?) {
                                (data as? MomentVideo)?.let { video ->
                                    outerInstance.currentTag = true
                                    outerInstance.handleVideoSelected(video.url)
                                } ?: (data as? MomentPic)?.let { moment ->
                                    outerInstance.currentTag = true
                                    outerInstance.applyPicture(moment.appImgPath, false)
                                }
                            }
                        })

                        val intent = Intent(outerInstance.activity, SGCaptureActivity::class.java)
                        // Fixed extras expected by the capture screen; their values are passed
                        // through unchanged.
                        intent.putExtra("MODE_TYPE", 20002)
                        intent.putExtra("TYPE_INCOME", 0)
                        outerInstance.activity.startActivity(intent)

                    }
                }
            }
        }
    }

    /**
     * Writes every wheel move into the shared IntRef, so code holding the same reference can read
     * the last position after the dialog closes.
     */
    private class WheelSelectListener(private val selectedPositionIntRef: Ref.IntRef) : WheelView.OnItemSelectedListener<String> {
        override fun onItemSelected(view: WheelView<String>?, data: String?, position: Int) {
            selectedPositionIntRef.element = position
        }
    }

    /**
     * Callback for a video-file upload: it stores finalUrl as the doodle's sourceUrl and saves
     * through putWishSetting. A failure shows the server message and hides progress.
     */
    class WishSaveCallback(private val mDoodle: WishDoodle, private val outerInstance: WishEditActivity) : ApiCallback<AliyunFileUrlResult>() {

        override fun onFailed(status: APIStatus?) {
            super.onFailed(status)

            if (status != null) {
                ToastUtils.showShort(status.message)
            }
            outerInstance.hideProgress()
        }

        override fun onSuccess(b: AliyunFileUrlResult?) {
            super.onSuccess(b)
            mDoodle.sourceUrl = b?.finalUrl
            outerInstance.putWishSetting(arrayListOf(mDoodle))
        }
    }

    /**
     * Callback for an image or thumbnail upload. For a video it then uploads the video file, and
     * only after that sets url from this result and sourceUrl from the second result, saves and
     * reports success. A picture sets url and saves at once. A null result leads to no further
     * step.
     */
    class WishUploadCallback(private val mDoodle: WishDoodle, private val outerInstance: WishEditActivity) : ApiCallback<AliyunFileUrlResult>() {

        override fun onFailed(status: APIStatus?) {
            ToastUtils.showShort(status?.message)
            outerInstance.hideProgress()
        }

        override fun onSuccess(uploadResult: AliyunFileUrlResult?) {
            super.onSuccess(uploadResult)
            if (uploadResult != null) {

                // Both uploads must finish before putWishSetting runs, so the saved doodle refers
                // only to remote files.
                if (mDoodle.isVideo) {
                    // the video file itself is uploaded after the first upload succeeded
                    AliyunUploader.uploadFile(EnumUploadAliyunType.WISH_VIDEO,
                            File(mDoodle.sourceUrl), object : ApiCallback<AliyunFileUrlResult>() {
                        override fun onFailed(status: APIStatus?) {
                            super.onFailed(status)
                            if (status != null) {
                                ToastUtils.showShort(status.message)
                            }
                            outerInstance.hideProgress()
                        }

                        override fun onSuccess(data: AliyunFileUrlResult?) {
                            super.onSuccess(data)
                            mDoodle.url = uploadResult.finalUrl
                            mDoodle.sourceUrl = data?.finalUrl
                            outerInstance.putWishSetting(arrayListOf(mDoodle))
                            GrowingTracker.newEventBuilder(EventConstants.WISH_UPLOAD_SUCCESS).track2()
                        }
                    })
                } else {
                    mDoodle.url = uploadResult.finalUrl
                    outerInstance.putWishSetting(arrayListOf(mDoodle))
                    GrowingTracker.newEventBuilder(EventConstants.WISH_UPLOAD_SUCCESS).track2()
                }

            }
        }

    }

}
