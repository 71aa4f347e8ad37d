/*
 * Dialog-style screen that turns a screenshot file into a shareable image and shares it through
 * ShareSDK platforms. onPageViewLayout reads the path and isLove flag from the intent. In the
 * normal mode it crops off the status bar and appends a footmark strip at the bottom; in love mode
 * it uses the file as is. It then previews the result and writes it as a JPEG into the cache
 * directory on an IO thread. Share taps that arrive before the file exists are held in
 * currentShare behind a progress indicator. onFilePrepared stores the path, sets ready and replays
 * the held share.
 */
package club.brivoza.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import club.brivoza.app.AppApplicationLike
import club.brivoza.app.R
import club.brivoza.app.common.StatisEvents
import club.brivoza.app.utils.ScreenUtils
import club.brivoza.app.utils.ShareHelper
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

class ShareScreenshotsActivity : BaseDialogActivity(), View.OnClickListener {

    /**
     * Only one share can be pending: a later tap before the file is ready replaces the earlier
     * platform.
     */
    private var currentShare: String? = null
    /**
     * Stays false until onFilePrepared, which guards the lateinit shareFilePath from being read
     * before it is set.
     */
    private var ready = false
    private lateinit var shareFilePath: String
    /**
     * Set only when the intent has FILE_PATH. Without it, the decode below throws on this
     * lateinit, and the catch turns that into the failure toast and finish.
     */
    private lateinit var screenshotsFilePath: String

    private var isLove = false

    override fun provideLayoutResId(): Int {
        return R.layout.dialog_screenshots_share
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun initListener() {
        findViewById<View>(R.id.frame_dialog_close).setOnClickListener(this)
        findViewById<View>(R.id.tv_screenshots_wechat).setOnClickListener(this)
        findViewById<View>(R.id.tv_screenshots_moment).setOnClickListener(this)
        findViewById<View>(R.id.tv_screenshots_qq).setOnClickListener(this)
        findViewById<View>(R.id.tv_screenshots_qzone).setOnClickListener(this)
        findViewById<View>(R.id.tv_screenshots_weibo).setOnClickListener(this)
        findViewById<View>(R.id.btn_save).setOnClickListener(this)

    }

    override fun onPageViewLayout() {
        val intent = this.intent
        if (intent != null) {
            if (intent.hasExtra("FILE_PATH")) {
                screenshotsFilePath = intent.getStringExtra("FILE_PATH")
                isLove = intent.getBooleanExtra("isLove", false)
                if(isLove){
                    findViewById<TextView>(R.id.tvTitle).text = "分享我的爱情观"
                    findViewById<ImageView>(R.id.btn_save).visibility = View.VISIBLE
                }
            } else {
                ToastUtils.showShort("参数错误，请重试")
            }
        } else {
            ToastUtils.showShort("参数错误，请重试")
        }

        val activity = getActivity()!!
        val resources = activity.resources
        val dm = resources.displayMetrics

        val layoutLove = findViewById<ConstraintLayout>(R.id.cl_screenshots_share_header)
        // The header takes 62% of the screen height, e.g. 2000 px gives 1240 px.
        layoutLove.layoutParams.height = (dm.heightPixels * 0.62).toInt()

        try {
            var sorceBmp: Bitmap
            if (isLove) {
                findViewById<TextView>(R.id.tvTitle).text = "分享我的爱情观"
                findViewById<ImageView>(R.id.btn_save).visibility = View.VISIBLE
                sorceBmp = BitmapFactory.decodeFile(screenshotsFilePath)
            } else {
                val bitmap = BitmapFactory.decodeFile(screenshotsFilePath)
                val statusBarHeight =
                    ScreenUtils.getStatusBarHeight(getActivity()!!)
                // Crops from y = status bar height, full screen width, root view height. With a 72
                // px bar and a 1800 px root, rows 72 to 1871 are kept. If these bounds exceed the
                // decoded image, createBitmap throws and the catch below ends the dialog.
                sorceBmp = Bitmap.createBitmap(bitmap, 0, statusBarHeight, dm.widthPixels, (mRootView).height)
            }

            val width = sorceBmp?.width?:0
            val height = sorceBmp?.height?:0

            findViewById<ImageView>(R.id.iv_screenshots).layoutParams.height = (dm.heightPixels * 0.522).toInt()
            // Width is derived from height so the preview keeps the bitmap's aspect ratio. It
            // multiplies before the integer divide: a 1044 px view with a 1080x1800 bitmap gives
            // 1044*1080/1800 = 626. A zero height would throw, and that is caught below.
            findViewById<ImageView>(R.id.iv_screenshots).layoutParams.width = findViewById<ImageView>(R.id.iv_screenshots).layoutParams.height*width/height

            findViewById<ImageView>(R.id.iv_screenshots).setImageBitmap(sorceBmp)

            var footmarkShadowBmp: Bitmap? = BitmapFactory.decodeResource(this.resources, R.drawable.img_footmarkshadow)
            var footmarkBmp: Bitmap? = BitmapFactory.decodeResource(this.resources, R.drawable.img_footmark)

            if (sorceBmp != null) {
                if (!isLove) {
                    // The extra height comes from footmarkBmp as decoded, before it is scaled to
                    // the screenshot width below.
                    val bitmap = Bitmap.createBitmap(
                        sorceBmp.width,
                        (sorceBmp.height + (footmarkBmp?.height ?: 0)),
                        sorceBmp.config
                    )

                    // Both overlays are scaled to the screenshot width with zoomImg, which keeps
                    // their aspect ratio.
                    if (footmarkShadowBmp != null && sorceBmp.width != footmarkShadowBmp.width) {
                        footmarkShadowBmp = zoomImg(footmarkShadowBmp, sorceBmp.width)
                    }
                    if (footmarkBmp != null && sorceBmp.width != footmarkBmp.width) {
                        footmarkBmp = zoomImg(footmarkBmp, sorceBmp.width)
                    }

                    val canvas = Canvas(bitmap)
                    canvas.drawBitmap(sorceBmp, Matrix(), null)

                    // Places the shadow so its bottom edge sits 1 dp above the screenshot's
                    // bottom, drawing it over the screenshot content.
                    canvas.drawBitmap(footmarkShadowBmp,
                        0.0F,
                        sorceBmp.height - (footmarkShadowBmp?.height?.toFloat() ?: 0.0f) - AppUtils.dipToPx(
                            1.0F
                        ),
                        null)

                    // The footmark starts 1 dp above the screenshot's bottom edge, e.g. y = 1800 -
                    // 3 = 1797 at 3 px per dp, so the seam is covered.
                    canvas.drawBitmap(footmarkBmp, 0.0F, sorceBmp.height.toFloat() - AppUtils.dipToPx(1.0F), null)

                    sorceBmp = bitmap
                }

                // subscribeOn moves the JPEG write in BitmapSaver to the IO scheduler, and
                // observeOn delivers the path or the error back on the main thread.
                Observable.create(
                    BitmapSaver(
                        sorceBmp,
                        this,
                        footmarkBmp,
                        footmarkShadowBmp
                    )
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<String> { t ->
                        onFilePrepared(
                            t
                        )
                    }, Consumer<Throwable> {
                        // As a failure while building the image: a toast, and the dialog ends.
                        hideProgress()
                        ToastUtils.showShort("创建分享图片失败，请重试")
                        finish()
                    })
            }
        } catch (e: Exception) {
            // Catches synchronous failures in decoding, cropping, layout math or canvas drawing;
            // asynchronous write errors go to the error consumer above.
            ToastUtils.showShort("创建分享图片失败，请重试")
            finish()
        }
    }

    /**
     * Scales both axes by newWidth / width, so the aspect ratio is kept. For example, 540x120
     * scaled to 1080 gives a factor of 2 and a 1080x240 result. The true flag enables filtering.
     */
    fun zoomImg(bm: Bitmap, newWidth: Int): Bitmap { // 获得图片的宽高.
        val width = bm.width
        val height = bm.height
        val scaleWidht = newWidth.toFloat() / width
        // 取得想要缩放的matrix参数
        val matrix = Matrix()

        matrix.postScale(scaleWidht, scaleWidht)
        // 得到新的图片.
        val newbm: Bitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)
        return newbm
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun onClick(v: View) {

        // Each platform button logs its own analytics event and then goes through shareTo, which
        // may defer the share until the file is ready.
        if (v == findViewById<View>(R.id.frame_dialog_close)) {
            finish()
        } else if (v == findViewById<View>(R.id.tv_screenshots_wechat)) {
            StatisEvents.logEvent(getActivity(), StatisEvents.captureWx)
            shareTo(Wechat.NAME)
        } else if (v == findViewById<View>(R.id.tv_screenshots_moment)) {
            StatisEvents.logEvent(getActivity(), StatisEvents.capturePyq)
            shareTo(WechatMoments.NAME)
        } else if (v == findViewById<View>(R.id.tv_screenshots_qq)) {
            StatisEvents.logEvent(getActivity(), StatisEvents.captureQq)
            shareTo(QQ.NAME)
        } else if (v == findViewById<View>(R.id.tv_screenshots_qzone)) {
            StatisEvents.logEvent(getActivity(), StatisEvents.captureQzone)
            shareTo(QZone.NAME)
        } else if (v == findViewById<View>(R.id.tv_screenshots_weibo)) {
            StatisEvents.logEvent(getActivity(), StatisEvents.captureWb)
            shareTo(SinaWeibo.NAME)
        } else if (v == findViewById<View>(R.id.btn_save)) {
            ToastUtils.showShort("已保存到本地相册")
        }
    }

    private fun shareTo(platformName: String) {
        // Not ready yet: show progress and remember the platform; onFilePrepared calls back here
        // once the JPEG exists.
        if (!ready) {
            showProgress()
            currentShare = platformName
            return
        }
        // Cleared before sharing so that a later onFilePrepared cannot repeat this share.
        currentShare = null
        // The share is started from the application's last recorded activity rather than from this
        // one.
        val act = AppApplicationLike.lastActivity
        ShareHelper.shareImage(
            act,
            platformName,
            shareFilePath,
            object : PlatformActionListener {
                // Only a completed share closes the dialog. An error shows a toast and keeps it
                // open, and a cancel does nothing.
                override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {
                    finish()
                }

                override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                    ToastUtils.showShort("分享失败")
                }

                override fun onCancel(platform: Platform, i: Int) {

                }
            }
        )
    }

    override fun finish() {
        super.finish()
        // Suppresses the exit animation, matching the zero transition applied in start.
        overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * Callers pass the screenshot path and the mode flag. The enter animation is suppressed
         * right after launching.
         */
        fun start(activity: Activity, filePath: String, isLove: Boolean) {
            val intent = Intent(activity, ShareScreenshotsActivity::class.java)
            intent.putExtra("FILE_PATH", filePath)
            intent.putExtra("isLove", isLove)
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }
    }

    /**
     * Its subscribe writes only the bitmap it was given; the activity reference is used just to
     * reach the cache directory.
     */
    private class BitmapSaver(
        private val bitmap: Bitmap,
        private val activityRef: ShareScreenshotsActivity,
        private val footmarkBmp: Bitmap?,
        private val footmarkShadowBmp: Bitmap?
    ) : ObservableOnSubscribe<String> {

        override fun subscribe(emitter: ObservableEmitter<String>) {
            val topActivity = activityRef.getActivity()
            // The file is named from the current millisecond inside cacheDir and written at JPEG
            // quality 100.
            val absolutePath = topActivity!!.cacheDir.toString() + "/ScreenshotsShare_" + System.currentTimeMillis() + ".jpg"
            // use closes the stream even if compress throws. An exception thrown from subscribe is
            // routed by Observable.create to onError, which reaches the failure consumer.
            FileOutputStream(File(absolutePath)).use { outStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                outStream.flush()
            }
            // Emits a single path and never calls onComplete; only the first value matters to the
            // subscriber.
            emitter.onNext(absolutePath)
        }
    }

    /**
     * Runs on the main thread. After this, shareTo takes the direct path, and any share tapped
     * while waiting is sent now.
     */
    private fun onFilePrepared(filePath: String) {
        shareFilePath = filePath
        ready = true
        hideProgress()
        if (currentShare != null) {
            shareTo(currentShare!!)
        }
    }


}
