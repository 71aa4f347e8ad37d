/*
 * A serializable, mutable pair of a checked flag and the chosen confirm-dialog button.
 */
package club.brivoza.app.utils

import com.ch.chui.dialog.EnumConfirmDialogButton

import java.io.Serializable

class NeverRemindAgainResult(
    var isCheck:Boolean /*是否选中*/,
    var checkButton: EnumConfirmDialogButton
) : Serializable
