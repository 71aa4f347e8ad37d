package com.netease.nim.uikit.business.session.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TeamMessageActivity extends BaseMessageActivity {
    /** TeamSettingActivity's BC_PAGE_FINISH (the team left or deleted): its chat closes too. */
    private final BroadcastReceiver pageFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static void start(Context context, String tid, IMMessage anchor) {
        Intent intent = new Intent(context, TeamMessageActivity.class);
        intent.putExtra(Extras.EXTRA_ACCOUNT, tid);
        intent.putExtra(Extras.EXTRA_ANCHOR, anchor);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar's 群设置 (TeamSettingActivity) of a team; an alias chat's team has none.
        if (!NimUIKit.getSugarAppProvider().isInVestList(sessionId)) {
            View setting = findViewById(R.id.message_team_setting);
            setting.setVisibility(View.VISIBLE);
            setting.setOnClickListener(v -> NimUIKit.getSugarAppProvider().enterTeamSetting(this, sessionId));
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(pageFinish, new IntentFilter("BC_PAGE_FINISH"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pageFinish);
        super.onDestroy();
    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.Team;
    }
}
