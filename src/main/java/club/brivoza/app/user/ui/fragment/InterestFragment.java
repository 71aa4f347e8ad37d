/*
 * Shows one paged list of people for InterestMainActivity, which supplies the sort order through
 * getListOrder. The list kind, "fans" or "interest", is set through setListType. loadPage fetches
 * pages using pageTime as a cursor, 0 for the first page and -1 when done, and feeds the adapter,
 * the header badge and the empty view. Tapping a row opens that user's detail page. Tapping its
 * like control toggles interest and broadcasts the new status, which makes fragments of other list
 * types reload while the sending fragment ignores its own broadcast.
 */
package club.brivoza.app.user.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.club.model.entity.BaseClubItemVO;
import club.brivoza.app.club.ui.callback.BadgeCallback;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.user.UserBroadcasts;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.result.InterestListResult;
import club.brivoza.app.user.model.result.InterestStatusResult;
import club.brivoza.app.user.ui.adapter.InterestAdapter;
import club.brivoza.app.user.ui.activity.InterestMainActivity;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.chui.ui.fragment.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.functions.Consumer;

import java.util.Collection;

public class InterestFragment extends BaseFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, OnRefreshListener {

    /**
     * loadPage may call this on any non-null result, so setHeaderView must run before the first
     * load completes.
     */
    public BadgeCallback headerView;

    /** Told the count of a list tab ("fans" or "interest"). */
    public interface InterestCallback {
        void onCount(String interestTab, int count);
    }

    InterestAdapter listAdapter;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    /**
     * The default "" matches neither kind. Taps then use the meLikeList path and no empty view is
     * set.
     */
    protected String listType = "";
    protected long pageTime = 0;
    /**
     * Passed unchanged to getInterestList on every page request.
     */
    public boolean descending = false;

    public String defaultListOrder = "interest_time";

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public void setHeaderView(BadgeCallback headerView) {
        this.headerView = headerView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_interest;
    }

    @Override
    protected void initView(View convertView) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listAdapter =  new InterestAdapter();
        recyclerView = rootView.findViewById(R.id.recycler_view);
        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //设置adapter
        recyclerView.setAdapter(listAdapter);
        //加载更多
        listAdapter.setOnLoadMoreListener(() -> {
            // Only a positive cursor fetches more. At 0 the first page is still loading, and -1
            // means the list is complete.
            if (pageTime > 0) {
                loadData();
            }
        }, recyclerView);

        // Stops the load-more footer from triggering while the rows do not fill the screen.
        listAdapter.disableLoadMoreIfNotFullPage();
    }

    @Override
    protected void bindListeners() {
        listAdapter.setOnItemClickListener(this);
        listAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void initData(View convertView, Bundle savedInstanceState) {
        loadData();
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    public void finishRefresh(){
        // autoRefresh plays the refresh animation and calls onRefresh, which reloads from the
        // first page.
        refreshLayout.autoRefresh();
    }

    public void scrollToTop() {
        if (listAdapter.getData().size() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BaseClubItemVO item = (BaseClubItemVO) adapter.getData().get(position);
        EnterPathEnum path = EnterPathEnum.meLikeList;
        // Rows in the "fans" list open with likeMeList; every other list kind uses meLikeList.
        if ("fans".equals(listType)){
            path = EnterPathEnum.likeMeList;
        }
        UserModule.sharedFlow().openUserDetail(getActivity(), item.id, path);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        BaseClubItemVO item = (BaseClubItemVO) adapter.getData().get(position);
        switch (view.getId()) {
            case R.id.img_female_renzheng:
                MomentHelper.INSTANCE.showCertToast();
                break;
            case R.id.ins_like:
                // Sends the row's current status. On success the row takes the returned status,
                // the list redraws, and a broadcast carries the result together with this list's
                // kind as its origin.
                UserModule.sharedController().toggleInterest(item.interestStatus, item.id, new ApiCallback<InterestStatusResult>() {
                    @Override
                    public void onSuccess(InterestStatusResult data) {
                        super.onSuccess(data);
                        item.interestStatus = data.interestStatus;
                        adapter.notifyDataSetChanged();
                        Intent broadCast = new Intent(UserBroadcasts.BROADCAST_LIKE_SUCCESS);
                        broadCast.putExtra(UserBroadcasts.EXTRA_LIKE_STATUS, data);
                        broadCast.putExtra(UserBroadcasts.EXTRA_LIKE_CHANGE_FROM, listType);
                        LocalBroadcasts.sendIntent(broadCast);
                    }

                    @Override
                    public void onFailed(APIStatus e) {
                        super.onFailed(e);
                        // This message code opens a dialog whose middle button leads to the
                        // forgotten-person screen. Any other error only shows its message.
                        if("user.interest.count.out.limit".equals(e.getMsgCode())){
                            DialogUtils.showConfirmDialog(getActivity(), "感兴趣失败"
                                    , e.getMessage(), "查看最久没联系的感兴趣对象"
                                    , "取消"
                                    , new Consumer<EnumConfirmDialogButton>() {
                                        @Override
                                        public void accept(EnumConfirmDialogButton button) throws Exception {
                                            if(button == EnumConfirmDialogButton.MIDDLE){
                                                UserModule.sharedFlow().openForgottenPerson(getActivity());
                                            }
                                        }
                                    });
                        }else{
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected String[] getReceiverActions() {
        return new String[]{
                "Broadcast_UPDATE_MEMO_LIST",
                UserBroadcasts.BROADCAST_LIKE_SUCCESS
        };
    }

    @Override
    protected void onReceiveBroadcast(String broadcast, Intent intent) {
        if ("Broadcast_UPDATE_MEMO_LIST".equalsIgnoreCase(broadcast)) {
            listAdapter.notifyDataSetChanged();
        }else if(UserBroadcasts.BROADCAST_LIKE_SUCCESS.equalsIgnoreCase(broadcast)){
            if(intent.hasExtra(UserBroadcasts.EXTRA_LIKE_CHANGE_FROM)){
                String from = intent.getStringExtra(UserBroadcasts.EXTRA_LIKE_CHANGE_FROM);
                // A broadcast that carries no origin extra always reloads.
                if(getListType().equals(from)){//来自本列表，不刷新界面
                    return;
                }
            }

            // A finished list restarts at the first page. A positive cursor is left as it is, so
            // the reload asks for the page after the last one loaded.
            if(pageTime == -1){
                pageTime  = 0;
            }
            loadPage(false);
        }else {
            super.onReceiveBroadcast(broadcast, intent);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageTime = 0;
        loadData();
    }

    public String getListType() {
        return listType;
    }

    public BaseFragment setListType(String listType) {
        this.listType = listType;
        return this;
    }

    public void loadData() {
        loadPage(true);
    }

    public void loadPage(boolean loading){
        // If the activity is gone or is not InterestMainActivity, nothing is requested and no
        // callback runs, so the refresh animation is not stopped either.
        if (isActivityGone()) {
            return;
        }
        if(!(getActivity() instanceof InterestMainActivity)){
            return;
        }
        String listOrderBy =  ((InterestMainActivity)getActivity()).getListOrder();

        UserModule.sharedController().getInterestList(pageTime, listType,listOrderBy,descending, new ApiCallback<InterestListResult>() {
            @Override
            public void onSuccess(InterestListResult data) {
                super.onSuccess(data);
                // The list scrolls to the top before a first page replaces its rows.
                if (pageTime == 0) {
                    scrollToTop();
                }
                if (data != null) {
                    if (listType.equals("fans")) {
                        // The red point is only updated for the "fans" list.
                        headerView.showRedPoint(data.certRedPoint);
                    }
                    if(data.recentInterestEnough != null) {
                        headerView.showCountTips(data.recentInterestEnough);
                    }
                    if (pageTime == 0) {
                        listAdapter.setNewData(data.getItems());
                    } else {
                        // Later pages drop rows already shown. A null item list adds nothing.
                        if(data.getItems() != null) {
                            data.getItems().removeAll(listAdapter.getData());
                            listAdapter.addData((Collection) data.getItems());
                        }
                    }
                    // Example: a server time of -1 ends load-more, while any other value lets the
                    // footer load again.
                    pageTime = data.time;
                    if (pageTime == -1) {
                        listAdapter.loadMoreEnd();
                    } else {
                        listAdapter.loadMoreComplete();
                    }
                } else {
                    // A null body leaves pageTime unchanged and marks the footer as failed.
                    listAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFailed(APIStatus e) {
                super.onFailed(e);
                listAdapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stores whether this was a normal load, which is true from loadData and false
                // from a broadcast-triggered reload.
                listAdapter.loading = loading;
                onFragmentHide();
                refreshLayout.finishRefresh();
                // The empty view is chosen by list kind only once the list has no rows.
                if (listAdapter.getData().isEmpty()) {
                    if (getListType().equals("interest")) {
                        listAdapter.setEmptyView(R.layout.empty_interest);
                    } else if (getListType().equals("fans")) {
                        listAdapter.setEmptyView(R.layout.empty_interest_fans);
                    }
                }
            }
        });
    }
}
