/*
 * Names of the main tabs; ClubFlow passes them as the tab name when it starts MainTabActivity, as
 * with ME and MOMENT.
 */
package club.brivoza.app.club.model.entity;

public class MainTabNameConstant {
    public static final String MOMENT = "显摆";
    public static final String RECOMMEND = "推荐";
    public static final String ARRANGEMENT = "匿名";
    public static final String MSG = "消息";
    public static final String ME = "我的";

    public static final String WISH = "SUGAR";

    public static final String INTERES = "感兴趣";


}
