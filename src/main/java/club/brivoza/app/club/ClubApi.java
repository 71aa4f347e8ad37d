/*
 * Static entry points for the club user requests. Each one hands its parameter object, the URL and
 * a result class to ApiClient, which reports back through the caller's ApiCallback. Two of the
 * three calls share one URL and differ only in the class the reply is parsed into.
 */
package club.brivoza.app.club;

import club.brivoza.app.club.model.request.EnterClubParam;
import club.brivoza.app.club.model.request.SearchParam;
import club.brivoza.app.club.model.result.ClubResult;
import club.brivoza.app.club.model.result.DayRecommendResult;
import club.brivoza.app.common.AppSettings;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiClient;

/**
 * 推荐/消息/感兴趣/Me 提供的使用接口，供外部调用
 */
public final class ClubApi {

    private static final String userListUrl = AppSettings.apiHost + "/api/club/user/list";
    /**
     * Built from userListUrl, so it resolves to apiHost followed by /api/club/user/list/search.
     */
    private static final String userSearchUrl = userListUrl + "/search";

    /**
     * 搜索城市或用户
     */
    public static void searchUsers(SearchParam param, ApiCallback apiCallback) {
        ApiClient.delete(userSearchUrl, param, ClubResult.class, apiCallback);
    }

    /**
     * 每日推荐：同一列表接口的推荐页（clubTab 为 recommend），按性别分组返回
     */
    public static void fetchDayRecommend(EnterClubParam param, ApiCallback apiCallback) {
        // This is the same URL and parameter type as fetchClubUsers; only DayRecommendResult as
        // the parse target tells the two calls apart.
        ApiClient.delete(userListUrl, param, DayRecommendResult.class, apiCallback);
    }

    /**
     * 进入俱乐部后获取所有用户列表
     */
    public static void fetchClubUsers(EnterClubParam param, ApiCallback apiCallback) {
        ApiClient.delete(userListUrl, param, ClubResult.class, apiCallback);
    }
}
