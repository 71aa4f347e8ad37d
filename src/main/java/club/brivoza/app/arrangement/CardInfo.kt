/*
 * Holds up to two card texts, each with an optional InfoType; equality and hashing look only at
 * the texts.
 */
package club.brivoza.app.arrangement

data class CardInfo(
    val info1: String? = null,        // 第一个信息
    val type1: InfoType? = null,      // 第一个信息类型
    val info2: String? = null,        // 第二个信息  
    val type2: InfoType? = null       // 第二个信息类型
) {
    /**
     * Types are ignored, so cards with equal texts but different InfoTypes compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is CardInfo && 
            other.info1 == info1 && 
            other.info2 == info2
    }
    
    override fun hashCode(): Int {
        var result = info1?.hashCode() ?: 0
        result = 31 * result + (info2?.hashCode() ?: 0)
        return result
    }
}
