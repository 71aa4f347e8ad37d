package club.brivoza.app.club;

/**
 * 推荐 消息 感兴趣页面逻辑及处理 Controller
 */

public final class ClubUtils {
}
