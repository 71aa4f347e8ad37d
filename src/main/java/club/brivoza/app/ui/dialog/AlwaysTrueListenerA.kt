/*
 * A stateless button listener whose click handler always returns true to ConfirmDialog.
 */
package club.brivoza.app.ui.dialog

import android.view.View

import club.brivoza.app.utils.ConfirmDialog

internal object AlwaysTrueListenerA : ConfirmDialog.DialogButtonListener
{
    override fun onButtonClick(view: View?, type: String?, dialog: ConfirmDialog?): Boolean
    {
        return true
    }
}
