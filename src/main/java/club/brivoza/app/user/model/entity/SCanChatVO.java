package club.brivoza.app.user.model.entity;

import com.ch.base.net.result.CommonResult;

/**
 * 是否可以聊天
 */
public class SCanChatVO implements CommonResult {


    /**
     * {
     * "canChat": true,
     * "chatReasonSend": "相互感兴趣",
     * "chatReasonShow": "由于 对方已向你点赞，相互感兴趣",
     * "labelMatchDegree": 90,
     * "myLabelMatchResult": 1,
     * "refuseChatReason": "对方喜欢丰满的妹子，不主动拍打招呼"
     * <p>
     * }
     */
    public int labelMatchDegree;
    /**
     * Stays false when the response has no canChat field.
     */
    public boolean canChat;
    public String chatReasonShow;
    public int myLabelMatchResult;
    public String refuseChatReason;
    public String chatReasonSend;
    public String userId;

}
