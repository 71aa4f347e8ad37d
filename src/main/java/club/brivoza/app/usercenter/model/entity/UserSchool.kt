/*
 * Holds a user's four school levels, each a UserSchoolDetail made with its type number: campus 0,
 * senior 1, junior 2, primary 3. getSchool reaches a level by that number, and getHighestOne
 * returns the first name, going from campus downward, that passes its checks. deepCopy gives
 * independent details, and equals and hashCode compare all four levels through UserSchoolDetail's
 * own equality.
 */
package club.brivoza.app.usercenter.model.entity

import club.brivoza.app.utils.isNotEmpty
import java.io.Serializable

class UserSchool : Serializable{
    /**
     * The type number passed here matches the index getSchool uses for this level.
     */
    var campus = UserSchoolDetail(0)
    var senior = UserSchoolDetail(1)
    var junior = UserSchoolDetail(2)
    var primary = UserSchoolDetail(3)

    /**
     * Index 0 to 3 returns the stored level; any other index gets a fresh detail with null type
     * that is not kept.
     */
    fun getSchool(index: Int): UserSchoolDetail {
        return when (index) {
            0 -> campus ?: UserSchoolDetail(0)
            1 -> senior ?: UserSchoolDetail(1)
            2 -> junior ?: UserSchoolDetail(2)
            3 -> primary ?: UserSchoolDetail(3)
            else -> UserSchoolDetail()
        }
    }

    /**
     * A name passes when it is not empty and not "secret"; for primary only the "secret" test
     * applies. Example: campus "secret", senior empty, junior "X" gives "X".
     */
    fun getHighestOne() : String? {
        return if (campus.name.isNotEmpty() && campus.name != "secret") {
            campus.name
        } else if (senior.name.isNotEmpty() && senior.name != "secret") {
            senior.name
        } else if (junior.name.isNotEmpty() && junior.name != "secret") {
            junior.name
        } else if (primary.name != "secret") {
            primary.name
        } else {
            null
        }
    }

    /**
     * Each level is copied through its own deepCopy, so editing the copy never changes this
     * object's details.
     */
    fun deepCopy(): UserSchool {
        val school = UserSchool()
        school.campus = campus.deepCopy()
        school.senior = senior.deepCopy()
        school.junior = junior.deepCopy()
        school.primary = primary.deepCopy()
        return school
    }

    /**
     * Requires the exact same class; each level is then compared with UserSchoolDetail.equals,
     * which ignores province and type.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserSchool

        if (campus != other.campus) return false
        if (senior != other.senior) return false
        if (junior != other.junior) return false
        if (primary != other.primary) return false

        return true
    }

    /**
     * Hashes the four levels in the same order equals checks them, so equal objects get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = campus.hashCode()
        result = 31 * result + senior.hashCode()
        result = 31 * result + junior.hashCode()
        result = 31 * result + primary.hashCode()
        return result
    }
}
