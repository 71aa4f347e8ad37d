/*
 * Saves each check change it is notified of to UserStorage as SP_HANDS_UP_SOUND; initData restores
 * the switch without firing it.
 */
package club.brivoza.app.arrangement.ui.activity

import android.widget.CompoundButton

import club.brivoza.app.utils.UserStorage

internal object HandsUpSoundListener: CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        UserStorage.put("SP_HANDS_UP_SOUND", isChecked)
    }
}
