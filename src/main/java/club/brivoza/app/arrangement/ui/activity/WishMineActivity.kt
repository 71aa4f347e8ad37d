package club.brivoza.app.arrangement.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.common.constants.UploadImageTypeEnum
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType
import club.brivoza.app.photo.ui.PhotoProcessActivity2
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.CCreatePicItem
import club.brivoza.app.user.model.request.CreateFurPicParam
import club.brivoza.app.utils.isNotEmptyList
import club.brivoza.app.utils.SugarAlbumUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.chad.library.adapter.base.b_2
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File

class WishMineActivity : AppBaseActivity() {

    override fun provideLayoutResId(): Int {
        return R.layout.activity_wish_mine
    }

    var mArrangeSetting: ArrangeSetting? = null
    var videoProcess: SugarAlbumUtils.PicUploader? = null

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initListener() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    fun loadSetting() {

    }

    fun refreshMyInfo() {

    }

    fun uploadVideo(pic: CreateFurPicParam) {

    }

    private fun uploadVideoToAliasAlbum(pic: CreateFurPicParam) {

    }

    /**
     * Routes an upload result by its type; a null mArrangeSetting counts as not using the alias in
     * every branch.
     */
    class UploadResultHandler(val owner: WishMineActivity) :
        Function2<UploadImageTypeEnum, Any, Unit> {

        override fun invoke(imageTypeEnum: UploadImageTypeEnum, data: Any) {
            when (imageTypeEnum) {
                UploadImageTypeEnum.normal -> {
                    // A String is a local file path; it is uploaded with the same 235 argument,
                    // and only the destination type depends on the alias flag.
                    if (data is String) {
                        val file = File(data)
                        if (owner.mArrangeSetting?.useAlias == true) {
                            UserModule.sharedFlow()
                                .uploadFile(owner.activity, 235, file, EnumUploadAliyunType.ANONYMOUS_ALBUM)
                        } else {
                            UserModule.sharedFlow()
                                .uploadFile(owner.activity, 235, file, EnumUploadAliyunType.PHOTO)
                        }
                    } else if (data is MomentPic) {
                        // A MomentPic goes to the photo editor with type PHOTO even when the alias
                        // flag is on.
                        val intent =
                            Intent(owner.activity, PhotoProcessActivity2::class.java)
                        intent.putExtra("EXTRA_TYPE", EnumUploadAliyunType.PHOTO)
                        intent.putExtra("CURRENT_TAG", true)
                        intent.data = Uri.fromFile(File(data.appImgPath));
                        owner.startActivity(intent)
                    }
                }
                UploadImageTypeEnum.video -> {
                    // Elements that are not CCreatePicItem are dropped; if none remain, nothing is
                    // started.
                    if (data is ArrayList<*> && data.isNotEmptyList()) {
                        val sCreatePicItems = ArrayList<CCreatePicItem>()
                        for (item in data) {
                            if (item is CCreatePicItem) {
                                sCreatePicItems.add(item)
                            }
                        }

                        if (sCreatePicItems.isNotEmptyList()) {
                            // A new uploader replaces the stored reference on every video result.
                            owner.videoProcess = SugarAlbumUtils.PicUploader(owner.activity)
                            // The first callback gets a CreateFurPicParam and sends it to the
                            // alias or normal upload; the second reloads the matching data.
                            owner.videoProcess?.startUpload(sCreatePicItems, {
                                if (owner.mArrangeSetting?.useAlias == true) {
                                    owner.uploadVideoToAliasAlbum(it)
                                } else {
                                    owner.uploadVideo(it)
                                }
                            }, {
                                if (owner.mArrangeSetting?.useAlias == true) {
                                    owner.loadSetting()
                                } else {
                                    owner.refreshMyInfo()
                                }
                            })
                        }
                    }
                }
                // No upload here, only a reload chosen by the same alias flag.
                UploadImageTypeEnum.original -> {
                    if (owner.mArrangeSetting?.useAlias == true) {
                        owner.loadSetting()
                    } else {
                        owner.refreshMyInfo()
                    }
                }
            }
        }
    }

    class NoOpActionListener : b_2.e {
        override fun a() {
        }
    }

    // Stops the parent from intercepting touches from ACTION_DOWN until the gesture ends
    class TouchInterceptListener : RecyclerView.SimpleOnItemTouchListener() {
        /**
         * Returns false for DOWN, UP and CANCEL, so this listener only toggles the parent and
         * never consumes those events.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            return when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    rv.parent.requestDisallowInterceptTouchEvent(true)
                    false
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    rv.parent.requestDisallowInterceptTouchEvent(false)
                    false
                }
                else -> super.onInterceptTouchEvent(rv, e)
            }
        }
    }

    class RemainingTimeMapper(val startTime: Long) : Function<Long, Long> {

        /**
         * The input is scaled by 100 and subtracted from startTime, e.g. startTime 1000 and t 3
         * give 700. The result goes negative once t * 100 exceeds startTime.
         */
        override fun apply(t: Long): Long {
            return computeRemaining(t)
        }

        fun computeRemaining(t: Long): Long {
            // t * 100f is a Float, and Math.round on a Float returns an Int.
            return startTime - Math.round(t * 100f)
        }
    }

    class ConfirmDialogConsumer : Consumer<EnumConfirmDialogButton> {
        override fun accept(button: EnumConfirmDialogButton?) {
            handleButton(button)
        }

        fun handleButton(button: EnumConfirmDialogButton?) {

        }
    }

    class DialogConfirmConsumer : Consumer<EnumConfirmDialogButton> {
        override fun accept(button: EnumConfirmDialogButton?) {
            onButton(button)
        }

        fun onButton(button: EnumConfirmDialogButton?) {
        }
    }

}
