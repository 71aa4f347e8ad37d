/*
 * First step of creating a team: collects a name, an optional introduction and the vest switch
 * into an ExtraTeamCreateData. The next button hands this data to the flow that opens member
 * selection with EnumTeamMembersType.create. The team target id read from EXTRA_ID in initData
 * rides along unchanged. This screen finishes itself once the member-adding step reports success
 * under REQ_TEAM_MEMBERS_ADD.
 */
package club.brivoza.app.nim.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.model.EnumTeamMembersType;
import club.brivoza.app.nim.model.entity.ExtraTeamCreateData;

import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.UrlUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.kyleduo.switchbutton.SwitchButton;

public class TeamCreateActivity extends AppBaseActivity {
    private EditText nameInput;
    private EditText introInput;
    private SwitchButton maskSwitch;

    /**
     * Copied from the EXTRA_ID extra and passed into the create data as tragetId. It stays null
     * when the extra is absent.
     */
    protected String teamTargetId;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_team_create;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        nameInput = (EditText) mRootView.findViewById(R.id.et_team_name);
        introInput = (EditText) mRootView.findViewById(R.id.et_team_intro);
        maskSwitch = (SwitchButton) mRootView.findViewById(R.id.sb_team_mask_open);
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String name = nameInput.getText().toString().trim();
                // The name is trimmed first and then has its line breaks replaced by UrlUtils. The
                // emptiness check runs on that result, so input of only spaces and newlines is
                // rejected.
                name = UrlUtils.replaceLineBreaks(name);

                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort("请输入群聊名");
                    return;
                }

                ExtraTeamCreateData data = new ExtraTeamCreateData();
                data.name = name;
                // The emptiness test uses the untrimmed text. Input of only spaces therefore sets
                // introduce to an empty string instead of leaving it null.
                if (!TextUtils.isEmpty(introInput.getText())) {
                    data.introduce = introInput.getText().toString().trim();
                }
                data.vestEnable = maskSwitch.isChecked();

                data.tragetId = teamTargetId;

                // No result is awaited here directly. onActivityResult below closes this screen
                // only when the members step returns REQ_TEAM_MEMBERS_ADD with RESULT_OK.
                NimComponents.getNimFlow().openAddMembersForCreate(getActivity(), data, EnumTeamMembersType.create);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        teamTargetId = getIntent().getStringExtra("EXTRA_ID");

        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("创建群聊");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled members step, leaves the form open with its input
        // intact.
        if (requestCode == TeamMembersAddActivity.REQ_TEAM_MEMBERS_ADD && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
