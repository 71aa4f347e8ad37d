package club.brivoza.app.moment.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.MomentPic
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.ui.fragment.MomentControlFragment
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.zyyoona7.popup.b
import io.reactivex.functions.Consumer

object MomentHelper {
    internal class PopupActionClickListener(val parent: View, val text: String, val popup: b) : View.OnClickListener {
        override fun onClick(v: View?) {
            MomentHelper.copyToClipboard(parent.context, text)
            popup.j()
        }
    }

    object NoopConsumer: Consumer<EnumConfirmDialogButton> {
        override fun accept(t: EnumConfirmDialogButton?) {

        }
    }

    internal class PicPreviewClickListener(val item: SMomentItemVO, val context: Context, val index: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Mask colour and owner flag are copied onto every pic only when firedColor is
            // non-empty; otherwise the pics keep their current values.
            if (!TextUtils.isEmpty(item!!.firedColor)) {
                for (pic: MomentPic in item!!.pics) {
                    pic._maskColor = item!!.firedColor
                    // The owner flag is set only when the item has a user.
                    item?.user?.let {
                        pic._isMyPosted = item!!.owner
                    }
                }
            }
            // The mask flag is set before the viewer opens. The cast needs an Activity context,
            // and item.user must be non-null.
            MomentControlFragment.setNeedShowMaskView(true)
            MomentComponent.getMomentFlow().openPhotoViewer(context as Activity, item!!.user!!.isFemale, item!!.pics, index)
        }
    }


    internal class VoiceFiredCallback(val item: SMomentItemVO) : ApiCallback() {

        override fun onSuccess(result: Any?) {
            handleResult(result as CommonResult?);
        }

        /**
         * Marks the first voice as fired, so voices must not be empty, and clears
         * pendingAudioItem.
         */
        fun handleResult(result: CommonResult?) {
            super.onSuccess(result)
            item.voices.get(0).fired = true
            MomentHelper.pendingAudioItem = null
        }
    }
}
