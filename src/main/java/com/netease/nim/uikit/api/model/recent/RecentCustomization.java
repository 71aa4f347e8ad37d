package com.netease.nim.uikit.api.model.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/** How the recent list words a session's last message. */
public interface RecentCustomization {
    String getDefaultDigest(RecentContact recent);
}
