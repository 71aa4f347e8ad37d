package com.obvatra.nim.app;

import android.content.Context;
import android.content.Intent;

import com.obvatra.nim.app.model.entity.SRedPacketVO;
import com.obvatra.nim.redpacket.RedPacketCallback;
import com.obvatra.nim.redpacket.RedPacketOpenCallback;
import com.obvatra.nim.redpacket.activity.RedPacketDetailActivity;
import com.obvatra.nim.redpacket.activity.RedPacketOpenActivity;
import com.obvatra.nim.redpacket.activity.RedPacketPostActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * The screens of the chat module. The app's flow (NimSessionFlow) may open its own ones instead.
 */
public class NimFlow {

    public void enterUserProfile(Context context, String account) {
    }

    public void enterRedPacketPost(Context context, String teamId, SessionTypeEnum sessionType, RedPacketCallback callback) {
        Intent intent = new Intent(context, RedPacketPostActivity.class);
        intent.putExtra(RedPacketPostActivity.EXTRA_ID, teamId);
        intent.putExtra(RedPacketPostActivity.EXTRA_SESSION_TYPE, sessionType);
        RedPacketPostActivity.callback = callback;
        context.startActivity(intent);
    }

    public void enterRedPacketOpen(Context context, SRedPacketVO redPacket, RedPacketOpenCallback callback) {
        Intent intent = new Intent(context, RedPacketOpenActivity.class);
        intent.putExtra(RedPacketOpenActivity.EXTRA_DATA, redPacket);
        RedPacketOpenActivity.callback = callback;
        context.startActivity(intent);
    }

    public void enterRedPacketDetail(Context context, SRedPacketVO redPacket) {
        Intent intent = new Intent(context, RedPacketDetailActivity.class);
        intent.putExtra(RedPacketDetailActivity.EXTRA_DATA, redPacket);
        context.startActivity(intent);
    }
}
