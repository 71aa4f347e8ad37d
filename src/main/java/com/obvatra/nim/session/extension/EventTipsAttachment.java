/*
 * Custom payload of type EventTip carrying content text, a message id, an event name and an
 * origin, all as strings. packData and parseData use the same four keys, so a round trip restores
 * every field.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSONObject;

public class EventTipsAttachment extends CustomAttachment {
    private static final String KEY_content = "content";
    private static final String KEY_messageId = "messageId";
    private static final String KEY_event = "event";
    private static final String KEY_from = "from";

    public String content;
    public String messageId;
    public String event;
    public String from;

    public EventTipsAttachment() {
        super(CustomAttachmentType.EventTip);
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing key gives null for that field rather than an exception, since fastjson's
        // getString returns null when a key is absent.
        try {
            content = data.getString(KEY_content);
            messageId = data.getString(KEY_messageId);
            event = data.getString(KEY_event);
            from = data.getString(KEY_from);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_content, content);
        data.put(KEY_messageId, messageId);
        data.put(KEY_event, event);
        data.put(KEY_from, from);
        return data;
    }
}
