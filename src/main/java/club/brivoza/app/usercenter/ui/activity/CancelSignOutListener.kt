/*
 * Closes the dialog it is attached to and does nothing else; it is the cancel button of the
 * sign-out confirmation.
 */
package club.brivoza.app.usercenter.ui.activity

import android.content.DialogInterface

internal object CancelSignOutListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface?.dismiss()
    }
}
