/*
 * Shows the user's own album as a three-column grid that can be dragged to reorder, seeded from a
 * serialized list passed in the launching intent, and lets the user add and refresh pictures.
 * Dragging rearranges the shared `pics` list in place. When a drag ends, the new id order is sent
 * to the server and a result is set for the caller. Adding first reloads config to check the photo
 * cap, then opens an upload dialog. Its callback either hands a local image to
 * PhotoProcessActivity2 or uploads a batch of items through PicUploader, submitting each item with
 * uploadFurPic. Server-side changes end in requestData, which replaces `pics` with the refreshed
 * user's list, while delete and update broadcasts patch `pics` in place; each path then switches
 * between the grid and the empty layout.
 */
package club.brivoza.app.usercenter.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.club.ui.adapter.ClubUserImageAdapter
import club.brivoza.app.common.constants.UploadImageTypeEnum
import club.brivoza.app.common.model.entity.SUserImageForDetailVO
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.ui.adapter.BaseAlbumAdapter.AlbumActionListener
import club.brivoza.app.common.ui.adapter.GalleryAlbumAdapter
import club.brivoza.app.config.ConfigComponent
import club.brivoza.app.config.ResultCallback
import club.brivoza.app.config.model.entity.SConfigVO
import club.brivoza.app.moment.forward.MomentUploadDialogs
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.photo.ui.PhotoProcessActivity2
import club.brivoza.app.user.UserActionConstants
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.user.model.entity.CCreatePicItem
import club.brivoza.app.user.model.request.CreateFurPicParam
import club.brivoza.app.user.model.result.UserImageListResult
import club.brivoza.app.utils.SugarAlbumUtils
import club.brivoza.app.utils.isNotEmptyList

import com.ch.base.LocalBroadcasts
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogUtils
import com.tencent.mid.util.Util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File
import java.util.ArrayList
import java.util.Collections

/**
 * Acts as its own click listener for the empty-state upload button and as the album adapter's
 * action listener, so the adapter's add, click and show-all events land in the overrides below.
 */
open class MyAlbumActivity : AppBaseActivity(), View.OnClickListener,
    AlbumActionListener {
    /**
     * Read from the "TYPE" extra in initData, where the value 2 opens the add flow right away;
     * startForResult never sets it, so it stays 0 on that path.
     */
    var type: Int = 0
    companion object {
        const val PICS_ORDER = "PICS_ORDER"
        const val DATAS = "DATAS"
        /**
         * Request code for PhotoProcessActivity2; a RESULT_OK reply with this code makes
         * onActivityResult call requestData.
         */
        const val UPLOAD_PHOTO = 2333

        /**
         * The list travels as a Serializable extra under DATAS, and initData casts it back to
         * ArrayList<SUserImageVO>.
         */
        fun start(activity: Activity, pics: java.util.ArrayList<SUserImageVO>, type : Int) {
            val intent = Intent(activity, MyAlbumActivity::class.java)
            intent.putExtra(DATAS, pics)
            intent.putExtra("TYPE", type)
            activity.startActivity(intent)
        }

        /**
         * Unlike start, no TYPE extra is added. The caller gets RESULT_OK back after a reorder
         * (through saveOrder) or after a request-code-2337 result.
         */
        fun startForResult(activity: Activity, requestCode: Int, pics: java.util.ArrayList<SUserImageVO>) {
            val intent = Intent(activity, MyAlbumActivity::class.java)
            intent.putExtra(DATAS, pics)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.activity_my_album
    }

    /**
     * Used both as the grid's column count and as the divisor for each cell's width in initView.
     */
    val spanCount = 3
    /**
     * Written by the touch listener attached in initListener with the last touch position on the
     * grid.
     */
    var touchX: Float = 0f
    var touchY: Float = 0f

    lateinit var mAlbumAdapter: GalleryAlbumAdapter<SUserImageVO>
    /**
     * The list the adapter shows and the drag, delete and update paths mutate in place;
     * requestData replaces it outright. It must be assigned in initData before any drag or
     * broadcast callback reads it.
     */
    lateinit var pics : java.util.ArrayList<SUserImageVO>
    /**
     * Starts at 100 and is overwritten only when the config load in initData succeeds; onAlbumAdd
     * checks the cap from a fresh config load instead.
     */
    var photoMaxCount = 100

    override fun initView(bundle: Bundle?) {
        val layoutManager = GridLayoutManager(activity, spanCount)
        layoutManager.setSmoothScrollbarEnabled(true)
        // Cell width is the screen width minus 30dp, shared across three columns. For example, a
        // 1080px-wide screen at 3x density loses 90px, giving (1080 - 90) / 3 = 330px per cell.
        mAlbumAdapter =
            ClubUserImageAdapter(
                activity,
                (AppUtils.getScreenWidth() - AppUtils.dipToPx(30f)) / spanCount,
                0,
                this
            )
        mAlbumAdapter.maxVisible = 0
        findViewById<RecyclerView>(R.id.rv_my_album_conunt).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_my_album_conunt).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_my_album_conunt).adapter = mAlbumAdapter
        findViewById<RecyclerView>(R.id.rv_my_album_conunt).setNestedScrollingEnabled(false)
    }

    override fun initListener() {
        var simpleCallback = object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder
            ): Int {
                // only real pictures can be dragged, in every direction
                val dragFlags =
                    if (viewHolder.getAdapterPosition() >= pics.size) 0 else ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                // Swiping is disabled, so onSwiped is never reached and items can only be moved,
                // not dismissed.
                val swipeFlags = 0
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
            }

            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder
            ) {
                // clearView runs once when the drag gesture ends. So the order is posted once per
                // gesture rather than once per step, and setData rebinds the adapter from the
                // reordered list.
                super.clearView(recyclerView, viewHolder)
                saveOrder()
                mAlbumAdapter.setData(pics, false)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder,
                target: androidx.recyclerview.widget.RecyclerView.ViewHolder
            ): Boolean {
                var fromPosition = viewHolder.getAdapterPosition()
                var toPosition = target.getAdapterPosition()

                // Refuses moves that start or land on positions past the picture list, so only
                // real pictures trade places.
                if (fromPosition >= pics.size || toPosition >= pics.size) {
                    return false
                }

                // Repeated adjacent swaps shift the dragged item one slot at a time, which matches
                // notifyItemMoved. For example, moving 1 to 4 swaps (1,2), (2,3), (3,4): the item
                // ends at 4 and the old items 2 to 4 each move back one.
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        Collections.swap(pics, i, i + 1)
                    }
                } else {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(pics, i, i - 1)
                    }
                }
                mAlbumAdapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, i: Int) {
            }
        }
        ItemTouchHelper(simpleCallback).attachToRecyclerView( findViewById<RecyclerView>(R.id.rv_my_album_conunt))

        findViewById<TextView>(R.id.t_my_album_empty_upload).setOnClickListener(this)

        // Stores the coordinates reported for touches on the grid into touchX and touchY.
        MomentHelper.attachTouchListener(
            findViewById<RecyclerView>(R.id.rv_my_album_conunt)
        ) { x: Float, y: Float ->
            touchX = x
            touchY = y
        }
    }

    override fun initData(bundle: Bundle?) {
        if(intent != null) {
            // The right label of the title bar is the upload entry, handled by onRightClicked.
            mSDKTitleBar?.setTitle("我的相册")
            mSDKTitleBar.setRightLabel("上传", null, 1)
            mSDKTitleBar.setRightTextColor(ContextCompat.getColor(this, R.color.sugar_themes_color))

            // Precondition: the intent must carry the list under DATAS, because the cast targets a
            // non-null type.
            pics = intent.getSerializableExtra(DATAS) as java.util.ArrayList<SUserImageVO>
            type = intent.getIntExtra("TYPE", 0)
            // onAlbumAdd reads `pics` only inside its config callback, which runs after `pics` has
            // been assigned above.
            if(type == 2){
                onAlbumAdd()
            }
            mAlbumAdapter.setData(pics, false)
            // A failed or empty config load leaves photoMaxCount at its default of 100.
            ConfigComponent.getConfigController().loadConfig(object : club.brivoza.app.config.ResultCallback<SConfigVO> {
                override fun onSuccess(data: SConfigVO?) {
                    if(data != null) {
                        photoMaxCount = data.photoMaxCount
                    }
                }
                override fun onFailed() {}
            })

            // With no pictures, the grid is hidden, the empty layout with its own upload button is
            // shown, and the right label is cleared. The same three-way toggle is repeated after
            // each broadcast and refresh.
            if(pics.size == 0){
                findViewById<NestedScrollView>(R.id.nsv_my_album).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_my_album_emptyy).visibility = View.VISIBLE
                mSDKTitleBar.setRightLabel("", null, 1)
            }
            else {
                findViewById<NestedScrollView>(R.id.nsv_my_album).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_my_album_emptyy).visibility = View.GONE
                mSDKTitleBar.setRightLabel("上传", null, 1)
            }

            // The end-of-list footer is toggled only here. The later refresh and broadcast paths
            // leave it as it was set at start.
            if(pics.size > 0){
                findViewById<LinearLayout>(R.id.ll_load_more_end).visibility = View.VISIBLE
            }
            else{
                findViewById<LinearLayout>(R.id.ll_load_more_end).visibility = View.GONE
            }
        } else {
            ToastUtils.showShort("数据错误，请重试")
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the current uploader's subscriptions when the activity is destroyed; this is a
        // no-op if no video batch was ever started.
        uploadHelper?.disposables?.dispose()
    }

    /**
     * Set only by a RESULT_OK reply with request code 2337. When it is set, finish sends the
     * user-detail refresh broadcast before closing.
     */
    var updateVO = false
    override fun finish() {
        if (updateVO) {
            LocalBroadcasts.sendAction("Broadcast_REFRESH_USER_DETAIL")
        }
        super.finish()
    }

    override fun onClick(v: View) {
        if(v == findViewById<TextView>(R.id.t_my_album_empty_upload)){
            onAlbumAdd()
        }
    }

    override fun onRightClicked() {
        // The label is blank when the album is empty, and this guard keeps a tap on it from doing
        // anything; the empty layout's button is the add entry in that state.
        if(pics.size > 0) {
            GrowingTracker.newEventBuilder(EventNames.mePhotoUploadAlbum).track2()
            onAlbumAdd()
        }
    }

    private var uploadHelper: SugarAlbumUtils.PicUploader? = null

    override fun onAlbumAdd() {
        // Config is reloaded on every add so the cap is current. With a cap of 100 and 100
        // pictures, the limit dialog shows instead of the upload dialog. A failed load or null
        // data does nothing.
        ConfigComponent.getConfigController().loadConfig(object : club.brivoza.app.config.ResultCallback<SConfigVO> {
            override fun onSuccess(data: SConfigVO?) {
                if(data != null) {
                    if(pics.size >= data.photoMaxCount){
                        DialogUtils.showOneButtonDialog(mActivity, "提示", "相册最多保存${data.photoMaxCount}张照片/视频，你已达到上限，请删除一部分后再上传", "确定", null);
                    }
                    else{
                        MomentUploadDialogs.showUploadDialog(
                            getActivity()!!,
                            EnumUploadAliyunType.PHOTO,
                            uploadProgressCallback,
                            uploadCallback
                        )
                    }
                }
            }
            override fun onFailed() {}
        })
    }
    /**
     * Upload code may call this off the main thread, so showing or hiding the progress indicator
     * is dispatched onto Dispatchers.Main.
     */
    private val uploadProgressCallback: (Boolean) -> Unit = { showProgress: Boolean ->
        GlobalScope.launch(Dispatchers.Main) {
            if (showProgress) {
                this@MyAlbumActivity.showProgress()
            } else {
                this@MyAlbumActivity.hideProgress()
            }
        }
    }
    /**
     * Dispatches on the upload dialog's result tag: video batches are uploaded here, single images
     * go to the photo editor, and original uploads just refresh. Other tags are ignored.
     */
    private var uploadCallback: (tag: UploadImageTypeEnum, data: Any) -> Unit = { tag, data ->
        when (tag) {
            UploadImageTypeEnum.video -> {
                // Only CCreatePicItem elements are kept. Each batch gets a new PicUploader that
                // replaces the previous one, each item result is posted through uploadFurPic, and
                // the trailing block calls requestData.
                if (data is java.util.ArrayList<*> && data.isNotEmptyList()) {
                    var list = java.util.ArrayList<CCreatePicItem>()
                    for(item in data){
                        if(item is CCreatePicItem){
                            list.add(item)
                        }
                    }
                    if (list.isNotEmptyList() && activity != null) {
                        uploadHelper = SugarAlbumUtils.PicUploader(activity!!)
                        uploadHelper?.startUpload(list, {
                            uploadFurPic(it)
                        }) {
                            requestData()
                        }
                    } }
            }
            UploadImageTypeEnum.normal ->{
                // A String is treated as a file path. A MomentPic supplies its appImgPath and also
                // sets CURRENT_TAG. Both open PhotoProcessActivity2 for PHOTO under UPLOAD_PHOTO.
                if(data is String){
                    val file = File(data)
                    val intent = Intent(activity, PhotoProcessActivity2::class.java)
                    val photoType = "EXTRA_TYPE"
                    intent.putExtra(photoType, EnumUploadAliyunType.PHOTO)
                    intent.data = Uri.fromFile(file)
                    activity?.startActivityForResult(
                        intent,
                        UPLOAD_PHOTO
                    )
                }
                else if(data is MomentPic){
                    val intent = Intent(activity, PhotoProcessActivity2::class.java)
                    val photoType = "EXTRA_TYPE"
                    intent.putExtra(photoType, EnumUploadAliyunType.PHOTO)

                    intent.putExtra("CURRENT_TAG", true)

                    intent.data = Uri.fromFile(File(data.appImgPath))
                    activity?.startActivityForResult(
                        intent,
                        UPLOAD_PHOTO
                    )
                }
            }
            // The original upload needs no editing step, so the album is just refreshed from the
            // server.
            UploadImageTypeEnum.original -> {
                requestData()
            }
            else -> {}
        }
    }

    /**
     * Each response decrements the uploader's totalCount, and the batch counts as finished when it
     * reaches zero. For example, with 3 items and one failure, the third response brings the count
     * to 0 and triggers requestData. The summary toast reads and resets Util.errorCount, but only
     * when the last response to arrive is a success.
     */
    private fun uploadFurPic(param: CreateFurPicParam) {
        UserModule.sharedController().submitImage(param, object :
            ApiCallback<UserImageListResult>() {
            override fun onSuccess(data: UserImageListResult?) {
                if(uploadHelper != null){
                    uploadHelper!!.totalCount --
                    if(uploadHelper!!.totalCount <= 0){
                        requestData()
                        uploadHelper!!.uploadItems = null
                        if(Util.errorCount > 0){
                            showToast("视频上传完毕，${Util.errorCount}个失败")
                            Util.errorCount = 0
                        }
                        else{
                            showToast("视频上传成功")
                        }
                    }
                }
            }
            // A failure shows the server message when present, increments completedCount and
            // decrements totalCount. It refreshes only if it was the last pending item.
            override fun onFailed(status: APIStatus?) {
                status?.let {
                    ToastUtils.showShort(status.message)
                }
                if (uploadHelper != null) {
                    uploadHelper!!.completedCount++
                    uploadHelper!!.totalCount--
                    if(uploadHelper!!.totalCount <= 0){
                        requestData()
                    }

                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK replies are acted on; cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                UPLOAD_PHOTO -> { requestData() }

                // Marks the profile as changed so finish broadcasts a refresh, and passes
                // RESULT_OK on to this activity's own caller.
                2337 -> {
                    updateVO = true
                    setResult(RESULT_OK)
                }
                else -> {}
            }
        }
    }

    override fun onAlbumShowAll() {
        mAlbumAdapter.showAll()
    }

    /**
     * Opens the gallery over the whole current list at the tapped index; imgId is not used.
     */
    override fun onAlbumClick(imgId: String, index: Int) {
        UserModule.sharedFlow().openMyPhotoGallery(
            getActivity(), this.pics, index,  false
        )
    }

    override fun onAlbumLongClick(imgId: String, index: Int) {
    }

    /**
     * Ids are stringified in the current list order after a drag. The server callback overrides
     * nothing, so the response is not acted on. The caller receives RESULT_OK with an Intent whose
     * action is PICS_ORDER.
     */
    private fun saveOrder() {
        val ids = java.util.ArrayList<String>()
        for (item in pics) {
            ids.add("" + item.id)
        }
        UserModule.sharedController().orderImages(ids, object : ApiCallback<CommonResult>() {

        })

        val intent = Intent(PICS_ORDER)
        setResult(RESULT_OK, intent)
    }

    /**
     * BROADCAST_REFRESH_USER_ALBUM is registered, but onReceiveBroadcast has no branch for it, so
     * it falls through to the superclass.
     */
    override fun provideBroadcastActions(): Array<String> {
        var actions =  emptyArray<String>()
        actions += "Broadcast_PHOTO_DELETE"
        actions += "Broadcast_PHOTO_UPDATE"
        actions += UserActionConstants.BROADCAST_UPDATED_USER_INFO
        actions += UserActionConstants.BROADCAST_REFRESH_USER_ALBUM

        return actions
    }

    override fun onReceiveBroadcast(action: String, intent: Intent) {
        // The action is assumed to be non-null. The delete action is matched case-insensitively,
        // while the other actions use exact comparison.
        var intentAction = intent.action!!
        if ("Broadcast_PHOTO_DELETE".equals(intentAction, true)) {
            var photoId = intent.getStringExtra("ExtraKey_EXTRA_IMG_ID")
            // A null or empty photo id is skipped, and the list and views stay as they were.
            if (!TextUtils.isEmpty(photoId)) {
                removePhoto(photoId)
                mAlbumAdapter.setData(pics, false)
                if(pics.size == 0){
                    findViewById<NestedScrollView>(R.id.nsv_my_album).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_my_album_emptyy).visibility = View.VISIBLE
                    mSDKTitleBar.setRightLabel("", null, 1)
                }
                else {
                    findViewById<NestedScrollView>(R.id.nsv_my_album).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_my_album_emptyy).visibility = View.GONE
                    mSDKTitleBar.setRightLabel("上传", null, 1)
                }
            }
        } else if ("Broadcast_PHOTO_UPDATE" == intent.action) {
            // The extra must be an SUserImageForDetailVO; its id selects which entry in `pics`
            // gets updated.
            var imgVO: SUserImageForDetailVO =
                intent.getSerializableExtra("ExtraKey_EXTRA_IMG_VO") as SUserImageForDetailVO
            updatePhoto(imgVO)
            mAlbumAdapter.setData(pics, false)
            if(pics.size == 0){
                findViewById<NestedScrollView>(R.id.nsv_my_album).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_my_album_emptyy).visibility = View.VISIBLE
                mSDKTitleBar.setRightLabel("", null, 1)
            }
            else {
                findViewById<NestedScrollView>(R.id.nsv_my_album).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_my_album_emptyy).visibility = View.GONE
                mSDKTitleBar.setRightLabel("上传", null, 1)
            }
        }
        else if (UserActionConstants.BROADCAST_UPDATED_USER_INFO == intent.action) {
            requestData()
        }
        else {
            super.onReceiveBroadcast(action, intent)
        }
    }
    /**
     * Progress is hidden in onFinish instead of onSuccess, so it is also dismissed when no data
     * arrives. On success, `pics` points to the server's list, so later drags and broadcasts
     * mutate that new list.
     */
    fun requestData(){
        showProgress()

        UserModule.sharedController().refreshUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(data: BaseUserVO?) {
                super.onSuccess(data)
                if(data != null){
                    pics = data.pics
                    mAlbumAdapter.setData(pics, false)
                    if(pics.size == 0){
                        findViewById<NestedScrollView>(R.id.nsv_my_album).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_my_album_emptyy).visibility = View.VISIBLE
                        mSDKTitleBar.setRightLabel("", null, 1)
                    }
                    else {
                        findViewById<NestedScrollView>(R.id.nsv_my_album).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_my_album_emptyy).visibility = View.GONE
                        mSDKTitleBar.setRightLabel("上传", null, 1)
                    }
                }
            }

            override fun onFinish() {
                super.onFinish()
                hideProgress()
            }
        })
    }

    /**
     * Removes the first entry whose id matches. An unknown id leaves the list unchanged, and the
     * matched entry is cast to SUserImageForDetailVO before removal.
     */
    private fun removePhoto(id: String) {
        var vo: SUserImageForDetailVO? = null
        for (i in pics) {
            if (i.id == id) {
                vo = i as SUserImageForDetailVO
                break
            }
        }
        if (vo != null) {
            pics.remove(vo)
        }
    }

    /**
     * Copies the new values into the first entry with a matching id in place, so the list order
     * and identity stay intact. If no entry matches, nothing changes.
     */
    private fun updatePhoto(vo: SUserImageForDetailVO) {
        for (i in pics) {
            if (i.id == vo.id) {
                i.update(vo)
                break
            }
        }
    }
}
