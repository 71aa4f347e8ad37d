package club.brivoza.app.club;

import club.brivoza.app.club.model.request.EnterClubParam;
import club.brivoza.app.club.model.request.SearchParam;
import club.brivoza.app.district.model.Province;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;

/**
 * ClubHost creates it as this module's default controller. It serves the older club screens
 * (discovery list and its search), whose callers take APICallback, through ClubApi.
 */
public class ClubController {

    /**
     * One page of the club's users on the given tab; limit filters them to the province.
     */
    public void getClubUsers(String clubTab, boolean limit, int offset, Province province, APICallback callback) {
        EnterClubParam param = new EnterClubParam();
        param.clubTab = clubTab;
        param.limit = limit;
        param.province = province == null ? 0 : province.id;
        param.offset = offset;
        ClubApi.fetchClubUsers(param, new Forward(callback));
    }

    /**
     * One page of the day's recommended users: the club list's recommend tab.
     */
    public void getClubRecommend(int offset, APICallback callback) {
        EnterClubParam param = new EnterClubParam();
        param.clubTab = "recommend";
        param.offset = offset;
        ClubApi.fetchDayRecommend(param, new Forward(callback));
    }

    /**
     * One page of the users whose city or id matches key.
     */
    public void getClubUsersSearch(String key, int offset, APICallback callback) {
        SearchParam param = new SearchParam();
        param.key = key;
        param.offset = offset;
        ClubApi.searchUsers(param, new Forward(callback));
    }

    /**
     * Hands ClubApi's answer to the older callback shape.
     */
    private static final class Forward extends ApiCallback<Object> {
        private final APICallback callback;

        Forward(APICallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object data) {
            callback.onSuccess(data);
        }

        @Override
        public void onFailed(APIStatus status) {
            callback.onFailed(status);
        }

        @Override
        public void onFinish() {
            callback.onFinish();
        }
    }
}
