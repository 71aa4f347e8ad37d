package club.brivoza.app.club.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.common.constants.UploadImageTypeEnum
import club.brivoza.app.common.model.entity.SUserImageVO
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.club.ui.usercard.UserCardDialog
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.photo.ui.PhotoProcessActivity2
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.CCreatePicItem
import club.brivoza.app.user.model.request.SUpdateSugarIdVO
import club.brivoza.app.utils.ConfirmDialog
import club.brivoza.app.utils.SugarAlbumUtils
import club.brivoza.app.utils.isNotEmpty
import club.brivoza.app.utils.isNotEmptyList
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.AppUtils
import com.ch.base.utils.ToastUtils
import io.reactivex.functions.Consumer
import java.io.File
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MyFragment: Fragment() {


    inner class UploadTypeHandler : Function2<UploadImageTypeEnum, Any, Unit> {
        override fun invoke(uploadImageType: UploadImageTypeEnum, resultData: Any) {
            when (uploadImageType) {
                UploadImageTypeEnum.normal -> {
                    // resultData can be a file path or a MomentPic. Both open
                    // PhotoProcessActivity2 with the file Uri as intent data, and any other type
                    // is ignored.
                    if (resultData is String) {
                        val file = File(resultData)
                        val intent = Intent(activity, PhotoProcessActivity2::class.java)
                        intent.putExtra("EXTRA_TYPE", EnumUploadAliyunType.PHOTO)
                        intent.data = Uri.fromFile(file)
                        activity?.startActivity(intent)
                    } else if (resultData is MomentPic) {
                        val intent = Intent(activity, PhotoProcessActivity2::class.java)
                        intent.putExtra("EXTRA_TYPE", EnumUploadAliyunType.PHOTO)
                        // Only the MomentPic branch sets CURRENT_TAG.
                        intent.putExtra("CURRENT_TAG", true)
                        val uri = Uri.fromFile(File(resultData.appImgPath))
                        intent.data = uri
                        activity?.startActivity(intent)
                    }
                }
                UploadImageTypeEnum.original -> {
                    refreshData()
                }
                UploadImageTypeEnum.video -> {
                    // Only CCreatePicItem elements are uploaded and all other elements are
                    // dropped. Nothing starts if no items remain or the fragment has no activity.
                    if (resultData is ArrayList<*> && isNotEmptyList(resultData)) {
                        val listVideo = ArrayList<CCreatePicItem>()
                        resultData.forEach { item ->
                            if (item is CCreatePicItem) {
                                listVideo.add(item)
                            }
                        }
                        if (isNotEmptyList(listVideo)) {
                            activity?.let {
                                // The uploader is kept in mUploadTask, so a new video result
                                // replaces the reference to any earlier uploader.
                                mUploadTask = SugarAlbumUtils.PicUploader(it)
                                mUploadTask?.startUpload(listVideo, { furPicParam ->
                                    submitFurPic(furPicParam)
                                }, {
                                    refreshData()
                                })
                            }
                        }
                    }
                }
            }
        }
    }

    inner class ItemTouchCallback: ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            var dragFlags = 0
            val swipeFlags = 0
            val position = viewHolder.adapterPosition
            val myPicNumber = mUser?.pics?.size ?: 0//真正的毛照张数
            val list = albumAdapter.items
            // Drag is allowed only while the photo count is at most PHOTO_NUMBER_LIMIT, and never
            // for an item whose _type is 4. Swipe stays off because swipeFlags is always 0.
            if(myPicNumber <= PHOTO_NUMBER_LIMIT){
                if(position in 0..list.size && list.size != 0  && position <= list.size && (list[position] as SUserImageVO)._type != 4){
                    dragFlags=ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                }
            }
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.adapterPosition //得到拖动ViewHolder的position
            val toPosition = target.adapterPosition

            // An item whose _type is 4 can never be a drop target. Returning false here leaves
            // both lists unchanged.
            if(albumAdapter.items[toPosition]._type == 4) return false

            // If mUser or its pics is null, the move is refused.
            mUser?.pics?.let {pics ->
                if (toPosition > PHOTO_NUMBER_LIMIT || fromPosition < 0) return false
                if (fromPosition < toPosition) {

                    // Adjacent swaps shift every photo between the two positions by one slot, so
                    // the dragged photo lands at toPosition and the others keep their order. For
                    // example, moving from 1 to 3 swaps (1,2) and then (2,3), which turns A B C D
                    // into A C D B.
                    for (i in fromPosition until toPosition) {
                        Collections.swap(pics, i, i + 1)
                    }
                } else {
                    // When moving up, the loop walks downward and pulls the dragged photo one slot
                    // at a time until it reaches toPosition.
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(pics, i, i - 1)
                    }
                }
                //交换顺序之后，同样交换albumAdapter.items的顺序
                val list = albumAdapter.items
                // The adapter list gets the same shift so its indices stay aligned with pics.
                // notifyItemMoved below expects both lists to already show the move.
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) {
                        Collections.swap(list, i, i + 1)
                    }
                } else {
                    for (i in fromPosition downTo toPosition + 1) {
                        Collections.swap(list, i, i - 1)
                    }
                }
                albumAdapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        /**
         * clearView runs once when the drag ends, so the new order is submitted once per gesture,
         * not on every onMove step.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            //刷新数据
            GlobalScope.launch(Dispatchers.Main){
                albumAdapter.notifyDataSetChanged()
            }
            //提交修改后的照片顺序
            submitPhotoOrder()
        }
    }

    class CommonResultCallback: ApiCallback<CommonResult>()

    /**
     * Returns true for every button, whatever the button or the dialog state.
     */
    object AcceptAllValidator : ConfirmDialog.DialogButtonListener {
        override fun onButtonClick(v: View, which: String, dialog: ConfirmDialog): Boolean {
            return true
        }
    }

    inner class MenuActionConsumer : Consumer<String> {
        override fun accept(x: String?) {
            handleMenuAction(x)
        }

        fun handleMenuAction(x: String?) {
            when (x) {
                "查看我的扩列卡" -> {
                    GrowingTracker.newEventBuilder(EventNames.VIEW_MY_CARD).track2()
                    UserCardDialog().attach(activity)?.show(UserCardDialog.selfCardType())
                }
                "修改SUGAR ID" -> {
                    GrowingTracker.newEventBuilder(EventNames.MODIFY_SUGAR_ID).track2()

                    // Editing is blocked only when remainDays is positive, and that value appears
                    // in the toast. A null user or a remainDays of 0 or less goes on to the
                    // dialog.
                    if ((mUser?.remainDays ?: 0) > 0) {
                        showToast("你最近已修改过ID，${mUser?.remainDays}天后再来吧。")
                    } else {
                        ConfirmDialog.create(activity)
                                .setTitleText("修改 SUGAR ID")
                                .setEditInput(mUser?.sugarId ?: "", "SUGAR ID", 16) {
                                    dialog, s ->
                                    if (isNotEmpty(s.toString())) {
                                        if (s.toString() == mUser?.sugarId) {
                                            dialog.confirmButton.alpha = 0.5f
                                        } else {
                                            dialog.confirmButton.alpha = 1f
                                        }
                                    } else {
                                        dialog.confirmButton.alpha = 0.5f
                                    }
                                }
                                .setDescription("请输入6～16个字，只允许包含字母、数字、下划线，30天内仅能修改一次")
                                .setCloseListener({ view ->
                                    AppUtils.hideSoftInput(activity, view, false)
                                })
                                .setConfirmButton("保存修改", object : ConfirmDialog.DialogButtonListener {
                                    override fun onButtonClick(v: View?, which: String?, dialog: ConfirmDialog): Boolean {
                                        // Blank or unchanged input, judged after trimming, sends
                                        // no request and returns false.
                                        if (!dialog.inputTextView.text.toString().trim().isNullOrEmpty() && dialog.inputTextView.text.toString().trim() != mUser?.sugarId) {
                                            GrowingTracker.newEventBuilder(EventNames.SAVE_SUGAR_ID).track2()
                                            showLoading()
                                            UserModule.sharedController().updateSugarId(dialog.inputTextView.text.toString(), object : ApiCallback<SUpdateSugarIdVO>() {
                                                override fun onSuccess(result: SUpdateSugarIdVO?) {
                                                    super.onSuccess(result)
                                                    // The stored ID and the on-screen label change only
                                                    // when the response includes a sugarId. remainDays
                                                    // is stored too, so the next attempt can be blocked
                                                    // by the check above.
                                                    if (result != null && result.sugarId != null) {
                                                        showToast("已修改你的ID")
                                                        mUser?.sugarId = result.sugarId
                                                        requireView().findViewById<TextView>(R.id.tv_my_id).text = "ID:${result?.sugarId}"
                                                        mUser?.remainDays = result.remainDays
                                                    }
                                                }

                                                override fun onFailed(error: APIStatus?) {
                                                    super.onFailed(error)
                                                    showToast(error?.message)
                                                }

                                                override fun onFinish() {
                                                    super.onFinish()
                                                    hideLoading()
                                                }
                                            })
                                            return true
                                        }
                                        return false
                                    }
                                })
                                .apply {
                                    inputTextView.inputType = InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                                    this.inputTextView.setSelection(this.inputTextView.length())
                                    this.descriptionView.gravity = Gravity.START
                                }.show()
                    }
                }
                "复制SUGAR ID" -> {
                    GrowingTracker.newEventBuilder(EventNames.COPY_SUGAR_ID).track2()
                    activity?.let {
                        mUser?.let { u ->
                            val cmb = it.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", u.sugarId))
                            ToastUtils.showShort("已复制你的ID")
                        }
                    }
                }
            }
        }
    }
}
