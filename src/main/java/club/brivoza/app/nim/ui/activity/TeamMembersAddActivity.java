/*
 * Runs one member-picking screen in three modes, chosen by the inherited teamMembersType: inviting
 * users to a team (add), choosing the first members of a new team (create), and removing members
 * (del). In add and create modes the default list is built from recent one-to-one NIM sessions. In
 * del mode the default list is the team's member list, loaded page by page, and a keyword search
 * pages through results with a separate offset. Picks accumulate in the inherited selectedAdapter,
 * and every list refresh re-applies their check marks. The title bar's right button then sends
 * invitations, creates the team (possibly under a vest identity), or kicks members after a
 * confirmation. Each action finishes the screen when it succeeds.
 */
package club.brivoza.app.nim.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.model.EnumTeamMembersType;
import club.brivoza.app.nim.model.entity.ExtraTeamCreateData;
import club.brivoza.app.nim.model.param.ImTeamCreateParam;
import club.brivoza.app.nim.model.result.TeamUserListResult;
import club.brivoza.app.user.ui.activity.BaseSearchUserActivity;
import club.brivoza.app.utils.DialogUtils;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogHelper;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nim.uikit.app.model.TeamUserItemVO;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/***************
 * 添加成员、删除成员、创建群组选成员，使用共用的一份代码
 ***************/
public class TeamMembersAddActivity extends BaseSearchUserActivity {
    /**
     * Set only in create mode, and only when the intent carries EXTRA_DATA. confirmCreateTeam and
     * createTeam read it without a null check, so create mode depends on that extra being present.
     */
    private ExtraTeamCreateData createData;
    private TextView titleView;
    /**
     * Holds the one-to-one recent contacts collected by refreshSelectedBar. It is only appended to
     * here, and showEmptyState(true) shows it as the default list.
     */
    private ArrayList<UserBrief> recentContacts = new ArrayList<>();

    /**
     * 1 << 12 gives the request code 4096.
     */
    public final static int REQ_TEAM_MEMBERS_ADD=1<<12;

    /**
     * Holds the offset of the next member page in del mode. 0 means the next response replaces the
     * list, and a negative value returned by the server means no pages remain. loadDefaultList
     * resets it to 0.
     */
    private int memberPageOffset = 0;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_team_search_user;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Header shown above the recent-contacts list; showEmptyState toggles it.
        titleView = (TextView) findViewById(R.id.tv_list_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Every mode-specific setup sits inside this check, including the first member load in del
        // mode, so without a title bar none of it runs.
        if (hasSDKTitleBar()) {
            switch (teamMembersType) {
                case add:
                    mSDKTitleBar.setTitle("群聊邀请");
                    mSDKTitleBar.setRightLabel("确定", null, -1);
                    refreshSelectedBar();
                    break;
                case create:
                    mSDKTitleBar.setTitle("创建群聊");
                    mSDKTitleBar.setRightLabel("确定", null, -1);
                    // A non-empty tragetId replaces teamId, so refreshSelectedBar pre-selects the
                    // recent contact whose id matches it.
                    if (getIntent().hasExtra("EXTRA_DATA")) {
                        createData = (ExtraTeamCreateData) getIntent().getExtras().getSerializable("EXTRA_DATA");
                        if (!TextUtils.isEmpty(createData.tragetId)) {
                            teamId = createData.tragetId;
                        }
                    }
                    refreshSelectedBar();
                    break;
                case del:
                    searchInput.setHint("搜索成员群昵称/网名/备注名");
                    mSDKTitleBar.setTitle("移除群员");
                    mSDKTitleBar.setRightLabel("移除", null, -1);
                    // The progress shown here is hidden by the first member page or by a load
                    // failure.
                    showProgress();
                    //加载更多移除成员列表
                    resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            //1：成员列表，2：搜索结果
                            if (searchMode==1) {
                                loadTeamMembers();
                            }else if (searchMode==2){
                                searchMembers();
                            }
                        }
                    },resultRecycler);
                    loadTeamMembers();
                    break;
            }
            // The right label starts dimmed (the 0x80 alpha prefix) until something is selected;
            // setSelectedBarVisible switches between the two colours.
            mSDKTitleBar.setRightTextColor(Color.parseColor("#805856D6"));
        }
    }

    @Override
    public void onRightClicked() {
        final ArrayList<String> selected = selectedAdapter.getSelectedIds();

        // An empty selection stops here with a mode-specific toast, so none of the three actions
        // below ever runs with no ids.
        if (selected == null || selected.isEmpty()) {
            if (teamMembersType == EnumTeamMembersType.del) {
                ToastUtils.showShort("请选择你想移除的用户");
            } else {
                ToastUtils.showShort("请选择你想邀请的用户");
            }
            return;
        }
        switch (teamMembersType) {
            case add:
                sendInvitations(targetId, selected);
                break;
            case create:
                //创建群之前，判断是否有马甲能力，有的话，展示弹窗问用实名还是马甲来创建群。
                confirmCreateTeam(selected);
                break;
            case del:
                DialogHelper.showConfirmDialog(getActivity(), "你将移除" + selected.size() + "名群成员，确定吗？", "确定", "取消", new Consumer<EnumConfirmDialogButton>() {
                    @Override
                    public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {
                        // Only a MIDDLE result proceeds to removal; any other button leaves the
                        // selection and screen as they are.
                        if (enumConfirmDialogButton == EnumConfirmDialogButton.MIDDLE) {
                            removeMembers(targetId, selected);
                        }
                    }
                });
                break;
        }
    }

    /**
     * On success it sends Broadcast_TEAM_MEMBERS_REFRESH before finishing. TeamMembersListActivity
     * finishes itself on that action, so the member grid is not left showing removed users. On
     * failure the screen stays open with the selection intact.
     */
    private void removeMembers(String targetId, final ArrayList<String> members) {
        showProgress();
        NimComponents.getNimController().kickTeamMembers(targetId, members, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult commonResult) {
                hideProgress();
                ToastUtils.showShort("已成功移除" + members.size() + "名群成员");
                LocalBroadcasts.sendAction("Broadcast_TEAM_MEMBERS_REFRESH");
                finish();
            }

            @Override
            public void onFailed(APIStatus failed) {
                hideProgress();
                ToastUtils.showShort(failed.getMessage());
            }
        });
    }

    private void sendInvitations(String targetId, ArrayList<String> members) {
        showProgress();
        NimComponents.getNimController().inviteTeamMembers(targetId, members, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult commonResult) {
                hideProgress();
                ToastUtils.showShort("已发送邀请");
                finish();
            }

            @Override
            public void onFailed(APIStatus failed) {
                hideProgress();
                ToastUtils.showShort(failed.getMessage());
            }
        });
    }

    /**
     * With vestEnable the user picks an identity from three labels. The chosen string is compared
     * against the list entries: the first calls createTeam with isVest false, the second with
     * isVest true, and the third or anything else does nothing. Without vestEnable the team is
     * created under the real identity straight away.
     */
    private void confirmCreateTeam(final ArrayList<String> inviteUserIds) {
        if (createData.vestEnable) {
            final ArrayList<String> list = new ArrayList<String>();
            list.add("实名邀请");
            list.add("穿上马甲邀请");
            list.add("取消");
            DialogUtils.showTitledList(getActivity(), "你将创建马甲群聊，你希望使用什么身份邀请其他用户？", list, new Consumer<String>() {
                @Override
                public void accept(String string) throws Exception {
                    if (string.equals(list.get(0))) {
                        createTeam(inviteUserIds, false);
                    } else if (string.equals(list.get(1))) {
                        createTeam(inviteUserIds, true);
                    }
                }

            });
        } else {
            createTeam(inviteUserIds, false);
        }
    }

    /**
     * Name, introduction and vestEnable come from createData. isVest records the identity chosen
     * in confirmCreateTeam. RESULT_OK lets the caller that started this screen for a result learn
     * that the team exists.
     */
    private void createTeam(ArrayList<String> inviteUserIds, boolean isVest) {
        showProgress();
        ImTeamCreateParam param = new ImTeamCreateParam();
        param.name = createData.name;
        param.introduce = createData.introduce;
        param.inviteUserIds = inviteUserIds;
        param.vestEnable = createData.vestEnable;
        param.isVest = isVest;
        NimComponents.getNimController().createTeam(param, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult commonResult) {
                hideProgress();
                ToastUtils.showShort("创建成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(APIStatus failed) {
                hideProgress();
                ToastUtils.showShort(failed.getMessage());
            }
        });
    }

    /**
     * Asynchronously reads the recent sessions and keeps only one-to-one ones. Nickname and avatar
     * are filled from the UIKit user-info provider when it returns an entry, otherwise the item
     * carries only its id. A contact whose id matches teamId, ignoring case, is pre-selected.
     * showEmptyState(true) runs after each kept contact, so the list is redrawn as it grows and
     * ends up showing every contact.
     */
    private void refreshSelectedBar() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> contacts, Throwable throwable) {
                if (code == ResponseCode.RES_SUCCESS && contacts != null) {
                    for (RecentContact rc : contacts) {
                        if (rc.getSessionType() == SessionTypeEnum.P2P) {
                            UserBrief item = new UserBrief();
                            item.id = rc.getContactId();
                            item._extData = rc;
                            UserInfo vo = NimUIKitImpl.getUserInfoProvider().getUserInfo(rc.getContactId());
                            if (vo != null) {
                                item.nickName = vo.getName();
                                item.icon = vo.getAvatar();
                            }
                            recentContacts.add(item);
                            if (rc.getContactId().equalsIgnoreCase(teamId)) {
                                //自动选中与目标用户的最近会话
                                selectedAdapter.addUser(item);
                            }
                            showEmptyState(true);
                        }
                    }
                }
            }
        });
    }

    private void loadTeamMembers() {
        // The page size is passed as the string "50", and the page starts at memberPageOffset.
        NimComponents.getNimController().getTeamMembers(targetId, memberPageOffset, "50", new ApiCallback<TeamUserListResult>() {
            @Override
            public void onSuccess(TeamUserListResult teamMemberListResult) {
                handleResult(teamMemberListResult);
            }

            private void handleResult(TeamUserListResult teamMemberListResult) {
                // A null result or item list changes nothing: the list, the offset and the
                // progress stay as they were.
                if (teamMemberListResult != null && teamMemberListResult.items != null) {
                    showEmptyState(false);
                    // Only the first page hides the progress and clears old rows; later pages
                    // append.
                    if (memberPageOffset == 0) {
                        hideProgress();
                        resultAdapter.getData().clear();
                    }
                    for (TeamUserItemVO vo : teamMemberListResult.items) {
                        // The current user (BaseConfig.uid) is never listed, so a user cannot pick
                        // themself for removal from these pages.
                        if (!BaseConfig.uid.equals(vo.id)) {
                            UserBrief item = new UserBrief();
                            item.alias = vo.alias;
                            item.icon = vo.getShowIcon();
                            item.nickName = vo.getShowName();
                            item.id = vo.id;
                            resultAdapter.addData(item);
                        }
                    }
                    //同步已选中用户的勾选状态
                    for (int i = 0; i < resultAdapter.getData().size(); i++) {
                        if (selectedAdapter.containsId(resultAdapter.getData().get(i).id)) {
                            resultAdapter.setChecked(i, true);
                        } else {
                            resultAdapter.setChecked(i, false);
                        }
                    }

                    // For example, a response with offset 50 keeps load-more open and the next
                    // request starts at 50. A response with offset -1 ends paging, and that -1
                    // stays stored until loadDefaultList resets it.
                    if (teamMemberListResult.offset < 0) {
                        resultAdapter.loadMoreEnd(true);
                    } else {
                        resultAdapter.loadMoreComplete();
                    }
                    memberPageOffset = teamMemberListResult.offset;
                }
            }

            @Override
            public void onFailed(APIStatus failed) {
                ToastUtils.showShort(failed.getMessage());
                hideProgress();
            }
        });
    }

    /**
     * With canAdd and at least one recent contact, the recent contacts replace the list with their
     * header, and the inherited offset becomes -1 with load-more ended, so scrolling cannot page
     * this list. Otherwise the header is hidden and the rows are left as they are. In every case
     * the selection count then sets emptyView and the right label's colour.
     */
    @Override
    protected void showEmptyState(boolean canAdd) {
        resultRecycler.setVisibility(View.VISIBLE);
        if (canAdd) {
            if (!recentContacts.isEmpty()) {
                //有最近聊天
                titleView.setVisibility(View.VISIBLE);
                resultAdapter.setNewData(recentContacts);
                //同步已选中用户的勾选状态
                for (int i = 0; i < resultAdapter.getData().size(); i++) {
                    if (selectedAdapter.containsId(resultAdapter.getData().get(i).id)) {
                        resultAdapter.setChecked(i, true);
                    } else {
                        resultAdapter.setChecked(i, false);
                    }
                }
                offset = -1;
                resultAdapter.loadMoreEnd();
            }else {
                titleView.setVisibility(View.GONE);
            }
        }else {
            titleView.setVisibility(View.GONE);
        }
        // emptyView is shown exactly when at least one user is selected.
        if (selectedAdapter.getData().size() > 0) {
            emptyView.setVisibility(View.VISIBLE);
            setSelectedBarVisible(true);
        } else {
            emptyView.setVisibility(View.GONE);
            setSelectedBarVisible(false);
        }
    }

    @Override
    protected void setSelectedBarVisible(boolean selectable) {
        // Only the right label's colour changes: solid when something is selected, the 0x80-alpha
        // variant when nothing is.
        if (selectable) {
            mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));
        } else {
            mSDKTitleBar.setRightTextColor(Color.parseColor("#805856D6"));
        }
    }

    @Override
    protected void search() {
        // In del mode startSearch rejects empty input and pages through team members. The other
        // modes hand off to the inherited searchUsers. Both modes restart at offset 0.
        if (teamMembersType == EnumTeamMembersType.del) {
            offset = 0;
            startSearch();
        } else {
            offset=0;
            searchUsers();
        }
    }

    @Override
    protected void loadDefaultList() {
        // Del mode restarts member paging from the first page; the other modes redraw the
        // recent-contacts list.
        if (teamMembersType == EnumTeamMembersType.del) {
            memberPageOffset = 0;
            loadTeamMembers();
        } else {
            showEmptyState(true);
        }
    }

    @Override
    protected void showNoResult() {
        // The order matters: showEmptyState makes the recycler VISIBLE, and hiding it afterwards
        // leaves the no-result view in place.
        showEmptyState(false);
        resultRecycler.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean isSelectable(int position) {
        // Only del mode refuses a row, and only the current user's row; add and create allow every
        // row.
        if (teamMembersType == EnumTeamMembersType.del) {
            if (resultAdapter != null && resultAdapter.getData().get(position) != null && resultAdapter.getData().get(position).id.equals(BaseConfig.uid)) {
                ToastUtils.showShort("不能选择自己");
                return false;
            }
        }
        return true;
    }

    private void searchMembers() {
        // Uses the inherited offset, not memberPageOffset, so search paging and member paging don't
        // disturb each other.
        NimComponents.getNimController().searchTeamMembers(targetId, offset, searchInput.getText().toString(), new ApiCallback<TeamUserListResult>() {
            @Override
            public void onSuccess(TeamUserListResult data) {
                // The keyword is read from searchInput each time a page is requested, so load-more
                // pages use whatever text is in the box at that moment.
                super.onSuccess(data);
                handleResult(data);
            }


            private void handleResult(TeamUserListResult teamMemberListResult) {
                if (teamMemberListResult != null) {
                    showEmptyState(false);

                    // On the first page old rows are cleared and the recycler is hidden. An empty
                    // result stores the returned offset, ends load-more, shows a toast and stops
                    // there, so the recycler stays hidden.
                    if (offset == 0) {
                        hideProgress();
                        resultAdapter.getData().clear();
                        resultRecycler.setVisibility(View.INVISIBLE);
                        if (teamMemberListResult.items == null || teamMemberListResult.items.isEmpty()) {
                            offset=teamMemberListResult.offset;
                            resultAdapter.loadMoreEnd(true);
                            ToastUtils.showLong("没有找到这个关键字的数据，换个试试~");
                            return;
                        }
                    }

                    // Here the first page has items, so the recycler hidden above is shown again
                    // before rows are added.
                    if (offset == 0) {
                        resultRecycler.setVisibility(View.VISIBLE);
                    }

                    for (TeamUserItemVO vo : teamMemberListResult.items) {
                        if (!BaseConfig.uid.equals(vo.id)) {
                            UserBrief item = new UserBrief();
                            item.alias = vo.alias;
                            item.icon = vo.getShowIcon();
                            item.nickName = vo.getShowName();
                            item.id = vo.id;
                            resultAdapter.addData(item);
                        }
                    }
                    //同步已选中用户的勾选状态
                    for (int i = 0; i < resultAdapter.getData().size(); i++) {
                        if (selectedAdapter.containsId(resultAdapter.getData().get(i).id)) {
                            resultAdapter.setChecked(i, true);
                        } else {
                            resultAdapter.setChecked(i, false);
                        }
                    }

                    // A negative returned offset ends search paging the same way as in
                    // loadTeamMembers; otherwise load-more remains available.
                    if (teamMemberListResult.offset < 0) {
                        resultAdapter.loadMoreEnd(true);
                    } else {
                        resultAdapter.loadMoreComplete();
                    }
                    offset = teamMemberListResult.offset;
                }
            }


            @Override
            public void onFailed(APIStatus failed) {
                ToastUtils.showShort(failed.getMessage());
                hideProgress();
            }
        });
    }

    private void startSearch() {
        // Empty input shows the hint toast and sends no request, so the current list stays on
        // screen.
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            ToastUtils.showShort(getResources().getString(R.string.moment_search_hint));
        } else {
            offset = 0;
            searchMembers();
        }
    }

    @Override
    public void onLeftClicked() {
        // The inherited changed flag is cleared before the base class handles leaving;
        // onBackPressed does the same on the back-key path.
        changed=false;
        super.onLeftClicked();
    }

    @Override
    public void onBackPressed() {
        changed=false;
        super.onBackPressed();
    }


}
