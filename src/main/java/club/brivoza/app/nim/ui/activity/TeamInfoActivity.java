/*
 * Shows a team's name and introduction from an STeamItemVO passed as "EXTRA_DATA", and lets the
 * current user edit them only when their member item reports ownership. For owners, the title bar
 * shows a save label, and onRightClicked validates the name and sends both values through the NIM
 * controller. On success it broadcasts "Broadcast_TEAM_SETTING_RELOAD" and closes. Back and the
 * left title-bar button both reach onBackPressed, which for owners compares the fields with the
 * loaded values and asks before discarding edits. Both handlers skip their checks when initData
 * left teamItem null.
 */
package club.brivoza.app.nim.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.utils.ConfirmDialog;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.UrlUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.app.model.STeamItemVO;

public class TeamInfoActivity extends AppBaseActivity {

    private STeamItemVO teamItem;
    /**
     * Set once in initData. onRightClicked re-checks ownership on teamItem itself rather than
     * reading this field.
     */
    private boolean isOwner = false;
    /**
     * view
     */
    private EditText nameEdit;
    private EditText introEdit;
    private TextView introTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_team_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        this.introTitle = (TextView) mRootView.findViewById(R.id.tv_team_intro);
        this.nameEdit = (EditText) mRootView.findViewById(R.id.et_team_name);
        this.introEdit = (EditText) mRootView.findViewById(R.id.et_team_intro);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mSDKTitleBar.setBackgroundColor(Color.parseColor("#FF5856D6"));
        // data
        this.teamItem = (STeamItemVO) getIntent().getExtras().getSerializable("EXTRA_DATA");
        // On missing data the toast shows, the fields stay blank and ownership stays false, but
        // the screen remains open.
        if (this.teamItem == null) {
            ToastUtils.showShort("数据出错请重试");
            return;
        }
        this.isOwner = teamItem.myUserItem.isOwn();
        // title bar text
        if (isOwner) {
            this.introTitle.setText("群介绍（选填）");
            mSDKTitleBar.setTitle("编辑群信息");
            mSDKTitleBar.setRightLabel("保存", null, -1);
        } else {
            this.introTitle.setText("群介绍");
            mSDKTitleBar.setTitle("群信息");
            mSDKTitleBar.setRightLabel("", null, -1);
            this.nameEdit.setTextColor(Color.parseColor("#FFA0A0B2"));
            this.introEdit.setTextColor(Color.parseColor("#FFA0A0B2"));
        }

        // enable
        this.nameEdit.setEnabled(isOwner);
        this.introEdit.setEnabled(isOwner);
        // data
        this.nameEdit.setText(teamItem.name);
        // The placeholder "暂未填写介绍" is only written for non-owners. Their fields are disabled and
        // onRightClicked returns for them, so the placeholder is never saved or compared as an
        // edit.
        if (!TextUtils.isEmpty(teamItem.introduce)) {
            this.introEdit.setText(teamItem.introduce);
        } else if (!isOwner) {
            this.introEdit.setText("暂未填写介绍");
        }
    }

    @Override
    public void onRightClicked() {
        // check
        if (teamItem == null || !teamItem.myUserItem.isOwn()) {
            return;
        }
        // check
        String nameTxt = UrlUtils.replaceLineBreaks(this.nameEdit
                .getText().toString().trim());
        if (TextUtils.isEmpty(nameTxt)) {
            ToastUtils.showShort("请输入群聊名");
            return;
        }
        String introTxt = this.introEdit.getText().toString().trim();
        // do
        showProgress();
        NimComponents.getNimController().updateTeamInfo(
                teamItem.teamId, nameTxt, introTxt, new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The result is cast to CommonResult, but none of its contents are read.
                        onUpdateSuccess((CommonResult) result);
                    }

                    public void onUpdateSuccess(CommonResult result) {
                        hideProgress();
                        ToastUtils.showShort("修改成功");
                        // 刷新
                        LocalBroadcasts.sendAction("Broadcast_TEAM_SETTING_RELOAD");
                        finish();
                    }

                    @Override
                    public void onFailed(APIStatus errorResponse) {
                        hideProgress();
                        // On failure the screen stays open with the typed text, so the save can be
                        // retried.
                        ToastUtils.showShort(errorResponse.getMessage());
                    }
                });
    }

    @Override
    public void onLeftClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        String nameTxt = this.nameEdit.getText().toString().trim();
        String introTxt = this.introEdit.getText().toString().trim();

        // 有改变
        if (teamItem != null
                && teamItem.myUserItem != null
                && teamItem.myUserItem.isOwn()
                && (!nameTxt.equals(teamItem.name) || (teamItem.introduce != null
                && !introTxt.equals(teamItem.introduce)) || (teamItem.introduce == null && !TextUtils
                .isEmpty(introTxt)))) {
            // "按错了" just closes the dialog and stays. "离开" calls
            // TeamInfoActivity.super.onBackPressed() to skip this override, so the unsaved-changes
            // check is not run again.
            ConfirmDialog confirmDialog = ConfirmDialog.create(getActivity()).setTitleText("你还没保存修改哦，确定离开吗？")
                    .setConfirmButton("按错了", (v, words, dialog) -> true)
                    .setCancelButton("离开", (v, words, dialog) -> {
                        TeamInfoActivity.super.onBackPressed();
                        return true;
                    });
            confirmDialog.show();
            VdsAgent.showDialog((Dialog) confirmDialog);
            return;
        }
        super.onBackPressed();
    }
}
