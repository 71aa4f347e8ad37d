/*
 * Dialog button listener that dismisses the dialog it was clicked in.
 */
package club.brivoza.app.moment.ui.activity.post

import android.content.DialogInterface

object LocationDialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
