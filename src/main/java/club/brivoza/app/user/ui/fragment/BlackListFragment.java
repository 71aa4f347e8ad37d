/*
 * Shows one paged blacklist whose kind comes from the "title" argument, and lets the user remove
 * entries from it. loadUsers fetches pages using pageTime as a cursor: 0 asks for the first page,
 * a positive value means more can load, and -1 means the end was reached. Each load gets a
 * sequence number, so only the newest request's results reach userListCallback, which fills the
 * adapter. A long press opens a menu whose options depend on the list kind. Each removal sends one
 * of three server requests and, on success, drops the row locally.
 */
package club.brivoza.app.user.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import club.brivoza.app.R;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.ui.activity.MomentDetailActivity;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.request.PostBlackaliasUserParam;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BlackAliasData;
import club.brivoza.app.user.model.result.SUserBriefListVO;
import club.brivoza.app.user.ui.adapter.BlackAliasAdapter;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import club.brivoza.app.utils.DialogUtils;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.ui.fragment.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;

public class BlackListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {

    /**
     * Set from the "title" argument in initView. It decides which request loadUsers sends, what a
     * tap does and which long-press options appear.
     */
    String listType;
    /**
     * Holds the time value from the last page received. The load-more listener only requests
     * another page while it is above 0.
     */
    long pageTime = 0;
    /**
     * Incremented on every loadUsers call. A response is forwarded only if its captured number
     * still equals this value, so a slower earlier request cannot overwrite a newer refresh.
     */
    private int loadSeq = 0;
    private BlackAliasAdapter listAdapter;

    private SwipeRefreshLayout refreshLayout;

    RecyclerView recyclerView;


    /**
     * Shared page handler. It is only called through the sequence-checked wrapper built in
     * loadUsers.
     */
    ApiCallback<SUserBriefListVO> userListCallback = new ApiCallback<SUserBriefListVO>() {
        @Override
        public void onSuccess(SUserBriefListVO data) {
            super.onSuccess(data);
            if (data != null) {
                // A first page with no users clears the rows and turns on the empty view that
                // initView left switched off.
                if (pageTime == 0 && (data.users == null || data.users.isEmpty())) {
                    listAdapter.getData().clear();
                    listAdapter.isUseEmpty(true);
                    listAdapter.notifyDataSetChanged();
                } else {
                    if (pageTime == 0) {
                        listAdapter.setNewData(data.users);
                    } else {
                        if (data.users != null) {
                            // Later pages first drop users already shown, using the entries'
                            // equals. Example: a page of 20 users that are all already listed
                            // becomes empty, so paging ends at -1 and returns before data.time is
                            // read, even if the server sent a positive time.
                            data.users.removeAll(listAdapter.getData());
                        }
                        if (data.users == null || data.users.isEmpty()) {
                            pageTime = -1;
                            listAdapter.loadMoreEnd();
                            return;
                        } else {
                            listAdapter.addData((Collection) data.users);
                        }

                    }
                    // The server's time becomes the next cursor. A value of -1 closes the
                    // load-more footer for good.
                    pageTime = data.time;
                    if (pageTime == -1) {
                        listAdapter.loadMoreEnd();
                    } else {
                        listAdapter.loadMoreComplete();
                    }
                }
            } else {
                // A null body on the first page only redraws. On later pages it marks the
                // load-more footer as failed.
                if (pageTime == 0) {
                    listAdapter.notifyDataSetChanged();
                } else {
                    listAdapter.loadMoreFail();
                }
            }
        }

        @Override
        public void onFailed(APIStatus e) {
            super.onFailed(e);
            listAdapter.loadMoreFail();
        }

        @Override
        public void onFinish() {
            // Runs after both success and failure. pageTime is still 0 here only if this response
            // left it there, for example a failed or null first page, or a server time of 0. In
            // that case the list returns to the top if it has rows.
            refreshLayout.setRefreshing(false);
            if (!listAdapter.getData().isEmpty() && pageTime == 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blacklist;
    }


    /**
     * The title is the list kind read back in initView. A value that matches none of the kinds
     * compared in loadUsers gets the fallback request.
     */
    public static BlackListFragment newInstance(String title) {
        BlackListFragment fragment = new BlackListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void initView(View convertView) {
        // Expects arguments set by newInstance. If "title" is missing, listType is null and the
        // later equals calls throw.
        listType = getArguments().getString("title");
        pageTime = 0;

        refreshLayout = convertView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = convertView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listAdapter = new BlackAliasAdapter(listType);
        recyclerView.setAdapter(listAdapter);

        listAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // At 0 a refresh is already loading the first page, and at -1 there is nothing
                // left, so only a positive cursor triggers a request.
                if (pageTime > 0) {
                    loadUsers();
                }
            }
        }, recyclerView);

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
        TextView tips = emptyView.findViewById(R.id.empty_tips);
        tips.setText("\u540d\u5355\u662f\u7a7a\u7684");
        listAdapter.setEmptyView(emptyView);
        // The empty view stays hidden until a first page comes back empty or a removal takes out
        // the last row.
        listAdapter.isUseEmpty(false);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void bindListeners() {
        listAdapter.setOnItemClickListener(this);
        listAdapter.setOnItemLongClickListener(this);
    }


    @Override
    public void onRefresh() {
        // Resetting the cursor makes loadUsers show the spinner, and the result replaces the list
        // instead of being appended.
        pageTime = 0;
        loadUsers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page. The sequence check drops any reply still
        // pending from before.
        onRefresh();
    }

    @Override
    protected void initData(View convertView, Bundle savedInstanceState) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserBrief userBrief = (UserBrief) adapter.getData().get(position);

        // For one list kind a tap only shows a toast. For every other kind it opens the user's
        // detail page with the id turned into a string.
        if (listType.equals("\u9a6c\u7532")) {
            ToastUtils.showMessage(getContext(), "这是一个马甲");
        } else {
            UserModule.sharedFlow().openUserDetail(getActivity(), userBrief.id + "", EnterPathEnum.other);
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        BlackAliasData blackAliasData = (BlackAliasData) adapter.getData().get(position);
        showItemMenu(blackAliasData, position);
        // Returning true consumes the long press so no click follows it.
        return true;
    }


    private void loadUsers() {
        // A first-page load shows the spinner itself because it can start from onResume, not only
        // from a swipe.
        if (refreshLayout != null && pageTime == 0) {
            recyclerView.scrollToPosition(0);
            refreshLayout.setRefreshing(true);
        }
        // Each wrapper keeps its own number. Once a newer load starts, every callback from this
        // one is ignored, including onFinish.
        final int seq = ++loadSeq;
        ApiCallback<SUserBriefListVO> callback = new ApiCallback<SUserBriefListVO>() {
            @Override
            public void onSuccess(SUserBriefListVO data) {
                if (seq == loadSeq) {
                    userListCallback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(APIStatus e) {
                if (seq == loadSeq) {
                    userListCallback.onFailed(e);
                }
            }

            @Override
            public void onFinish() {
                if (seq == loadSeq) {
                    userListCallback.onFinish();
                }
            }
        };
        // Picks one of three requests by list kind, passing the same cursor to each. Any kind not
        // matched by the first two comparisons uses listBlackUsersSince.
        if (listType.equals("\u5b9e\u540d")) {
            UserModule.sharedController().listBlackUsers(pageTime, callback);
        } else if (listType.equals("\u9a6c\u7532")) {
            UserModule.sharedController().queryBlackAliases(pageTime, callback);
        } else {
            UserModule.sharedController().listBlackUsersSince(pageTime, callback);
        }

    }

    /**
     * The menu options come from listType. Only the two kinds in this switch get any entries, so
     * for any other kind the list is empty.
     */
    void showItemMenu(final BlackAliasData data, final int position) {
        ArrayList<String> itemStrings = new ArrayList<>();

        switch (listType) {
            case "实名":
                itemStrings.add("\u79fb\u9664");
                itemStrings.add("\u53d6\u6d88");
                break;
            case "马甲":
                itemStrings.add("\u6765\u6e90");
                itemStrings.add("\u79fb\u9664");
                itemStrings.add("\u53d6\u6d88");
                break;
        }


        DialogUtils.showSimpleList(getActivity(), itemStrings, new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // The chosen label is matched by its text against these case strings. A choice
                // matching neither case does nothing.
                switch (s) {
                    case "来源":
                        // The source decides the result. "wishpool" and "teamvest" only show a
                        // toast, the latter naming the team when teamName is set. Any other source
                        // opens the moment given by momentId. source must be non-null here.
                        if (data.source.equals("wishpool")) {
                            ToastUtils.showShort("来源于许愿池");
                        } else if (data.source.equals("teamvest")) {
                            if (data.teamName != null) {
                                ToastUtils.showShort("群聊" + data.teamName + "的成员");
                            } else {
                                ToastUtils.showShort("来自某个群聊");
                            }
                        } else {
                            MomentDetailActivity.Companion.start(getActivity(), data.momentId, false, false);
                        }
                        break;
                    case "移除":
                        switch (listType) {
                            case "实名":
                                String.format("\u662f\u5426\u5c06%s\u79fb\u51fa\u9ed1\u540d\u5355\uff1f", data.getShowName());
                                break;
                            case "马甲":
                                String.format("\u662f\u5426\u5c06%s\u79fb\u51fa\u9ed1\u540d\u5355\uff1f", data.name);
                                break;
                        }
                        // onFragmentShow before each request is paired with onFragmentHide in that
                        // request's onFinish.
                        if (listType.equals("\u9a6c\u7532")) {
                            onFragmentShow();
                            removeMomentAliasBlack(data, position);
                        } else {
                            onFragmentShow();
                            if (listType.equals("\u5b9e\u540d")) {
                                //使用云信的接口取消对他的黑名单
                                NIMClient.getService(FriendService.class).removeFromBlackList(String.valueOf(data.id));
                                // The client-side removal is started and not awaited. The server
                                // request is sent whatever its outcome.
                                removeRealNameBlack(String.valueOf(data.id), position);
                            } else {
                                removeAliasBlock(data, position);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sends setVanishOption with true for the entry's id. On success it drops the row at the
     * position captured when the menu opened.
     */
    void removeAliasBlock(final BlackAliasData data, final int position) {
        UserModule.sharedController().setVanishOption(true, data.id + "", new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult data) {
                super.onSuccess(data);
                ToastUtils.showShort("\u4f60\u4eec\u5df2\u7834\u955c\u91cd\u5706");
                // While more than one row remains, the single row is removed with an animation.
                // Removing the last row switches on the empty view and redraws the whole list.
                if (listAdapter.getData().size() > 1) {
                    listAdapter.getData().remove(position);
                    listAdapter.notifyItemRemoved(position);
                } else {
                    listAdapter.getData().remove(position);
                    listAdapter.isUseEmpty(true);
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(APIStatus e) {
                super.onFailed(e);
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success and failure alike, so the progress shown before the
                // request is always hidden.
                onFragmentHide();
            }
        });
    }

    /**
     * Asks updateBlack to "del" the given user id. Success is handled the same way as in the other
     * removal methods.
     */
    public void removeRealNameBlack(String data, final int position) {
        UserModule.sharedController().updateBlack("del", data, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult data) {
                super.onSuccess(data);
                ToastUtils.showShort("\u5df2\u79fb\u51fa\u9ed1\u540d\u5355");
                if (listAdapter.getData().size() > 1) {
                    listAdapter.getData().remove(position);
                    listAdapter.notifyItemRemoved(position);
                } else {
                    listAdapter.getData().remove(position);
                    listAdapter.isUseEmpty(true);
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(APIStatus e) {
                super.onFailed(e);
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onFragmentHide();
            }
        });
    }

    /**
     * Builds a "del" request from the entry's alias name, moment id and user id, with the user id
     * turned into a string.
     */
    public void removeMomentAliasBlack(BlackAliasData data, final int position) {
        PostBlackaliasUserParam param = new PostBlackaliasUserParam();
        param.setAlias(data.name);
        param.setMomentId(data.momentId);
        param.setUserId(data.userId + "");
        param.setOpType("del");
        MomentComponent.getMomentController().blackAlias(param, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult data) {
                super.onSuccess(data);
                ToastUtils.showShort("\u5df2\u79fb\u51fa\u9ed1\u540d\u5355");
                if (listAdapter.getData().size() > 1) {
                    listAdapter.getData().remove(position);
                    listAdapter.notifyItemRemoved(position);
                } else {
                    listAdapter.getData().remove(position);
                    listAdapter.isUseEmpty(true);
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(APIStatus e) {
                super.onFailed(e);
                ToastUtils.showShort(e.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the progress shown in showItemMenu whether or not the request succeeded.
                onFragmentHide();
            }
        });
    }
}
