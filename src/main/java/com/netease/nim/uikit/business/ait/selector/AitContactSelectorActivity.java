package com.netease.nim.uikit.business.ait.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;
import java.util.ArrayList;
import java.util.List;

/** Picks a member of a team to @-mention; the chosen account comes back as the result. */
public class AitContactSelectorActivity extends UI {
    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_ROBOT = "EXTRA_ROBOT";
    public static final String RESULT_DATA = "data";
    public static final int REQUEST_CODE = 0x10;

    public static void start(Context context, String tid, boolean robot) {
        Intent intent = new Intent(context, AitContactSelectorActivity.class);
        intent.putExtra(EXTRA_ID, tid);
        intent.putExtra(EXTRA_ROBOT, robot);
        if (context instanceof Activity) ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_team_member_list_layout);
        final ListView list = findViewById(R.id.member_list);
        final List<String> accounts = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_DATA, accounts.get(position)));
            finish();
        });
        NIMClient.getService(TeamService.class).queryMemberList(getIntent().getStringExtra(EXTRA_ID))
                .setCallback(new RequestCallbackWrapper<List<TeamMember>>() {
                    @Override
                    public void onResult(int code, List<TeamMember> members, Throwable exception) {
                        if (members == null) return;
                        for (TeamMember m : members) {
                            if (m.getAccount().equals(NimUIKit.getAccount())) continue;
                            accounts.add(m.getAccount());
                            names.add(UserInfoHelper.getUserDisplayName(m.getAccount()));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
