/*
 * Lets the user pick the group to post to. A header shows the user's own groups as tappable tags,
 * and the list below shows recommended groups through GroupListAdapter. The host activity must
 * implement Consumer<SMomentTabVO>, and a tap on a tag or on a list item is passed to it on the
 * main thread. initData calls onFragmentShow and then loads the user's own groups; only when that
 * succeeds are recommendations requested, and that request's onFinish calls onFragmentHide. If
 * loading the own groups fails, onFragmentHide is called and recommendations are not requested.
 */
package club.brivoza.app.moment.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.moment.model.result.GetCoterieRecommendResult;
import club.brivoza.app.moment.model.result.SMyCoteriesResult;
import club.brivoza.app.moment.ui.adapter.GroupListAdapter;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.chui.ui.fragment.BaseFragment;
import com.ch.chui.widget.FlowLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.Collection;

public class SelectTheGroupBelongsFragment extends BaseFragment implements GroupListAdapter.GroupChildClickListener {

    private RecyclerView recyclerView;
    private GroupListAdapter adapter;
    /**
     * Set in onAttach and cleared in onDetach; taps that come while it is null are ignored.
     */
    private Consumer<SMomentTabVO> listener;
    /**
     * Uses the same paging values as the recommended list: 0 for the first page, -1 for the end,
     * otherwise the last reply's offset.
     */
    private int offset = 0;
    /**
     * Inflated in initView; loadMyGroups looks up the tag flow and the empty-state text inside it.
     */
    private View headerView;

    public static SelectTheGroupBelongsFragment newInstance() {
        SelectTheGroupBelongsFragment fragment = new SelectTheGroupBelongsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_list;
    }

    @Override
    protected void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_group_list_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new GroupListAdapter();
        // The header is inflated with no parent, because the adapter places it as the list's first
        // item.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_select_the_group_belongs_header, null);
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void bindListeners() {
        adapter.setOnGroupItemChildClickListener(this);
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        // onFragmentShow comes before any request; onFragmentHide is called later from a failure
        // or finish callback.
        onFragmentShow();
        loadMyGroups(headerView);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a Consumer makes attach throw a RuntimeException naming the context.
        if (context instanceof Consumer) {
            listener = (Consumer<SMomentTabVO>) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onClickChild(SMomentTabVO vo) {
        // observeOn delivers the group through the main-thread scheduler rather than inside this
        // call.
        if (listener != null)
            Observable.just(vo).observeOn(AndroidSchedulers.mainThread()).subscribe(listener);
    }

    private void loadMyGroups(View view) {
        MomentComponent.getMomentController().getMyCoteries(new ApiCallback<SMyCoteriesResult>() {

            @Override
            public void onSuccess(SMyCoteriesResult result) {
                super.onSuccess(result);
                FlowLayout flowMine = view.findViewById(R.id.flow_post_to_group_mine_group);
                TextView noGroupTv = view.findViewById(R.id.tv_post_to_group_not_group);
                // Old tags are removed first, so a repeated load does not add the same groups
                // twice.
                flowMine.removeAllViews();
                // With no groups, the flow is hidden and the no-group text is shown instead.
                if (result.coteries.size() > 0) {
                    flowMine.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(flowMine, View.VISIBLE);
                    noGroupTv.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noGroupTv, View.GONE);
                    for (int i = 0; i < result.coteries.size(); i++) {
                        TextView tagView = new TextView(getContext());
                        // Each tag uses 14sp text and 4dp by 2dp padding, converted to pixels by
                        // AppUtils.dipToPx.
                        tagView.setTextSize(14);
                        tagView.setTextColor(Color.parseColor("#FF007AFF"));
                        tagView.setPadding(AppUtils.dipToPx(4), AppUtils.dipToPx(2), AppUtils.dipToPx(4), AppUtils.dipToPx(2));
                        tagView.setBackgroundResource(R.drawable.shape_bg_group);
                        tagView.setText(result.coteries.get(i).name);
                        // The loop index is copied into a local so the click listener can pick
                        // that coterie entry when the tag is tapped.
                        int index = i;
                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                if (listener != null)
                                    Observable.just(result.coteries.get(index)).observeOn(AndroidSchedulers.mainThread()).subscribe(listener);
                            }
                        });
                        flowMine.addView(tagView);
                    }
                } else {
                    flowMine.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(flowMine, View.GONE);
                    noGroupTv.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(noGroupTv, View.VISIBLE);
                }
                // loadAdapter
                loadRecommendGroups();
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                // On failure onFragmentHide is called, and no recommendations are requested.
                onFragmentHide();
            }
        });
    }

    private void loadRecommendGroups() {

        MomentComponent.getMomentController().getRecommendCoteries(offset, new ApiCallback<GetCoterieRecommendResult>() {
            @Override
            public void onSuccess(GetCoterieRecommendResult result) {
                super.onSuccess(result);
                // Offset 0 replaces the list; an empty page at a later offset ends the list and
                // returns before the reply's offset is stored.
                if (offset == 0) {
                    // 清空原来数据，重新设置
                    adapter.setNewData(result.data);
                } else {
                    if (result.data != null) {
                        if (result.data.isEmpty()) {
                            offset = -1;
                            adapter.loadMoreEnd();
                            return;
                        }
                        adapter.addData((Collection) result.data);
                    }
                }
                // The reply's offset is kept for the next page; -1 ends loading.
                offset = result.offset;
                if (offset == -1) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFragmentHide for the recommendation request is called from onFinish, not from
                // onSuccess or onFailed.
                onFragmentHide();
            }
        });
    }
}
