package club.brivoza.app.arrangement.model.entity

/** 缘分局状态码 被屏蔽时(悄悄干掉)**/
const val target_mute = "target_mute"

/** 骚扰  被屏蔽时(相应对方点击不再接收给对方发布的缘分局) **/
const val target_harass = "target_harass"

/** 用户自主退出本局 **/
const val none = "none"

/** 缘分一敏感话题触发**/
const val dislike = "dislike"

/** 游缘分一躲避**/
const val without_topic = "without_topic"

/**
 * Values are matched as exact strings, so renaming one changes what it matches.
 */
const val countdown_auto = "countdown_auto"
