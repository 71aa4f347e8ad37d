/*
 * Closes the dialog it is attached to and does nothing else; it is the cancel button of the
 * clear-chat confirmation.
 */
package club.brivoza.app.usercenter.ui.activity

import android.content.DialogInterface

internal object CancelCleanChatListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface?.dismiss()
    }
}
