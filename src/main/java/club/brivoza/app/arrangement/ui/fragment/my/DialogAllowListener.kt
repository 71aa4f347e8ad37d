/*
 * A confirm-dialog button listener whose click handler does nothing except return true for every
 * button and dialog.
 */
package club.brivoza.app.arrangement.ui.fragment.my

import android.view.View
import club.brivoza.app.utils.ConfirmDialog

internal object DialogAllowListener : ConfirmDialog.DialogButtonListener {
    override fun onButtonClick(view: View, which: String, dialog: ConfirmDialog): Boolean {
        return true
    }

}
