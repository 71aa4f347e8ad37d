/*
 * Lets the user pick one member of a team to mention, and hands the choice back to the calling
 * screen as an activity result. The member list, its search box and loadMembers come from
 * TeamTransformActivity; this class sets up the title, reads the team id and decides whether the
 * mention-all button is shown. A tapped member or the mention-all button each produce a result
 * with type 2 and a TeamMemberExt under "data", and then the screen finishes.
 */
package club.brivoza.app.nim.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import club.brivoza.app.R;

import com.ch.base.BaseConfig;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.STeamItemVO;
import com.netease.nim.uikit.app.model.TeamMemberExt;
import com.netease.nim.uikit.app.model.TeamUserItemVO;

public class TeamAitActivity extends TeamTransformActivity {

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        TeamUserItemVO member = (TeamUserItemVO) adapter.getData().get(position);
        if (member != null) {
            // Picking yourself only shows a toast, sets no result and leaves the picker open.
            if (member.id.equals(BaseConfig.uid)) {
                ToastUtils.showShort("不能选择自己");
            } else {
                Intent data = new Intent();
                data.putExtra("type", 2);
                // The member goes into the second TeamMemberExt argument with null as the first,
                // unlike the mention-all result, which fills both from fixed values.
                data.putExtra("data", new TeamMemberExt(null, member));

                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("你想@…");
            mSDKTitleBar.setRightLabel("取消", null, 0);
            mSDKTitleBar.setRightTextColor(getResources().getColor(R.color.sel_btn_1_n));
        }

        searchEditText.setHint("搜索成员群昵称/网名/备注名");

        // The team id from EXTRA_ID is stored in teamId before loadMembers runs.
        teamId = getIntent().getStringExtra("EXTRA_ID");
        // getNormalTeam can return null, for example for an unknown id. The check below then falls
        // through and the mention-all button stays hidden.
        STeamItemVO teamItem = NimUIKit.getSugarAppProvider().getNormalTeam(teamId);
        // only the team owner may mention everyone
        if (teamItem != null && teamItem.myUserItem != null && teamItem.myUserItem.isOwn()) {
            View allButton = mRootView.findViewById(R.id.btn_ait_all);
            allButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(allButton, View.VISIBLE);
        } else {
            View allButton = mRootView.findViewById(R.id.btn_ait_all);
            allButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(allButton, View.GONE);
        }

        // The progress indicator is shown before loadMembers starts, so the member list loads
        // behind it.
        showProgress();
        loadMembers();
    }

    @Override
    protected void initListener() {
        // Calls the parent first so its listeners stay registered before the mention-all click
        // handler is added.
        super.initListener();
        mRootView.findViewById(R.id.btn_ait_all).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // This result is not built from a loaded member: it pairs the fixed id -3000 with
                // a label.
                TeamMemberExt member = new TeamMemberExt("-3000", "所有人");
                Intent data = new Intent();
                data.putExtra("type", 2);
                data.putExtra("data", member);

                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onEmptyResult() {
        // Shows a toast when the parent's search reports no matching members.
        ToastUtils.showShort("没有找到相关用户哦，换个关键字试试把~");
    }
}
