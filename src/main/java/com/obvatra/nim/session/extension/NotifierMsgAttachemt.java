/*
 * Custom payload of type NotifierMsg built from a raw JSON string, which Gson maps to an
 * SGNotifierMsg at construction. packData sends the stored string parsed as a fastjson object.
 * parseData rebuilds the object from that same stored string.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.netease.nim.uikit.app.model.SGNotifierMsg;

public class NotifierMsgAttachemt extends CustomAttachment {

    private String json;
    public SGNotifierMsg notifierMsgObj;

    public NotifierMsgAttachemt(String json) {
        super(CustomAttachmentType.NotifierMsg);
        this.json = json;
        notifierMsgObj = new Gson().fromJson(this.json,SGNotifierMsg.class);
    }

    @Override
    protected void parseData(JSONObject data) {
        notifierMsgObj = new Gson().fromJson(this.json,SGNotifierMsg.class);
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonMsg = JSONObject.parseObject(json);
        return jsonMsg;
    }


}
