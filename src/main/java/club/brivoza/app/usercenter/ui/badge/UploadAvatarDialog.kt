/*
 * Wraps a dialog that cannot be cancelled, which plays a looping Lottie scan animation loaded from
 * an asset. The animation restarts from frame 0 each time the dialog is shown and stops when it is
 * cancelled. getDialog and the set listener methods each install the dialog's single show or
 * cancel listener, so whichever runs last wins. dismiss goes through cancel so the stop hook runs.
 */
package club.brivoza.app.usercenter.ui.badge

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View

import club.brivoza.app.R

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult

class UploadAvatarDialog(private val context: Context) {

    private val dialog: Dialog
    private val rootView: View
    private val lottieView: LottieAnimationView
    private var composition: LottieResult<LottieComposition>? = null

    init {
        dialog = Dialog(context, R.style.CustomUIStyle_SimpleCustomDialog)
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_upload_avatar, null)
        lottieView = rootView.findViewById(R.id.lav_upload_avatar)

        // Loads synchronously on the constructing thread. If loading fails, value is null and the
        // view gets no composition.
        composition = LottieCompositionFactory.fromAssetSync(context, "\u4e0a\u4f20\u5934\u50cf\u626b\u63cf.json")
        composition?.value?.let { loadedComposition ->
            lottieView.setComposition(loadedComposition)
            lottieView.setRepeatCount(ValueAnimator.INFINITE)
            // With INFINITE repeats in REVERSE mode, the animation plays forward, then backward,
            // and loops that way until cancelled.
            lottieView.setRepeatMode(ValueAnimator.REVERSE)
        }

        dialog.setContentView(rootView)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    private fun playAnimation() {
        // Resets to the first frame so every show starts the scan from the beginning.
        lottieView.setFrame(0)
        lottieView.playAnimation()
    }

    private fun stopAnimation() {
        lottieView.cancelAnimation()
    }

    /**
     * 设置显示时播放、取消时停止动画的监听，并返回Dialog
     */
    fun getDialog(): Dialog {
        // This replaces any listener set through setOnShowListener, so calling getDialog
        // afterwards drops the caller's show callback.
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface) {
                playAnimation()
            }
        })
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                stopAnimation()
            }
        })
        return dialog
    }

    fun dismiss() {
        // Uses cancel rather than dismiss, so the cancel listener runs and stops the animation.
        dialog.cancel()
    }

    fun setOnShowListener(showListener: DialogInterface.OnShowListener) {
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface) {
                playAnimation()
                // playAnimation runs before the caller's listener, keeping the built-in start
                // behaviour.
                showListener.onShow(dialog)
            }
        })
    }

    fun setOnKeyListener(keyListener: DialogInterface.OnKeyListener) {

    }

    fun setOnCancelListener(cancelListener: DialogInterface.OnCancelListener) {
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                stopAnimation()
                // Stops the animation before notifying the caller.
                cancelListener.onCancel(dialog)
            }
        })
    }
}
