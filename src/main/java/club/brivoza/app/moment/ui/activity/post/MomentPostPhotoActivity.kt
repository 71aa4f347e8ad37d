/*
 * Lets the user compose a picture moment of at most nine images in a three-column grid, on top of
 * the text post screen it extends. The working list holds the pictures plus a trailing add slot,
 * which is the one item with appIsNew set. Draft pictures are marked _isDraft and are kept ahead
 * of newly picked ones. The picker and the photo editor both return their changes through
 * onActivityResult. doPostMoment uploads each picture that needs it, counts the finished ones in
 * uploadCount and parks them in uploadMap. refreshShowTo then builds the request and posts it once
 * every picture is done.
 */
package club.brivoza.app.moment.ui.activity.post

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import club.brivoza.app.R
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.entity.SMomentTabVO
import club.brivoza.app.moment.model.menum.EnumMomentType
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.moment.model.request.CreateMomentParam
import club.brivoza.app.moment.model.result.AliyunFileUrlResult
import club.brivoza.app.moment.ui.adapter.MomentPostImageAdapter2
import club.brivoza.app.photo.ui.AliyunUploader
import club.brivoza.app.photo.ui.UploadPictureActivity
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.AppDirs
import club.brivoza.app.utils.DialogUtils
import club.brivoza.app.utils.DownloadHelper
import club.brivoza.app.utils.isNotEmptyList

import com.ch.base.log.Logger2
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.ProgressDialog
import com.chad.library.adapter.base.BaseQuickAdapter

import java.io.File
import java.util.Collections

class MomentPostPhotoActivity : MomentPostTextActivity(), BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.OnItemClickListener {

    /**
     * Grid that shows list through adapter; it is bound in initView.
     */
    var rv_moment_post_pics: RecyclerView? = null
    var adapter = MomentPostImageAdapter2()
    /**
     * Pictures in display order plus the add slot, which this class keeps as the last element. It
     * stays null until initData runs, and every accessor below dereferences it with !!.
     */
    var list: ArrayList<MomentPic>? = null

    // 成功上传的图片个数
    var uploadCount: Int = 0

    var mProgressDialog: ProgressDialog? = null
    /**
     * True from the start of a picture upload until all uploads finish or one fails. The upload
     * loop stops at its next iteration when this is false, and the back key only cancels while it
     * is true.
     */
    var isUploading = false
    /**
     * Set by the back key during an upload; refreshShowTo then skips postMoment while the uploads
     * still run to completion.
     */
    var isCancel = false
    /**
     * Time of the last accepted grid tap, used to ignore taps less than 500 ms apart.
     */
    var photoClickTime: Long = 0

    /**
     * One shared instance is appended as the add slot wherever a slot is needed.
     */
    var addItem = MomentPic(true)
    /**
     * Keyed by "index_path", where index counts from 1. Two pictures with the same path therefore
     * stay separate entries, and insertion order keeps the posting order equal to the grid order.
     */
    var uploadMap: LinkedHashMap<String, MomentPic> = LinkedHashMap()

    override fun getMomentPostContentLayout(): Int {
        return R.layout.activity_moment_post_photo
    }

    override fun getMomentDraftDir(): String {
        // Per-user folder for draft copies; it needs myInfo to be set.
        return AppDirs.getDraftDir() + myInfo!!.id + File.separator + "photo" + File.separator
    }

    override fun getDraftKeyName(): String {
        return EnumMomentType.PICS.value
    }

    /**
     * Number of real pictures, that is every item except the add slot.
     */
    val picsSize: Int
        get() {
            var size = 0
            for (pic in list!!) {
                if (!pic.appIsNew) {
                    size++
                }
            }
            return size
        }
    /**
     * Number of pictures restored from a draft.
     */
    val draftCount: Int
        get() {
            var count = 0
            for (pic in list!!) {
                if (pic._isDraft) {
                    count++
                }
            }
            return count
        }

    /**
     * Every item that is not a draft, including the add slot.
     */
    val listWithOutDraft: ArrayList<MomentPic>
        get() {
            val list = ArrayList<MomentPic>()
            for (pic in this.list!!) {
                if (!pic._isDraft) {
                    list.add(pic)
                }
            }
            return list
        }

    /**
     * Real pictures only, in grid order; this is what the editor and the upload loop use.
     */
    val picsList: ArrayList<MomentPic>
        get() {
            val list = ArrayList<MomentPic>()
            for (pic in this.list!!) {
                if (!pic.appIsNew) {
                    list.add(pic)
                }
            }
            return list
        }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        rv_moment_post_pics = findViewById(R.id.rv_moment_post_pics)

        // Grid of three columns.
        val layoutManager = GridLayoutManager(getActivity(), 3)
        rv_moment_post_pics!!.layoutManager = layoutManager
        rv_moment_post_pics!!.adapter = adapter

        // 初始化拖拽对象
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val pos = viewHolder.adapterPosition
                // The add slot cannot be dragged. A position outside the list, such as -1 while
                // the item is being removed, still gets drag flags.
                val flags = if (pos >= 0 && pos < list!!.size && list!![pos].appIsNew) {
                    0
                } else {
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
                }
                // Swipe flags are 0, so swiping never fires and the empty onSwiped is never
                // reached.
                return ItemTouchHelper.Callback.makeMovementFlags(flags, 0)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // 得到当拖拽的viewHolder的Position
                val fromPosition = viewHolder.adapterPosition
                // 拿到当前拖拽到的item的viewHolder
                val toPosition = target.adapterPosition

                // Dropping past the end of the list is refused.
                if (toPosition >= list!!.size) return false

                // Refuses to drop onto the add slot, which keeps it last.
                if (toPosition >= 0 && list!![toPosition].appIsNew) return false


                // Adjacent swaps move the item and shift the items in between by one. For example,
                // moving from 0 to 2 turns [A,B,C] into [B,C,A], which matches the single
                // notifyItemMoved below.
                if (isNotEmptyList(list)) {
                    // 交换位置
                    if (fromPosition < toPosition) {
                        // 向下拖动
                        var i = fromPosition
                        while (i < toPosition) {
                            Collections.swap(list!!, i, i + 1)
                            i++
                        }
                    } else {
                        // 向上拖动
                        var i = fromPosition
                        while (i > toPosition) {
                            Collections.swap(list!!, i, i - 1)
                            i--
                        }
                    }
                }
                adapter.notifyItemMoved(fromPosition, toPosition)

                // 返回true表示执行拖动
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }
        })
        // 把ItemTouchHelper和itemTouchHelperCallback绑上
        itemTouchHelper.attachToRecyclerView(rv_moment_post_pics)
    }

    override fun initListener() {
        super.initListener()
        adapter.setOnItemClickListener(this)
        adapter.setOnItemChildClickListener(this)
    }

    /**
     * list is created and seeded here before super.initData runs. The draft methods below
     * dereference list with !!, and the picture handed in through start() ends up first.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (list == null) {
            list = ArrayList()
        }
        if (intent.hasExtra("extra_data")) {
            list?.add(intent.getSerializableExtra("extra_data") as MomentPic)
        }
        super.initData(savedInstanceState)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val time = System.currentTimeMillis()
        // Taps within 500 ms of the last accepted tap are dropped. Only accepted taps are tracked
        // and reset the timer.
        if (time - photoClickTime >= 500) {
            GrowingTracker.newEventBuilder(EventNames.MOMENT_PHOTO_CLICK).track2()
            photoClickTime = time
            val pic = adapter.getItem(position) as MomentPic
            if (pic.appIsNew) {
                // 添加按钮,弹出对话
                val list = ArrayList<String>()
                list.add("从手机相册选择")
                list.add("SUGAR现拍")
                list.add("取消")
                // The callback matches the chosen label text, so the "取消" entry and any other
                // label do nothing.
                DialogUtils.showSimpleList(this, list) { s ->
                    when (s) {
                        "从手机相册选择" -> {
                            GrowingTracker.newEventBuilder(EventNames.MOMENT_PHOTO_FROM_ALBUM).track2()
                            launchPhotoPicker(position, MediaType.NORMAL)
                        }
                        "SUGAR现拍" -> {
                            GrowingTracker.newEventBuilder(EventNames.MOMENT_PHOTO_LIVE_SHOT).track2()
                            launchPhotoPicker(position, MediaType.LIVE_PHOTO)
                        }
                    }
                }
            } else {
                // 图片
                val list = ArrayList<MomentPic>()
                // Only real pictures go to the editor. Because the add slot is last, position is
                // the same index in this filtered list.
                for (tmp in this.list!!) {
                    if (!tmp.appIsNew) {
                        list.add(tmp)
                    }
                }
                MomentComponent.getMomentFlow().openPhotoEditor(activity, REQ_MOMENT_PHOTO, myInfo?.isFemale == true, list, position)
            }
        }
    }

    /**
     * The picker gets a start index and the number of slots left after draft and non-draft
     * pictures. For example, with 2 draft and 3 other pictures and the add slot at 5, it gets
     * start 5-2-3=0 and capacity 9-2-3=4.
     */
    private fun launchPhotoPicker(i: Int, type: MediaType) {
        val draftCount = draftCount
        var picsSize = listWithOutDraft.size
        for (pic in listWithOutDraft) {
            if (pic.appIsNew) {
                picsSize--
            }
        }
        MomentComponent.getMomentFlow().startUploadPictureForResult(activity, FROM_MOMENT_PICTURE,
            i - draftCount - picsSize, 9 - draftCount - picsSize, type, null)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.iv_delete -> {
                // After removal, a list that was full at nine pictures with no slot gets addItem
                // back. A list that still ends in the slot is left as it is.
                list!!.removeAt(position)
                if (!list!![list!!.size - 1].appIsNew) {
                    list!!.add(addItem)
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            REQ_MOMENT_PHOTO -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent!!.hasExtra("EXTRA_DATA")) {
                        // The editor's values are copied back by index and only if its list is not
                        // longer than ours. This relies on the editor keeping the order and length
                        // of picsList.
                        val list = intent.getSerializableExtra("EXTRA_DATA") as ArrayList<MomentPic>
                        if (list.size <= this.list!!.size) {
                            for (i in list.indices) {
                                this.list!![i].fire = list[i].fire
                                this.list!![i].selfTag = list[i].selfTag
                                this.list!![i].md5 = list[i].md5
                                this.list!![i].finalUrl = list[i].finalUrl
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            FROM_MOMENT_PICTURE -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null && intent.hasExtra(UploadPictureActivity.PIC_LIST)) {
                        val addList = intent.getSerializableExtra(UploadPictureActivity.PIC_LIST) as ArrayList<MomentPic>
                        // The list is rebuilt as drafts first, then the other real pictures, then
                        // the picked items. Any old add slot is dropped here.
                        val list = ArrayList<MomentPic>()
                        for (pic in this.list!!) {
                            if (pic._isDraft) {
                                list.add(pic)
                            }
                        }
                        for (pic in listWithOutDraft) {
                            if (!pic.appIsNew) {
                                list.add(pic)
                            }
                        }

                        list.addAll(addList)
                        this.list!!.clear()
                        this.list!!.addAll(list)
                        // Above nine items, every add slot is removed, and so is every item whose
                        // index in the combined list, counting removed items, is 9 or more. For
                        // example, 8 existing pictures plus 3 picked ones keep the first 9.
                        if (this.list!!.size > 9) {
                            var i = 0
                            val iterator = this.list!!.iterator()
                            while (iterator.hasNext()) {
                                val pic = iterator.next()
                                if (pic.appIsNew) {
                                    iterator.remove()
                                } else {
                                    if (i >= 9) {
                                        iterator.remove()
                                    }
                                }
                                i++
                            }
                        }
                        adapter.a(this.list!!)
                    }
                } else {
                    var hasPics = false
                    // When the picker is cancelled while at least one real picture is first in a
                    // list of two or more, the method returns without calling
                    // super.onActivityResult. Otherwise it falls through to super.
                    if (list!!.size > 1 && !list!![0].appIsNew) {
                        hasPics = true
                    }
                    if (hasPics) return
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun doPostMoment() {
        isCancel = false
        // The counters, the map and the request are reset so that a retried post starts from
        // scratch.
        uploadCount = 0
        uploadMap.clear()
        createMomentParam = CreateMomentParam()

        val list: List<MomentPic?> = picsList
        for (i in list.indices) {
            Logger2.warn("postlog", "list.get($i)=${this.list!![i].appImgPath}")
        }
        // With no real pictures the post is sent as words, or refused when the description is
        // empty too.
        if (uploadablePicCount() > 0) {
            showProgress()
            createMomentParam!!.pics = ArrayList()
            isUploading = true
            var i = 0
            for (pic in list) {
                // This only catches a failure that has already been reported. Callbacks that are
                // still pending keep running.
                if (isUploading == false) return
                i++
                uploadMap[i.toString() + "_" + pic!!.appImgPath] = pic

                var file: File
                var sticker = false
                // A picture that has _stickerPic uploads that file instead of appImgPath. The
                // boolean passed to uploadImage is true only when there is no _stickerPic.
                if (!TextUtils.isEmpty(pic._stickerPic)) {
                    file = File(pic._stickerPic)
                    sticker = false
                } else {
                    file = File(pic.appImgPath)
                    sticker = true
                }
                // A missing or empty file stops the loop with a toast. Uploads already started
                // still finish, but uploadCount can then never reach the total, so nothing is
                // posted.
                if (file.exists() && file.length() > 0) {
                    // Uploads unless the editor supplied a finalUrl with selfTag true, in which
                    // case that URL is reused without a network call.
                    if (TextUtils.isEmpty(pic.finalUrl) || pic.selfTag == false) {
                        AliyunUploader.uploadImage(activity!!, EnumUploadAliyunType.MOMENT, sticker, file, object : ApiCallback<AliyunFileUrlResult>() {

                            override fun onSuccess(aliyunFileUrlResult: AliyunFileUrlResult) {
                                // A GIF needs a second upload of the same file. Its count is taken
                                // only in the inner callback, so the outer refreshShowTo cannot
                                // complete the batch early for this picture.
                                if (pic.isGif) {
                                    // 还需要上传gif图片
                                    AliyunUploader.uploadImage(activity!!, EnumUploadAliyunType.GIF, false, file, object : ApiCallback<AliyunFileUrlResult>() {
                                        override fun onSuccess(aliyunFileUrlResult: AliyunFileUrlResult) {
                                            uploadCount++
                                            pic.gifUrl = aliyunFileUrlResult.finalUrl
                                            refreshShowTo()
                                        }

                                        override fun onFailed(apiStatus: APIStatus) {
                                            super.onFailed(apiStatus)
                                            isUploading = false
                                            ToastUtils.showShort(apiStatus.message)
                                            hideProgress()
                                        }
                                    })
                                } else {
                                    uploadCount++
                                }
                                pic.url = aliyunFileUrlResult.finalUrl
                                pic.toPost()
                                refreshShowTo()
                            }

                            // Any failed upload ends the batch: it clears isUploading, shows the
                            // server message and closes the dialog.
                            override fun onFailed(apiStatus: APIStatus) {
                                super.onFailed(apiStatus)
                                isUploading = false
                                ToastUtils.showShort(apiStatus.message)
                                hideProgress()
                            }
                        })
                    } else {
                        uploadCount++
                        pic.url = pic.finalUrl
                        pic.toPost()
                        refreshShowTo()
                    }
                } else {
                    showToast("文件错误或不存在，请重试")
                    return
                }
            }
        } else {
            // 检查是否有文字
            if (descIsEmpty()) {
                ToastUtils.showShort("不能交白卷哦")
            } else {
                showProgress()
                createMomentParam!!.momentType = EnumMomentType.WORDS.value
                postMoment()
            }
        }
    }

    override fun showProgress() {
        try {
            // An already visible dialog is reused, so repeated calls do not stack dialogs.
            if (mProgressDialog != null && mProgressDialog!!.isShowing) {
                return
            }
            mProgressDialog = ProgressDialog.create(activity!!)
            // The dialog cannot be cancelled normally. Only the first back-key event while
            // uploading dismisses it and marks the post as cancelled, and otherwise the key is not
            // consumed.
            mProgressDialog!!.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.repeatCount == 0) {
                        if (isUploading == true) {
                            isCancel = true
                            mProgressDialog!!.dismiss()
                            return@OnKeyListener true
                        } else {
                            return@OnKeyListener false
                        }
                    }
                }
                false
            })
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
            mProgressDialog = null
        } catch (e: Error) {
            e.printStackTrace()
            mProgressDialog = null
        }

    }

    override fun hideProgress() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog!!.dismiss()
            }
            // Cleared even when nothing was shown, so showProgress always creates a fresh dialog
            // afterwards.
            mProgressDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
            mProgressDialog = null
        } catch (e: Error) {
            e.printStackTrace()
            mProgressDialog = null
        }

    }

    override fun onBackPressed() {
        // Leaves directly only when there is no text and no picture; otherwise it asks about
        // saving a draft.
        if (descIsEmpty() && uploadablePicCount() <= 0) {
            super.onBackPressed()
        } else {
            saveDraftTips()
        }
    }

    /**
     * Counts list items minus add slots. It returns 0 before list exists.
     */
    private fun uploadablePicCount() : Int {
        var removeSize :Int = 0
        if (list != null ) {
            for (pic in list!!){
                if (pic.appIsNew) {
                    removeSize++
                }
            }
            return list!!.size - removeSize
        }
        return 0
    }

    override fun saveDraft() {
        createMomentParam = CreateMomentParam()
        createMomentParam!!.momentType = EnumMomentType.PICS.value
        if (uploadablePicCount() > 0) {
            createMomentParam!!.pics = ArrayList()
            // Each real picture is copied into the draft folder first. Its path is swapped for the
            // local copy, and it is appended in the order the callbacks arrive.
            for (pic in list!!) {
                if (!pic.appIsNew) {
                    // 照片
                    var it = if (!TextUtils.isEmpty(pic._stickerPic)) {
                     pic._stickerPic
                    } else {
                        pic.appImgPath
                    }
                    DownloadHelper.downloadFileCached(it,
                        momentDraftDir, {
                            hideProgress()
                        if (!TextUtils.isEmpty(pic._stickerPic)) {
                            pic._stickerPic = it
                        } else {
                            pic.appImgPath = it
                        }
                        createMomentParam!!.pics.add(pic)

                        // The draft is saved and the screen closed only when the last copy has
                        // arrived. If any copy fails, the draft is not saved and the screen stays
                        // open.
                        if (createMomentParam!!.pics.size == uploadablePicCount()) {
                            superSaveDraft()
                            this.finish()
                        }
                    }, {
                        it.printStackTrace()
                        hideProgress()
                    })
                }
            }
        } else {
            // With no pictures, the draft holds only what the parent class saves.
            superSaveDraft()
        }
    }

    override fun superSaveDraft() {
        super.saveDraft()
    }

    override fun notDraft() {
        // The slot is added only while there is room.
        if (list!!.size < 9) {
            list!!.add(addItem)
        }
        adapter.a(list!!)
        var picsSize = listWithOutDraft.size
        for (pic in listWithOutDraft) {
            if (pic.appIsNew) {
                picsSize--
            }
        }
        // For normal photos the picker opens right away with start index 0 and the remaining
        // capacity.
        if (mediaType == MediaType.NORMAL) {
            MomentComponent.getMomentFlow().startUploadPictureForResult(activity, FROM_MOMENT_PICTURE, 0, 9 - draftCount - picsSize, mediaType, null)
        }
        super.notDraft()
    }

    override fun hasDraft() {
        // The current list is replaced by the draft pictures, each flagged _isDraft so that later
        // rebuilds keep them first, followed by the add slot when there is room.
        list!!.clear()
        if (isNotEmptyList(createMomentParam!!.pics)) {
            for (pic in createMomentParam!!.pics) {
                pic._isDraft = true
                list!!.add(pic)
            }
        }
        if (list!!.size < 9) {
            list!!.add(addItem)
        }
        adapter.a(list!!)
        super.hasDraft()
    }

    private fun refreshShowTo() {
        // Runs after each finished picture but acts only once the count equals the number of real
        // pictures. For example, with 3 pictures only the third completion builds and posts the
        // request.
        if (uploadCount == uploadablePicCount()) {
            isUploading = false
            for ((_, value) in uploadMap) {
                // Sticker pictures take their size from the app-side file dimensions.
                if (!TextUtils.isEmpty(value._stickerPic)) {
                    value.imageHeight = value.appFileHeight
                    value.imageWidth = value.appFileWidth
                }
                createMomentParam!!.pics.add(value)
            }
            if (createMomentParam!!.pics != null && !createMomentParam!!.pics.isEmpty()) {
                createMomentParam!!.momentType = EnumMomentType.PICS.value
            } else {
                // 如果没图片
                createMomentParam!!.momentType = EnumMomentType.WORDS.value
            }
            // 判断是否cancel
            if (!isCancel) {
                // A cancelled post still collects the URLs but is not sent.
                postMoment()
            }
        }
    }

    companion object {
        const val FROM_MOMENT_PICTURE = 7777
        const val REQ_MOMENT_PHOTO = 100

        /**
         * Stores the type through MomentPostBaseActivity.setGroType and passes the other values as
         * extras. data, when given, is read back in initData as the first picture.
         */
        fun start(activity: Activity, groType: String, isSecretFlag: Boolean, tab: SMomentTabVO?, myInfo: BaseUserVO, mediaType: MomentPostBaseActivity.MediaType, data: MomentPic?) {
            MomentPostBaseActivity.setGroType(groType)
            val intent = Intent(activity, MomentPostPhotoActivity::class.java)
            intent.putExtra("extra_coterie", tab)
            intent.putExtra("USER_INFO", myInfo)
            intent.putExtra("FROM_ANONYMOUS", isSecretFlag)
            intent.putExtra("media_type", mediaType)
            if (data != null) {
                intent.putExtra("extra_data", data)
            }
            activity.startActivity(intent)
        }
    }
}
