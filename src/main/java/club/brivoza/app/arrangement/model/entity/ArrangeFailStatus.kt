package club.brivoza.app.arrangement.model.entity

/**服务器可返回的枚举：
 * less_label 标签数不足
 * less_nearby 附近人数不够
 * **/
const val less_nearby = "less_nearby"
/**
 * Spelling must match the values the server returns, as listed above.
 */
const val less_label = "less_label"
