package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class P2PMessageActivity extends BaseMessageActivity {
    /** The server's notices about this chat (greet_del once a greeting is answered) go to the app. */
    private final Observer<CustomNotification> commandObserver = notification -> {
        if (sessionId.equals(notification.getSessionId()) && notification.getSessionType() == SessionTypeEnum.P2P) {
            NimUIKit.getSugarAppProvider().onP2PotifierMsg(notification);
        }
    };

    public static void start(Context context, String contactId, IMMessage anchor, int source) {
        Intent intent = new Intent(context, P2PMessageActivity.class);
        intent.putExtra(Extras.EXTRA_ACCOUNT, contactId);
        intent.putExtra(Extras.EXTRA_ANCHOR, anchor);
        intent.putExtra(Extras.EXTRA_SOURCE, source);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's tip bar under the title (lay_p2p_tip), shown when the server has a tip for a private chat.
        NimUIKit.getSugarAppProvider().onP2PCreate(getWindow().getDecorView(), true);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, true);
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, false);
        super.onDestroy();
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.P2P;
    }
}
