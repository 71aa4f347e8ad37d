/*
 * Custom payload of type Candy holding an item id, a target id, a candy count and an origin.
 * packData writes the four fields under fixed JSON keys and parseData reads them back from the
 * same keys, so the key constants serve both directions.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSONObject;

public class CandyAttachment extends CustomAttachment {

    private static final String KEY_itemId = "itemId";
    private static final String KEY_targetId = "targetId";
    private static final String KEY_candyCount = "candyCount";
    private static final String KEY_from = "from";

    public String itemId;
    public String targetId;
    public int candyCount;
    public String from;

    public CandyAttachment() {
        super(CustomAttachmentType.Candy);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            itemId = data.getString(KEY_itemId);
            targetId = data.getString(KEY_targetId);
            // If candyCount is absent, unboxing the null Integer throws, and the catch leaves from
            // unset because it is read afterwards.
            candyCount = data.getInteger(KEY_candyCount);
            from = data.getString(KEY_from);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_itemId, itemId);
        data.put(KEY_targetId, targetId);
        data.put(KEY_candyCount, candyCount);
        data.put(KEY_from,from);
        return data;
    }
}
