/*
 * Shows paged coterie search results for a keyword, with a footer that offers to create a coterie
 * of that name when nothing matches. search() resets paging and starts a request;
 * loadSearchResults sends the current offset and keyword, then stores the server's next offset,
 * where -1 marks the last page. The loading flag prevents overlapping page requests. The
 * generation counter makes callbacks from an earlier keyword return without touching the list, the
 * offset or the flag. Tapping a result or creating a coterie hides the keyboard and opens
 * GroupMomentActivity.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.MomentComponent;
import com.ch.chui.custom.LoadingHelper;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.Constants;
import club.brivoza.app.moment.MomentController;
import club.brivoza.app.moment.model.entity.SCoterieVO;
import club.brivoza.app.moment.model.result.GetCoterieSearchResult;
import club.brivoza.app.moment.model.result.PostCoterieCreateResult;
import club.brivoza.app.moment.ui.activity.GroupMomentActivity;
import club.brivoza.app.moment.ui.adapter.GroupSearchAdapter;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.ui.fragment.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collection;

public class GroupSearchListFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Last non-empty keyword passed to search(); the create footer uses it as the new coterie's
     * name.
     */
    private String keyword;

    private RecyclerView recyclerView;
    private GroupSearchAdapter adapter;

    private View footerView;
    /**
     * Paging cursor: 0 requests the first page and makes its result replace the list, a positive
     * value is the next start returned by the server, and -1 means no more pages.
     */
    private int offset = 0;
    /**
     * Blocks overlapping requests. It is set before each request and cleared in onFinish, or by a
     * new search.
     */
    boolean loading = false;
    /**
     * Incremented by each new search so that responses to earlier searches are ignored.
     */
    private int searchGeneration = 0;

    public GroupSearchListFragment() {}

    public static GroupSearchListFragment newInstance() {
        GroupSearchListFragment fragment = new GroupSearchListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_group_search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GroupSearchAdapter();

        // 添加Header
        TextView headerView = new TextView(getContext());
        headerView.setText("搜索结果");
        headerView.setTextColor(Color.parseColor("#FF7A7A99"));
        headerView.setTextSize(12);
        headerView.setPadding(
                AndroidUtils.dp2px(15f),
                AndroidUtils.dp2px(20f),
                AndroidUtils.dp2px(15f),
                AndroidUtils.dp2px(5f)
        );
        adapter.addHeaderView(headerView);

        // 添加Footer
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_group_search_footer, null);
        // Hidden until a response leaves the result list empty, at which point it becomes the
        // create prompt.
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                LoadingHelper.getInstance().show(getActivity());
                AndroidUtils.hideSoftInput(getContext(), recyclerView);
                // Creates a coterie named after the current keyword; on success it broadcasts
                // EDIT_MY_GROUP and CREATE_GROUP, then opens the new coterie's page with the
                // returned result.
                MomentComponent.getMomentController().createCoterie(keyword, new ApiCallback<PostCoterieCreateResult>() {

                    @Override
                    public final void onSuccess2(PostCoterieCreateResult data) {
                        super.onSuccess2(data);
                        ToastUtils.showShort("圈子创建成功");
                        LocalBroadcastHelper.sendAction(Constants.BroadcastActions.EDIT_MY_GROUP);
                        LocalBroadcastHelper.sendAction(Constants.BroadcastActions.CREATE_GROUP);
                        MomentComponent.getMomentFlow();
                        GroupMomentActivity.start(getActivity(), data);
                    }

                    @Override
                    public final void onError(ApiResponse response) {
                        super.onError(response);
                        ToastUtils.showShort(response.getMessage());
                    }

                    @Override
                    public final void onFinish() {
                        super.onFinish();
                        LoadingHelper.getInstance().dismiss(getActivity());
                    }
                });
            }
        });
        adapter.addFooterView(footerView);

        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public final void onLoadMoreRequested() {
                // Stops paging once offset is -1; for example, after the server returns offset -1,
                // scrolling to the bottom sends no further request.
                if (offset >= 0) {
                    loadSearchResults();
                }
            }
        }, recyclerView);
    }

    @Override
    protected final void bindListeners() {

    }

    @Override
    protected final void initData(View rootView, Bundle savedInstanceState) {
        adapter.setOnItemClickListener(GroupSearchListFragment.this);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_group_search_list;
    }

    @Override
    public final void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        AndroidUtils.hideSoftInput(getContext(), recyclerView);
        // Indexes adapter.getData() directly; in this adapter library the click position is
        // relative to the data list, so the header row is not counted.
        SCoterieVO vo = (SCoterieVO) adapter.getData().get(i);
        MomentComponent.getMomentFlow();
        GroupMomentActivity.start(getActivity(), vo);
    }

    @Override
    public void onAttach(Context conttext) {
        super.onAttach(conttext);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected final boolean hasTitleBar() {
        return false;
    }

    /**
     * 搜索
     */
    public final void search(String keyword) {
        // An empty or null keyword clears the list and hides the footer without sending any
        // request, and the stored keyword and offset are left unchanged.
        if (TextUtils.isEmpty(keyword)) {
            if (adapter != null) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
            }
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
            }
            return;
        }
        this.keyword = keyword;
        adapter.setKeyword(keyword);
        // Offset 0 makes the next response replace the list instead of appending to it.
        offset = 0;
        searchGeneration++;
        // Clearing the flag lets the new search start even if a request for the previous keyword
        // is still in flight; that older request's callbacks are then ignored through the
        // generation check.
        loading = false;
        loadSearchResults();
    }

    /**
     * 加载结果
     */
    public final void loadSearchResults() {
        if (loading == true) {
            return;
        }
        loading = true;
        // Captures the generation now so every callback can tell whether a newer search has
        // started since this request was sent.
        final int generation = searchGeneration;
        MomentComponent.getMomentController().searchCoteries(offset, keyword, new ApiCallback<GetCoterieSearchResult>() {

            @Override
            public final void onSuccess2(GetCoterieSearchResult data) {
                super.onSuccess2(data);
                if (generation != searchGeneration) {
                    return;
                }
                // Checks the offset this request was sent with, since it is not overwritten until
                // further down; on the first page the data replaces the list, even when it is
                // empty.
                if (offset == 0) {
                    adapter.setNewData(data.data);
                } else if (data.data != null) {
                    // An empty later page ends paging: offset becomes -1 and the method returns
                    // early, leaving the footer as it was.
                    if (data.data.isEmpty()) {
                        offset = -1;
                        adapter.loadMoreEnd();
                        return;
                    }
                    adapter.addData((Collection) data.data);
                }
                // Takes the server's cursor as the next request offset; for example, a first page
                // returning offset 20 makes the next load-more send 20.
                offset = data.offset;
                if (offset == -1) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
                // The footer prompt appears only when no results remain after this response.
                if (adapter.getData().size() == 0) {
                    TextView view1 = footerView.findViewById(R.id.tv_group_search_footer_content);
                    view1.setText(
                            Html.fromHtml(
                                String.format(
                                    "还没有 <font color='#00002A'><b>%s</b></font> 圈子哦，<font color='#5856D6'>点击自动创建</font>"
                                    , TextUtils.htmlEncode(String.valueOf(keyword))
                                )
                            )
                    );
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    footerView.setVisibility(View.GONE);
                }
            }

            @Override
            public final void onError(ApiResponse response) {
                super.onError(response);
                if (generation != searchGeneration) {
                    return;
                }
                // Marks the load as failed so the list's load-more view can be tapped to retry at
                // the same offset.
                adapter.loadMoreFail();
                ToastUtils.showShort(response.getMessage());
            }

            @Override
            public final void onFinish() {
                super.onFinish();
                // Only the current generation clears the flag; a stale request finishing late must
                // not unblock a newer request that is still running.
                if (generation == searchGeneration) {
                    loading = false;
                }
            }
        });
    }
}
