/*
 * Implemented by a context that wants to hear when the user chooses paste.
 */
package club.brivoza.app.ui.view

interface IClipCallback {
    fun onPaste()
}
