package com.netease.nim.uikit.business.contact.core.util;

import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

public class ContactHelper {
    /** The chat a search hit belongs to, as a contact. */
    public static IContact makeContactFromMsgIndexRecord(final MsgIndexRecord record) {
        return new IContact() {
            @Override
            public String getContactId() {
                return record.getSessionId();
            }

            @Override
            public int getContactType() {
                return record.getSessionType() == SessionTypeEnum.Team ? Type.Team : Type.Friend;
            }

            @Override
            public String getDisplayName() {
                return UserInfoHelper.getUserTitleName(record.getSessionId(), record.getSessionType());
            }
        };
    }
}
