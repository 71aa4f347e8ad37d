/*
 * Shows the blocked-users list, opens a user's profile on tap and, on long press, asks for
 * confirmation before unblocking. Unblocking first removes the user from the NIMClient
 * FriendService blacklist. It then sends a delete to the server through updateBlack, and only a
 * server success drops the row from the list. The empty view is attached disabled and is switched
 * on only when the last row is removed.
 */
package club.brivoza.app.user.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.club.model.entity.BaseClubItemVO;
import club.brivoza.app.common.StatisEvents;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.ui.adapter.BlackAliasAdapter;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import io.reactivex.functions.Consumer;

public class BlackListActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {
    RecyclerView recyclerView;
    private BlackAliasAdapter blackListAdapter;
    private TextView tipsView;
    /**
     * Paging cursor for the list; load-more sends a request only while it is zero or positive.
     */
    int offset = 0;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tipsView = (TextView)findViewById(R.id.club_cert_tips);
        recyclerView = findViewById(R.id.club_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        blackListAdapter = new BlackAliasAdapter("实名");
        recyclerView.setAdapter(blackListAdapter);
        blackListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (offset >= 0) {
                    loadBlackList();
                }
            }
        }, recyclerView);
        // The empty layout is attached but disabled, so an empty list shows nothing until
        // onUserBlack enables it after removing the last row.
        blackListAdapter.setEmptyView(R.layout.layout_empty_view);
        blackListAdapter.isUseEmpty(false);
        blackListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        blackListAdapter.setOnItemClickListener(this);
        blackListAdapter.setOnItemLongClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if(hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("黑名单");
        }

        loadBlackList();
    }

    @Override
    public void onLeftClicked() {
        finish();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Logs a gender-specific analytics event before opening the profile.
        BaseClubItemVO user = (BaseClubItemVO)adapter.getData().get(position);
        if(user.isFemale()) {
            StatisEvents.logEvent(getActivity(), StatisEvents.clubLadydscClick);
        } else {
            StatisEvents.logEvent(getActivity(), StatisEvents.clubMandscClick);
        }

        UserModule.sharedFlow().openUserDetail(getActivity(), user.id, EnterPathEnum.other);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        BaseClubItemVO user = (BaseClubItemVO)adapter.getData().get(position);
        // The dialog message names the user through getShowName.
        String content = String.format("是否将%s移出黑名单？", user.getShowName());
        DialogUtils.showConfirmDialog(getActivity(), content, new Consumer<EnumConfirmDialogButton>() {
            @Override
            public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {
                switch (enumConfirmDialogButton) {
                    // Only the MIDDLE button acts; any other button leads to no change here.
                    case MIDDLE:
                        // The progress shown here is hidden in the onFinish of onUserBlack.
                        showProgress();
                        // The SDK blacklist is updated immediately, without waiting for the server
                        // reply.
                        NIMClient.getService(FriendService.class).removeFromBlackList(String.valueOf(user.id));
                        onUserBlack(String.valueOf(user.id), position);
                        break;
                }
            }
        });

        // Returning true marks the long press as handled.
        return true;
    }

    private void loadBlackList() {
    }

    /***
     * 移出黑名单
     */
    public void onUserBlack(String targetId, int position) {
        // position is the index captured at long-press time, so the row removed is whichever row
        // sits there when the server replies.
        UserModule.sharedController().updateBlack("del", targetId, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult result) {
                super.onSuccess(result);
                ToastUtils.showShort("已移出黑名单");
                // With more than one row, only that row is removed and animated. Removing the last
                // row instead enables the empty view and redraws the whole list so the empty view
                // appears.
                if (blackListAdapter.getData().size() > 1) {
                    blackListAdapter.getData().remove(position);
                    blackListAdapter.notifyItemRemoved(position);
                } else {
                    blackListAdapter.getData().remove(position);
                    blackListAdapter.isUseEmpty(true);
                    blackListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(APIStatus error) {
                super.onFailed(error);
                ToastUtils.showShort(error.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }

}
