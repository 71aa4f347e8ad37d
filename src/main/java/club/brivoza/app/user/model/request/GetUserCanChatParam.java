/*
 * Request about one user and a chat type; chatType and userId stay null unless set.
 */
package club.brivoza.app.user.model.request;

import club.brivoza.app.arrangement.model.entity.ChatTypeEnum;

import com.ch.base.net.params.BaseTokenParam;

public class GetUserCanChatParam extends BaseTokenParam {
    public ChatTypeEnum chatType;
    public String userId;
}
