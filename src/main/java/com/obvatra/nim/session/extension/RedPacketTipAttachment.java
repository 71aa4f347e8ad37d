/*
 * Custom payload of type RedPacketTip that links a red packet id with a sender packet id, an
 * opener packet id and the isGetDone flag. Both directions use the same four keys.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSONObject;

public class RedPacketTipAttachment extends CustomAttachment {
    private static final String KEY_sendPacketId = "sendPacketId";
    private static final String KEY_openPacketId = "openPacketId";
    private static final String KEY_redPacketId = "redPacketId";
    private static final String KEY_isGetDone = "isGetDone";

    public String sendPacketId;
    public String openPacketId;
    public String redPacketId;
    public boolean isGetDone;

    public RedPacketTipAttachment() {
        super(CustomAttachmentType.RedPacketTip);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            sendPacketId = data.getString(KEY_sendPacketId);
            openPacketId = data.getString(KEY_openPacketId);
            redPacketId = data.getString(KEY_redPacketId);
            // Read last: if isGetDone is missing, unboxing its null Boolean throws, but the three
            // ids are already set by then.
            isGetDone = data.getBoolean(KEY_isGetDone);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_sendPacketId, sendPacketId);
        data.put(KEY_openPacketId, openPacketId);
        data.put(KEY_redPacketId, redPacketId);
        // The flag is always written as true or false, so a packed instance never hits the
        // missing-key case when parsed.
        data.put(KEY_isGetDone, isGetDone);
        return data;
    }
}
