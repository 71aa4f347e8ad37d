/*
 * Custom payload of type TipMsg whose tipsMapper object maps account ids to tip text. Parsing
 * picks the entry for the current account into tipString, while packing writes the whole mapper
 * back.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.api.NimUIKit;

public class TipMsgAttachemt extends CustomAttachment {

    private static final String KEY_tipsMapper = "tipsMapper";

    public JSONObject tipsMapperJson;
    public String tipString;

    public TipMsgAttachemt() {
        super(CustomAttachmentType.TipMsg);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            tipsMapperJson = data.getJSONObject(KEY_tipsMapper);
            if (tipsMapperJson != null) {
                // Example: with the mapper {a: x, b: y} and current account b, tipString is y; an
                // account with no entry gives null.
                tipString = tipsMapperJson.getString(NimUIKit.getAccount());

            }
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_tipsMapper, tipsMapperJson);
        return data;
    }
}
