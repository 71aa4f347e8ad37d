/*
 * Confirms sign-out by closing the dialog first and then logging the current session out through
 * the shared session manager.
 */
package club.brivoza.app.usercenter.ui.activity

import android.content.DialogInterface
import club.brivoza.app.session.SessionComponent

internal object ConfirmSignOutListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface?.dismiss()
        SessionComponent.getSessionManager().logout()
    }
}
