/*
 * Holds the string values the vanishStatus field of recommendation items is compared against.
 */
package club.brivoza.app.recommend.model.entity

class VanishStatusConst {
    companion object {
        /**
         * 不是阅后即焚
         */
        const val NO = "NO"

        /**
         * 阅后即焚
         */
        const val SINGLE = "SINGLE"
    }
}
