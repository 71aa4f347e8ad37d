/*
 * Button listener for the "modify cover" choice: it records a tracking event and returns true,
 * with no other action.
 */
package club.brivoza.app.photo.ui

import android.view.View
import club.brivoza.app.common.EventConstants
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.utils.ConfirmDialog

object AvatarDialogDismissListener : ConfirmDialog.DialogButtonListener {
    override fun onButtonClick(view: View?, text: String?, dialog: ConfirmDialog?): Boolean {
        GrowingTracker.newEventBuilder(EventConstants.AVATAR_MODIFY_COVER).track2()
        return true
    }
}
