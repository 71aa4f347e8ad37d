/*
 * Serializable carrier for one jump request: its source, its destination type, an id, extra
 * params, and an optional redirect or list of IM messages.
 */
package club.brivoza.app.push.model;

import club.brivoza.app.user.model.entity.MessageRedirect;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JumpActionEntity implements Serializable {
    public EnumJumpFromType from;
    public EnumJumpActionType type;

    /**
     * 用户，或这是显摆ID等等
     */
    public String id;

    public Map<String, String> params = new HashMap<>();

    public MessageRedirect redirect;

    public ArrayList<IMMessage> messages;
}
