/*
 * Closes the dialog it is attached to and does nothing else; it is the cancel button of the
 * clear-draft confirmation.
 */
package club.brivoza.app.usercenter.ui.activity

import android.content.DialogInterface

internal object CancelCleanDraftListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface?.dismiss()
    }
}
