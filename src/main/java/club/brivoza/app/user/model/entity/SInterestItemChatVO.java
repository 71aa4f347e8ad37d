package club.brivoza.app.user.model.entity;

/**
 * 感兴趣但很久没聊过的人：资料摘要、最后聊天说明和感兴趣状态。
 */
public class SInterestItemChatVO {

    public String id;
    public String icon;
    public String nickName;
    public String chatDetail;
    public String certMode;
    public String interestStatus;
}
