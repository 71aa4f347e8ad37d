/*
 * Builds and shows a two-row text input dialog from ConfirmDialog and the dialog_custom_two_text
 * layout. showInputDialog delegates to showLimitedInputDialog with no limit on row one and a
 * 50-character cap on row two. The views are filled in right after the dialog is created. The
 * confirm button reads both fields at click time and passes them to DialogInputListener. After
 * show, the dialog is reported to the GrowingIO VdsAgent.
 */
package club.brivoza.app.utils

import android.app.Dialog
import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import club.brivoza.app.R
import com.growingio.android.sdk.autoburry.VdsAgent

object InputDialogUtils {

    /**
     * @param title 标题，为空隐藏
     * @param rowOneText 第一行文字
     * @param rowTwoText 第二行文字
     */
    @JvmStatic
    fun showInputDialog(
        context: Context,
        title: String,
        rowOneText: String,
        rowTwoText: String,
        lineOneHint: String,
        lineTwoHint: String,
        onClick: DialogInputListener
    ) {
        // 0 leaves row one without a length filter; 50 caps row two at 50 characters.
        showLimitedInputDialog(
            context,
            title,
            rowOneText,
            rowTwoText,
            lineOneHint,
            lineTwoHint,
            0,
            50,
            onClick
        )
    }

    /**
     * @param title 标题，为空隐藏
     * @param rowOneText 第一行文字
     * @param rowTwoText 第二行文字
     */
    @JvmStatic
    fun showLimitedInputDialog(
        context: Context,
        title: String,
        rowOneText: String,
        rowTwoText: String,
        rowOneHint: String,
        rowTwoHint: String,
        maxLengthOne: Int,
        maxLengthTwo: Int,
        onClick: DialogInputListener
    ) {
        ConfirmDialog.create(context)
            .setCustomView(R.layout.dialog_custom_two_text)
            .setCloseButton()
            .setConfirmButton("确定", object : ConfirmDialog.DialogButtonListener {
                // Text is read when the button is pressed, so the listener gets whatever the user
                // typed, not the preset values.
                override fun onButtonClick(v: View?, action: String?, dialog: ConfirmDialog?): Boolean {
                    val rowOne: EditText = (dialog as ConfirmDialog).findCustomView<View>(R.id.eetv_line_one) as EditText
                    val rowTwo: EditText = dialog.findCustomView<View>(R.id.eetv_line_two) as EditText

                    onClick.onInputConfirmed(dialog, rowOne.text.toString(), rowTwo.text.toString())
                    return true
                }
            })
            .apply {

                findCustomView<View>(R.id.tv_line_title).apply {
                    (this as TextView).text = title
                    // The title row's visibility follows title.isNotEmpty(), so passing "" hides
                    // it.
                    setVisible(title.isNotEmpty())
                }

                findCustomView<View>(R.id.eetv_line_one).apply {
                    (this as EditText).apply {
                        hint = rowOneHint
                        // Filters are installed after setText, so a preset value longer than the
                        // limit is not cut; only later edits are limited.
                        setText(rowOneText)
                        // Any value of 0 or below means no limit. Assigning filters replaces any
                        // filters the field already had.
                        if (maxLengthOne > 0) {
                            filters = arrayOf(InputFilter.LengthFilter(maxLengthOne))
                        }
                    }
                }

                findCustomView<View>(R.id.eetv_line_two).apply {
                    (this as EditText).apply {
                        hint = rowTwoHint
                        setText(rowTwoText)
                        if (maxLengthTwo > 0) {
                            filters = arrayOf(InputFilter.LengthFilter(maxLengthTwo))
                        }
                    }
                }
            }
            .also { dialog ->
                dialog.show()
                // Cast assumes the ConfirmDialog instance is an android.app.Dialog.
                VdsAgent.showDialog(dialog as Dialog)
            }
    }
}
