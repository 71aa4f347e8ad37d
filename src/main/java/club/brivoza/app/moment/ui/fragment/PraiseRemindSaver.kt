/*
 * Saves the checked state in UserStorage under a fixed key, overwriting the previous value.
 */
package club.brivoza.app.moment.ui.fragment

import club.brivoza.app.utils.UserStorage

object PraiseRemindSaver: (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        UserStorage.put("SP_MOMENT_PRAISE_SELF_NOT_REMIND", checked)
    }
}
