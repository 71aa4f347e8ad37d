package club.brivoza.app.club.ui.callback;

import club.brivoza.app.user.model.entity.BaseUserVO;

/**
 * Receives the loaded user and the result of the location permission request.
 */
public interface UserCallback {
    /**
     * 用户信息加载成功
     */
    void onUserLoaded(BaseUserVO userVo);

    /**
     * 定位权限回调
     *
     * @param granted true 已授权
     */
    void onLocationPermission(boolean granted);

}
