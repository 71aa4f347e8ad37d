/*
 * Runs a KSYStreamer camera screen that either takes a still photo or records a short mp4, opens a
 * preview or edit activity with the result, and passes that activity's result back to its own
 * caller. initView builds the output path and the streamer. onPageViewLayout sizes the masks and
 * picks photo or video mode. onResume asks for permissions before the camera preview starts.
 * Shutter events from RecordButton and the volume keys start and stop recording, and the
 * streamer's record-stopped info event then restarts, opens the editor or resets the UI. The
 * accelerometer keeps rotateAngle current for photo orientation, and encoder and stream errors
 * change the encode method and schedule restarts on the shared handler.
 */
package club.brivoza.app.usercenter.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.ExifInterface
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.photo.ui.AvatarResult
import club.brivoza.app.sticker.date.DateFormatUtil
import club.brivoza.app.usercenter.ui.view.RecordButton
import club.brivoza.app.utils.AppDirs
import club.brivoza.app.utils.BitmapSaver
import club.brivoza.app.utils.UserStorage
import club.brivoza.app.utils.loadAsync
import club.brivoza.app.utils.putExtraValue
import club.brivoza.app.utils.then
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.ToolSettings
import com.gyf.immersionbar.ImmersionBar
import com.ksyun.media.streamer.capture.camera.CameraTouchHelper
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase
import com.ksyun.media.streamer.kit.KSYStreamer
import com.netease.nim.uikit.common.media.picker.util.BitmapUtil
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener
import java.util.Date
import kotlinx.android.synthetic.main.activity_camera_capture.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts as its own accelerometer listener and as the click listener for the switch, back and beauty
 * buttons.
 */
class SGCaptureActivity : AppBaseActivity(), SensorEventListener, View.OnClickListener {
    companion object {
        /**
         * Intent extra key read in initStreamer. A missing value falls back to MODE_TYPE_HEAD,
         * which mutes the voice, forces video mode and sets the shorter duration of 5.
         */
        const val MODE_TYPE = "MODE_TYPE"
        const val MODE_TYPE_HEAD = 20001
        const val MODE_TYPE_LIVE = 20002
        /**
         * Intent extra key. Only the value TYPE_WISH picks the timestamped file in the wish
         * directory; any other value, or a missing one read as -1, picks the fixed avatar file.
         */
        const val TYPE_INCOME = "TYPE_INCOME"
        const val TYPE_WISH = 0x0
        /**
         * Intent extra key read by refreshControls in live mode. A nonzero value (PHOTO or VIDEO)
         * locks the mode and hides the radio group.
         */
        const val SELECT_TYPE = "SELECT_TYPE"
        /**
         * Request codes for the video editor (head and live) and the photo preview;
         * onActivityResult tells the results apart by them.
         */
        const val REQUEST_CODE_HEAD = 10001
        const val REQUEST_CODE_LIVE_PHOTO = 10002
        const val REQUEST_CODE_LIVE_VIDEO = 10003

        const val PHOTO = 1
        const val VIDEO = 2

        /**
         * Height-to-width ratio of the capture window. Screenshots are resized to it, and the top
         * and bottom masks cover whatever the screen has beyond it.
         */
        private var previewRatio:Float = 4F/3

    }

    override fun provideLayoutResId(): Int = R.layout.activity_camera_capture

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeBackEnable(false)
        val attributes = window.attributes
        // Hides the navigation bar in immersive mode. The attributes are read, changed and
        // assigned back so the window applies the new flags.
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        window.attributes = attributes
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Created here and nulled in onDestroy; every delayed restart is posted through it.
        handler = Handler()

        // Wish videos get a timestamped name, so each recording is a new file. Avatar recordings
        // always write to the same avatar.mp4 and replace the previous one.
        outputFile = if (intent.getIntExtra(TYPE_INCOME, -1) == TYPE_WISH) {
            AppDirs.getInstance().getWishDir().toString() + "wish_" + System.currentTimeMillis() + ".mp4"
        } else {
            AppDirs.getInstance().getAvatarDir().toString() + "avatar.mp4"
        }
        // The parent directories must exist before startRecording writes to this path.
        AppDirs.createParentDirs(outputFile)

        // Create sensor manager
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // Accelerometer sensor
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // initStreamer also reads MODE_TYPE, so modeType only holds the intent's value after this
        // call; onPageViewLayout depends on it.
        initStreamer()
    }

    override fun onPageViewLayout() {
        // Only screens taller than 4:3 get masks. For example, a 1080 x 2340 root gives 2340/1080
        // ≈ 2.17 > 1.33, so offset = (2340 - 1080 × 4/3) / 2 = (2340 - 1440) / 2 = 450 px for each
        // mask, leaving a 1080 x 1440 window in the middle.
        if (rootView.height / rootView.width.toFloat() > previewRatio) {
            marksEnabled = true
            val offset = ((rootView.height - rootView.width * previewRatio) / 2).toInt()
            capture_mark_top.layoutParams.height = offset
            capture_mark_bottom.layoutParams.height = offset
        }

        // Head mode is set to video with a duration of 5. Live mode restores the control state
        // through refreshControls and allows 15.
        if (modeType == MODE_TYPE_HEAD) {
            capture_record_btn.setDuration(5)
            // 2 is VIDEO.
            setCaptureType(2)
        } else {
            refreshControls()
            capture_record_btn.setDuration(15)
        }

    }

    private fun initStreamer() {
        /* create KSYStreamer */
        streamer = KSYStreamer(this)
        streamer.setFrontCameraMirror(true)

        // modeType must be set before configureStreamer, which reads it for the voice volume and
        // the camera facing.
        modeType = intent.getIntExtra(MODE_TYPE, MODE_TYPE_HEAD)

        configureStreamer()
        // The beauty state starts from the stored SP_BEAUTY_SWITCHER flag, or false when it is
        // unset.
        beautyEnabled = UserStorage.getOrDefault("SP_BEAUTY_SWITCHER", false)

        // If the device cannot run the filter, a toast is shown and filter 0 is set, the same id
        // that updateBeautyFilter uses for the off state.
        streamer.imgTexFilterMgt.setOnErrorListener(object:ImgFilterBase.OnErrorListener {
            override fun onError(filter: ImgTexFilterBase, what: Int) {
                val toast = Toast.makeText(applicationContext, "当前机型不支持美颜", Toast.LENGTH_SHORT)
                toast.show()
                streamer.imgTexFilterMgt.setFilter(streamer.glRender, 0)
            }
        })
        // false applies the stored state silently; only a user toggle from onClick shows a toast.
        updateBeautyFilter(false)
    }

    /**
     * Applies beautyEnabled to both the streamer's filter manager and the button icon: filter 26
     * with the on icon, or filter 0 with the off icon.
     */
    private fun updateBeautyFilter(showToast: Boolean) {
        if (beautyEnabled) {
            streamer.imgTexFilterMgt.setFilter(streamer.glRender, 26)
            beauty_btn.setImageResource(R.drawable.ic_beauty_on)
            if (showToast) {
                ToastUtils.showShort("已开启美颜滤镜")
            }
        } else {
            streamer.imgTexFilterMgt.setFilter(streamer.glRender, 0)
            beauty_btn.setImageResource(R.drawable.ic_beauty_off)

            if (showToast) {
                ToastUtils.showShort("已关闭美颜滤镜")
            }
        }
    }

    /**
     * PHOTO or VIDEO; drives RecordButton's mode, the mask visibility and the hint text.
     */
    private var captureType = PHOTO
    private var modeType = MODE_TYPE_HEAD
    /**
     * Set only in onPageViewLayout when the screen is taller than previewRatio; while false the
     * masks stay hidden.
     */
    private var marksEnabled: Boolean = false

    /**
     * Masks are shown only in photo mode with marksEnabled set; video mode and short screens hide
     * them.
     */
    private fun setCaptureType(type: Int) {
        captureType = type
        capture_record_btn.setMode(captureType)
        if (captureType == PHOTO && marksEnabled) {
            capture_mark_top.visibility = View.VISIBLE
            capture_mark_bottom.visibility = View.VISIBLE
        } else {
            capture_mark_top.visibility = View.GONE
            capture_mark_bottom.visibility = View.GONE
        }
    }

    // configuration for KSY StreamerKit
    private val config: StreamConfig = StreamConfig()

    /**
     * Fixed encoder settings read by configureStreamer and passed to KSYStreamer as they are.
     */
    class StreamConfig {

        // video config
        val cameraCaptureResolution = 4
        val previewResolution = 4
        val targetResolution = 3
        val cameraFacing = 1   //  摄像头前后置

        val frameRate = 30f
        // Used as the maximum; configureStreamer derives the other two rates from it.
        val videoBitrate = 10240  // kbps
        val videoCodecId = 1

        val videoEncodeScene = 0

        val videoEncodeProfile = 2

        // audio config
        val audioKbps = 48
        val audioEncodeProfile = 4
        val isStereo = false

        // Read only at setup. handleEncoderError reads the current method back from the streamer,
        // not from here.
        val encodeMethod = 2
    }

    /**
     * Must run after the streamer exists and modeType is read. It sets the encoder options, the
     * preview surface, the listeners and the touch helper in one pass.
     */
    private fun configureStreamer() {
        streamer.setRotateDegrees(180)
        streamer.setPreviewResolution(config.previewResolution)
        streamer.setTargetResolution(config.targetResolution)
        streamer.setEncodeMethod(config.encodeMethod)

        if (config.encodeMethod == 2) {
            streamer.setVideoEncodeProfile(1)
        }

        if (config.frameRate > 0) {
            streamer.setPreviewFps(config.frameRate)
            streamer.setTargetFps(config.frameRate)
        }

        if (config.videoBitrate > 0) {
            // With 10240 kbps the three values are 10240 × 3/4 = 7680, 10240 and 10240/4 = 2560.
            streamer.setVideoKBitrate(config.videoBitrate * 3 / 4, config.videoBitrate, config.videoBitrate / 4)
        }

        if (config.audioKbps > 0) {
            streamer.setAudioKBitrate(config.audioKbps)
        }

        streamer.setRotateDegrees(0)

        // Preview frames are drawn into capture_surfaceView, which also gets the touch helper
        // below.
        streamer.setDisplayPreview(capture_surfaceView)

        streamer.setOnInfoListener(infoListener)
        streamer.setOnErrorListener(errorListener)

        // cameraCaptureResolution是设置摄像头的采集分辨率
        streamer.setCameraCaptureResolution(config.cameraCaptureResolution)
        streamer.setPreviewResolution(config.previewResolution)

        /* optional settings for streamer */
        streamer.setVideoCodecId(config.videoCodecId)
        // 设置视频编码的使用场景
        streamer.setVideoEncodeScene(config.videoEncodeScene)
        streamer.setVideoEncodeProfile(config.videoEncodeProfile)
        streamer.setAudioEncodeProfile(config.audioEncodeProfile)
        streamer.setAudioChannels(if (config.isStereo) 2 else 1)
        // 设置编码时关键帧间隔，单位：s
        streamer.setIFrameInterval(0.5f)
        // Head mode records with voice volume 0.
        if (modeType == MODE_TYPE_HEAD) {
            streamer.setVoiceVolume(0.0f)
        }
        // Live mode uses facing 0; every other mode uses config.cameraFacing, which is 1.
        streamer.setCameraFacing(if (modeType == MODE_TYPE_LIVE) 0
        else config.cameraFacing)

        // Pinch and tap on the preview drive zoom and focus through this helper.
        val touchHelper = CameraTouchHelper()
        touchHelper.setCameraCapture(streamer.cameraCapture)
        capture_surfaceView.setOnTouchListener(touchHelper)
        touchHelper.setEnableZoom(true)
        touchHelper.setEnableTouchFocus(true)
    }
    private lateinit var streamer: KSYStreamer

    /**
     * Nullable so onDestroy can clear it; the restart paths check it so that nothing is scheduled
     * after destruction.
     */
    private var handler: Handler? = null
    /**
     * True only between startStreaming and stopStreaming; restartOnError restarts streaming only
     * when it is set.
     */
    private var streaming = false
    private var recordRotation = 0

    @Volatile
    var recording = false
    private var beautyEnabled: Boolean = false

    /**
     * Latches once a software encoder fails; later hardware errors then go straight to method 1.
     */
    private var softwareEncodeFallback = false
    /**
     * Set by restartOnError before it stops a failed recording; the record-stopped event reads and
     * clears it once.
     */
    private var restartRecordPending = false
    private lateinit var outputFile: String
    private lateinit var accelerometer: Sensor
    private lateinit var sensorManager: SensorManager
    /**
     * While true, the record-stopped event skips the editor. It is set for recordings that are too
     * short or stopped by an error, and cleared before each start.
     */
    var cancelled: Boolean = false
    /**
     * Built by takeScreenshot and returned by onActivityResult after a successful photo preview.
     */
    var momentPic: MomentPic? = null

    private val infoListener = object : KSYStreamer.OnInfoListener {
        override fun onInfo(what: Int, msg1: Int, msg2: Int) {
            handleStreamInfo(what, msg1, msg2)
        }
    }

    private val errorListener = object : KSYStreamer.OnErrorListener {
        override fun onError(what: Int, msg1: Int, msg2: Int) {
            handleStreamError(what, msg1, msg2)
        }
    }

    /**
     * Only 1002 (facing changed), 3001 (slow frames) and 2 (record stopped) act; the other codes
     * are just logged.
     */
    private fun handleStreamInfo(what: Int, msg1: Int, msg2: Int) {
        when (what) {

            0 -> {
                Log.d("SGCaptureActivity", "KSY_STREAMER_OPEN_STREAM_SUCCESS")
            }
            1 -> {
                Log.d("SGCaptureActivity", "KSY_STREAMER_OPEN_FILE_SUCCESS")
            }
            1000 -> {
                Log.d("SGCaptureActivity", "KSY_STREAMER_CAMERA_INIT_DONE")
            }
            1002 -> {
                Log.d("SGCaptureActivity", "KSY_STREAMER_CAMERA_FACING_CHANGED")
                // Resets exposure compensation to 0 after each camera switch.
                refreshCameraExposure()
            }
            3001 -> {
                Log.d("SGCaptureActivity", "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms")
                val toast = Toast.makeText(applicationContext, "Network not good!", Toast.LENGTH_SHORT)
                toast.show()
            }
            // Has three outcomes. A pending restart after an encoder error starts a new recording
            // 100 ms later, with cancelled cleared. Otherwise, when isFront is true, a normal stop
            // opens the editor unless cancelled is set. When isFront is false, cancelled is set,
            // stop is called and the idle UI is restored.
            2 -> {
                Log.d("SGCaptureActivity", "KSY_STREAMER_FILE_RECORD_STOPPED")
                this.recording = false
                // Read and then cleared, so one error triggers at most one restart.
                val restart = restartRecordPending
                restartRecordPending = false
                if (isFront && restart) {
                    handler?.postDelayed({
                        cancelled = false
                        startRecording()
                    }, 100)
                } else if (isFront) {
                    if (!this.cancelled) {
                        // Both modes open the same editor but with different request codes, which
                        // decide how onActivityResult returns the result.
                        if (modeType == MODE_TYPE_LIVE) {
                            openEditActivity(REQUEST_CODE_LIVE_VIDEO)
                        } else {
                            openEditActivity(REQUEST_CODE_HEAD)
                        }
                    }
                } else {
                    this.cancelled = true
                    stopRecording()
                    showIdleUi()
                }
            }
        }
    }

    /**
     * Passes the recorded file as video_path and the request code as a requestCode extra.
     * CLEAR_TOP with SINGLE_TOP reuses an editor already in the task instead of stacking a new
     * one.
     */
    private fun openEditActivity(requestCode: Int) {
        val extras = Bundle()
        extras.putString("video_path", outputFile)
        val params = mapOf("requestCode" to requestCode)
        val launchIntent = Intent(this, SGCaptureEditActivity::class.java)
        // extras always holds video_path here, so this check passes.
        if (extras != Bundle.EMPTY) {
            launchIntent.putExtras(extras)
        }
        for ((key, value) in params) {
            launchIntent.putExtraValue(key, value)
        }
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Both callers pass real request codes, so the result branch is the one taken.
        if (requestCode != -1) {
            startActivityForResult(launchIntent, requestCode)
        } else {
            startActivity(launchIntent)
        }
    }

    /**
     * When the capture returns no parameters, nothing is changed.
     */
    private fun refreshCameraExposure() {
        val parameters = streamer.cameraCapture.getCameraParameters()
        if (parameters != null) {
            parameters.setExposureCompensation(0)
            streamer.cameraCapture.setCameraParameters(parameters)
        }
    }

    private fun stopStreaming() {
        streamer.stopStream()
        streaming = false
    }

    private fun startStreaming() {
        streamer.startStream()
        streaming = true
    }

    /**
     * Stores the current rotateAngle in recordRotation and starts writing to outputFile.
     */
    fun startRecording() {
        if (!recording) {
            recordRotation = rotateAngle
            streamer.startRecord(outputFile)
            recording = true
        }
    }

    /**
     * Only asks the streamer to stop. recording is cleared later by the record-stopped info event,
     * which also decides what happens next.
     */
    protected fun stopRecording() {
        streamer.stopRecord()
    }

    /**
     * Codes -4004 to -4000 only stop the recording. Codes -1004 and -1003 stop an active recording
     * with a restart pending, and restart streaming after 3000 ms. Any other code restarts
     * streaming only.
     */
    private fun restartOnError(what: Int) {
        when (what) {
            -4004, -4003, -4002, -4001, -4000 -> stopRecording()
            -1004, -1003 -> {
                // Recording restarts 100 ms after its stop event and streaming after 3000 ms. After
                // onDestroy the handler is null, so no restart is scheduled.
                if (recording && handler != null) {
                    // cancelled keeps the stopped recording from opening the editor, and
                    // restartRecordPending makes the stop event start a new recording.
                    cancelled = true
                    restartRecordPending = true
                    stopRecording()
                }
                if (streaming && handler != null) {
                    stopStreaming()
                    handler?.postDelayed({ startStreaming() }, 3000)
                }
            }
            else -> if (streaming && handler != null) {
                stopStreaming()
                handler?.postDelayed({ startStreaming() }, 3000)
            }
        }
    }

    /**
     * Codes -2007, -2006, -2002 and -2001 stop the camera preview. Codes -2005 and -2003 are
     * ignored. The encoder codes switch the encode method and then restart.
     */
    private fun handleStreamError(what: Int, msg1: Int, msg2: Int) {
        Log.e("SGCaptureActivity", "streaming error: what=$what msg1=$msg1 msg2=$msg2")

        when (what) {
            -2007, -2006, -2002, -2001 -> {
                streamer.stopCameraPreview()
            }
            -2005, -2003 -> {
            }

            // restart recording and streaming for following errors
            -1004, -1003 -> {
                // The encode method is changed first, so the restarted recording uses the new one.
                handleEncoderError()
                restartOnError(what)
            }
            else -> restartOnError(what)
        }
    }

    /**
     * 处理编码器错误
     */
    private fun handleEncoderError() {
        // Follows a fallback chain from the streamer's current method. Method 2 (logged as
        // hardware) moves to 3 (software), or to 1 (software compat) once softwareEncodeFallback
        // is set. Method 3 sets the flag and moves to 1. Any other method is left unchanged.
        val encodeMethod = streamer.videoEncodeMethod
        if (encodeMethod == 2) {
            if (softwareEncodeFallback) {
                streamer.setEncodeMethod(1)
                Log.e("SGCaptureActivity", "Got HW encoder error, switch to SOFTWARE_COMPAT mode")
            } else {
                streamer.setEncodeMethod(3)
                Log.e("SGCaptureActivity", "Got HW encoder error, switch to SOFTWARE mode")
            }
        } else if (encodeMethod == 3) {
            softwareEncodeFallback = true
            streamer.setEncodeMethod(1)
            Log.e("SGCaptureActivity", "Got SW encoder error, switch to SOFTWARE_COMPAT mode")
        }
    }

    /**
     * The camera preview is not started here; it starts in the permission success callback.
     */
    private fun resumeStreamer() {
        streamer.onResume()
        requestPermissions()
        // Real audio capture comes back on resume, after pauseStreamer switched to dummy audio.
        streamer.setUseDummyAudioCapture(false)
    }

    /**
     * Counterpart of resumeStreamer, called from onPause.
     */
    private fun pauseStreamer() {
        streamer.onPause()
        streamer.stopCameraPreview()
        streamer.setUseDummyAudioCapture(true)
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so rotation is tracked only between resume
        // and pause.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
        resumeStreamer()
        refreshControls()

    }

    /**
     * Shows the beauty controls. In live mode, SELECT_TYPE either locks the mode or keeps the
     * user's last choice in captureType.
     */
    private fun refreshControls() {
        beauty_btn?.visibility = View.VISIBLE
        beauty_btn_word?.visibility = View.VISIBLE
        if (modeType == MODE_TYPE_LIVE) {
            val selectType = intent.getIntExtra(SELECT_TYPE, 0)
            if (selectType != 0) {
                capture_radio_group.visibility = View.GONE
                setCaptureType(selectType)
            } else {
                capture_radio_group.visibility = View.VISIBLE
                setCaptureType(captureType)
            }
            capture_mask.visibility = View.GONE

            updateButtonText()
        }
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
        pauseStreamer()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    /**
     * Holds an Exif orientation constant. It is written to the photo's orientation tag and used to
     * swap width and height.
     */
    var rotateAngle = ExifInterface.ORIENTATION_NORMAL

    /**
     * An axis counts as pointing down when gravity on it exceeds 8.5 m/s², out of about 9.8. For
     * example, x = 9.6 gives ROTATE_270 and y = -9.0 gives ROTATE_180. When the phone lies flat no
     * axis passes, and the last value stays.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // 根据重力方向判断设备朝向
        if (x > 8.5f) {
            rotateAngle = ExifInterface.ORIENTATION_ROTATE_270
        } else if (x < -8.5f) {
            rotateAngle = ExifInterface.ORIENTATION_ROTATE_90
        } else if (y > 8.5f) {
            rotateAngle = ExifInterface.ORIENTATION_NORMAL
        } else if (y < -8.5f) {
            rotateAngle = ExifInterface.ORIENTATION_ROTATE_180
        }
    }

    /**
     * Removing the callbacks and nulling handler stops a pending 100 ms or 3000 ms restart from
     * reaching the released streamer.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        handler = null
        streamer.release()
    }

    /**
     * Runs on every resume. On success the preview starts. On denial or a rationale prompt, a
     * toast names the permissions and app settings open with request code MODE_TYPE_HEAD.
     * onActivityResult answers that code by restarting the preview on OK or finishing on cancel.
     */
    private fun requestPermissions() {
        val permissions = arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        )
        AndPermission.with(activity!!)
                .permission(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                )
                .callback(object : PermissionListener {
                    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                        streamer.startCameraPreview()
                    }

                    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                        val desc = ToolSettings.permissionNames(deniedPermissions)
                        desc?.let {
                            ToastUtils.showLong("请开启$it")
                        }
                        AppUtils.openAppSettingsForResult(activity, MODE_TYPE_HEAD)
                    }

                })
                .rationale(object : RationaleListener {
                    override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale) {
                        val desc = ToolSettings.permissionNames(permissions.asList())
                        desc?.let {
                            ToastUtils.showLong("请开启$it")
                        }
                        AppUtils.openAppSettingsForResult(activity, MODE_TYPE_HEAD)
                    }
                })
                .start()
    }

    /**
     * Grabs the current frame, resizes it to previewRatio and saves it under a timestamp name in
     * the cache directory. It then writes rotateAngle as the Exif orientation and opens
     * SGCapturePhotoActivity with image_path.
     */
    fun takeScreenshot() {
        streamer.requestScreenShot { bitmap ->
            val resizeBitmap = BitmapUtil.resizeBitmap(bitmap, previewRatio)
            val imageStr = DateFormatUtil.format(Date(), "yyyyMMddHHmmssss")
            val destFile = BitmapSaver.saveBitmapToFile(AppDirs.getInstance().getSugarCacheDir().toString() + "/" + imageStr, false, resizeBitmap)
            loadAsync {
                val exif = ExifInterface(destFile)
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, rotateAngle.toString())
                exif.saveAttributes()
            } then {
                momentPic = MomentPic().apply {
                    setIsGif(false)
                    currentTag = true
                    appImgPath = destFile
                    // A sideways photo swaps its dimensions: a 1080 x 1440 bitmap with ROTATE_90
                    // is stored as 1440 wide and 1080 high.
                    if (rotateAngle == ExifInterface.ORIENTATION_ROTATE_90 || rotateAngle == ExifInterface.ORIENTATION_ROTATE_270) {
                        appFileWidth = resizeBitmap.height
                        appFileHeight = resizeBitmap.width
                    } else {
                        appFileWidth = resizeBitmap.width
                        appFileHeight = resizeBitmap.height
                    }
                }
                // Bundle.EMPTY makes the check below false, so only params are added.
                val extras = Bundle.EMPTY
                val params = mapOf("image_path" to destFile)
                val launchIntent = Intent(this@SGCaptureActivity, SGCapturePhotoActivity::class.java)
                if (extras != Bundle.EMPTY) {
                    launchIntent.putExtras(extras)
                }
                for ((key, value) in params) {
                    launchIntent.putExtraValue(key, value)
                }
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // On RESULT_OK, onActivityResult returns momentPic to the caller.
                startActivityForResult(launchIntent, REQUEST_CODE_LIVE_PHOTO)
            }
        }
    }

    /**
     * The volume keys act as the shutter and return true, so the volume does not change on this
     * screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> {
                    capture_record_btn.onShutterTap()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Connects RecordButton callbacks to the streamer and the UI, and sets up the button clicks
     * and the photo/video radio group.
     */
    override fun initListener() {

        capture_record_btn.setOnShutterListener(object : RecordButton.ShutterListener {

            override fun onTakePhoto() {
                takeScreenshot()
            }

            override fun onStartRecord() {
                // Ignored while a recording runs. cancelled is cleared so that the stop event
                // opens the editor.
                if (!recording) {
                    cancelled = false
                    startRecording()
                    capture_record_btn.startRecording()
                    hideRecordingUi()
                }
            }

            // The editor opens from the record-stopped event, not here; the idle UI is restored in
            // a main-thread coroutine.
            override fun onRecordFinished() {
                stopRecording()
                GlobalScope.launch(Dispatchers.Main) {
                    showIdleUi()
                }
            }

            // cancelled is set before the stop, so the record-stopped event skips the editor.
            override fun onRecordTooShort() {
                cancelled = true
                stopRecording()
                updateButtonText()
                showIdleUi()
            }
        })

        capture_switch.setOnClickListener(this)
        capture_back.setOnClickListener(this)
        beauty_btn.setOnClickListener(this)

        capture_radio_group.setOnCheckedChangeListener { group, checkedId ->

            when (checkedId) {
                R.id.capture_photo -> {
                    setCaptureType(PHOTO)
                }
                R.id.capture_video -> {
                    setCaptureType(VIDEO)
                }
                else ->{}
            }

            // Runs on every change, including the else branch, which keeps the current mode.
            updateButtonText()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * Other captureType values leave the text as it is.
     */
    fun updateButtonText() {
        when (captureType) {
            PHOTO -> capture_btn_text.text = "点击拍照"
            VIDEO -> capture_btn_text.text = "点击开始录制"
        }
    }

    /**
     * Restores the controls hidden by hideRecordingUi; the radio group comes back only in live
     * mode. The safe calls skip views that resolve to null.
     */
    fun showIdleUi() {
        capture_btn_text?.visibility = View.VISIBLE
        capture_btn_text?.text = "点击开始录制"
        capture_switch?.visibility = View.VISIBLE
        capture_back?.visibility = View.VISIBLE

        if (modeType == MODE_TYPE_LIVE) {
            capture_radio_group?.visibility = View.VISIBLE
        }
        beauty_btn?.visibility = View.VISIBLE
        listOf(capture_back_word, beauty_btn_word, capture_switch_word).forEach { it?.visibility = View.VISIBLE }
    }

    /**
     * Hides every control except the shutter while recording and sets the stop hint.
     */
    fun hideRecordingUi() {
        capture_radio_group?.visibility = View.GONE
        beauty_btn?.visibility = View.GONE

        capture_btn_text?.text = "再次点击完成录制"
        capture_switch?.visibility = View.GONE
        capture_back?.visibility = View.GONE
        listOf(capture_back_word, beauty_btn_word, capture_switch_word).forEach { it?.visibility = View.GONE }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).fullScreen(true).init()
    }

    /**
     * The beauty button flips the flag, tracks the new state and applies it with a toast. The back
     * button finishes, and the switch button flips the camera.
     */
    override fun onClick(view: View) {
        if (view == beauty_btn) {
            beautyEnabled = !beautyEnabled
            GrowingTracker.newEventBuilder(EventNames.livecameraBeautySwitch)
                    .addProperty("switch", if (beautyEnabled) "开" else "关")
                    .track2()
            updateBeautyFilter(true)
        } else if (view == capture_back) {
            finish()
        } else if (view == capture_switch) {
            streamer.switchCamera()
        }
    }

    /**
     * Only RESULT_OK for a known request returns anything to the caller. A photo returns
     * momentPic, and a live video returns the editor's RESULT_VIDEO extra. Head mode returns an
     * AvatarResult plus the editor's intent. MODE_TYPE_HEAD here is the settings request from
     * requestPermissions.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_LIVE_PHOTO) {
                setSGResult(momentPic!!)
                finish()
            } else if (requestCode == REQUEST_CODE_LIVE_VIDEO && data != null && data.hasExtra("RESULT_VIDEO")) {
                val result = data.getSerializableExtra("RESULT_VIDEO")
                setSGResult(result)
                finish()
            } else if (requestCode == REQUEST_CODE_HEAD) {
                // Cert status is true only when the extra exists and is true. A null data gives
                // null strings and false.
                setSGResult(AvatarResult(data?.getStringExtra("RESULT_NET_ICON"), data?.getStringExtra("RESULT_NET_GIF"), data?.getStringExtra("RESULT_NET_VIDEO"), data?.getBooleanExtra("RESULT_CERT_STATUS", false) == true))
                setResult(Activity.RESULT_OK, data)
                finish()
            } else if (requestCode == MODE_TYPE_HEAD) {
                streamer.startCameraPreview()
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancel from the settings screen closes the capture screen instead of asking again.
            when (requestCode) {
                MODE_TYPE_HEAD -> {
                    finish()
                }
            }
        }
    }

}
