/*
 * Topic participant with id, name and gender, resolving a display name that prefers a memo looked
 * up through UserModule.
 */
package club.brivoza.app.moment.model.entity

import android.text.TextUtils
import club.brivoza.app.user.UserModule
import java.io.Serializable

class STopicHotUserVO : Serializable {

    var id: String? = null
        private set
    var name: String? = null
        private set
    var gender: String? = null
        private set


    val isMale: Boolean
        get() = gender != null && gender == "male"

    val isFemale: Boolean
        get() = gender != null && gender == "female"


    val showName: String
        get() {
            // id.toString() turns a null id into the string "null" before the lookup.
            var memoName: String? = UserModule.sharedController().getMemo(id.toString())

            if (!TextUtils.isEmpty(memoName)) {
                // A non-empty memo is trimmed and wins; otherwise name is used, then id, then an
                // empty string.
                return memoName!!.trim { it <= ' ' }
            }

            if (name == null) {
                return id ?: ""
            }

            return name ?: ""

        }

}
