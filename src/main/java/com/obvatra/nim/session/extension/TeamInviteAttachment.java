/*
 * Custom payload of type TeamInvite describing a team by id, icon, name and introduction text.
 */
package com.obvatra.nim.session.extension;

import com.alibaba.fastjson.JSONObject;

public class TeamInviteAttachment  extends CustomAttachment {
    private static final String KEY_teamId = "teamId";
    private static final String KEY_icon = "icon";
    private static final String KEY_name = "name";
    /**
     * The constant's name differs from its key: the JSON key is introduce, matching the field
     * name.
     */
    private static final String KEY_teamIntro = "introduce";

    public String teamId;
    public String icon;
    public String name;
    public String introduce;

    public TeamInviteAttachment() {
        super(CustomAttachmentType.TeamInvite);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Each absent key leaves only its own field null.
        try {
            teamId = data.getString(KEY_teamId);
            icon = data.getString(KEY_icon);
            name = data.getString(KEY_name);
            introduce = data.getString(KEY_teamIntro);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_teamId, teamId);
        data.put(KEY_icon, icon);
        data.put(KEY_name, name);
        data.put(KEY_teamIntro, introduce);
        return data;
    }
}
