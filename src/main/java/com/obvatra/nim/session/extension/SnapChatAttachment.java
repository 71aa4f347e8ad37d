/*
 * File attachment for snapchat messages that serialises its path, md5, url and size into a custom
 * payload tagged SnapChat. The JSON constructor loads these fields back from a parsed object.
 * toJson writes them out and drops the local path when sending.
 */
package com.obvatra.nim.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

public class SnapChatAttachment extends FileAttachment {
    private static final String KEY_PATH = "path";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";

    public SnapChatAttachment() {
    }

    public SnapChatAttachment(JSONObject obj) {
        load(obj);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject obj = new JSONObject();
        try {
            // The path is kept when the attachment is stored locally (send false) and left out of
            // the payload that is sent.
            if (!send && !TextUtils.isEmpty(path)) {
                obj.put(KEY_PATH, path);
            }
            // md5 is written only when it is non-empty, while url and size are always written.
            if (!TextUtils.isEmpty(md5)) {
                obj.put(KEY_MD5, md5);
            }

            obj.put(KEY_URL, url);
            obj.put(KEY_SIZE, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CustomAttachParser.packData(CustomAttachmentType.SnapChat, obj);
    }

    private void load(JSONObject json) {
        path =  json.getString(KEY_PATH);
        md5 = json.getString(KEY_MD5);
        url = json.getString(KEY_URL);
        // A missing size key gives 0 instead of calling getLong on an absent value.
        if (json.containsKey(KEY_SIZE))
            size = json.getLong(KEY_SIZE);
        else
            size = 0;
    }
}
