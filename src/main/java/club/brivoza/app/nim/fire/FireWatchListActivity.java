/*
 * Lists the users who have viewed a fire image, identified by the EXTRA_ID extra. initData first
 * fetches the image record, and for type 1 images fills the title with the read and allowed
 * counts. Only then does it start paging viewers through loadWatchers, which the adapter's
 * load-more listener also calls for later pages. loadOffset is the shared paging cursor: 0 for the
 * first page, replaced by the server's offset after each page, and -1 once the server reports the
 * end. The content and empty blocks both start hidden and are revealed from the first or the final
 * page.
 */
package club.brivoza.app.nim.fire;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.fire.watch.FireWatchListAdapter;
import club.brivoza.app.nim.model.result.FireImageResult;
import club.brivoza.app.nim.model.result.TeamUserListResult;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.app.model.TeamUserItemVO;

import java.util.Collection;

public class FireWatchListActivity extends AppBaseActivity
        implements BaseQuickAdapter.OnItemChildClickListener {

    private RecyclerView recyclerView;
    private FireWatchListAdapter adapter;
    private View contentView;
    private View emptyView;
    /**
     * Paging cursor sent with each request. 0 marks the first page and -1 the end of the list.
     */
    private int loadOffset;
    private String fireId;
    private TextView titleView;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_fire_watch_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView = mRootView.findViewById(R.id.rv_watchers);
        adapter = new FireWatchListAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener(){

            @Override
            public void onLoadMoreRequested() {
                loadWatchers();
            }
        }, recyclerView);
        adapter.setOnItemChildClickListener(this);
        contentView = mRootView.findViewById(R.id.ll_main);
        emptyView = mRootView.findViewById(R.id.ll_empty);
        titleView =  mRootView.findViewById(R.id.tv_fire_watch_title);
        // Both blocks stay hidden until viewer pages arrive, so neither shows while the first
        // request is loading.
        emptyView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(emptyView, View.GONE);
        contentView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(contentView, View.GONE);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mSDKTitleBar.setTitle("目击者列表");
        TextView emptyTips = findViewById(R.id.empty_tips);
        emptyTips.setText("还没有人看过这张照片");
        fireId = getIntent().getStringExtra("EXTRA_ID");
        showProgress();
        NimComponents.getNimController().getFirePicture(fireId, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                handleFireImage((FireImageResult) data);
            }

            public void handleFireImage(FireImageResult result) {
                hideProgress();
                if (result != null) {
                    // Example: readUserCount 3 and allowUserCount 10 give the title "3/10 人已看".
                    // Other types leave the title untouched.
                    if (result.type == 1) {
                        titleView.setText(result.readUserCount + "/" + result.allowUserCount
                                + " 人已看");
                    }
                    // Viewers load only after the record arrives. A null result hides the progress
                    // but loads nothing.
                    loadWatchers();
                }
            }

            @Override
            public void onFailed(APIStatus sacError) {
                hideProgress();
                ToastUtils.showShort(sacError.getMessage());
                // A failed record fetch shows the server message and closes the screen, since
                // there is no image to list viewers for.
                finish();
            }
        });
    }

    private void loadWatchers() {
        NimComponents.getNimController().getFireList(fireId, loadOffset, new ApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleWatchers((TeamUserListResult) data);
                    }

                    public void handleWatchers(TeamUserListResult result) {
                        // Progress is shown only for the request started from initData, so only
                        // the offset-0 response hides it.
                        if (loadOffset == 0) {
                            hideProgress();
                        }
                        if (result != null) {
                            // Offset 0 replaces the adapter data, and later pages append to it.
                            // Content is revealed only if the first page holds at least one item.
                            if (loadOffset == 0) {
                                adapter.setNewData(result.items);
                                if (!adapter.getData().isEmpty()) {
                                    showContent();
                                }
                            } else {
                                adapter.addData((Collection) result.items);
                            }
                            // Example: a first page returning offset 20 makes the next load-more
                            // send 20. A page returning -1 ends paging, and if nothing was ever
                            // loaded, shows the empty block.
                            loadOffset = result.offset;
                            if (loadOffset == -1) {
                                adapter.loadMoreEnd();
                                if (adapter.getData().isEmpty()) {
                                    showEmpty();
                                }
                            } else {
                                adapter.loadMoreComplete();
                            }
                        } else {
                            // A null result or a failed request marks load-more as failed and
                            // leaves loadOffset unchanged, so a retry asks for the same page.
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onFailed(APIStatus sacError) {
                        super.onFailed(sacError);
                        adapter.loadMoreFail();
                    }
                });
    }

    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(contentView, View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(emptyView, View.GONE);
    }

    private void showEmpty() {
        contentView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(contentView, View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Alias entries show the item's own toast text instead of opening a profile. All other
        // entries open the user detail by id.
        TeamUserItemVO target = (TeamUserItemVO) adapter.getData().get(position);
        if (target.isAlias()) {
            ToastUtils.showShort(target.aliasToast());
        } else {
            UserModule.sharedFlow().openUserDetail(getActivity(), target.id, EnterPathEnum.other);
        }
    }

}
