/*
 * Reads the stored wish gender from Hawk, defaulting to "all".
 */
package club.brivoza.app.arrangement.adapter

import com.orhanobut.hawk.Hawk

class WishGenderPrefs {
    companion object {
        val wishGender: String
            get() = Hawk.get<String>("SPKeys_SP_WISH_GENDER_R", "all")
    }
}
