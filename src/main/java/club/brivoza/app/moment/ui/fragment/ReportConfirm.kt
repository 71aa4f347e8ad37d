/*
 * Only the MIDDLE button submits a comment_illegal complaint for the comment and its author. Any
 * other button, or null, does nothing.
 */
package club.brivoza.app.moment.ui.fragment

import club.brivoza.app.user.UserModule
import com.ch.chui.dialog.EnumConfirmDialogButton
import io.reactivex.functions.Consumer

class ReportConfirm(val commentMenu: CommentMenu): Consumer<EnumConfirmDialogButton> {
    override fun accept(t: EnumConfirmDialogButton?) {
        onDialogButton(t)
    }

    fun onDialogButton(buttonType: EnumConfirmDialogButton?) {
        if (buttonType === EnumConfirmDialogButton.MIDDLE) {
            // The loading dialog opens before the request. ReportCallback closes the loading dialog when the
            // request ends.
            commentMenu.fragment.showLoading()
            // ReportCallback gets this object so it can reach the fragment through commentMenu.
            UserModule.sharedController().submitComplaint(null, "comment_illegal", "",
                    commentMenu.commentData.user.id, "", commentMenu.commentData.id, "",
                    ReportCallback(this))
        }
    }
}
