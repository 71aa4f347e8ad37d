package club.brivoza.app.club.ui.callback;

import club.brivoza.app.user.model.entity.BaseUserVO;

/**
 * 用户数据和视图状态的回调
 */

public interface ClubUserCallback {

    /**
     * 用户数据加载完成
     * @param userVO    用户基本信息
     */
    void onUserLoaded(BaseUserVO userVO);

    /**
     * 视图可见性改变
     * @param visible   是否显示
     */
    void onVisibilityChanged(boolean visible);

    /**
     * 刷新状态改变
     * @param isRefreshing  是否正在刷新
     */
    void onLoadingChanged(boolean isRefreshing);

    /**
     * 重置信息
     */
    void onReset();
}
