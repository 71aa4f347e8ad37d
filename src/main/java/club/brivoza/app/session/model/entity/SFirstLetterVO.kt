/*
 * Serializable group of phone area codes sharing one first letter, both fields nullable.
 */
package club.brivoza.app.session.model.entity

import java.io.Serializable

class SFirstLetterVO : Serializable {
    val fistLetter: String? = null           // 国家区号对应的首字母



    val list: ArrayList<SPhoneAreaCodeVO>? = null
}
