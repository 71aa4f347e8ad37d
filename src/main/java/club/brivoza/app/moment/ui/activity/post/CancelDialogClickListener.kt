/*
 * Dialog button listener that dismisses its own dialog, if one is given.
 */
package club.brivoza.app.moment.ui.activity.post

import android.content.DialogInterface

object CancelDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
