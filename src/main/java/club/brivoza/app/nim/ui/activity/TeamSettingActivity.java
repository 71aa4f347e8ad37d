/*
 * Shows and edits the settings of one chat team, identified by the EXTRA_ID intent extra: its
 * name, intro, the user's nickname in the team, the team alias ("mask") feature, mute, the member
 * grid, and leaving or deleting the team. initData reads the id and calls loadTeam, which fetches
 * the team into teamItem and then calls loadMembers; loadMembers fills the grid, binds the labels
 * through bindTeamItem and reveals the content. Switch listeners and edit screens send each change
 * to the server, then update teamItem and the member grid in place. On failure or cancel they put
 * the switch back with setCheckedNoEvent. Local broadcasts trigger reloads, and isDeleting blocks
 * those reloads while the team is being left or deleted.
 */
package club.brivoza.app.nim.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.model.EnumTeamMembersType;
import club.brivoza.app.nim.model.entity.TeamAliasVO;
import club.brivoza.app.nim.model.entity.TeamEditInputData;
import club.brivoza.app.nim.model.result.TeamUserListResult;
import club.brivoza.app.nim.ui.adapter.TeamMembersListAdapter;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.utils.ShareHelper;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kyleduo.switchbutton.SwitchButton;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.STeamItemVO;
import com.netease.nim.uikit.app.model.TeamUserItemVO;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the settings rows, dispatched by view id, and as the item click
 * listener for the member grid, dispatched by item type.
 */
public class TeamSettingActivity extends AppBaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private RecyclerView membersRecycler;
    private TextView teamNameText;
    private TextView introText;
    private TextView myNameText;
    private TextView aliasText;
    private TextView myNameLabel;
    private ImageView maskIcon;
    private TextView maskMySwitchText;
    private TextView maskOffText;
    private SwitchButton maskOpenSwitch;
    private SwitchButton maskUsedSwitch;
    private SwitchButton muteSwitch;

    private View dismissView;
    private TextView dismissText;
    private View ownView;
    private View maskMyDetailView;
    private View maskOwnOpenView;
    private View editMyNicknameButton;
    private View membersListButton;
    private TeamMembersListAdapter membersAdapter;

    private View mainView;
    private View errorView;

    private String teamId;
    /**
     * Stays null until the first successful loadTeam. Click and switch handlers read it without a
     * check, so they rely on the team having loaded.
     */
    private STeamItemVO teamItem;
    /**
     * Backing list for the member grid. loadMembers clears and refills it, may replace it with a
     * sublist view of the first members, then appends the add and remove placeholder cells.
     */
    List<TeamUserItemVO> memberItems = new ArrayList<>();
    /**
     * Set when leaving or deleting starts, so loadTeam ignores reload broadcasts. It is reset only
     * on failure, because success finishes the activity.
     */
    private boolean isDeleting = false;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_team_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        membersRecycler = (RecyclerView) findViewById(R.id.rv_members);
        // Five columns; the cell size below is computed to fit exactly five per row.
        membersRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        // Cell width is the screen width minus six 15dp gutters (two edges and four between
        // cells), split over five columns. For example, a 1080px screen where 15dp is 45px gives
        // (1080 - 270) / 5 = 162px.
        int size = (AppUtils.getScreenWidth() - (AppUtils.dipToPx(15.0F) * 6)) / 5;
        membersAdapter = new TeamMembersListAdapter(getActivity(), size);
        membersRecycler.setAdapter(membersAdapter);
        TeamMembersListAdapter.MemberItemDecoration itemDecoration = new TeamMembersListAdapter.MemberItemDecoration();
        membersRecycler.addItemDecoration(itemDecoration);
        // Grid taps go to onItemClick, which tells placeholder cells apart from real members.
        membersAdapter.setOnItemClickListener(this);

        mainView = findViewById(R.id.ll_main);
        errorView = findViewById(R.id.ll_error);
        maskOffText = (TextView)findViewById(R.id.tv_mask_off);
        dismissText = (TextView)findViewById(R.id.tv_team_dismiss);
        maskOpenSwitch = (SwitchButton)findViewById(R.id.sb_team_mask_open);
        maskUsedSwitch = (SwitchButton)findViewById(R.id.sb_team_mask_used);
        muteSwitch = (SwitchButton)findViewById(R.id.sb_team_mute);

        teamNameText = (TextView) findViewById(R.id.tv_team_name);
        introText = (TextView) findViewById(R.id.tv_team_intro);
        myNameText = (TextView) findViewById(R.id.tv_team_myname);
        myNameLabel = (TextView) findViewById(R.id.tv_team_myname_text);
        aliasText = (TextView) findViewById(R.id.tv_team_alias);
        maskMySwitchText = (TextView) findViewById(R.id.ll_mask_my_switch);

        maskMyDetailView = findViewById(R.id.ll_mask_my_detail);
        dismissView = findViewById(R.id.ll_team_dismiss);
        ownView = findViewById(R.id.ll_team_own);
        maskOwnOpenView = findViewById(R.id.ll_mask_own_open);
        maskIcon = (ImageView)findViewById(R.id.iv_team_mask_icon);
        editMyNicknameButton = findViewById(R.id.btn_edit_team_my_nickname);
        membersListButton = findViewById(R.id.btn_team_members_list);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_edit_team_my_nickname).setOnClickListener(this);
        findViewById(R.id.btn_team_members_list).setOnClickListener(this);
        findViewById(R.id.ll_team_transform).setOnClickListener(this);

        findViewById(R.id.ll_mask_my_detail).setOnClickListener(this);
        findViewById(R.id.ll_team_dismiss).setOnClickListener(this);
        findViewById(R.id.ll_team_invite).setOnClickListener(this);
        findViewById(R.id.ll_team_info).setOnClickListener(this);
        findViewById(R.id.btn_team_del).setOnClickListener(this);
        // Turning the team-wide alias option on or off needs confirmation first. The confirm text
        // depends on the requested state b.
        maskOpenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                String msg = "";
                if (b) {
                    msg = "开启后群员可以在本群使用马甲群聊，你确定吗？";
                } else {
                    msg = "关闭后群员不能再使用马甲群聊，已穿马甲的成员会保留当前马甲，你确定吗？";
                }
                DialogUtils.showConfirm(getActivity(), msg, "确定", "取消", new Consumer<EnumConfirmDialogButton>() {
                    @Override
                    public void accept(EnumConfirmDialogButton button) throws Exception {
                        // MIDDLE is treated as the confirm button. Any other choice puts the
                        // switch back without firing this listener again.
                        if (button == EnumConfirmDialogButton.MIDDLE) {
                            showProgress();
                            NimComponents.getNimController().setTeamVestEnable(teamId, b, new ApiCallback<CommonResult>(){
                                @Override
                                public void onSuccess(CommonResult commonResult) {
                                    hideProgress();
                                    ToastUtils.showShortRes(R.string.update_success);
                                    // teamItem is changed only after the server accepts the
                                    // change, then the mask rows are redrawn from it.
                                    teamItem.vestEnable = b;
                                    updateMaskState(teamItem.vestEnable, teamItem.myUserItem.isAlias());
                                }

                                @Override
                                public void onFailed(APIStatus status) {
                                    hideProgress();
                                    ToastUtils.showShort(status.getMessage());
                                    // The failed request reverts the switch silently, so no second
                                    // confirm dialog opens.
                                    maskOpenSwitch.setCheckedNoEvent(!b);
                                }
                            });
                        } else {
                            maskOpenSwitch.setCheckedNoEvent(!b);
                        }
                    }
                });
            }
        });

        // Controls whether the current user wears an alias in this team. Turning it on either
        // edits an existing alias or fetches a new one from the server.
        maskUsedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    // If the user already has an alias, the alias dialog opens with request 258
                    // instead of asking the server for a new alias. Its result is handled in
                    // onActivityResult.
                    if (teamItem.meHasVest()) {
                        editMyAlias();
                    } else {
                        showProgress();
                        // With no alias yet, the server is asked for one. The returned name and
                        // icon are stored in teamItem, patched into the user's grid cell, and the
                        // whole view is rebound.
                        NimComponents.getNimController().refreshTeamAlias(teamId, new ApiCallback<TeamAliasVO>() {
                            @Override
                            public void onSuccess(TeamAliasVO teamAliasVO) {
                                hideProgress();
                                if (isChecked) {
                                    maskMyDetailView.setVisibility(View.VISIBLE);
                                } else {
                                    maskMyDetailView.setVisibility(View.GONE);
                                }
                                teamItem.myUserItem.alias = teamAliasVO.name;
                                teamItem.myUserItem.aliasIcon = teamAliasVO.icon;
                                updateMemberAlias(teamAliasVO.name, teamAliasVO.icon);
                                bindTeamItem(teamItem);
                            }

                            @Override
                            public void onFailed(APIStatus status) {
                                hideProgress();
                                ToastUtils.showShort(status.getMessage());
                                maskUsedSwitch.setCheckedNoEvent(!isChecked);
                            }
                        });
                    }
                } else {
                    // Unchecking removes the alias on the server. On success, teamItem and the
                    // user's grid cell both lose the alias name and icon.
                    showProgress();
                    NimComponents.getNimController().clearTeamAlias(teamId, new ApiCallback<TeamAliasVO>() {
                        @Override
                        public void onSuccess(TeamAliasVO teamAliasVO) {
                            hideProgress();
                            teamItem.myUserItem.alias = null;
                            teamItem.myUserItem.aliasIcon = null;
                            // isChecked is false here, so the mask rows are drawn as not wearing
                            // an alias.
                            updateMaskState(teamItem.vestEnable, isChecked);
                            updateMemberAlias(null, null);
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            hideProgress();
                            ToastUtils.showShort(status.getMessage());
                            maskUsedSwitch.setCheckedNoEvent(!isChecked);
                        }
                    });
                }
            }
        });
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Checked means muted. Unchecked restores notification for all messages of the
                // team.
                TeamMessageNotifyTypeEnum muteType = isChecked ? TeamMessageNotifyTypeEnum.Mute : TeamMessageNotifyTypeEnum.All;
                NIMClient.getService(TeamService.class).muteTeam(teamId, muteType)
                        .setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                if (!isChecked) {
                                    Toast.makeText(getActivity(), "开启消息提醒成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "关闭消息提醒成功", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFailed(int code) {
                                Toast.makeText(getActivity(), "你已不在群里", Toast.LENGTH_SHORT).show();
                                muteSwitch.setCheckedNoEvent(!isChecked);
                            }

                            @Override
                            public void onException(Throwable exception) {
                                Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
                                muteSwitch.setCheckedNoEvent(!isChecked);
                            }
                        });
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("群设置");
        }
        // Without a team id nothing can load, so the screen closes at once.
        teamId = getIntent().getStringExtra("EXTRA_ID");
        if (TextUtils.isEmpty(teamId)) {
            finish();
            return;
        }
        loadTeam();
    }

    @Override
    protected String[] provideBroadcastActions() {
        // Actions this screen listens for; onReceiveBroadcast maps each one to a reload.
        return new String[]{
                "Broadcast_TEAM_MEMBERS_REFRESH",
                "Broadcast_TEAM_SETTING_RELOAD",
                "BC_UPDATE_TEAM"
        };
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // A member change reloads only the grid, while the two team-level actions refetch the
        // whole team. Action names are matched ignoring case.
        if ("Broadcast_TEAM_MEMBERS_REFRESH".equalsIgnoreCase(action)) {
            loadMembers();
        } else if ("Broadcast_TEAM_SETTING_RELOAD".equalsIgnoreCase(action)) {
            loadTeam();
        } else if ("BC_UPDATE_TEAM".equalsIgnoreCase(action)) {
            loadTeam();
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Every row is routed by view id. Several branches pass teamItem or teamId to other
        // screens, so they assume loadTeam has succeeded.
        switch (view.getId()) {
            case R.id.btn_edit_team_my_nickname:
                editMyNickname();
                break;
            case R.id.btn_team_members_list:
                NimComponents.getNimFlow().openTeamMembers(getActivity(), teamItem);
                break;
            case R.id.ll_team_transform:
                NimComponents.getNimFlow().openTeamTransform(getActivity(), teamId);
                break;
            case R.id.ll_mask_my_detail:
                editMyAlias();
                break;
            case R.id.ll_team_dismiss:
                dismissTeam();
                break;
            case R.id.ll_team_invite:
                ShareHelper.INSTANCE.shareTeam(getActivity(), teamItem);
                break;
            case R.id.ll_team_info:
                NimComponents.getNimFlow().openTeamInfo(getActivity(), teamItem);
                break;
            case R.id.btn_team_del:
                deleteTeam();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 256 results carry edited team name input, which goes to the deprecated
            // updateTeamName.
            case 256:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.hasExtra("EXTRA_DATA")) {
                        TeamEditInputData info = (TeamEditInputData)data.getSerializableExtra("EXTRA_DATA");
                        updateTeamName(info);
                    }
                }
                break;
            // 257 is the request code editMyNickname uses for the nickname editor.
            case 257:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.hasExtra("EXTRA_DATA")) {
                        TeamEditInputData info = (TeamEditInputData)data.getSerializableExtra("EXTRA_DATA");
                        updateTeamNickname(info);
                    }
                }
                break;
            // 258 is the request code editMyAlias uses. The returned alias replaces the user's
            // alias in teamItem and in the grid before the view is rebound.
            case 258:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.hasExtra("EXTRA_DATA")) {
                        TeamAliasVO aliasVO = (TeamAliasVO) data.getSerializableExtra("EXTRA_DATA");
                        teamItem.myUserItem.aliasIcon = aliasVO.icon;
                        teamItem.myUserItem.alias = aliasVO.name;
                        updateMemberAlias(aliasVO.name, aliasVO.icon);
                        bindTeamItem(teamItem);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void loadTeam() {
        // Skipped while leaving or deleting, so broadcasts sent during that time don't refetch a
        // team that is going away.
        if (isDeleting) {
            return;
        }
        showProgress();
        NimUIKit.getSugarAppProvider().loadTeamItem(teamId, new ApiCallback<STeamItemVO>(){
            @Override
            public void onSuccess(STeamItemVO vo) {
                NimUIKit.getSugarAppProvider().doTeamIcon(getActivity(), vo);
                hideProgress();
                teamItem = vo;
                // A team state of -1, or a role of -1 for the user's own entry, shows the error
                // view instead of the settings.
                if (teamItem.state == -1) {
                    showError();
                    return;
                }
                if (teamItem.myUserItem != null && teamItem.myUserItem.role == -1) {
                    showError();
                    return;
                }
                teamNameText.setText(vo.name);
                // With an empty intro, the owner sees a prompt to fill it in and other members see
                // no intro line.
                if (TextUtils.isEmpty(vo.introduce)) {
                    if (teamItem.myUserItem != null && teamItem.myUserItem.isOwn()) {
                        introText.setVisibility(View.VISIBLE);
                        introText.setText("点击填写简介");
                    } else {
                        introText.setVisibility(View.GONE);
                    }
                } else {
                    introText.setVisibility(View.VISIBLE);
                    introText.setText(vo.introduce);
                }
                // Set without events so that loading doesn't open the confirm dialog.
                maskOpenSwitch.setCheckedNoEvent(vo.vestEnable);
                updateMaskState(vo.vestEnable, vo.meHasVest());
                // The content view is revealed by loadMembers when it succeeds, not here.
                loadMembers();

                // The mute state comes from the locally cached Team. If the cache has no entry,
                // the switch keeps its current value.
                Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
                if (team != null) {
                    updateMuteState(team.getMessageNotifyType() == TeamMessageNotifyTypeEnum.Mute);
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                hideProgress();
                ToastUtils.showShort(status.getMessage());
            }
        });
    }

    private void loadMembers() {
        if (teamItem == null) {
            return;
        }
        // Requests members with the arguments 0 and "10". On failure only a toast shows, so on the
        // first load the content view may stay hidden.
        NimComponents.getNimController().getTeamMembers(teamId, 0, "10", new ApiCallback<TeamUserListResult>() {
            @Override
            public void onSuccess(TeamUserListResult result) {
                memberItems.clear();
                if (result != null && result.items != null) {
                    memberItems.addAll(result.items);
                }
                //群主显示添加和删除入口，其他成员只显示添加入口
                if (teamItem.myUserItem != null && teamItem.myUserItem.isOwn()) {
                    // Owners get both add and remove cells, so at most 8 members are kept and the
                    // grid holds 10 cells, two rows of five. For example, 12 members become 8
                    // members plus 2 placeholders, and the full-list button appears.
                    if (memberItems.size() > 8) {
                        memberItems = memberItems.subList(0, 8);
                        membersListButton.setVisibility(View.VISIBLE);
                    }
                    memberItems.add(new TeamUserItemVO(TeamUserItemVO.TYPE_ADD));
                    memberItems.add(new TeamUserItemVO(TeamUserItemVO.TYPE_DEL));
                } else {
                    // Non-owners get only the add cell, so up to 9 members plus that cell also
                    // make 10 cells.
                    if (memberItems.size() > 9) {
                        memberItems = memberItems.subList(0, 9);
                        membersListButton.setVisibility(View.VISIBLE);
                    }
                    memberItems.add(new TeamUserItemVO(TeamUserItemVO.TYPE_ADD));
                }
                membersAdapter.setNewData(memberItems);
                // Rebinds the labels and mask rows from teamItem, then swaps the error view for
                // the main view.
                bindTeamItem(teamItem);
                showContent();
            }

            @Override
            public void onFailed(APIStatus status) {
                ToastUtils.showShort(status.getMessage());
            }
        });
    }

    //更新解散群按钮
    private void updateDismissState(boolean b) {
        // b is whether the user owns the team. Owners get the dissolve label and the owner-only
        // rows; others get the leave label, and those rows are hidden.
        if (b) {
            dismissText.setText("解散群聊");
            ownView.setVisibility(View.VISIBLE);
            maskOwnOpenView.setVisibility(View.VISIBLE);
        } else {
            dismissText.setText("退出群聊");
            ownView.setVisibility(View.GONE);
            maskOwnOpenView.setVisibility(View.GONE);
        }
    }

    //更新App的使用马甲信息
    private void updateMaskState(boolean vestEnable, boolean isAlias) {
        // When the team disables aliases, the nickname shows at full opacity. A user without an
        // alias gets disabled alias controls, while a user still wearing one keeps the off-text
        // enabled and the switch checked.
        if (!vestEnable) {
            myNameLabel.setAlpha(1);
            myNameText.setAlpha(1);
            if (!isAlias) { //没穿马甲
                maskMySwitchText.setEnabled(false);
                maskUsedSwitch.setEnabled(false);
                maskMySwitchText.setText("我的马甲");
                maskOffText.setEnabled(false);
            } else {
                maskOffText.setEnabled(true);
            }
            maskOffText.setVisibility(View.VISIBLE);
            maskUsedSwitch.setCheckedNoEvent(isAlias);
        } else {
            maskMySwitchText.setText("我的马甲");
            maskOffText.setVisibility(View.GONE);
            maskUsedSwitch.setCheckedNoEvent(isAlias);
            maskMySwitchText.setEnabled(true);
            maskOffText.setEnabled(true);
            // With aliases enabled and one worn, the nickname row is dimmed to half opacity
            // because the alias is shown instead.
            if (isAlias) { //穿
                myNameLabel.setAlpha(0.5f);
                myNameText.setAlpha(0.5f);
            } else {
                myNameLabel.setAlpha(1);
                myNameText.setAlpha(1);
            }
            maskUsedSwitch.setEnabled(true);
        }

        // The detail row follows the switch, which both branches have just set to isAlias.
        if (maskUsedSwitch.isChecked()) {
            maskMyDetailView.setVisibility(View.VISIBLE);
        } else {
            maskMyDetailView.setVisibility(View.GONE);
        }
    }

    @Deprecated
    private void updateTeamName(TeamEditInputData info) {
        // The input is trimmed before comparing. A request is sent only if the current name is
        // empty or differs: name "A" with input " A " sends nothing.
        final String modifyItem = info.inputText.trim();
        String teamName = teamItem.name;
        //若无变化则不进行操作
        if (TextUtils.isEmpty(teamName) || (teamName != null && !teamName.equals(modifyItem))) {
            showProgress();
            NimComponents.getNimController().updateTeamName(teamId, modifyItem, new ApiCallback<CommonResult>() {
                @Override
                public void onSuccess(CommonResult commonResult) {
                    hideProgress();
                    teamNameText.setText(modifyItem);
                    ToastUtils.showShortRes(R.string.update_success);
                }

                @Override
                public void onFailed(APIStatus status) {
                    ToastUtils.showShort(status.getMessage());
                    hideProgress();
                }
            });
        }
    }

    private void updateTeamNickname(TeamEditInputData info) {
        // The account nickname is kept as a fallback. An empty input clears the team nickname, and
        // both the label and the stored teamNick fall back to this value.
        final String teamNickName = teamItem.myUserItem.nickName;
        final String modifyItem = info.inputText.trim();
        final String currentTeamNick = teamItem.myUserItem.teamNick;
        // Same rule as the team name: request only if there is no team nickname yet or the trimmed
        // input differs from it.
        if (TextUtils.isEmpty(currentTeamNick) || (currentTeamNick != null && !currentTeamNick.equals(modifyItem))) {
            showProgress();
            NimComponents.getNimController().updateTeamNick(teamId, modifyItem, new ApiCallback<CommonResult>() {
                @Override
                public void onSuccess(CommonResult commonResult) {
                    hideProgress();
                    myNameText.setText(TextUtils.isEmpty(modifyItem) ? teamNickName : modifyItem);
                    teamItem.myUserItem.teamNick = TextUtils.isEmpty(modifyItem) ? teamNickName : modifyItem;
                    ToastUtils.showShortRes(R.string.update_success);

                    // Finds the current user's cell by id and patches its nickname, so only that
                    // cell redraws.
                    int index = -1;
                    for (int i = 0; i < membersAdapter.getData().size(); i++) {
                        TeamUserItemVO item = (TeamUserItemVO) membersAdapter.getData().get(i);
                        if (item.id.equals(BaseConfig.uid)) {
                            item.teamNick = TextUtils.isEmpty(modifyItem) ? teamNickName : modifyItem;
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        membersAdapter.notifyItemChanged(index);
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    ToastUtils.showShort(status.getMessage());
                    hideProgress();
                }
            });
        }
    }

    private void editMyNickname() {
        // Nickname edits are refused while an alias is worn, because the alias replaces the
        // nickname in this team.
        if (teamItem != null && teamItem.meHasVest()) {
            ToastUtils.showShort("你正在使用马甲身份");
            return;
        }
        TeamEditInputData info = new TeamEditInputData();
        info.title = "我在本群的昵称";
        info.inputText = myNameText.getText().toString();
        info.hintText = "最长8个字";
        info.emptyMsg = "";
        // The edited text comes back in onActivityResult under 257 and goes to updateTeamNickname.
        NimComponents.getNimFlow().openTeamEditInput(getActivity(), 257, info);
    }

    private void showError() {
        hideProgress();
        mainView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        hideProgress();
        mainView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Labels, intro, alias and owner rows are bound only when the user's own member entry exists.
     * The mask state is always redrawn, and a missing entry counts as no alias.
     */
    private void bindTeamItem(STeamItemVO data) {
        if (data.myUserItem != null) {
            myNameText.setText(data.myUserItem.getTeamShowName());
            teamNameText.setText(data.name);
            if (TextUtils.isEmpty(data.introduce)) {
                if (teamItem.myUserItem.isOwn()) {
                    introText.setVisibility(View.VISIBLE);
                    introText.setText("点击填写简介");
                } else {
                    introText.setVisibility(View.GONE);
                }
            } else {
                introText.setVisibility(View.VISIBLE);
                introText.setText(data.introduce);
            }
            maskUsedSwitch.setCheckedNoEvent(data.myUserItem.isAlias());
            if (data.myUserItem.isAlias()) {
                // The alias name and icon are written only when an alias is worn. Otherwise the
                // old values stay in the hidden detail row.
                showAlias(data.myUserItem.alias, data.myUserItem.getShowIcon());
            }
            updateDismissState(data.myUserItem.isOwn());
        }
        updateMaskState(data.vestEnable, data.myUserItem != null && data.myUserItem.isAlias());
    }

    private void showAlias(String alias, String icon) {
        aliasText.setText(alias);
        // Loads the alias icon into the mask image with Glide.
        GlideImageLoader.INSTANCE.loadImageSimple(getActivity(), icon, maskIcon);
    }

    private void editMyAlias() {
        // The dialog result returns under request 258 and is applied in onActivityResult.
        NimComponents.getNimFlow().openTeamAliasDialog(getActivity(), 258, teamItem);
    }

    /**
     * Finds the current user's cell by an id match that ignores case, updates its alias fields and
     * redraws only that cell. Null alias values clear them. If no cell matches, nothing redraws.
     */
    private void updateMemberAlias(String alias, String aliasIcon) {
        int index = -1;
        for (int i = 0; i < membersAdapter.getData().size(); i++) {
            TeamUserItemVO item = (TeamUserItemVO) membersAdapter.getData().get(i);
            if (item!= null && BaseConfig.uid.equalsIgnoreCase(item.id)) {
                item.alias = alias;
                item.aliasIcon = aliasIcon;
                index = i;
                break;
            }
        }
        if (index >= 0) {
            membersAdapter.notifyItemChanged(index);
        }
    }

    private void dismissTeam() {
        String content = "将退出群聊并删除聊天记录，你确定吗？";
        // Owners get the dissolve warning and others the leave warning. Both paths call the same
        // exitTeam request.
        if (teamItem != null && teamItem.myUserItem != null && teamItem.myUserItem.isOwn()) {
            content = "你将解散该群，所有群员都不可再通过该群聊天，你确定吗？";
        }
        DialogUtils.showConfirm(getActivity(), content, "确定", "取消", new Consumer<EnumConfirmDialogButton>() {
            @Override
            public void accept(EnumConfirmDialogButton button) throws Exception {
                if (button == EnumConfirmDialogButton.MIDDLE) {
                    // Set before the request, so reload broadcasts are ignored while leaving.
                    isDeleting = true;
                    showProgress();
                    NimComponents.getNimController().exitTeam(teamId, new ApiCallback<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult commonResult) {
                            ArrayList<String> dialogIds = new ArrayList<>();
                            dialogIds.add(teamId);
                            // After leaving on the server, a second call cleans the team
                            // conversation. The screen closes only when both calls succeed.
                            NimComponents.getNimController().cleanTeams(dialogIds, new ApiCallback<CommonResult>() {
                                @Override
                                public void onSuccess(CommonResult commonResult) {
                                    hideProgress();
                                    // BC_PAGE_FINISH and the recent-contact clean broadcast
                                    // carrying the team id let other screens react before this one
                                    // finishes.
                                    LocalBroadcasts.sendAction("BC_PAGE_FINISH");
                                    Intent intent = new Intent("BC_RECENT_CONTACTS_CLEAN");
                                    intent.putExtra("BC_RECENT_CONTACTS_CLEAN", teamId);
                                    LocalBroadcasts.sendIntent(intent);
                                    finish();
                                }

                                @Override
                                public void onFailed(APIStatus status) {
                                    // Either failure clears isDeleting, so reloads work again and
                                    // the user stays on the screen.
                                    isDeleting = false;
                                    hideProgress();
                                    ToastUtils.showShort(status.getMessage());
                                }
                            });
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            isDeleting = false;
                            hideProgress();
                            ToastUtils.showShort(status.getMessage());
                        }
                    });
                }
            }
        });
    }

    private void deleteTeam() {
        // Unlike dismissTeam, this does not wait for the server clean. The local recent contact
        // and chat history are removed and the screen finishes at once. The callback only resets
        // isDeleting on failure.
        isDeleting = true;
        ArrayList<String> dialogIds = new ArrayList<>();
        dialogIds.add(teamId);
        NimComponents.getNimController().cleanTeams(dialogIds, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult commonResult) {

            }

            @Override
            public void onFailed(APIStatus status) {
                isDeleting = false;
            }
        });

        //删除本地会话和聊天记录
        NIMClient.getService(MsgService.class).deleteRecentContact2(teamId, SessionTypeEnum.Team);
        NIMClient.getService(MsgService.class).clearChattingHistory(teamId, SessionTypeEnum.Team);
        LocalBroadcasts.sendAction("BC_PAGE_FINISH");
        finish();
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Placeholder cells open the member picker in add or remove mode. A real member wearing an
        // alias shows a toast instead of their profile; any other member opens their user detail.
        TeamUserItemVO itemVO = (TeamUserItemVO) baseQuickAdapter.getData().get(position);
        switch (itemVO._itemType) {
            case TeamUserItemVO.TYPE_ADD://添加
                NimComponents.getNimFlow().openAddMembers(getActivity(), teamId, EnumTeamMembersType.add);
                break;
            case TeamUserItemVO.TYPE_DEL://删除
                NimComponents.getNimFlow().openAddMembers(getActivity(), teamId, EnumTeamMembersType.del);
                break;
            default:
                if (itemVO.isAlias()) {
                    ToastUtils.showShort(itemVO.aliasToast());
                } else {
                    UserModule.sharedFlow().openUserDetail(getActivity(), itemVO.id, EnterPathEnum.other);
                }
                break;
        }
    }

    private void updateMuteState(boolean b) {
        // Set without events, so syncing from the cache doesn't send a mute request.
        muteSwitch.setCheckedNoEvent(b);
    }
}
