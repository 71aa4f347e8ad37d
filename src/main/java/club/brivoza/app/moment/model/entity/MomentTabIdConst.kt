/*
 * String ids for moment-circle tabs and sections; SMomentTabVO compares its name against these ids
 * to tell which special tab it is.
 */
package club.brivoza.app.moment.model.entity

/**
 * 一些动态圈相关的ID
 *
 */
class MomentTabIdConst {

    /**
     * Some ids carry a tab_ prefix and others do not, so matches must use the exact string.
     */
    companion object {

        //推荐
        const val RECOMMEND = "tab_recommend"

        //附近
        const val NEARBY = "tab_nearby"

        //热门
        const val HOT = "tab_hot"

        //更多车友会
        const val MORE_COTERIE = "moreCoterie"

        //热门话题
        const val TOPIC = "tab_topic"

        //入驻官方大厅
        const val SQUARE = "square"

        //全宇宙
        const val ALL_WORLD = "tab_allWorld"

        //可能感兴趣的人
        const val INTEREST_USERS = "interestUsers"

        //关注
        const val FOCUS = "tab_focus"

        //公开认证
        const val OPEN_CERT = "tab_certVote"

    }

}
