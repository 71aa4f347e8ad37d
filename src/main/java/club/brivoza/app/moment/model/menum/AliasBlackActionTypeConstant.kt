/*
 * Holds the three string action codes for adding one blacklist entry, deleting one, or clearing
 * them all.
 */
package club.brivoza.app.moment.model.menum

class AliasBlackActionTypeConstant {
    companion object {
        //新增，删除单个黑名单，删除所有黑名单
        const val ADD           ="add"
        const val DEL           ="del"
        const val DEL_ALL       ="del_all"
    }
}
