/*
 * Custom payload of type MomentTopic describing a topic by id, icon, name and a recommended flag.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSONObject;

public class MomentTopicAttachment extends CustomAttachment {
    private static final String KEY_id = "id";
    private static final String KEY_icon = "icon";
    private static final String KEY_name = "name";
    private static final String KEY_cmsRecommend = "cmsRecommend";

    public String id;
    public String icon;
    public String name;
    /**
     * subInfo is neither packed nor parsed, so every instance shows this default text whatever was
     * sent.
     */
    public String subInfo = "这个话题的显摆很有趣";
    public boolean cmsRecommend;


    public MomentTopicAttachment() {
        super(CustomAttachmentType.MomentTopic);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            id = data.getString(KEY_id);
            icon = data.getString(KEY_icon);
            name = data.getString(KEY_name);
            // getBoolean returns a Boolean. When the key is missing, unboxing it throws and the
            // catch leaves cmsRecommend false on a new instance, after the three strings are
            // already set.
            cmsRecommend = data.getBoolean(KEY_cmsRecommend);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_id, id);
        data.put(KEY_icon, icon);
        data.put(KEY_name, name);
        data.put(KEY_cmsRecommend, cmsRecommend);

        return data;
    }
}
