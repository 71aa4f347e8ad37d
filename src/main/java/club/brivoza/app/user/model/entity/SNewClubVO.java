package club.brivoza.app.user.model.entity;

/**
 * 搜索到的感兴趣/私聊用户：在搜索用户之外带感兴趣状态和说明。
 */
public class SNewClubVO extends SSearchUserVO {

    private String interestStatus;
    private String interestOperationDetail;

    public String getInterestStatus() {
        return interestStatus;
    }

    public void setInterestStatus(String interestStatus) {
        this.interestStatus = interestStatus;
    }

    public String getInterestOperationDetail() {
        return interestOperationDetail;
    }
}
