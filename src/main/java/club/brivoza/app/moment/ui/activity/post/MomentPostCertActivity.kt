/*
 * Builds and publishes a certification vote post made from either up to nine photos or one
 * compressed video. picList holds the chosen photos, followed by the shared addItem while there
 * are fewer than nine; adapterDatas is refilled from it, or holds only the video, and backs the
 * grid adapter. onRightClicked runs confirmation dialogs before handing off to the parent screen,
 * and publish sends photos through submitPictures and otherwise goes to submitVideo. Both upload
 * paths fill createMomentParam with remote URLs and end in postMoment, which sends applyCert.
 * publishRound, isUploading, isCancel and onPost keep stale callbacks, cancelled uploads and
 * repeat sends from posting.
 */
package club.brivoza.app.moment.ui.activity.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import club.brivoza.app.R
import club.brivoza.app.config.model.entity.EnumMomentCommentStatus
import club.brivoza.app.moment.model.entity.CNoSeeSettingVO
import club.brivoza.app.moment.ui.activity.MomentPostVideoPlayVideoActivity
import club.brivoza.app.arrangement.ui.view.SugarVideoView
import club.brivoza.app.club.ui.MainTabActivity
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.model.result.GetTipsConfigResult
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.entity.MomentVideo
import club.brivoza.app.moment.model.entity.MomentVoteInterface
import club.brivoza.app.moment.model.entity.SMomentTabVO
import club.brivoza.app.moment.model.menum.EnumMomentType
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.model.request.CreateMomentParam
import club.brivoza.app.moment.model.result.AliyunFileUrlResult
import club.brivoza.app.moment.ui.adapter.MomentPostImageAdapter
import club.brivoza.app.photo.ui.AliyunUploader
import club.brivoza.app.ui.view.ListenerPasteEditText
import club.brivoza.app.ui.widget.SugarVoteBar
import club.brivoza.app.user.UserBroadcasts
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import club.brivoza.app.usercenter.model.result.SCertNewVO
import club.brivoza.app.utils.AppDirs
import club.brivoza.app.utils.CacheCleaner
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.isNotEmptyList
import club.brivoza.app.utils.SugarAlbumUtils
import club.brivoza.app.common.EventConstants
import club.brivoza.app.common.tracking.GrowingTracker

import com.ch.base.LocalBroadcasts
import com.ch.base.log.Logger2
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.Md5Utils
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.ch.chui.dialog.ConfirmDialogs
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.ch.chui.dialog.LoadingDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kyleduo.switchbutton.SwitchButton
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.Filter

import io.reactivex.functions.Consumer

import java.io.File
import java.util.Collections
import java.util.LinkedHashMap

import kotlinx.coroutines.Job

/**
 * Extends the text post screen and reuses its description, location, visibility and comment
 * controls in setPostParam. It is its own adapter's click and child-click listener.
 */
class MomentPostCertActivity : MomentPostTextActivity(), BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Found in initView. The ItemTouchHelper in initListener is attached to it.
     */
    var rv_moment_post_pics: RecyclerView? = null
    /**
     * Its data is the adapterDatas list itself, handed over by setNewData in initData, so clearing
     * and refilling adapterDatas and then notifying the adapter redraws the grid.
     */
    var adapter: MomentPostImageAdapter = MomentPostImageAdapter()
    /**
     * Holds either the entries of picList in the same order or the single local video. onMove
     * swaps it in step with picList so the two stay aligned.
     */
    var adapterDatas = ArrayList<MomentVoteInterface>()
    /**
     * Null until the first photo pick. realPicCount, getPicsList and the viewer list skip appIsNew
     * entries, so the add cell never counts as a photo.
     */
    var picList: ArrayList<MomentPic>? = null

    /**
     * The same instance is appended each time the add cell is needed, so at most one add cell sits
     * at the end of the list.
     */
    var addItem: MomentPic = MomentPic(true)
    /**
     * Keys are the 1-based grid index joined to the path, for example "1_/a.jpg" and "2_/a.jpg"
     * for the same file picked twice. Insertion order keeps the post's pictures in grid order,
     * whatever order the uploads finish in.
     */
    var uploadMap = LinkedHashMap<String, MomentPic>()
    /**
     * Counts successful uploads in the current round. When it equals realPicCount, the post is
     * assembled.
     */
    var uploadCount: Int = 0
    /**
     * Each submitPictures call increments it, and upload callbacks that captured an older value
     * return at once.
     */
    var publishRound: Int = 0

    /**
     * Created by showProgress and set to null by hideProgress, so one dialog is shared by every
     * caller.
     */
    var mProgressDialog: LoadingDialog? = null
    /**
     * True while the photo uploads started by submitPictures are running. Only then does the back
     * key on the progress dialog cancel. A failure or a missing file sets it to false, which stops
     * the loop from starting more uploads.
     */
    var isUploading: Boolean = false
    /**
     * Set by the back key during uploads. The uploads still finish, but the last success skips
     * postMoment.
     */
    var isCancel: Boolean = false
    /**
     * Set by setVideoInfo after a video is picked. While it is non-null the screen is in video
     * mode.
     */
    var locaVideo: MomentVideo? = null
    var isVideoCompressIng = false

    /**
     * Set when applyCert is sent and reset only in onFailed, so postMoment does nothing while a
     * request is in flight.
     */
    var onPost = false

    /**
     * The post's parameters; submitPictures and submitVideo start them afresh and the uploads
     * fill in the media.
     */
    var createMomentParam: CreateMomentParam? = null

    companion object {
        const val EXTRA_DATA = "extra_data"

        /**
         * vo may be null and is put into the intent as is. The current user info and
         * FROM_ANONYMOUS = false go in beside it.
         */
        fun start(activity: Activity, vo: SMomentTabVO?) {
            val intent = Intent(activity, MomentPostCertActivity::class.java)
            intent.putExtra("extra_coterie", vo)

            intent.putExtra("USER_INFO", UserModule.sharedController().userInfo)
            intent.putExtra("FROM_ANONYMOUS", false)
            activity.startActivity(intent)
        }
    }

    /**
     * Reuses the vote post layout. initView hides the rows this screen does not offer.
     */
    override fun getContentLayoutId(): Int {
        return R.layout.activity_moment_post_vote
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        rv_moment_post_pics = findViewById(R.id.rv_moment_post_pics)

        // Photos and the add cell are laid out three per row.
        val gridLayoutManager = GridLayoutManager(getActivity(), 3)
        rv_moment_post_pics!!.layoutManager = gridLayoutManager
        rv_moment_post_pics!!.adapter = adapter

        val mSVBVoteBar = findViewById<SugarVoteBar>(R.id.svb_vote)
        mSVBVoteBar.setVoteState(0, 0, 0, 0, true, false, false, false)

        // Hides four rows of the shared layout. submitVideo still reads the audio-burn switch
        // inside the hidden row, so its current state is what gets sent.
        findViewById<RelativeLayout>(R.id.btn_showto).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.btn_hidden).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_moment_post_audio_burn).visibility = View.GONE
        findViewById<LinearLayout>(R.id.btn_my_group).visibility = View.GONE
    }

    override fun initListener() {
        super.initListener()

        // Allows drag-to-reorder of photos only. The swipe flags are always 0.
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView,
                                          viewHolder: RecyclerView.ViewHolder): Int {
                // With no picList, nothing can move, which covers the screen before any photo is
                // picked.
                val list = picList
                if (list != null) {
                    val position = viewHolder.adapterPosition
                    // 添加按钮不可拖动
                    val dragFlags = if (position in list.indices && list[position].appIsNew)
                        0
                    else
                        ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                    val swipeFlags = 0
                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
                } else return ItemTouchHelper.Callback.makeMovementFlags(0, 0)
            }

            override fun onMove(recyclerView: RecyclerView,
                                viewHolder: RecyclerView.ViewHolder,
                                target: RecyclerView.ViewHolder): Boolean {
                // Returning false tells ItemTouchHelper the move did not happen.
                val list = picList
                            ?: return false

                var fromPosition = viewHolder.adapterPosition //得到拖动ViewHolder的position
                var toPosition = target.adapterPosition//得到目标ViewHolder的position

                // Drops targets past the list's end. The next check also refuses dropping onto the
                // add cell, so a photo can never move behind it.
                if (toPosition >= list.size)
                    return false

                if (toPosition >= 0 && list[toPosition].appIsNew)
                    return false

                // Each step swaps neighbours, so the dragged item slides to the target and the
                // others shift by one. Example: [A,B,C] dragged from 0 to 2 swaps (0,1) then
                // (1,2), giving [B,C,A].
                if (list.isNotEmptyList()) {
                    if (fromPosition < toPosition) {
                        for (i in fromPosition until toPosition) {
                            Collections.swap(list, i, i + 1)
                            Collections.swap(adapterDatas, i, i + 1)
                        }
                    } else if (fromPosition >= toPosition + 1) {
                        for (i in fromPosition downTo toPosition + 1) {
                            Collections.swap(list, i, i - 1);
                            Collections.swap(adapterDatas, i, i - 1)
                        }
                    }
                }

                // picList and the adapter's data are both reordered, then the adapter is told
                // about the move.
                adapter.notifyItemMoved(fromPosition, toPosition)
                // true lets ItemTouchHelper keep tracking the drag from the new position.
                return true
            }

            // Never reached, since swipe flags are 0.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        }).attachToRecyclerView(rv_moment_post_pics)


        adapter.onItemClickListener = this
        adapter.onItemChildClickListener = this
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        mSDKTitleBar.setTitle("公开认证")
        mSDKTitleBar.setLeftLabel("上一步", null, -1)

        findViewById<ListenerPasteEditText>(R.id.moment_desc).hint = "可以说些话给自己拉票哦..."
        // The grid starts with only the add cell.
        adapterDatas.add(addItem)
        adapter.setNewData(adapterDatas)

        // Fills the name label on the vote bar with the loaded user's showName. A null result sets
        // the text to null.
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(result: BaseUserVO?) {
                super.onSuccess(result)
                val tvVoteUserName = findViewById<TextView>(R.id.tv_vote_username)
                tvVoteUserName.text = result?.showName
            }
        })

        loadVoteTips()
    }

    /**
     * Shows progress while the tips config loads, and onFinish hides it again.
     */
    private fun loadVoteTips() {
        showProgress()

        ConfigComponent.getConfigApi().getTipsConfig(object : ApiCallback<GetTipsConfigResult>() {
            override fun onSuccess(result: GetTipsConfigResult) {
                super.onSuccess(result)
                val faceValueOpen = findViewById<TextView>(R.id.tv_post_vote_tipes)
                // Puts the faceValueOpen text of the config into the tip label.
                faceValueOpen.text = result.faceValueOpen
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    /**
     * Set in startVideoCompress. onDestroy cancels and drops it, so a compression still running
     * does not outlive the screen.
     */
    private var compressJob: Job? = null

    override fun onDestroy() {
        compressJob?.let {
            it.cancel()
        }
        compressJob = null

        super.onDestroy()
    }

    /**
     * Taps within 500 ms of the last accepted tap are ignored. Example: accepted at 1000 ms, a tap
     * at 1300 is dropped without updating this field, and one at 1600 passes since 600 ≥ 500.
     */
    var photoClickTime: Long = 0
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val currentTime = System.currentTimeMillis()
        if ((currentTime - photoClickTime) < 500)
            return

        photoClickTime = currentTime
        // 0：图片 1：视频 2：添加按钮
        when (adapter.getItemViewType(position)) {
            0 -> {
                // The viewer gets only real photos. The grid position passed along matches,
                // because the add cell is always last.
                val tmpList = ArrayList<MomentPic>()
                for (momentPic in picList!!) {
                    if (!momentPic.appIsNew) {
                        tmpList.add(momentPic)
                    }
                }
                MomentComponent.getMomentFlow().openPhotoViewer(
                    getActivity(),
                    tmpList,
                    position
                )
            }
            1 -> {
                // Plays the local compressed file, using its thumb and its stored width and
                // height.
                locaVideo?.let {
                    MomentPostVideoPlayVideoActivity
                        .start(
                            getActivity(), SugarVideoView.VideoDataSource(
                                it.thumb,
                                it.url,
                                it.imageWidth.toFloat(),
                                it.imageHeight.toFloat()
                            )
                        )
                }
            }
            2 -> {
                // With nothing chosen, a three-option list lets the user pick photos or a video.
                // With photos already chosen, it opens the photo picker directly, and otherwise
                // the video picker.
                if (realPicCount() <= 0 && locaVideo == null) {
                    DialogUtils.showSimpleList(getActivity(),
                            arrayListOf("选择照片", "选择视频", "取消"),
                            Consumer<String> {
                                // The cancel option and a null choice do nothing.
                                it?.let { content ->
                                    when (content) {
                                        "选择照片" -> {
                                            pickPhotos()
                                        }
                                        "选择视频" -> {
                                            pickVideo()
                                        }
                                    }
                                }
                            }
                    )
                } else if (realPicCount() > 0) {
                    pickPhotos()
                } else {
                    pickVideo()
                }
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.image_delete -> {
                when (adapter.getItemViewType(position)) {
                    0 -> {
                        // After a removal, the add cell is appended if the last entry is not the
                        // add cell. Example: nine photos with no add cell, delete one, and eight
                        // photos plus the add cell remain.
                        picList?.let {
                            it.removeAt(position)
                            if (!it[it.size - 1].appIsNew)
                                it.add(addItem)
                        }
                        adapterDatas.clear()
                        adapterDatas.addAll(picList!!)
                        adapter.notifyDataSetChanged()
                    }
                    // Returns the grid to only the add cell. picList is left as it is.
                    1 -> {
                        locaVideo = null
                        adapterDatas.clear()
                        adapterDatas.add(addItem)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Photos win when any are chosen; otherwise the video path runs.
     */
    override fun publish() {
        if (realPicCount() > 0) {
            submitPictures()
        } else {
            submitVideo()
        }
    }

    override fun onRightClicked() {
        // Nothing is sent without at least one photo or a video.
        if (realPicCount() == 0 && locaVideo == null) {
            showToast("请上传最少一张图片或视频")
        } else {
            GrowingTracker.newEventBuilder(EventConstants.CLICK_POST_CERT).track2()
            // Example: two photos bring up the low-count warning, where only the middle button
            // continues. Three or more photos, or a video alone (zero photos), skip it.
            if (realPicCount() in 1..2) {
                ConfirmDialogs.showTitledConfirm(
                    getActivity(),
                    "温馨提示",
                    "你上传的照片太少了，上传更多照片可以提高获得赞成票的机会哦。" + "是否仍要发布？",
                    "确认发布",
                    "上传更多照片",
                    Consumer<EnumConfirmDialogButton> {
                        if (EnumConfirmDialogButton.MIDDLE === it) {
                            // When the user has useSystemIcon set, a second confirmation is
                            // needed, and only its right button lets the parent flow continue.
                            if (UserModule.sharedController().userInfo.useSystemIcon) {
                                ConfirmDialogs.showConfirm(getActivity(),
                                        "发起公开认证时必须使用本人头像，系统将自动恢复你的头像为上次使用的本人头像。你确定吗？",
                                        "确定",
                                        Consumer<EnumConfirmDialogButton> {
                                            if (EnumConfirmDialogButton.RIGHT === it) {
                                                super.onRightClicked()
                                            }
                                        })
                            } else {
                                super.onRightClicked()
                            }
                        }
                    })
            } else {
                // The same avatar check as above, for three or more photos or a video.
                if (UserModule.sharedController().userInfo.useSystemIcon) {
                    ConfirmDialogs.showConfirm(getActivity(),
                            "发起公开认证时必须使用本人头像，系统将自动恢复你的头像为上次使用的本人头像。你确定吗？",
                            "确定",
                            Consumer<EnumConfirmDialogButton> {
                                if (EnumConfirmDialogButton.RIGHT === it) {
                                    super.onRightClicked()
                                }
                            })
                } else {
                    super.onRightClicked()
                }
            }
        }
    }

    private fun submitPictures() {
        isCancel = false
        // Starting a new round makes any callbacks from an earlier attempt return without counting
        // or posting.
        val round = ++publishRound
        uploadCount = 0
        uploadMap.clear()

        // 重新创建请求参数对象
        createMomentParam = CreateMomentParam()

        // 图片数据调试输出
        for (i in picList!!.indices) {
            // Logs every entry in picList, the add cell included.
            Logger2.warn("dev_log", "picList.get(" + i + ")=" + picList!![i].appImgPath)
        }
        if (realPicCount() > 0) {      // 选择图片
            //上传图片
            showProgress()
            // Both photo and video posts are sent with the CERT_VOTE type.
            createMomentParam?.momentType = EnumMomentType.CERT_VOTE.value

            // 实例化请求参数
            createMomentParam?.pics = ArrayList()

            // Set before the loop. Each iteration checks it, so a failure seen between iterations
            // stops further uploads.
            isUploading = true
            getPicsList().forEachIndexed { index, momentPic ->
                if (isUploading) {
                    // The index is the position in getPicsList, which is the grid order without
                    // the add cell.
                    val key = (index + 1).toString() + "_" + momentPic.appImgPath
                    uploadMap[key] = momentPic
                    // A photo with no _stickerPic uploads its original file with isOriginal true.
                    // Otherwise the sticker file is uploaded with isOriginal false.
                    val isOriginal = TextUtils.isEmpty(momentPic._stickerPic)
                    val file = if (isOriginal) {
                        File(momentPic.appImgPath)
                    } else {
                        File(momentPic._stickerPic)
                    }
                    // 判断文件是否存在
                    if (file.exists() && file.length() > 0) {
                        // 上传阿里云OSS
                        AliyunUploader.uploadImage(
                            getActivity(),
                            EnumUploadAliyunType.MOMENT,
                            isOriginal,
                            file,
                            object : ApiCallback<AliyunFileUrlResult>() {
                                override fun onSuccess(result: AliyunFileUrlResult) {
                                    // Drops results from an earlier round so they cannot be
                                    // counted against this one.
                                    if (round != publishRound) return
                                    uploadCount++
                                    momentPic.url = result.finalUrl
                                    momentPic.toPost()
                                    // Example: three photos finish in the order 2, 3, 1. On the
                                    // third success all three are added from uploadMap in the
                                    // order 1, 2, 3.
                                    if (uploadCount == realPicCount()) {
                                        isUploading = false
                                        // 组装请求参数
                                        for ((_, value) in uploadMap) {
                                            createMomentParam?.pics?.add(value)
                                        }
                                        // When the back key cancelled the upload, the post is not
                                        // sent. The dialog was already dismissed by that key.
                                        if (!isCancel) {
                                            // 请求发布
                                            postMoment()
                                        }
                                    }
                                }

                                // One failed photo stops the round: progress is hidden and
                                // isUploading is cleared, so the remaining successes no longer
                                // lead to a post.
                                override fun onFailed(status: APIStatus) {
                                    if (round != publishRound) return
                                    super.onFailed(status)
                                    isUploading = false
                                    ToastUtils.showShort(status.message)
                                    hideProgress()
                                }
                            }
                        )
                    } else {
                        // A missing or empty file ends submitPictures. The return leaves the whole
                        // function because forEachIndexed is inline, and uploads already started
                        // cannot bring the count up to the total.
                        showToast("文件错误，请重试")
                        isUploading = false
                        hideProgress()
                        return
                    }
                } else {
                    // Reached once an earlier failure has cleared isUploading, which ends the
                    // loop.
                    return
                }
            }
        }
    }

    private fun submitVideo() {
        // Goes ahead when a video is chosen or showNoCoterie returns false. With no video, the let
        // block below does nothing.
        if (locaVideo != null || !showNoCoterie()) {
            // 重新创建请求参数对象
            createMomentParam = CreateMomentParam()
            showProgress()
            locaVideo?.let {
                val file = File(it.url)
                // The MD5 recorded in setVideoInfo must still match the file, so a file changed or
                // replaced since it was picked is refused.
                if (file.exists() && file.length() > 0 && !TextUtils.isEmpty(it._videoMd5)
                        && it._videoMd5 == Md5Utils.md5File(file)
                ) {
                    createMomentParam?.momentType = EnumMomentType.CERT_VOTE.value
                    val sbMomentAudioBurn = findViewById<SwitchButton>(R.id.sb_moment_post_audio_burn)
                    it.fire = sbMomentAudioBurn.isChecked
                    // The thumb is uploaded first. CertVideoUploadCallback then uploads the video
                    // and calls postMoment.
                    AliyunUploader.uploadFile(
                        EnumUploadAliyunType.VIDEO_THUMB,
                        File(it.thumb),
                        CertVideoUploadCallback(it, this)
                    )
                } else {
                    showToast("视频文件错误或不存在，请重试")
                }
            }
        } else {
            ToastUtils.showShort("不能交白卷哦")
        }
    }

    /**
     * Shows a toast and hides progress when there are no parameters to send.
     */
    private fun postParamIsEmpty(): Boolean {
        if (createMomentParam == null) {
            ToastUtils.showShort("请求参数为空")
            hideProgress()
            return true
        }
        return false
    }

    /**
     * Fills the parameters from the screen as the text post does: the text, the place, who may see
     * it, whether comments are open and whether it shows nearby. A certification post is never
     * anonymous.
     */
    private fun setPostParam() {
        val param = createMomentParam ?: return
        param.desc = descEdit.text.toString()
        param.loc = locationText.text.toString()
        param.openMode = CNoSeeSettingVO(showTo)
        // A checked privateCommentSwitch sends OPEN, and an unchecked one sends PRIVACY.
        param.commentStatus = (if (privateCommentSwitch.isChecked) EnumMomentCommentStatus.OPEN else EnumMomentCommentStatus.PRIVACY).value
        // Without an available location, coordinateOff is always true. With a location, it follows
        // the nearby switch.
        param.coordinateOff = if (locationAvailable) nearbySwitch.isChecked else true
    }

    /**
     * Called by the last photo upload or by the video upload callback. It returns without sending
     * when the parameters are null or a request is already out.
     */
    fun postMoment() {
        if (!postParamIsEmpty() && !onPost){
            onPost = true
            // Read from the screen at send time, so edits made during the uploads are included.
            setPostParam()
            /* 请求接口 */
            MomentComponent.getMomentController().applyCert(createMomentParam, object : ApiCallback<SCertNewVO>() {
                // The success steps run only when both the result and its moment are non-null.
                override fun onSuccess(result: SCertNewVO?) {
                    super.onSuccess(result)
                    result?.let {
                        it.moment?.let {
                            MomentComponent.getMomentController().recordBehavior(it.id, false, "publish")
                            ToastUtils.showShort("发布成功")
                            // Announces the certificate change first, then the new moment itself
                            // on the "Broadcast_MOMENT_POST" action.
                            LocalBroadcasts.sendAction(UserBroadcasts.BROADCAST_CERT_CHANGE)

                            val intent = Intent("Broadcast_MOMENT_POST")

                            //看需要可以返回新创建的Moment对象，更新外面的逻辑
                            intent.putExtra("Broadcast_MOMENT_POST", it)
                            LocalBroadcasts.sendIntent(intent)


                            // Brings up MainTabActivity, then broadcasts which main tab and moment
                            // tab to show before this screen finishes.
                            val intentEnterMain = Intent(getActivity(), MainTabActivity::class.java)
                            intentEnterMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            getActivity().startActivity(intentEnterMain)
                            val intentEnterTab = Intent("Broadcast_ENTER_MAIN_TAB")
                            intentEnterTab.putExtra("Broadcast_ENTER_MAIN_TAB", "显摆")
                            intentEnterTab.putExtra("Broadcast_ENTER_MOMENT_TAB", "tab_allWorld")
                            LocalBroadcasts.sendIntent(intentEnterTab)

                            hideProgress()
                            finish()
                        }
                    }
                }

                override fun onFailed(status: APIStatus) {
                    // This msgCode opens the first-post guide dialog instead of a toast. Clearing
                    // onPost allows another try.
                    if ("moment.create.nocert.user.limit" == status.msgCode) {
                        UserLimitDialogs.showFirstPostMomentGuide(getActivity(), false, null)
                    } else {
                        ToastUtils.showShort(status.message)
                    }
                    onPost = false
                }

                // Hides progress after the request ends.
                override fun onFinish() {
                    super.onFinish()
                    hideProgress()
                }
            })
        }
    }

    override fun showProgress() {
        try {
            //如果progress已经显示则不处理
            if (mProgressDialog == null || !mProgressDialog!!.isShowing) {
                mProgressDialog = LoadingDialog.create(getActivity())
                // 上传图片时按返回键取消上传，并记录isCancel==true
                mProgressDialog?.setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                        if (isUploading) {
                            isCancel = true
                            mProgressDialog!!.dismiss()
                            true
                        } else
                            false
                    } else {
                        false
                    }
                }

                mProgressDialog?.setCancelable(false) // 设置是否可以通过点击Back键取消
                mProgressDialog?.show() // 让ProgressDialog显示
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mProgressDialog = null
        } catch (Err: Error) {
            Err.printStackTrace()
            mProgressDialog = null
        }
    }

    override fun hideProgress() {
        try {
            mProgressDialog?.dismiss()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } catch (Err: Error) {
            Err.printStackTrace()
        } finally {
            // Always cleared, so the next showProgress creates a fresh dialog.
            mProgressDialog = null
        }
    }

    override fun onBackPressed() {
        // Leaves without asking only when showNoCoterie() is true and no photo or video is chosen.
        // Otherwise only the confirm's right button finishes the screen.
        if (showNoCoterie() && realPicCount() <= 0 && locaVideo == null) {
            super.onBackPressed()
        } else {
            ConfirmDialogs.showConfirm(getActivity(),
                    "返回将不会保存已编辑的内容，你确定吗？",
                    "确定",
                    Consumer<EnumConfirmDialogButton> {
                        if (EnumConfirmDialogButton.RIGHT === it) {
                            finish()
                        }
                    }
            )
        }
    }

    /**
     * 选择图片方法
     */
    private fun pickPhotos() {
        // The picker limit is what is left of nine. Example: four photos chosen allows five more.
        SugarAlbumUtils.pickPhotos(getActivity(), 9 - realPicCount(), object : Action<ArrayList<AlbumFile>> {
            override fun onAction(requestCode: Int, result: ArrayList<AlbumFile>) {
                if (null != result) {
                    val path = ArrayList<String>()
                    val pics = ArrayList<MomentPic>()
                    // Created lazily on the first pick.
                    if (picList == null) {
                        picList = ArrayList()
                    }

                    for (file in result) {
                        path.add(file.path)
                    }

                    if (!path.isEmpty()) {

                        val st = path.size
                        for (i in 0 until st) {
                            val newPath = path[i]
                            val file = File(newPath)
                            val pic = MomentPic()
                            pic.appImgPath = file.path
                            // getScaledSize gives the width at index 0 and the height at index 1.
                            val piclength = GlideImageLoader.getScaledSize(file.path)
                            pic.appFileWidth = piclength[0]
                            pic.appFileHeight = piclength[1]
                            pics.add(pic)
                        }
                    }

                    // Removes the add cell before appending the new photos, so it can be added
                    // back at the end.
                    val it = picList!!.iterator()
                    while (it.hasNext()) {
                        if (it.next().appIsNew)
                            it.remove()
                    }

                    picList?.addAll(pics)
                    // Example: 4 + 5 = 9 photos adds no add cell, which makes the grid full.
                    if ((picList?.size ?: 0) < 9) {
                        picList?.add(addItem)
                    }

                    adapterDatas.clear()
                    adapterDatas.addAll(picList!!)
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * Returns true for any non-empty MIME type other than video/mp4. A null or empty type gives
     * false.
     */
    object NonMp4VideoFilter : Filter<String> {
        override fun filter(item: String?): Boolean {
            return isNonMp4(item)
        }

        private fun isNonMp4(item: String?): Boolean {
            return !TextUtils.isEmpty(item) && "video/mp4" != item
        }
    }

    /**
     * Returns true for durations of 16000 ms or more. For example, 15000 gives false and 16000
     * gives true.
     */
    object MinDurationFilter : Filter<Long> {
        override fun filter(item: Long?): Boolean {
            return isAtLeastMinDuration(item!!)
        }

        private fun isAtLeastMinDuration(item: Long): Boolean {
            return item >= 16 * 1000
        }
    }

    /**
     * 选择视频方法
     */
    private fun pickVideo() {
        // Allows one video, with the camera off. The result handler only acts on the same request
        // code. Cancelling the picker finishes the whole screen, not just the picker.
        Album.video(this)
                .multipleChoice()
                .selectCount(1)
                .requestCode(77777)// Specify requestCode.
                .columnCount(3)
                .camera(false)
                .filterMimeType(NonMp4VideoFilter)
                .filterDuration(MinDurationFilter)
                .afterFilterVisibility(true)
                .onResult(object : Action<ArrayList<AlbumFile>> {
                    override fun onAction(requestCode: Int, result: ArrayList<AlbumFile>) {
                        if (requestCode == 77777) {
                            result?.let { it ->
                                val video = it[0]
                                startVideoCompress(video.path, video.thumbPath)
                            }
                        }
                    }
                })
                .onCancel(object : Action<String> {
                    override fun onAction(requestCode: Int, result: String) {
                        finish()
                    }
                })
                .start()
    }

    /**
     * Both outcomes hide progress and cancel and clear compressJob. Success records the compressed
     * file through setVideoInfo.
     */
    private fun startVideoCompress(srcPath: String, thumbPath: String) {
        showProgress()

        compressJob = SugarAlbumUtils.compressVideoCoroutine(srcPath, { dstPath, width, height ->
            setVideoInfo(dstPath, thumbPath, width, height)
            hideProgress()
            compressJob?.cancel()
            compressJob = null
        }, { error, _, width, height ->
            onCompressError(error, srcPath, thumbPath, width, height)
            hideProgress()
            compressJob?.cancel()
            compressJob = null
        })
    }

    // 视频压缩失败提示
    private fun onCompressError(it: Throwable, srcPath: String, thumbPath: String, width: Int, height: Int) {
        // Only the exact failure message checked here offers to upload the source file. Any other
        // error is shown as a toast.
        if ("视频压缩失败" == it.message.toString()) { // 压缩出错
            // This value is shown formatted in the dialog and is also compared against the size
            // limit.
            val size = AppDirs.getAvailableBytes(File(srcPath))
            val format = String.format("视频压缩失败，是否上传源文件？源文件过大可能导致等待时间过长或上传失败(本文件：%s)", CacheCleaner.formatFileSize(size.toDouble()))
            ConfirmDialogs.showConfirm(getActivity(), format, "上传原视频",
                    Consumer<EnumConfirmDialogButton> {
                        if (EnumConfirmDialogButton.RIGHT === it) { // 上传原视频
                            // The limit is 20 × 1024 × 1024 = 20971520 bytes. A value of 25 MB
                            // shows a toast and sets no video.
                            if (size < 20 * 1024 * 1024) {
                                setVideoInfo(srcPath, thumbPath, width, height)
                            } else {
                                ToastUtils.showShort("文件大于20M，上传失败")
                            }
                        }
                    })
        } else {
            ToastUtils.showShort(it.toString())
        }
    }

    /**
     * 保存本地视频信息并刷新列表
     */
    private fun setVideoInfo(videoPath: String, thumbPath: String, width: Int, height: Int) {
        locaVideo = MomentVideo()
        locaVideo?.let {
            // The MD5 taken here is what submitVideo compares against before uploading.
            it._videoMd5 = Md5Utils.md5File(File(videoPath))
            it.url = videoPath
            it.thumb = thumbPath
            it.imageHeight = height
            it.imageWidth = width
        }

        // The grid then shows only the video, with no add cell. picList is not changed.
        adapterDatas.clear()
        adapterDatas.add(locaVideo!!)
        adapter.notifyDataSetChanged()
    }

    /**
     * 获取真实调用接口上传图片的数量
     */
    private fun realPicCount(): Int {
        var count = 0
        picList?.let {
            var newCount = 0
            it.forEach { pic ->
                if (pic.appIsNew)
                    newCount++
            }

            count = it.size - newCount
        }
        return count
    }

    /**
     * Returns a new list of the real photos in grid order, or an empty list when picList is null.
     */
    fun getPicsList(): ArrayList<MomentPic> {
        val list = ArrayList<MomentPic>()
        picList?.let {
            it.forEach {
                if (!it.appIsNew)
                    list.add(it)
            }
        }
        return list
    }

    /**
     * Chains two uploads: the thumb first, then the video file. It posts only after both succeed.
     * A failure at either step shows the message and hides progress, and no publishRound check
     * applies here.
     */
    class CertVideoUploadCallback(var video: MomentVideo,
                                  var activity: MomentPostCertActivity) : ApiCallback<AliyunFileUrlResult>() {
        override fun onSuccess(result: AliyunFileUrlResult) {
            this.onThumbUploaded(result)
        }

        private fun onThumbUploaded(result: AliyunFileUrlResult) {
            super.onSuccess(result)
            val thumbUrl = result.finalUrl
            AliyunUploader.uploadFile(EnumUploadAliyunType.VIDEO,
                    File(video.url),
                    object : ApiCallback<AliyunFileUrlResult>() {
                        override fun onSuccess(result: AliyunFileUrlResult) {
                            super.onSuccess(result)
                            // Builds a fresh video for the parameters from the two remote URLs,
                            // plus the size and the fire and fired flags of the local video.
                            activity.createMomentParam?.video = MomentVideo()
                            activity.createMomentParam?.video?.thumb = thumbUrl
                            activity.createMomentParam?.video?.url = result.finalUrl
                            activity.createMomentParam?.video?.imageWidth = video.imageWidth
                            activity.createMomentParam?.video?.imageHeight = video.imageHeight
                            activity.createMomentParam?.video?.fire = video.fire
                            activity.createMomentParam?.video?.fired = video.fired

                            activity.postMoment()
                        }

                        override fun onFailed(status: APIStatus) {
                            super.onFailed(status)
                            ToastUtils.showShort(status.message)
                            activity.hideProgress()
                        }
                    }
            )
        }

        override fun onFailed(status: APIStatus) {
            super.onFailed(status)
            ToastUtils.showShort(status.message)
            activity.hideProgress()
        }

    }


    /**
     * Example: with a draft dir of "/d/" and user id 42, this gives "/d/42/vote/".
     */
    fun getMomentDraftDir(): String {
        return AppDirs.getDraftDir() + UserModule.sharedController().userInfo?.id + File.separator + "vote" + File.separator
    }

    fun getDraftKeyName(): String {
        return EnumMomentType.PICS.value
    }
}
