/*
 * CommonResult response with an integer sweet value (default 0), a level name, a level list,
 * actions and both rule objects, all nullable.
 */
package club.brivoza.app.usercenter.model.entity

import com.ch.base.net.result.CommonResult

class SSweetConfigVO : CommonResult{
    var sweet: Int = 0
    var level: String? = null
    var levels: ArrayList<LevelsEntity>? = null
    var actions: ArrayList<ActionsEntity>? = null
    var plusRule: PlusRuleEntity? = null
    var reduceRule: ReduceRuleEntity? = null
}
