/*
 * Shows a team's members as a five-column grid, loaded 100 at a time through the same controller
 * call the picker screen uses. After the last page it appends an "add" tile and, when the viewer
 * is the owner, a "remove" tile. Both tiles open TeamMembersAddActivity's flow in the matching
 * mode, and ordinary tiles open the user's profile unless the member is shown under an alias. A
 * Broadcast_TEAM_MEMBERS_REFRESH, sent after members are removed, closes this screen.
 */
package club.brivoza.app.nim.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.model.EnumTeamMembersType;
import club.brivoza.app.nim.model.result.TeamUserListResult;
import club.brivoza.app.nim.ui.adapter.TeamMembersListAdapter;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nim.uikit.app.model.STeamItemVO;
import com.netease.nim.uikit.app.model.TeamUserItemVO;

import java.util.Collection;

public class TeamMembersListActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemClickListener {
    private STeamItemVO teamItem;
    private RecyclerView recyclerView;
    private TeamMembersListAdapter adapter;

    /**
     * Holds the offset of the next page: 0 means the next response replaces the grid, and a
     * negative value means all members are loaded.
     */
    private int pageOffset = 0;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_team_members_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        GridLayoutManager lm = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(lm);

        // The width leaves six 15 dp gaps (both edges plus four between five columns) and splits
        // the rest five ways. For example, a 1080 px screen at 3x density gives (1080 − 6 × 45) /
        // 5 = 162 px per tile.
        int w = (AppUtils.getScreenWidth() - AppUtils.dipToPx(15.0F) * 6) / 5;

        adapter = new TeamMembersListAdapter(getActivity(),w);

        recyclerView.setAdapter(adapter);

        TeamMembersListAdapter.MemberItemDecoration decoration = new TeamMembersListAdapter.MemberItemDecoration();
        recyclerView.addItemDecoration(decoration);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMembers();
            }
        }, recyclerView);

        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // teamItem must be present: the title, every page request and the owner check all
        // dereference it.
        teamItem = (STeamItemVO) getIntent().getSerializableExtra("EXTRA_DATA");
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("群成员（" + teamItem.memberCount + "）");
        }
        showProgress();
        loadMembers();
    }

    private void loadMembers() {
        NimComponents.getNimController().getTeamMembers(teamItem.teamId, pageOffset, "100", new ApiCallback<TeamUserListResult>() {
            @Override
            public void onSuccess(TeamUserListResult data) {
                handleResult(data);
            }

            // Progress is hidden for every page. A null result leaves pageOffset unchanged, and if
            // it is still 0 or more, load-more stays open for another try.
            private void handleResult(TeamUserListResult data) {
                hideProgress();
                if (data != null && data.items != null) {
                    if (pageOffset == 0) {
                        adapter.setNewData(data.items);
                    } else {
                        adapter.addData((Collection<TeamUserItemVO>) data.items);
                    }
                    pageOffset = data.offset;
                }
                // The action tiles are added only once paging has ended, so they always come after
                // every member. The remove tile depends on myUserItem.isOwn().
                if (pageOffset < 0) {

                    adapter.addData(new TeamUserItemVO(TeamUserItemVO.TYPE_ADD));
                    if (teamItem.myUserItem.isOwn()) {
                        adapter.addData(new TeamUserItemVO(TeamUserItemVO.TYPE_DEL));
                    }
                    adapter.loadMoreEnd(true);
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailed(APIStatus failed) {
                ToastUtils.showShort(failed.getMessage());
                hideProgress();
                // Marking the load as failed lets the adapter offer a retry instead of ending
                // paging.
                adapter.loadMoreFail();
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
        TeamUserItemVO vo = (TeamUserItemVO) adapter.getData().get(position);
        if (vo != null) {
            // _itemType tells the two action tiles apart from member rows; every other type is
            // treated as a member.
            switch (vo._itemType) {
                case TeamUserItemVO.TYPE_ADD:
                    //添加
                    NimComponents.getNimFlow().openAddMembers(getActivity(), teamItem.teamId, EnumTeamMembersType.add);
                    break;
                case TeamUserItemVO.TYPE_DEL:
                    //移除
                    NimComponents.getNimFlow().openAddMembers(getActivity(), teamItem.teamId, EnumTeamMembersType.del);
                    break;
                default:
                    // A member shown under an alias gets a toast instead of opening their profile.
                    if (vo.isAlias()) {
                        ToastUtils.showShort(vo.aliasToast());
                    } else {
                        UserModule.sharedFlow().openUserDetail(getActivity(), vo.id, EnterPathEnum.other);
                    }
                    break;
            }
        }

    }

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{"Broadcast_TEAM_MEMBERS_REFRESH"};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // The screen finishes rather than reloading, so opening it again fetches the member list
        // fresh. Other actions go to the base class.
        if ("Broadcast_TEAM_MEMBERS_REFRESH".equalsIgnoreCase(action)) {
            finish();
        }else {
            super.onReceiveBroadcast(action, intent);
        }
    }
}
