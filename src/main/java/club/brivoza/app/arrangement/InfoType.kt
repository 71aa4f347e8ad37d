package club.brivoza.app.arrangement

/**
 * 卡片信息类型枚举
 */
enum class InfoType {
    /**
     * Each value labels one string in CardInfo through type1 or type2.
     */
    DISTANCE,        // 距离
    HEIGHT_WEIGHT,   // 身高体重
    ACTIVE_LOCATION, // 活跃地点
    SCHOOL,          // 学校
    CAREER,          // 职业
    TAGS             // 标签
}
