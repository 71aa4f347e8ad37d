/*
 * JSON request naming a user and a chat type for entering a chat; both stay null unless set.
 */
package club.brivoza.app.user.model.request;

import club.brivoza.app.arrangement.model.entity.ChatTypeEnum;

import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;

public class PostCEnterChatVO extends BaseTokenParam implements JsonParam {

    public String userId;
    public ChatTypeEnum chatType;

}
