package club.brivoza.app.user.model.menum;

/**
 * Info: 我的页面默认展示tab
 */
public enum EnumDefaultTab {

    /**
     * Names are lowercase, so valueOf(String) accepts only these exact spellings.
     */
    wish,  //约会
    moment,  //动态

}
