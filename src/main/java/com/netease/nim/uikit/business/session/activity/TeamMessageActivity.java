package com.netease.nim.uikit.business.session.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TeamMessageActivity extends BaseMessageActivity {
    /** TeamSettingActivity's BC_PAGE_FINISH (the team left or deleted): its chat closes too. */
    private final BroadcastReceiver pageFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /** The server's notices about this team (its name or introduction edited) go to the app, which sends BC_UPDATE_TEAM. */
    private final Observer<CustomNotification> commandObserver = notification -> {
        if (sessionId.equals(notification.getSessionId()) && notification.getSessionType() == SessionTypeEnum.Team) {
            NimUIKit.getSugarAppProvider().onTeamNotifierMsg(notification);
        }
    };

    /** BC_UPDATE_TEAM of this team: its name, as the title. */
    private final BroadcastReceiver teamUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sessionId.equals(intent.getStringExtra("BC_UPDATE_TEAM"))) {
                ((TextView) findViewById(R.id.message_title)).setText(UserInfoHelper.getUserTitleName(sessionId, getSessionType()));
            }
        }
    };

    public static void start(Context context, String tid, IMMessage anchor) {
        Intent intent = new Intent(context, TeamMessageActivity.class);
        intent.putExtra(Extras.EXTRA_ACCOUNT, tid);
        intent.putExtra(Extras.EXTRA_ANCHOR, anchor);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar's 群设置 (TeamSettingActivity) of a team; an alias chat's team (its card known, or in its extension) has none.
        if (!NimUIKit.getSugarAppProvider().isInVestList(sessionId) && TeamHelper.getOtherMember(NimUIKit.getTeamProvider().getTeamById(sessionId)) == null) {
            View setting = findViewById(R.id.message_team_setting);
            setting.setVisibility(View.VISIBLE);
            setting.setOnClickListener(v -> NimUIKit.getSugarAppProvider().enterTeamSetting(this, sessionId));
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(pageFinish, new IntentFilter("BC_PAGE_FINISH"));
        LocalBroadcastManager.getInstance(this).registerReceiver(teamUpdate, new IntentFilter("BC_UPDATE_TEAM"));
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, true);
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(teamUpdate);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pageFinish);
        super.onDestroy();
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.Team;
    }
}
