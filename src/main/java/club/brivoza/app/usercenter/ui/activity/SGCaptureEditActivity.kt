/*
 * Plays a captured video in a full-screen preview, lets the user trim it, then either hands it
 * back as a live video or turns it into an avatar from a chosen frame. initData reads the extras
 * and registers the surface callback; the first surface creation builds a looping MediaPlayer.
 * Confirming a live-video request goes to saveLiveVideo; any other request switches to cover mode,
 * which releases the player and pulls one frame every frameStep ms into AvatarAdapter, shown in a
 * snapping horizontal list. Choosing a frame swaps the video for that still. The final confirm
 * either crops a square JPEG and builds a GIF with FFmpeg before submitAvatar, or returns the
 * path. The finishing flag is shared with the background frame loop so it stops when the screen
 * closes.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import club.brivoza.app.R
import club.brivoza.app.moment.model.entity.MomentVideo
import club.brivoza.app.photo.ui.submitAvatar
import club.brivoza.app.sticker.date.DateFormatUtil
import club.brivoza.app.usercenter.ui.view.AutoLocateHorizontalView
import club.brivoza.app.utils.BitmapSaver
import club.brivoza.app.utils.AppDirs
import club.brivoza.app.utils.loadAsync
import club.brivoza.app.utils.then

import com.ch.base.utils.Md5Utils
import com.ch.base.utils.ToastUtils
import com.ch.chui.ui.activity.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.iknow.android.features.trim.VideoTrimmerActivity
import com.iknow.android.widget.CameraMaskView

import ffmpeg.FFmpeg

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SGCaptureEditActivity : BaseActivity(), View.OnClickListener {

    /**
     * Comes from the "video_path" extra and is replaced by the trimmed file after a trim; the gif,
     * jpeg and palette paths are derived from it.
     */
    private var videoPath: String? = null

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Video length in ms, copied from the prepared player; loadImages divides it by frameStep, so
     * it stays 0 and no frames load if cover mode starts before preparation.
     */
    private var duration: Int = 0

    /**
     * Index into avatarAdapter.data of the frame shown as cover; the avatar is cropped from this
     * bitmap.
     */
    private var selectCoverPos: Int = 0

    /**
     * Read from the "select_cover" extra; when true the prepared player does not play and the
     * screen opens straight in cover selection.
     */
    private var onlySelectCover: Boolean = false

    /**
     * Set when leaving the screen; the frame extraction loop checks it before each frame and
     * stops.
     */
    private var finishing = false

    /**
     * Spacing in ms between extracted frames; a 3500 ms video gives 3500 / 100 = 35 frames, at 0,
     * 100, ... 3400 ms.
     */
    private val frameStep: Int = 100

    /**
     * Read from the "requestCode" extra, default 0; it picks the avatar (REQUEST_CODE_HEAD) or
     * live-video (REQUEST_CODE_LIVE_VIDEO) flow.
     */
    private var requestCode: Int = 0

    /**
     * Stays null until the first surface creation, which is how surfaceCreated tells the first
     * creation from later ones.
     */
    private var surfaceHolder: SurfaceHolder? = null

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Pauses when the surface goes away, for example when the screen is covered;
            // surfaceCreated starts it again.
            if (mediaPlayer != null && mediaPlayer?.isPlaying == true) {
                mediaPlayer?.pause()
            }
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            // The first creation builds and prepares the player; later ones only attach the new
            // surface and resume. Once the player is released in cover mode, mediaPlayer is null
            // and these calls do nothing.
            if (surfaceHolder == null) {
                surfaceHolder = holder
                prepareMediaPlayer()
            } else {
                surfaceHolder = holder
                mediaPlayer?.setDisplay(surfaceHolder)
                mediaPlayer?.start()
            }
        }

    }

    private var avatarAdapter = AvatarAdapter(R.layout.item_avatar_view)

    override fun provideLayoutResId(): Int {
        return R.layout.activity_video_edit
    }

    /**
     * Hides the navigation bar with the immersive flag before any view setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeBackEnable(false)
        var attr = window.attributes
        attr.systemUiVisibility = ((View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE))
        window.attributes = attr
    }

    override fun initView(savedInstanceState: Bundle?) {
        val linearLayoutManager = object : LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            private val smoothScroller = object : LinearSmoothScroller(findViewById<AutoLocateHorizontalView>(R.id.video_edit_recycleview).context) {
                // Gives 150 / densityDpi ms per pixel; at 480 dpi that is 0.3125 ms per pixel, so
                // a 1000 px scroll takes about 312 ms.
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    // 控制远距离滚动的速度
                    return 150f / displayMetrics.densityDpi
                }

                // Ignores snapPreference and moves the item's start to the box start plus the
                // list's startOffset, so every smooth scroll ends at the same spot.
                override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
                    return (boxStart - viewStart) + findViewById<AutoLocateHorizontalView>(R.id.video_edit_recycleview).startOffset
                }
            }

            // Every smoothScrollToPosition on this list, including a tap on a frame, goes through
            // the custom scroller above.
            override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
                smoothScroller.targetPosition = position
                // 控制滚动动画速度
                startSmoothScroll(smoothScroller)
            }
        }
        findViewById<AutoLocateHorizontalView>(R.id.video_edit_recycleview).apply {
            setLayoutManager(linearLayoutManager)
        }
        // Selection changes from scrolling or snapping show the chosen frame as the cover.
        findViewById<AutoLocateHorizontalView>(R.id.video_edit_recycleview).setOnSelectedPositionChangedListener { position ->
            showCover(position)
        }
        // Snaps a fling to the item nearest the centre, which then fires the selection listener.
        LinearSnapHelper().attachToRecyclerView(findViewById<AutoLocateHorizontalView>(R.id.video_edit_recycleview))
    }

    private fun showCover(position: Int) {
        // Guards against selection callbacks that arrive after the activity is destroyed.
        if (!isDestroyed) {
            // The first selection hides the video surface, shows the still image and redraws the
            // mask over it.
            if (findViewById<ImageView>(R.id.avatar_cover_img).visibility == View.GONE) {
                findViewById<ImageView>(R.id.avatar_cover_img).visibility = View.VISIBLE
                findViewById<SurfaceView>(R.id.video_player_view).visibility = View.GONE
                findViewById<CameraMaskView>(R.id.video_edit_mask).postInvalidate()
            }
            selectCoverPos = position
            // The position must be a valid index into the adapter data.
            findViewById<ImageView>(R.id.avatar_cover_img).setImageBitmap(avatarAdapter.data[selectCoverPos])
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_cut).setOnClickListener(this)
        findViewById<ImageView>(R.id.video_edit_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.video_edit_confirm).setOnClickListener(this)
        // A tap only scrolls; the selection listener then shows the frame, so taps and swipes take
        // one path.
        avatarAdapter.setOnItemClickListener { adapter, view, position ->
            findViewById<AutoLocateHorizontalView>(R.id.video_edit_recycleview).smoothScrollToPosition(position)
        }
    }

    override fun onClick(v: View) {
        when(v) {
            findViewById<ImageView>(R.id.btn_back), findViewById<ImageView>(R.id.video_edit_cancel), findViewById<ImageView>(R.id.video_edit_cancel) -> {
                // Set before finish so a running frame loop stops.
                finishing = true
                finish()
            }
            findViewById<ImageView>(R.id.btn_confirm) -> {
                // 10003: live video request
                if (requestCode == SGCaptureActivity.REQUEST_CODE_LIVE_VIDEO) {
                    saveLiveVideo()
                } else {
                    showSelectCoverMode()
                }
            }
            findViewById<ImageView>(R.id.btn_cut) -> {
                // onFinishTrim gets the trimmed file as its first argument and makes it the new
                // videoPath.
                VideoTrimmerActivity.call(activity, videoPath, requestCode != SGCaptureActivity.REQUEST_CODE_LIVE_VIDEO, object : com.iknow.android.interfaces.VideoTrimListener {
                    override fun onStartTrim() {

                    }

                    override fun onFinishTrim(ii: String?, oo: String?) {
                        videoPath = ii
                        if (mediaPlayer != null && mediaPlayer?.isPlaying == true) {
                            mediaPlayer?.stop()
                        }
                        // Reset and a new data source without prepare: both following paths
                        // release the player, so this only checks that the trimmed file can be
                        // opened. If it can't, a failure toast shows and the screen closes.
                        mediaPlayer?.reset()
                        try {
                            mediaPlayer?.setDataSource(videoPath)
                        } catch (e: Exception) {
                            ToastUtils.showShort("裁剪失败")
                            finish()
                            return
                        }
                        if (requestCode == SGCaptureActivity.REQUEST_CODE_LIVE_VIDEO) {
                            saveLiveVideo()
                        } else {
                            showSelectCoverMode()
                        }
                    }

                    override fun onCancel() {

                    }
                })
            }
            findViewById<TextView>(R.id.video_edit_confirm) -> {
                // The final confirm does nothing until at least one frame has been extracted.
                if (avatarAdapter.getData().size != 0) {
                    finishing = true
                    this.showProgressNoCancel()
                    // Replaces every "mp4" in the path, so /x/v.mp4 gives /x/v.gif and /x/v.jpeg
                    // next to the video.
                    val gif = videoPath!!.replace("mp4", "gif")
                    val img = videoPath!!.replace("mp4", "jpeg")
                    // palettegen writes the palette here, in the video's folder, and paletteuse
                    // reads it back.
                    val palette = File(File(videoPath).parent, "palette.png").absolutePath
                    // 10001: avatar request
                    if (requestCode == SGCaptureActivity.REQUEST_CODE_HEAD) {
                        // The crop and both FFmpeg passes run in loadAsync; submitAvatar runs in
                        // then, after the work finishes.
                        loadAsync {
                            val bitmap = avatarAdapter.data[selectCoverPos]
                            val width = minOf(bitmap.width, bitmap.height)
                            // Takes a square as wide as the frame, placed one third of the way
                            // down the spare height. For 1080x1920, top = (1920 - 1080) / 3 = 280,
                            // so rows 280 to 1359 are kept. A frame wider than tall gives a square
                            // as tall as the frame, from its left edge, with top 0.
                            val top = (bitmap.height - width) / 3
                            // Crops the chosen frame and writes it at JPEG quality 100; a write
                            // failure is only logged, and submitAvatar is still called with the
                            // path.
                            val corpIcon = Bitmap.createBitmap(bitmap, 0, top, width, width, null, false)
                            try {
                                val out = FileOutputStream(img)
                                corpIcon.compress(Bitmap.CompressFormat.JPEG, 100, out)
                                out.flush()
                                out.close()
                            } catch (e: Exception) {
                                Log.d("Tobin", "corpIcon error: ${e.message}")
                                e.printStackTrace()
                            }

                            try {
                                // The first pass builds a colour palette from the whole video; the
                                // second uses it for GIF colours. Each command is split on spaces
                                // into arguments.
                                val cmd1 = "ffmpeg -i ${videoPath} -vf palettegen ${palette}"
                                FFmpeg.getsInstance().run(cmd1.split(" ").toTypedArray())
                                // Scales the JPEG crop's top from frame width to a 720 px width:
                                // for a 1080 px frame with top 280, 720 * 280 / 1080 = 186, so the
                                // GIF crops 720x720 from y = 186, scales to 200 px wide with an
                                // even height, at 10 fps.
                                val disParam = (720f * top / bitmap.width).toInt()
                                val cmd2 = "ffmpeg -i ${videoPath} -i ${palette} -lavfi paletteuse,crop=720:720:0:${disParam},scale=200:-2 -r 10 ${gif}"
                                FFmpeg.getsInstance().run(cmd2.split(" ").toTypedArray())
                            } catch (e: Exception) {
                                // Shows a retry toast; then still calls submitAvatar.
                                ToastUtils.showShort("压缩失败，请重试")
                            }
                        }.then {
                            submitAvatar(this@SGCaptureEditActivity, img, null, gif, videoPath)
                        }
                    } else if (requestCode == SGCaptureActivity.REQUEST_CODE_LIVE_VIDEO) {
                        val intent = Intent()
                        // Returns the path as a String here, while saveLiveVideo returns a
                        // MomentVideo under the same "RESULT_VIDEO" key.
                        intent.putExtra("RESULT_VIDEO", videoPath)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Releases the player, then hashes the file on the calling thread before the background work
     * begins.
     */
    private fun saveLiveVideo() {
        releasePlayer()
        val video = MomentVideo().apply {
            _videoMd5 = Md5Utils.md5File(File(videoPath))
            currentTag = true
            url = videoPath
        }
        loadAsync {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            try {
                mediaMetadataRetriever.setDataSource(videoPath)
            } catch (ex: Exception) {
                // If the file can't be opened or has no first frame, the block returns without
                // setting thumb or size.
                return@loadAsync
            }
            val bitmap = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST) ?: return@loadAsync

            // The thumbnail file is named from the current time and saved in the app's cache dir.
            val fileName = DateFormatUtil.dateFormatToString(Date(), "yyyyMMddHHmmssss")
            val screenshotPath = BitmapSaver.saveBitmapToFile(AppDirs.getInstance().sugarCacheDir + "/" + fileName, false, bitmap)
            video.apply {
                thumb = screenshotPath
                imageHeight = bitmap.height
                imageWidth = bitmap.width
            }
        }.then {
            val intent = Intent()
            // The cast picks the Serializable overload of putExtra.
            intent.putExtra("RESULT_VIDEO", video as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Makes the same toolbar changes as the onlySelectCover branch of the prepared listener, then
     * releases the player before frames are read, so preview and extraction never run together.
     */
    private fun showSelectCoverMode() {
        findViewById<ImageView>(R.id.video_edit_cancel).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_back).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_confirm).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_cut).visibility = View.GONE
        findViewById<View>(R.id.video_edit_top).visibility = View.GONE
        findViewById<View>(R.id.view_video_edit_bottom).visibility = View.VISIBLE
        releasePlayer()
        loadImages()
    }

    override fun initData(savedInstanceState: Bundle?) {
        intent?.let {
            requestCode = it.getIntExtra("requestCode", 0)
            // Without extras both values keep their defaults: no path and normal mode.
            if (intent.extras != null) {
                videoPath = intent.extras!!.getString("video_path")
                onlySelectCover = intent.extras!!.getBoolean("select_cover")
            }
            // The camera mask is shown only for avatar requests.
            if (requestCode != SGCaptureActivity.REQUEST_CODE_HEAD) {
                findViewById<CameraMaskView>(R.id.video_edit_mask).visibility = View.GONE
            }
        }
        // The surface callback is added only when a path exists; without it nothing is prepared or
        // played.
        if (videoPath != null) {
            findViewById<SurfaceView>(R.id.video_player_view).holder.addCallback(surfaceCallback)
        }
    }

    private fun prepareMediaPlayer() {
        // Reuses an existing player after reset, or creates one; listeners are set before
        // preparePlayer runs.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        } else {
            mediaPlayer?.reset()
        }
        mediaPlayer?.setOnPreparedListener {
            this.duration = it.duration
            if (onlySelectCover) {
                findViewById<ImageView>(R.id.btn_back).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_confirm).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_cut).visibility = View.GONE
                findViewById<View>(R.id.video_edit_top).visibility = View.GONE
                findViewById<View>(R.id.view_video_edit_bottom).visibility = View.VISIBLE
                loadImages()
            } else {
                it.start()
            }
        }
        // A shared no-op size listener.
        mediaPlayer?.setOnVideoSizeChangedListener(EmptyVideoSizeListener.instance)
        try {
            mediaPlayer?.setDisplay(surfaceHolder)
            preparePlayer()
        } catch (e: IOException) {
            Log.d("Tobin", "error: ${e.message}")
        }
    }

    private fun preparePlayer() {
        // Looping keeps the preview repeating until the user confirms or trims.
        mediaPlayer?.setLooping(true)
        mediaPlayer?.setDataSource(videoPath)
        mediaPlayer?.prepare()
    }

    // 释放播放器
    private fun releasePlayer() {
        // Stops before release; setting null makes later safe calls do nothing and lets
        // prepareMediaPlayer build a new player.
        if (mediaPlayer != null && mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onDestroy() {
        // Released before super.onDestroy so the player does not outlive the activity.
        releasePlayer()
        super.onDestroy()
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).fullScreen(true).init()
    }

    private fun loadImages() {
        loadAsync {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            try {
                mediaMetadataRetriever.setDataSource(videoPath)
            } catch (ex: Exception) {
                return@loadAsync
            }
            // Frame count comes from the prepared duration; frame times are in microseconds, so
            // frame 7 is read at 7 * 100 * 1000 = 700,000 µs.
            val iterNum = duration / frameStep
            for (index in 0 until iterNum) {
                if (finishing)
                    break
                val bitmap: Bitmap? = mediaMetadataRetriever.getFrameAtTime(index * frameStep.toLong() * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
                bitmap?.let {
                    val outStream = ByteArrayOutputStream()
                    // Re-encodes each frame as JPEG at quality 70 and decodes it back, so the list
                    // holds the re-encoded copy.
                    it.compress(Bitmap.CompressFormat.JPEG, 70, outStream)
                    val byteArray = outStream.toByteArray()
                    val outBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                    outStream.close()
                    // Each frame is added on the main dispatcher; the adapter is attached to the
                    // list only when the first frame arrives.
                    GlobalScope.launch(Dispatchers.Main) {
                        avatarAdapter.addData(outBitmap)
                        if (findViewById<AutoLocateHorizontalView>(R.id.video_edit_recycleview).adapter == null) {
                            findViewById<AutoLocateHorizontalView>(R.id.video_edit_recycleview).apply {
                                adapter = avatarAdapter
                            }
                        }
                    }
                }
            }
        }.then {

        }
    }


    /**
     * Inner class so it can reach the activity's list through findViewById.
     */
    inner class AvatarAdapter(layoutId: Int): BaseQuickAdapter<Bitmap, BaseViewHolder>(layoutId) {

        override fun convert(helper: BaseViewHolder, item: Bitmap?) {
            item?.let {
                helper.getView<ImageView>(R.id.item_avatar_img).setImageBitmap(item)
            }
        }

        override fun setData(index: Int, element: Bitmap) {
            mData[index] = element
            findViewById<AutoLocateHorizontalView>(R.id.video_edit_recycleview)?.adapter?.notifyItemChanged(index + 1)
        }

        /**
         * After the first frame, refreshWhenSize(1) redraws the whole list.
         */
        override fun addData(data: Bitmap) {
            mData.add(data)
            findViewById<AutoLocateHorizontalView>(R.id.video_edit_recycleview)?.adapter?.let {
                it.notifyItemInserted(mData.size)
            }
            refreshWhenSize(1)
        }

        private fun refreshWhenSize(size: Int) {
            if ((mData?.size ?: 0) == size) {
                findViewById<AutoLocateHorizontalView>(R.id.video_edit_recycleview)?.adapter?.let {
                    it.notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * One shared instance is used as a listener that ignores size changes.
     */
    private class EmptyVideoSizeListener : MediaPlayer.OnVideoSizeChangedListener {
        override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {

        }
        companion object {
            val instance = EmptyVideoSizeListener()
        }
    }
}
