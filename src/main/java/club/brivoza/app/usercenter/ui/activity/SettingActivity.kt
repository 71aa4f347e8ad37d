/*
 * Runs the settings screen. Each row click goes through onClick, which opens another screen, sends
 * a server update, or shows a confirmation dialog whose confirm button starts a cache or data
 * wipe. initData loads the current user, and that callback stores myInfo, fills the cache-size
 * labels from background Rx jobs, sets the watermark label and the video-chat switch, and only
 * then runs handleJumpAction, so actions that read myInfo find it set. Background jobs are
 * collected in disposables, which onDestroy disposes. A hidden gesture on the title, tracked in
 * mHits, uploads local log files.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import android.widget.Toast
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.model.result.AliyunFileUrlResult
import club.brivoza.app.photo.ui.AliyunUploader
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.usercenter.ui.badge.CertSelectDialog
import club.brivoza.app.utils.CacheCleaner
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.isNotEmpty
import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogFactory
import com.ch.webview.WebHelper
import com.growingio.android.sdk.autoburry.VdsAgent
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.RecentContact
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_setting.*
import java.io.File

/**
 * initListener registers this activity as the click listener for every settings row, and onClick
 * then dispatches on which view was clicked.
 */
class SettingActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * Holds the background cache jobs started in this class and is disposed in onDestroy, so their
     * main-thread subscribers stop updating views once the screen is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * Number of title taps needed to trigger the log upload; it also sets the length of mHits.
     */
    val COUNTS = 5
    /**
     * Time window, in milliseconds, that the last COUNTS title taps must all fall within.
     */
    val DURATION: Long = 3000
    /**
     * Uptimes of the last COUNTS title taps, oldest at index 0. The array starts all zero and is
     * shifted left by one on every tap.
     */
    var mHits = LongArray(COUNTS)
    /**
     * Set once the uploads for a trigger have been dispatched; the title listener returns at once
     * while this is true.
     */
    var logUploading = false
    /**
     * Counts every upload started. When uploadedCount reaches this value the completion toast is
     * shown, and because a failed upload never raises uploadedCount, the toast appears only if
     * every upload succeeds.
     */
    var logCount = 0
    var uploadedCount = 0
    /**
     * Works out to 86,400,000 ms, which is one day. Files in the app log folder whose
     * last-modified time is older than now minus this value are deleted instead of uploaded.
     */
    val FILE_OUT_TIMES = 1000 * 60 * 60 * 24 // 秒*分*小时*天

    override fun provideLayoutResId(): Int {
        return R.layout.activity_setting
    }

    /**
     * Blanks the photo and video size labels until the background size jobs started from initData
     * fill them in.
     */
    override fun initView(savedInstanceState: Bundle?) {
        tv_setting_clean_photo.text = ""
        tv_setting_clean_video.text = ""
    }

    /**
     * The send-on-Enter switch uses SendEnterListener instead of onClick, so toggling it applies
     * the option and stores it.
     */
    override fun initListener() {
        frame_setting_account_and_binding.setOnClickListener(this)
        frame_setting_faceback.setOnClickListener(this)
        frame_setting_standard.setOnClickListener(this)
        frame_setting_clean_photo.setOnClickListener(this)
        frame_setting_clean_video.setOnClickListener(this)
        frame_setting_clean_chat.setOnClickListener(this)
        frame_setting_clean_draft.setOnClickListener(this)
        frame_setting_clean_update_file.setOnClickListener(this)
        frame_setting_sign_out.setOnClickListener(this)
        frame_setting_notify.setOnClickListener(this)
        frame_setting_chat_setting.setOnClickListener(this)
        frame_setting_privacy_setting.setOnClickListener(this)
        frame_setting_black.setOnClickListener(this)
        frame_setting_about.setOnClickListener(this)
        frame_setting_secret.setOnClickListener(this)
        frame_setting_watermark.setOnClickListener(this)
        sb_chat_send_open.setOnCheckedChangeListener(SendEnterListener)
    }

    /**
     * Wires the send-on-Enter switch and the title gesture straight away, then loads the current
     * user; the rest of the screen is filled in from that load's callback.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // Shows the current option without firing SendEnterListener, so opening the screen does
        // not write the value back to storage.
        sb_chat_send_open.setCheckedNoEvent(NimUIKit.getOptions().enableSendMsgEnter)
        mSDKTitleBar.setTitle("      设置      ")
        // Tapping the title COUNTS times within DURATION uploads the local log files
        mSDKTitleBar.findViewById<TextView>(R.id.titlebar_title_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // After an upload has been triggered, further taps are ignored.
                if (logUploading) return
                // Drops the oldest tap by shifting the history left by one, then records this tap
                // in the last slot.
                System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
                mHits[mHits.size - 1] = SystemClock.uptimeMillis()
                // Continues only when the oldest of the last COUNTS taps is within DURATION of
                // now. For example, taps at uptime 10,000, 10,400, 10,800, 11,200 and 11,600 ms
                // leave mHits[0] at 10,000. That is not below 11,600 − 3,000 = 8,600, so the
                // upload starts. If the first tap had been at 8,000, the check would return.
                if (mHits[0] < SystemClock.uptimeMillis() - DURATION) {
                    return
                }

                // Both log folders sit under the external storage root, inside a folder named
                // after the package: one holds the app's own log files and the other is the nim
                // subfolder's log directory.
                val dir =
                    File(Environment.getExternalStorageDirectory().absolutePath + "/" + application.packageName + "/log/")
                val nimLogDir =
                    File(Environment.getExternalStorageDirectory().absolutePath + "/" + application.packageName + "/nim/log/")
                // Skipped when the folder is absent. In this folder, stale files are deleted, and
                // only files modified within FILE_OUT_TIMES are counted and uploaded.
                if (dir.exists() && dir.isDirectory) {
                    val files: Array<out File> = dir.listFiles()
                    for (file in files) {
                        if (file.lastModified() < System.currentTimeMillis() - FILE_OUT_TIMES) {
                            file.delete()
                        } else {
                            // The counter is raised before the upload starts, so logCount includes
                            // every upload that was dispatched.
                            logCount++
                            AliyunUploader.uploadFile(
                                EnumUploadAliyunType.AFILE,
                                file,
                                object : ApiCallback<AliyunFileUrlResult>() {
                                    override fun onSuccess(result: AliyunFileUrlResult?) {
                                        super.onSuccess(result)
                                        // Each success raises uploadedCount, and the completion
                                        // toast fires when it catches up with logCount.
                                        uploadedCount++
                                        if (logCount == uploadedCount) {
                                            Toast.makeText(this@SettingActivity, "日志上传完毕，感谢你的反馈", Toast.LENGTH_LONG)
                                                .show()
                                        }
                                    }

                                    // A failure only runs the base handler, so uploadedCount stays
                                    // behind and no completion toast is shown for this trigger.
                                    override fun onFailed(status: APIStatus?) {
                                        super.onFailed(status)
                                    }

                                })
                        }
                    }
                }

                // Files in the nim log folder are uploaded whatever their age, and they are never
                // deleted here.
                if (nimLogDir.exists() && nimLogDir.isDirectory) {
                    val files: Array<out File> = nimLogDir.listFiles()
                    for (file in files) {
                        logCount++
                        AliyunUploader.uploadFile(
                            EnumUploadAliyunType.AFILE,
                            file,
                            object : ApiCallback<AliyunFileUrlResult>() {
                                override fun onSuccess(result: AliyunFileUrlResult?) {
                                    super.onSuccess(result)
                                    uploadedCount++
                                    if (logCount == uploadedCount) {
                                        Toast.makeText(this@SettingActivity, "日志上传完毕，感谢你的反馈", Toast.LENGTH_LONG)
                                            .show()
                                    }
                                }

                                override fun onFailed(status: APIStatus?) {
                                    super.onFailed(status)
                                }

                            })
                    }
                }
                // Set after both folders are processed, so the guard at the top of this listener
                // rejects later taps.
                logUploading = true
                Toast.makeText(this@SettingActivity, "正在上传错误日志...", Toast.LENGTH_LONG).show()
            }

        })
        // Everything that needs the current user waits for this callback. No failure override is
        // given here, so if the load fails myInfo stays uninitialized and the guarded actions
        // return early.
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(result: BaseUserVO) {
                super.onSuccess(result)
                // Assigned before any job below, and before handleJumpAction, reads it.
                myInfo = result

                // Each size label is computed by CacheCleaner on the io scheduler and then written
                // on the main thread. The four jobs are independent, so they can finish in any
                // order.
                disposables.add(
                    io.reactivex.Observable.fromCallable {
                        CacheCleaner.getGlideCacheText(
                            getActivity()
                        )
                    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(
                            io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                        )
                        .subscribe(
                            { text ->
                                tv_setting_clean_photo!!.text = text
                            }
                        )
                )

                // The video row's label is filled from getDraftCacheText, the same call its clear
                // action uses to refresh the label.
                disposables.add(
                    io.reactivex.Observable.fromCallable {
                        CacheCleaner.getDraftCacheText()
                    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(
                            io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                        )
                        .subscribe(
                            { text ->
                                tv_setting_clean_video!!.text = text
                            }
                        )
                )
                // The draft size is per user, so this job passes myInfo.id, which was set at the
                // start of this callback.
                disposables.add(
                    io.reactivex.Observable.fromCallable {
                        CacheCleaner.getDraftCacheTextFor(myInfo.id)
                    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(
                            io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                        )
                        .subscribe(
                            { text ->
                                tv_setting_clean_draft!!.text = text
                            }
                        )
                )

                disposables.add(
                    io.reactivex.Observable.fromCallable {
                        CacheCleaner.getUpdateCacheText()
                    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(
                            io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                        )
                        .subscribe(
                            { text ->
                                tv_setting_clean_update_file.text = text
                            }
                        )
                )

                // Maps the server code to the label shown. nick and none each have their own
                // label, and any other value, including null, shows the default label. These
                // labels must match the picker entries in onClick exactly, because the picker
                // chooses its preselected row by comparing text.
                tv_setting_watermark.text = when (result.waterSetting) {
                    "nick" -> {
                        "昵称+ID"
                    }
                    "none" -> {
                        "免水印"
                    }
                    else -> {
                        "SUGAR水印"
                    }
                }

                // The stored state is set without firing a listener before the listener is
                // attached, so only a user toggle sends an update.
                sb_avchatoff_switch.setCheckedNoEvent(result.avChatOff)
                // Checked sends close and unchecked sends all. The switch moves at once; if the
                // update fails, the error message is shown and the switch is put back with
                // setCheckedNoEvent, so the revert does not send another request.
                sb_avchatoff_switch.setOnCheckedChangeListener { compoundButton, b ->
                    UserModule.sharedController().updateAvChatPrivacy(
                        "10",
                        if (b) "close" else "all",
                        b,
                        object : ApiCallback<CommonResult>() {
                            override fun onFailed(status: APIStatus) {
                                super.onFailed(status)
                                showToast(status.message)
                                sb_avchatoff_switch.setCheckedNoEvent(!b)
                            }

                        })
                }
                // Runs last so that the chat-privacy jump, which needs myInfo, finds it set.
                handleJumpAction()
            }
        })
    }

    /**
     * The current user, set in the loadCurrentUser callback. Readers outside that callback check
     * isInitialized first, because the screen can be used before the load finishes.
     */
    lateinit var myInfo: BaseUserVO

    /**
     * Reads the optional JUMP_ACTION extra that start puts in the intent. push opens the message
     * settings and chat_privacy opens the chat privacy dialog; a missing or unknown value does
     * nothing.
     */
    private fun handleJumpAction() {
        when (intent.getStringExtra(JUMP_ACTION)) {
            JUMP_ACTION_PUSH -> {
                UserModule.sharedFlow().openMsgSetting(activity)
            }

            JUMP_ACTION_CHAT_PRIVACY -> {
                showChatSettingDialog()
            }

            else -> {
                // Nothing
            }
        }
    }

    /**
     * Disposing here cancels pending cache jobs before the base class tears the activity down, so
     * their subscribers do not update views of a destroyed screen.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Opens the chat privacy picker, prefilled from myInfo. It returns without showing anything if
     * the user has not loaded yet.
     */
    private fun showChatSettingDialog() {
        if (!::myInfo.isInitialized) return
        LocalBroadcasts.sendAction("Broadcast_MESSAGE_MY_RED_ClEAN")
        // Copies the badges into a new list, so the dialog receives a list object separate from
        // myInfo's own. A null badge list becomes an empty one.
        val defaultChatCertBadges = arrayListOf<String>()
        myInfo.chatCertBadges?.let {
            defaultChatCertBadges.addAll(it)
        }
        val certSelectDialog =
            CertSelectDialog(
                getActivity(),
                myInfo.chatAcceptAll,
                defaultChatCertBadges
            ) { chatAcceptAll, chatCertBadges ->
                showProgress()
                // The new values are written to myInfo in onSuccess, so reopening the dialog starts
                // from the last submitted choice.
                UserModule.sharedController()
                    .updateChatPrivacyAll(chatAcceptAll, chatCertBadges, object : ApiCallback<CommonResult>() {
                        // On failure myInfo keeps its old values, so the next opening shows the
                        // previous choice again.
                        override fun onFailed(status: APIStatus) {
                            super.onFailed(status)
                            ToastUtils.showShort(status.message)
                        }

                        override fun onSuccess(result: CommonResult?) {
                            super.onSuccess(result)
                            myInfo.chatCertBadges = chatCertBadges
                            myInfo.chatAcceptAll = chatAcceptAll
                        }

                        // Hides the progress indicator that was shown when the choice was
                        // submitted.
                        override fun onFinish() {
                            hideProgress()
                        }
                    })
            }
        // Every dialog in this class is shown the same way: show first, then pass it to
        // VdsAgent.showDialog.
        val dialog = certSelectDialog.dialog
        dialog.show()
        VdsAgent.showDialog(dialog)
    }

    /**
     * Compares the clicked view with each row view by equality. A view that matches no branch
     * falls through to the empty else.
     */
    override fun onClick(v: View) {
        when (v) {
            frame_setting_chat_setting -> {
                showChatSettingDialog()
            }
            frame_setting_privacy_setting -> {
                UserModule.sharedFlow().openStealthSetting(activity, false)
            }
            frame_setting_black -> {
                UserModule.sharedFlow().openBlackList(activity)
                StatisEvents.logEvent(activity, StatisEvents.meBlack)
            }
            frame_setting_account_and_binding -> {
                UserModule.sharedFlow().openAccountBind(activity)
            }
            frame_setting_notify -> {
                UserModule.sharedFlow().openMsgSetting(activity)
            }
            frame_setting_faceback -> {
                UserModule.sharedFlow().openFeedback(activity)
            }
            // Each clear action follows one pattern. The confirmation dialog's cancel button only
            // dismisses it. Its confirm button shows progress, runs the clear on the io scheduler,
            // and then, on the main thread, shows a toast and refreshes the row's size label.
            frame_setting_clean_photo -> {
                val dialogFactory = DialogFactory(activity)
                dialogFactory.setTitle("提示")
                dialogFactory.setMessage("确定清除图片缓存吗？")
                dialogFactory.setNegativeButton("取消", CancelCleanPhotoListener)
                dialogFactory.setPositiveButton(
                    "确定",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            showProgress()
                            // Emits the clear result once and completes. subscribeOn applies to
                            // the whole chain even though it comes after observeOn, so the clear
                            // still runs on the io scheduler.
                            disposables.add(
                                io.reactivex.Observable.create<Boolean> { emitter ->
                                    emitter.onNext(CacheCleaner.clearGlideCache(getActivity()))
                                    emitter.onComplete()
                                }.observeOn(
                                    io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                                ).subscribeOn(
                                    io.reactivex.schedulers.Schedulers.io()
                                ).subscribe({ result ->
                                    hideProgress()
                                    // The label refresh reads the cache size again on the main
                                    // thread; any exception there is printed rather than allowed
                                    // to reach the subscriber.
                                    try {
                                        ToastUtils.showShort("已清除图片缓存")
                                        tv_setting_clean_photo!!.text =
                                            CacheCleaner.getGlideCacheText(getActivity())
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                })
                            )
                        }
                    }
                )
                val dialog = dialogFactory.create()
                dialog.show()
                VdsAgent.showDialog(dialog)
            }
            frame_setting_clean_video -> {
                val dialogFactory = DialogFactory(activity)
                dialogFactory.setTitle("提示")
                dialogFactory.setMessage("确定清除小视频缓存吗？")
                dialogFactory.setNegativeButton("取消", CancelCleanVideoListener)
                dialogFactory.setPositiveButton(
                    "确定",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            showProgress()
                            disposables.add(
                                io.reactivex.Observable.fromCallable {
                                    CacheCleaner.clearSugarCaches()
                                }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(
                                        io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                                    )
                                    .subscribe({ result ->
                                        hideProgress()
                                        try {
                                            ToastUtils.showShort("已清除小视频缓存")
                                            // After the clear, the label is refreshed from
                                            // getDraftCacheText, the same call initData uses to
                                            // fill this row.
                                            tv_setting_clean_video!!.text = CacheCleaner.getDraftCacheText()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    })
                            )
                        }
                    }
                )
                val dialog = dialogFactory.create()
                dialog.show()
                VdsAgent.showDialog(dialog)
            }
            frame_setting_clean_draft -> {
                // clearDraftFor needs myInfo.id, so no dialog is shown until the user has loaded.
                if (!::myInfo.isInitialized) return
                val dialogFactory = DialogFactory(activity)
                dialogFactory.setTitle("提示")
                dialogFactory.setMessage("确定清除所有显摆草稿吗？")
                dialogFactory.setNegativeButton("取消", CancelCleanDraftListener)
                dialogFactory.setPositiveButton(
                    "确定",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            showProgress()
                            disposables.add(
                                io.reactivex.Observable.fromCallable {
                                    // myInfo.id is read on the io thread when the job runs.
                                    CacheCleaner.clearDraftFor(myInfo.id)
                                }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(
                                        io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                                    )
                                    .subscribe { result ->
                                        try {
                                            ToastUtils.showShort("已清除所有显摆草稿")
                                            tv_setting_clean_draft!!.text =
                                                CacheCleaner.getDraftCacheTextFor(myInfo.id)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // hideProgress comes after the try block, so it still runs
                                        // when the label refresh throws.
                                        hideProgress()
                                    })
                        }
                    }
                )
                val dialog = dialogFactory.create()
                dialog.show()
                VdsAgent.showDialog(dialog)
            }
            frame_setting_clean_chat -> {
                val dialogFactory = DialogFactory(activity)
                dialogFactory.setTitle("提示")
                dialogFactory.setMessage("确定清除所有聊天记录？")
                dialogFactory.setNegativeButton("取消", CancelCleanChatListener)
                dialogFactory.setPositiveButton(
                    "确定",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            showProgress()
                            // Chat records are cleared in two steps: each recent contact's roaming
                            // entry is deleted, and then the local message database is cleared.
                            NIMClient.getService(MsgService::class.java).queryRecentContacts().setCallback(object :
                                RequestCallback<List<RecentContact>> {
                                // On failure the error code is shown, and nothing is deleted
                                // because the contact query returned no list.
                                override fun onFailed(code: Int) {
                                    hideProgress()
                                    ToastUtils.showShort("清除聊天记录失败：" + code)
                                }

                                override fun onException(exception: Throwable) {
                                    hideProgress()
                                    ToastUtils.showShort("清除聊天记录失败")
                                }

                                // A null list skips the per-contact deletes but the database is
                                // still cleared. The delete calls are not awaited before the
                                // success toast is shown.
                                override fun onSuccess(recents: List<RecentContact>?) {
                                    recents?.forEach {
                                        NIMClient.getService(MsgService::class.java)
                                            .deleteRoamingRecentContact(it.contactId, it.sessionType)
                                    }
                                    NIMClient.getService(MsgService::class.java).clearMsgDatabase(true)
                                    hideProgress()
                                    ToastUtils.showShort("清除成功")
                                }

                            })
                        }
                    }
                )
                val dialog = dialogFactory.create()
                dialog.show()
                VdsAgent.showDialog(dialog)
            }
            frame_setting_about -> {
                WebHelper.open(this, "https://portal.example/user-agreement.html")
            }
            frame_setting_secret -> {
                WebHelper.open(this, "https://portal.example/privacy-policy.html")
            }
            frame_setting_clean_update_file -> {
                val dialogFactory = DialogFactory(activity)
                dialogFactory.setTitle("提示")
                dialogFactory.setMessage("确定清除更新目录？")
                dialogFactory.setNegativeButton("取消", CancelCleanUpdateFileListener)
                dialogFactory.setPositiveButton(
                    "确定",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            showProgress()
                            disposables.add(
                                io.reactivex.Observable.fromCallable {
                                    // The value returned by clearUpdateCache is not used; the
                                    // label is re-read afterwards instead.
                                    CacheCleaner.clearUpdateCache()
                                }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(
                                        io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                                    )
                                    .subscribe({ result ->
                                        try {
                                            ToastUtils.showShort("已清除更新目录")
                                            tv_setting_clean_update_file.text = CacheCleaner.getUpdateCacheText()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // Runs after the try block, so progress is hidden even if
                                        // the refresh throws.
                                        hideProgress()
                                    })
                            )
                        }
                    }
                )
                val dialog = dialogFactory.create()
                dialog.show()
                VdsAgent.showDialog(dialog)
            }
            // The confirm button runs ConfirmSignOutListener, which dismisses the dialog and then
            // logs out through the session manager.
            frame_setting_sign_out -> {
                val dialogFactory = DialogFactory(activity)
                dialogFactory.setTitle("提示")
                dialogFactory.setMessage("确认退出当前登录帐号？")
                dialogFactory.setNegativeButton("取消", CancelSignOutListener)
                dialogFactory.setPositiveButton("确认", ConfirmSignOutListener)
                val dialog = dialogFactory.create()
                dialog.show()
                VdsAgent.showDialog(dialog)
            }
            // The page path is appended to shareUrl from the loaded config, so the page opens only
            // after the config loads; a config failure only shows a toast.
            frame_setting_standard -> {
                ConfigComponent.getConfigController().loadConfig(object : club.brivoza.app.config.ResultCallback<SConfigVO> {
                    override fun onFailed() {
                        showToast("获取配置失败")
                    }

                    override fun onSuccess(vo: SConfigVO?) {
                        WebHelper.open(getActivity(), vo?.shareUrl + "share/app/code-of-conduct.html")
                    }
                })
            }
            // The entries are listed in this order, and the last one is the cancel entry.
            frame_setting_watermark -> {
                val watermarkStyleList = ArrayList<String>()
                watermarkStyleList.add("SUGAR水印")
                watermarkStyleList.add("昵称+ID")
                watermarkStyleList.add("免水印")
                watermarkStyleList.add("取消")
                // Defaults to the first entry when the current label matches none of the entries.
                var selectPosition = 0
                watermarkStyleList.forEachIndexed { index, s ->
                    run {
                        if (s == tv_setting_watermark.text) {
                            selectPosition = index
                        }
                    }
                }
                DialogUtils.showSelectableList(getActivity(), "选择水印样式", watermarkStyleList, selectPosition) {
                    // Turns the chosen label back into the server code: nick, none or sugar. The
                    // cancel entry, or any other string, gives null.
                    val waterSetting = when (it) {
                        "昵称+ID" -> {
                            "nick"
                        }
                        "免水印" -> {
                            "none"
                        }
                        "SUGAR水印" -> {
                            "sugar"
                        }
                        else -> {
                            null
                        }
                    }
                    // The isNotEmpty check from the app utils decides whether a request is sent,
                    // and the label changes only after the server accepts the new setting.
                    if (waterSetting.isNotEmpty()) {
                        showProgress()
                        UserModule.sharedController().updateWaterSetting(waterSetting, object : ApiCallback<CommonResult>() {
                            override fun onSuccess(result: CommonResult?) {
                                super.onSuccess(result)
                                // Writing back the chosen label keeps the next picker's
                                // preselection in step with the server.
                                tv_setting_watermark.text = it
                            }

                            override fun onFailed(status: APIStatus?) {
                                super.onFailed(status)
                                showToast(status?.message)
                            }

                            override fun onFinish() {
                                super.onFinish()
                                // Runs after either outcome and hides the progress shown before
                                // the request.
                                hideProgress()
                            }
                        })
                    }
                }
            }
            else -> {
            }
        }
    }

    companion object {

        /**
         * Intent extra key that handleJumpAction reads.
         */
        const val JUMP_ACTION = "JUMP_ACTION"

        const val JUMP_ACTION_PUSH = "push"

        const val JUMP_ACTION_CHAT_PRIVACY = "chat_privacy"

        /**
         * Opens the settings screen. jumpAction is expected to be JUMP_ACTION_PUSH or
         * JUMP_ACTION_CHAT_PRIVACY; null adds no extra, so no jump happens on arrival.
         */
        fun start(activity: Activity, jumpAction: String? = null) {
            val intent = Intent(activity, SettingActivity::class.java)
            if (jumpAction != null) {
                intent.putExtra(JUMP_ACTION, jumpAction)
            }
            activity.startActivity(intent)
        }
    }
}
