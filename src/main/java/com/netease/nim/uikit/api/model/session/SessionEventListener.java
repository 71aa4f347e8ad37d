package com.netease.nim.uikit.api.model.session;

import android.content.Context;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Taps on a chat's avatars. */
public interface SessionEventListener {
    void onAvatarClicked(Context context, IMMessage message, int type);

    void onAvatarLongClicked(Context context, IMMessage message);
}
