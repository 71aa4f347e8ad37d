/*
 * Custom payload of type VoiceCall with type and time strings, packed and parsed under the same
 * two keys. Both stay strings, so no number format is checked here.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSONObject;

public class VoiceCallAttachment extends CustomAttachment {
    private static final String KEY_type = "type";
    private static final String KEY_time = "time";

    public String type;
    public String time;

    public VoiceCallAttachment() {
        super(CustomAttachmentType.VoiceCall);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            type = data.getString(KEY_type);
            time = data.getString(KEY_time);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_type, type);
        data.put(KEY_time, time);
        return data;
    }
}
