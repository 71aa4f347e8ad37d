package club.brivoza.app.arrangement.model.entity

/**想聊/跟踪**/
enum class JoinTypesEnum {
    /**
     * Names stay lowercase because name() returns exactly these strings.
     */
    follow,//关注
    chat//聊天
}
