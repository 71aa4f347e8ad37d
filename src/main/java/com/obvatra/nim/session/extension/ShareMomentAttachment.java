/*
 * Custom payload of type ShareMoment carrying an item id, a title, a sender id and an origin, all
 * as strings. Both directions use the same four key constants. The order in which parseData reads
 * them does not matter, since getString returns null only for a missing key.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSONObject;

public class ShareMomentAttachment extends CustomAttachment {
    private static final String KEY_itemId = "itemId";
    private static final String KEY_title = "title";
    private static final String KEY_from = "from";
    private static final String KEY_senderId = "senderId";

    public String itemId;
    public String title;
    public String senderId;
    public String from;

    public ShareMomentAttachment() {
        super(CustomAttachmentType.ShareMoment);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            itemId = data.getString(KEY_itemId);
            title = data.getString(KEY_title);
            senderId = data.getString(KEY_senderId);
            from = data.getString(KEY_from);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_itemId, itemId);
        data.put(KEY_title, title);
        data.put(KEY_senderId, senderId);
        data.put(KEY_from, from);
        return data;
    }
}
