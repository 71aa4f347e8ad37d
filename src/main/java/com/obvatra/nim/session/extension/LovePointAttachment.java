/*
 * Custom payload of type LovePoint with a title, a sender id and an origin string, written and
 * read under the same three keys.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSONObject;

public class LovePointAttachment extends CustomAttachment {
    private static final String KEY_title = "title";
    private static final String KEY_senderId = "senderId";
    private static final String KEY_from = "from";

    public String title;
    public String senderId;
    public String from;

    public LovePointAttachment() {
        super(CustomAttachmentType.LovePoint);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Fields absent from the JSON come back null, and the catch keeps a parse error from
        // reaching the caller.
        try {
            title = data.getString(KEY_title);
            senderId = data.getString(KEY_senderId);
            from = data.getString(KEY_from);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_title, title);
        data.put(KEY_senderId, senderId);
        data.put(KEY_from, from);
        return data;
    }
}
