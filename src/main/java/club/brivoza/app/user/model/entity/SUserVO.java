package club.brivoza.app.user.model.entity;

/**
 * 当前用户的完整资料（/api/user 的回答）：基础信息之外带所在城市（学校和心仪关系在 BaseUserVO）。
 */
public class SUserVO extends BaseUserVO {

    public String city;
    /**
     * 注册完成后默认进入的tab。
     */
    public club.brivoza.app.user.model.menum.EnumDefaultTab defaultTab;

    /**
     * 所在城市，原样显示。
     */
    public String getCitysName() {
        return city;
    }

    /**
     * 是否会员，及会籍到期说明
     */
    public boolean vipflag;
    public String vipExpiryInfo;
}
