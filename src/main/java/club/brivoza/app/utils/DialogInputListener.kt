/*
 * Receives the two text values entered in a two-row input dialog.
 */
package club.brivoza.app.utils

import android.content.DialogInterface

interface DialogInputListener {

    fun onInputConfirmed(dialog: DialogInterface, rowOneValue: String, rowTwoValue: String)

}
