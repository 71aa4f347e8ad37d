/*
 * Custom payload of type RedPacket holding a title, a packet id and a state string. The public
 * constructor, which RedPacketAction uses, starts the state at avaliable. The package-private
 * no-argument constructor leaves all three fields null until parseData fills them.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSONObject;

public class RedPacketAttachment extends CustomAttachment {

    // "state:avaliable"

    private static final String KEY_Title = "title";
    private static final String KEY_State = "state";
    private static final String KEY_RedPacketId = "redPacketId";

    public String title;
    public String redPacketId;
    public String state;

    RedPacketAttachment() {
        super(CustomAttachmentType.RedPacket);
    }

    /**
     * packData reads state directly, so the new value appears the next time the attachment is
     * packed.
     */
    public void setRedPacketState(String st) {
        state = st;
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            redPacketId = data.getString(KEY_RedPacketId);
            title = data.getString(KEY_Title);
            state = data.getString(KEY_State);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_Title, title);
        data.put(KEY_RedPacketId, redPacketId);
        data.put(KEY_State, state);
        return data;
    }

    public RedPacketAttachment(String tit, String redid) {
        this();
        title = tit;
        redPacketId = redid;
        state = "avaliable";
    }
}
