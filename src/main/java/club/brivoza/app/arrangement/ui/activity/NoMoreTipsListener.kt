/*
 * Confirm-button handler for the hands-up tip dialog: it stores the tip-seen key, and once that
 * key exists WishDetailActivity's presence check stops showing the dialog.
 */
package club.brivoza.app.arrangement.ui.activity

import android.view.View

import club.brivoza.app.utils.ConfirmDialog

import com.orhanobut.hawk.Hawk

object NoMoreTipsListener : ConfirmDialog.DialogButtonListener {
    override fun onButtonClick(
        buttonView: View?,
        buttonText: String?,
        confirmDialog: ConfirmDialog?
    ): Boolean {
        Hawk.put("SPKeys_SP_FIRST_SHOW_WISH_HAND_TIPS", true)
        return true
    }
}
