/*
 * Custom payload of type TruthCard describing a user by id, gender and icon, all kept as strings.
 * packData writes the three fields under fixed keys and parseData reads them back from the same
 * keys, so absent keys come back null.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSONObject;

public class TruthCardAttachment extends CustomAttachment {

    private static final String KEY_userId = "userId";
    private static final String KEY_userGender = "userGender";
    private static final String KEY_userIcon = "userIcon";

    public String userId;
    public String userGender;
    public String userIcon;

    public TruthCardAttachment() {
        super(CustomAttachmentType.TruthCard);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            userId = data.getString(KEY_userId);
            userGender = data.getString(KEY_userGender);
            userIcon = data.getString(KEY_userIcon);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_userId, userId);
        data.put(KEY_userGender, userGender);
        data.put(KEY_userIcon, userIcon);
        return data;
    }
}
