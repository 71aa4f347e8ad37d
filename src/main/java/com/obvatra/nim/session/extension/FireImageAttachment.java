/*
 * Custom payload of type FireImage that maps the whole JSON object to and from an SGFireImageItem
 * field by field, rather than through fixed keys.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.app.model.SGFireImageItem;

public class FireImageAttachment extends CustomAttachment {
    public SGFireImageItem fireImageItem;
    public FireImageAttachment() {
        super(CustomAttachmentType.FireImage);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            fireImageItem = JSON.toJavaObject(data,SGFireImageItem.class);
        } catch (Exception e) {

        }
    }

    /**
     * Null is ignored, so any earlier item is kept.
     */
    public void setImageData(SGFireImageItem obj) {
        if (obj != null)
            fireImageItem = obj;
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(fireImageItem);
    }
}
