/*
 * Serializable team member record that converts to and from a HashMap keyed by field name. The map
 * constructor copies only keys that are present, and toMap reads each public field by reflection,
 * so the two round-trip for these fields.
 */
package com.netease.nim.uikit.app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;

public class SGTeamUserItem implements Serializable {
    public String id;
    public String nickName;
    public String icon;
    public String gender;
    public String teamNick;
    public String alias;
    public String aliasIcon;

    public int role;//TeamMemberType - On - Invalid - 0 - 群主 1 - 管理员 2 - 普通成员 3

    /**
     * Only role 1 counts.
     */
    public boolean isOwn() {
        return role == 1;
    }

    public boolean isAlias() {
        return !TextUtils.isEmpty(alias);
    }

    public SGTeamUserItem() {
    }

    /**
     * Present keys must map to non-null values, since each one is read with toString. role must
     * hold an Integer for the int cast to unbox. Absent keys leave fields null and role 0.
     */
    public SGTeamUserItem(HashMap<String, Object> map) {
        if (map.containsKey("id")) {
            id = map.get("id").toString();
        }
        if (map.containsKey("gender")) {
            gender = map.get("gender").toString();
        }
        if (map.containsKey("icon")) {
            icon = map.get("icon").toString();
        }
        if (map.containsKey("nickName")) {
            nickName = map.get("nickName").toString();
        }
        if (map.containsKey("teamNick")) {
            teamNick = map.get("teamNick").toString();
        }
        if (map.containsKey("alias")) {
            alias = map.get("alias").toString();
        }
        if (map.containsKey("aliasIcon")) {
            aliasIcon = map.get("aliasIcon").toString();
        }
        if (map.containsKey("role")) {
            role = (int) map.get("role");
        }
    }

    /**
     * getFields returns public fields including inherited and static ones, so a subclass adds its
     * own, such as TeamUserItemVO's _itemType and type constants. Null values are skipped, while
     * int fields always appear boxed, so role is present even when it is 0.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        Field[] fields = this.getClass().getFields();

        for (Field f : fields) {
            f.setAccessible(true);
            try {
                Object temp = f.get(this);
                if (temp != null) {
                    map.put(f.getName(), temp);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
