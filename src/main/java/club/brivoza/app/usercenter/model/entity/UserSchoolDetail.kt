/*
 * One school entry: name, province, major, begin and end years and a type number. showName formats
 * the name with its year span for display, isSecret tests for the "secret" marker name, and equals
 * and hashCode use only name, major and the two years, so province and type never affect equality.
 */
package club.brivoza.app.usercenter.model.entity

import java.io.Serializable

class UserSchoolDetail : Serializable{

    var name: String? = null
    var province: String? = null
    var major: String? = null
    var beginYear: Int? = null
    var endYear: Int? = null
    var type: Int? = null

    constructor()

    /**
     * Only type is set; every other field stays null.
     */
    constructor(type: Int) {
        this.type = type
    }

    /**
     * A field-by-field copy is enough because every field is a String or Int.
     */
    fun deepCopy(): UserSchoolDetail {
        val detail = UserSchoolDetail()
        detail.beginYear = beginYear
        detail.endYear = endYear
        detail.major = major
        detail.name = name
        detail.province = province
        detail.type = type
        return detail
    }

    /**
     * The literal is on the left, so a null name just gives false.
     */
    fun isSecret(): Boolean {
        return "secret" == name
    }

    /**
     * Example: name "A", beginYear 2015, endYear -1 gives "A（2015-至今）"; beginYear 0 or less gives
     * only "A".
     */
    fun showName(): String {
        val nameBuilder = StringBuilder()
        nameBuilder.append(name)
        // The year span is added when beginYear is null or positive.
        if (beginYear == null || beginYear!! > 0) {
            nameBuilder.append("（")
            nameBuilder.append(beginYear)
            nameBuilder.append("-")
            // An endYear of -1 prints 至今 instead of a number.
            if (endYear != null && endYear == -1) {
                nameBuilder.append("至今")
            } else {
                nameBuilder.append(endYear)
            }
            nameBuilder.append("）")
        }

        return nameBuilder.toString()
    }

    /**
     * Anything that is not a UserSchoolDetail falls back to identity equality from the base class.
     */
    override fun equals(other: Any?): Boolean {
        if (other is UserSchoolDetail) {
            return other.name == name && other.beginYear == beginYear && other.endYear == endYear && other.major == major
        }
        return super.equals(other)
    }

    /**
     * Uses the same four fields as equals, with 0 for each null value.
     */
    override fun hashCode(): Int {
        var result = beginYear ?: 0
        result = 31 * result + (endYear ?: 0)
        result = 31 * result + (major?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        return result
    }
}
