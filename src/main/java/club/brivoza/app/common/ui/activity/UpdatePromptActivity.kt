/*
 * Shows an update prompt for the AppUpdateVO passed in the launching intent and lets the user
 * download and install the new package from one button. onCreate reads the update info, derives
 * the file name from the download URL and builds an okdownload DownloadTask that writes into the
 * update directory. refreshButtonState sets the first button label from the task's saved status.
 * Each click goes to clickButton, which installs, pauses or starts the download depending on that
 * status; on Android O and later it first checks install permission. The task, directory, file
 * name and number format are fields shared by these steps.
 */
package club.brivoza.app.common.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import club.brivoza.app.R
import club.brivoza.app.common.model.entity.AppUpdateVO
import club.brivoza.app.utils.AppDirs
import com.ch.base.log.Logger2
import com.ch.chui.dialog.DialogFactory
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.SpeedCalculator
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.breakpoint.BlockInfo
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend
import com.orhanobut.hawk.Hawk
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener
import java.io.File
import java.text.NumberFormat

/**
 * Runs as a plain Activity with no title bar; when forceUpdate is set, both the close button and
 * back press are disabled.
 */
class UpdatePromptActivity : Activity() {

    companion object {
        /**
         * Request code for the per-app unknown-sources settings screen, started with
         * startActivityForResult in openUnknownSourcesSettings.
         */
        private var REQUEST_CODE_APP_INSTALL   = 1000
        /**
         * Request code handed to AndPermission; the rationale callback only shows its dialog when
         * this code comes back.
         */
        private var REQUEST_CODE_UNKNOWN_SOURCES = 1001
        /**
         * Intent extra key written by start2 and read in onCreate, so both sides use the same key.
         */
        private var EXTRA_APP_UPDATE_INFO = "DATA_UPDATE_INFO"

        fun getRequestCode(): Int { return REQUEST_CODE_UNKNOWN_SOURCES }
        fun getExtraKey(): String { return EXTRA_APP_UPDATE_INFO}

        fun start(context: Activity, vo: AppUpdateVO?) = start2(context, vo)

        // 启动当前的Activity
        fun start2(context: Activity, vo: AppUpdateVO?) {
            // A null update object launches nothing, so callers can pass an unchecked result.
            if (vo == null) return
            val it = Intent()
            it.setClass(context, UpdatePromptActivity::class.java)
            it.putExtra(getExtraKey(), vo)
            context.startActivity(it)
            // Disables the enter animation; the exit animation is set in finish().
            context.overridePendingTransition(0, 0)
        }
    }

    /**
     * Shared by all progress labels; onCreate sets zero fraction digits, so 37.6 is shown as "38".
     */
    private var numberFormat = NumberFormat.getInstance()
    /**
     * Null until onCreate builds it; clickButton and refreshButtonState return early while it is
     * null.
     */
    private var downloadTask: DownloadTask? = null
    /**
     * parentFile and filename together give the path of the downloaded package that installApk
     * opens.
     */
    private lateinit var parentFile: File
    private lateinit var appUpdateInfo: AppUpdateVO
    private var filename: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_update_prompt)
        // A missing extra, or one of another type, closes the screen at once; all setup lives in
        // the else branch.
        if (!intent.hasExtra(EXTRA_APP_UPDATE_INFO)
            || intent.getSerializableExtra(EXTRA_APP_UPDATE_INFO)
            !is AppUpdateVO
        ) {
            finish()
        } else {
            // 获取升级详情
            appUpdateInfo = intent.getSerializableExtra(EXTRA_APP_UPDATE_INFO) as AppUpdateVO

            // 强制更新时隐藏关闭按钮
            if (appUpdateInfo.forceUpdate) {
                findViewById<FrameLayout>(R.id.frame_update_close).visibility = View.GONE
            }

            numberFormat.maximumFractionDigits = 0

            // A missing URL becomes an empty string, so the substring below cannot fail on null.
            val url = appUpdateInfo.downLoadUrl ?:""

            val subIndex = url.lastIndexOf("/")+1// 取最后一个“/”之后的部分
            // 文件名称
            filename = url.substring(subIndex)
            // 升级文件夹目录
            parentFile = File(AppDirs.getUpdateDownloadDir())
            // 如果文件夹不存在，则创建该文件夹目录
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            // On API 23 and below the directory mode is set through a chmod process; the process
            // is started without waiting for it, and any failure is only logged.
            if (android.os.Build.VERSION.SDK_INT <=
                android.os.Build.VERSION_CODES.M
            ) {
                try {
                    val pb = ProcessBuilder("chmod", "755", "${AppDirs.getUpdateDownloadDir()}")
                    pb.start()
                } catch (e: Exception) {
                    Logger2.warn("maodou", "设置权限失败:$e")
                }

            }

            // Progress callbacks come at most every 16 ms; with pass-if-completed off, the task
            // does not report an already finished file as done without downloading it again when
            // enqueued.
            downloadTask = DownloadTask.Builder(url, parentFile)
                .setFilename(filename)
                .setMinIntervalMillisCallbackProcess(16)
                .setPassIfAlreadyCompleted(false)
                .build()
            // Called once the task exists, so a screen reopened after an earlier download shows
            // "安装" or the resume percentage instead of the default label.
            refreshButtonState()

            // 标题
            findViewById<TextView>(R.id.tv_update_title).text = "SUGAR苏格有新版本啦"
            // 版本
            findViewById<TextView>(R.id.tv_update_version_and_size).text =
                String.format("版本 %s · %s", appUpdateInfo.versionName, appUpdateInfo.appSize)
            // 新功能说明
            findViewById<TextView>(R.id.tv_update_content).text = appUpdateInfo.newFeature

            // 立即更新
            findViewById<Button>(R.id.button_update_start).setOnClickListener {
                // 8.0 以上需要处理未知应用来源权限问题
                if (android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.O) {

                    // 已有安装权限时直接处理
                    if (isHasInstallPermissionWithO(this@UpdatePromptActivity)) {
                        clickButton()
                        return@setOnClickListener
                    }

                    // Requests REQUEST_INSTALL_PACKAGES; success runs clickButton, and denial
                    // shows a dialog whose positive button opens the settings screen.
                    AndPermission
                        .with(this@UpdatePromptActivity)
                        .requestCode(getRequestCode())
                        .permission(
                            Manifest.permission.REQUEST_INSTALL_PACKAGES
                        )
                        .callback(object : PermissionListener {
                            override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                                clickButton()
                            }
                            override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                                DialogFactory(this@UpdatePromptActivity).also {
                                    it.setTitle("升级提示")
                                    it.setMessage("请选择允许【SUGAR苏格】安装应用程序，才能进行更新哦~")
                                    it.setNegativeButton("取消") { di, _ ->
                                        di.dismiss()
                                    }
                                    it.setPositiveButton("去设置") { di, _ ->
                                        this@UpdatePromptActivity.openUnknownSourcesSettings(this@UpdatePromptActivity)
                                        di.dismiss()
                                    }
                                }.create().show()
                            }
                        })
                        .rationale(object : RationaleListener {
                            // rationale.resume() continues the permission request and
                            // rationale.cancel() abandons it, so the user decides from this
                            // dialog.
                            override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale) {
                                if (requestCode == getRequestCode()) {
                                    DialogFactory(this@UpdatePromptActivity).also {
                                        it.setTitle("升级提示")
                                        it.setMessage("请选择允许【SUGAR苏格】安装应用程序，才能进行更新哦~")
                                        it.setNegativeButton("取消") { di, _ ->

                                            rationale.cancel()
                                            di.dismiss()
                                        }
                                        it.setPositiveButton("去设置") { di, _ ->
                                            rationale.resume()
                                            di.dismiss()
                                        }
                                    }.create().show()
                                }
                            }
                        }).start()
                } else{
                    clickButton()
                }
            }

            // 关闭
            findViewById<FrameLayout>(R.id.frame_update_close).setOnClickListener {

                // Stores the close time under this Hawk key before returning RESULT_CANCELED to
                // the caller.
                Hawk.put("SPKeys_SP_UPDATE_PROMPT_LAST_TIME",System.currentTimeMillis())
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * One button does three things: installs a completed download, pauses a running one, and
     * otherwise starts or resumes it with a new listener.
     */
    fun clickButton() {
        if (downloadTask == null) return
        val status = StatusUtil.getStatus(downloadTask as DownloadTask)
        if (status === StatusUtil.Status.COMPLETED) { // 已下载
            // Builds the same path the task downloads to: the update directory, a separator, then
            // the file name.
            installApk(this,File("${parentFile.path}${File.separator}$filename"))
        } else if (status === StatusUtil.Status.RUNNING) { // 下载中 暂停
            // Pausing is a cancel; the resulting taskEnd then shows the resume label when bytes
            // were already written.
            downloadTask?.cancel()
        } else { // 准备 下载
            downloadTask?.enqueue(object : DownloadListener4WithSpeed() {
                // Each enqueue makes a new listener, so both counters start at 0; infoReady sets
                // totalLength, which progress uses as the divisor.
                private var totalLength: Long = 0
                private var downloadedBytes: Long = 0
                override fun taskStart(task: DownloadTask) {
                }

                override fun blockEnd(task: DownloadTask,
                                            blockIndex: Int,
                                            blockInfo: BlockInfo?,
                                            blockSpeed: SpeedCalculator
                ) {
                }

                override fun progressBlock(task: DownloadTask,
                                                blockIndex: Int,
                                                length: Long,
                                                blockSpeed: SpeedCalculator
                ) {
                }

                override fun connectStart(task: DownloadTask,
                                                                             blockIndex: Int,
                                                                             requestHeaderFields: Map<String, List<String>>
                ) {
                }

                override fun connectEnd(task: DownloadTask,
                                                                              blockIndex: Int,
                                                                              responseCode: Int,
                                                                              responseHeaderFields: Map<String, List<String>>
                ) {
                }

                // 断点信息恢复
                override fun infoReady(task: DownloadTask,
                                               info: BreakpointInfo,
                                               fromBreakpoint: Boolean,
                                               model: Listener4SpeedAssistExtend.Listener4SpeedModel
                ) {
                    // Restores saved progress: 3,000,000 written of 12,000,000 gives 25, shown as
                    // "暂停 25%".
                    totalLength = info.totalLength
                    downloadedBytes = info.totalOffset
                    // 设置当前的已经下载的进度
                    val progress = numberFormat.format(
                        info.totalOffset.toDouble() / totalLength.toDouble() * 100
                    )
                    findViewById<Button>(R.id.button_update_start).text = String.format("暂停 %s%%", progress)
                }

                override fun progress(task: DownloadTask,
                                                        currentOffset: Long,
                                                        taskSpeed: SpeedCalculator
                ) {
                    // Stores the offset so taskEnd can show the resume percentage after a pause;
                    // %% in the format prints a literal percent sign.
                    downloadedBytes = currentOffset
                    // 设置当前的已经下载的进度
                    val progress = numberFormat.format(
                        currentOffset.toDouble() / totalLength.toDouble() * 100)
                    findViewById<Button>(R.id.button_update_start).text = String.format("暂停 %s%%", progress)

                }

                // 任务结束
                override fun taskEnd(task: DownloadTask,
                                                cause: EndCause,
                                                realCause: Exception?,
                                                taskSpeed: SpeedCalculator
                ) {


                    // Branches are checked in order: error, completed, then any other end with
                    // bytes written shows the resume label, else the label resets to the start
                    // text.
                    when {
                        cause === EndCause.ERROR -> {
                            // 下载出现异常
                            findViewById<Button>(R.id.button_update_start).text = "下载出错，请检查网络"
                        }
                        cause === EndCause.COMPLETED -> {
                            // 下载完成
                            // 设置文件权限
                            if (android.os.Build.VERSION.SDK_INT <=
                                android.os.Build.VERSION_CODES.M
                            ) {
                                // On API 23 and below the downloaded file's mode is set with
                                // chmod, again without waiting and only logging failure.
                                try {
                                    val pb = ProcessBuilder(
                                        "chmod", "644",
                                        "${AppDirs.getUpdateDownloadDir()}$filename"
                                    )
                                    pb.start()
                                } catch (e: Exception) {
                                    Logger2.warn("maodou", "设置权限失败:$e")
                                }

                            }
                            // The next click sees COMPLETED status and goes to installApk.
                            findViewById<Button>(R.id.button_update_start).text = "安装"
                        }
                        // For example, a pause at 6,000,000 of 12,000,000 bytes shows "继续下载 50%".
                        downloadedBytes > 0 -> {
                            // 继续下载
                            findViewById<Button>(R.id.button_update_start).text="继续下载"

                            val progress = numberFormat.format(
                                downloadedBytes.toDouble() / totalLength.toDouble() * 100)
                            findViewById<Button>(R.id.button_update_start).text= String.format(
                                "继续下载 %s%%", progress)
                        }
                        else -> {
                            // 立即更新
                            findViewById<Button>(R.id.button_update_start).text="立即更新"
                        }
                    }



                }
            })
        }
    }

    /**
     * Before Android N the installer gets a file URI; from N on it gets a FileProvider content URI
     * under this authority plus read permission so it can open the file.
     */
    private fun installApk(context: Context, file: File) {

        val intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        } else {
            // Assigning flags replaces any earlier ones; NEW_TASK is added below for both
            // branches.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val contentUri = FileProvider.getUriForFile(
                this,
                "club.brivoza.app.fileProvider", file
            )
            intent.setDataAndType(
                contentUri,
                "application/vnd.android.package-archive"
            )
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * canRequestPackageInstalls exists only from API 26, and the only caller runs it inside the
     * O-and-later branch.
     */
    fun isHasInstallPermissionWithO(context: Context): Boolean {
        return context.packageManager.canRequestPackageInstalls()
    }
    /**
     * Opens the unknown-sources screen for this package; a null context does nothing, and the
     * context must be an Activity because of the cast.
     */
    private fun openUnknownSourcesSettings(context: Context?) {
        if (context == null) return
        val packageURI = Uri.parse("package:$packageName")
        val packageMgrIntent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            packageURI
        )
        (context as Activity).startActivityForResult(
            packageMgrIntent,
            REQUEST_CODE_APP_INSTALL
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_APP_INSTALL) { }

        }
    }
    /**
     * Under forced update the back press is swallowed, so the prompt cannot be left this way.
     */
    override fun onBackPressed() {
        if (!appUpdateInfo.forceUpdate) {
            super.onBackPressed()
        }
    }

    /**
     * Stops any running download when the screen goes away; the saved progress lets
     * refreshButtonState show the resume label next time.
     */
    override fun onDestroy() {
        super.onDestroy()
        downloadTask?.cancel()
    }


    /**
     * Every finish, whether from the close button or from a bad extra in onCreate, uses the alpha
     * exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.alpha_exit)
    }

    /**
     * Maps the saved status to the label: COMPLETED to install, RUNNING to pause, PENDING to
     * resume, and any other status to a choice based on the saved byte offset.
     */
    private fun refreshButtonState() { // 根据当前下载状态刷新按钮文字
        if (downloadTask == null) return
        val status = StatusUtil.getStatus(downloadTask as DownloadTask)
        val info = StatusUtil.getCurrentInfo(downloadTask as DownloadTask)

        // Logs the status and saved offsets so the chosen label can be traced.
        Logger2.warn("maodou", "status:$status")
        Logger2.warn("maodou", "info?.totalOffset:" + info?.totalOffset)
        Logger2.warn("maodou", "info?.totalLength:" + info?.totalLength)


        if (status != null) {
            when (status) {
                StatusUtil.Status.COMPLETED -> { // 已下载
                    findViewById<Button>(R.id.button_update_start).text="安装"
                    return
                }
                StatusUtil.Status.RUNNING ->{
                    // Without saved info the percentage is "0"; with 1,500 of 6,000 bytes it is
                    // "25".
                    val progress = info?.let { numberFormat.format(it.totalOffset / it.totalLength.toDouble() * 100) }?:"0"
                    findViewById<Button>(R.id.button_update_start).text= String.format("暂停 %s%%", progress)
                    return
                }
                StatusUtil.Status.PENDING ->{
                    findViewById<Button>(R.id.button_update_start).text="继续下载"
                    val progress = info?.let { numberFormat.format(it.totalOffset / it.totalLength.toDouble() * 100) }?:"0"
                    findViewById<Button>(R.id.button_update_start).text= String.format("继续下载 %s%%", progress)
                    return
                }
                else ->{}
            }
        }
        // Saved progress above zero means a partial file, so resume is offered; no info or zero
        // bytes falls back to the start label.
        if (info != null) {
            if (info.totalOffset > 0) {
                // 继续下载
                findViewById<Button>(R.id.button_update_start).text="继续下载"

                val progress = numberFormat.format(info.totalOffset / info.totalLength.toDouble() * 100)
                findViewById<Button>(R.id.button_update_start).text= String.format(
                    "继续下载 %s%%", progress)
            } else {
                // 立即更新
                findViewById<Button>(R.id.button_update_start).text="立即更新"
            }
        } else {
            // 立即更新
            findViewById<Button>(R.id.button_update_start).text="立即更新"
        }
    }
}
