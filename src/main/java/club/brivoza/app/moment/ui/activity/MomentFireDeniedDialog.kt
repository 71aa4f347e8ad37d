/*
 * Shows a message dialog built from an SCaptureMomentFireVO passed in the launching intent, and
 * closes the activity when the dialog's button is pressed. start puts the value under INTENT_DATA.
 * Both onCreate and onNewIntent read it back through showDeniedDialog, so a second launch while
 * open shows the dialog again. When the activity is destroyed, it sends
 * ScreenShotHelper.BC_CLOSE_SCREENSHOT as a local broadcast, and MomentListPlayVideoActivity
 * finishes when it receives it.
 */
package club.brivoza.app.moment.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import club.brivoza.app.config.model.entity.SCaptureMomentFireVO
import com.ch.base.LocalBroadcasts
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.ch.chui.screenshot.ScreenShotHelper
import io.reactivex.functions.Consumer

class MomentFireDeniedDialog : Activity() {

    companion object {
        const val INTENT_DATA = "INTENT_DATA"

        fun start(activity: Activity, data: SCaptureMomentFireVO) {
            val intent = Intent(activity, MomentFireDeniedDialog::class.java)
            intent.putExtra(INTENT_DATA, data)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showDeniedDialog(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        showDeniedDialog(intent)
    }

    private fun showDeniedDialog(intent: Intent?) {
        // The value is read with the key start used. With an empty msg there is nothing to show,
        // so the activity finishes without any dialog.
        val data = intent!!.getSerializableExtra(INTENT_DATA) as SCaptureMomentFireVO
        if (TextUtils.isEmpty(data.msg)) {
            finish()
            return
        }

        runOnUiThread {
            // Without a title, a plain message dialog is used, and with one, a titled one-button
            // dialog. Both use confirmBtn as the button text and finish on any button result.
            // setCancelable(false) leaves that button as the only way to close them.
            if (TextUtils.isEmpty(data.title)) {
                DialogUtils.showMessage(this, data.msg, data.confirmBtn, object : Consumer<EnumConfirmDialogButton> {
                    override fun accept(t: EnumConfirmDialogButton?) {
                        finish()
                    }
                }).setCancelable(false)
            } else {
                DialogUtils
                    .showOneButtonDialog(this, data.title, data.msg, data.confirmBtn, object : Consumer<EnumConfirmDialogButton> {
                        override fun accept(t: EnumConfirmDialogButton?) {
                            finish()
                        }
                    })
                    .setCancelable(false)
            }
        }
    }

    override fun onDestroy() {
        LocalBroadcasts.sendAction(ScreenShotHelper.BC_CLOSE_SCREENSHOT)
        super.onDestroy()
    }
}
