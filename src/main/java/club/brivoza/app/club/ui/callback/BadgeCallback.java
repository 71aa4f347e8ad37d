package club.brivoza.app.club.ui.callback;

/**
 * 红点和个数角标的显示回调
 */

public interface BadgeCallback {
    /**
     * 展示红点
     * @param showBadge   是否显示
     */
    void showRedPoint(Boolean showBadge);


    /**
     * 个数角标更新
     * @param unReadCount   是否显示
     */
    void showCountTips(Boolean unReadCount);
}
