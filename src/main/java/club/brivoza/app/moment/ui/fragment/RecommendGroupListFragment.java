/*
 * Lists recommended groups in a RecyclerView through GroupListAdapter and returns the tapped group
 * to the calling activity as its result. initData asks the moment controller for one page at the
 * current offset. Offset 0 replaces the adapter data and other offsets append to it. The offset in
 * each reply is stored for the next request, and -1 marks the end of the list.
 */
package club.brivoza.app.moment.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.moment.model.result.GetCoterieRecommendResult;
import club.brivoza.app.moment.ui.activity.MoreTopicActivity;
import club.brivoza.app.moment.ui.adapter.GroupListAdapter;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.chui.ui.fragment.BaseFragment;

import java.util.Collection;

public class RecommendGroupListFragment extends BaseFragment implements GroupListAdapter.GroupChildClickListener {
    private RecyclerView recyclerView;
    private GroupListAdapter adapter;
    /**
     * 0 asks for the first page, -1 means no more pages, and any other value is the offset from
     * the last reply.
     */
    private int offset = 0;


    public static RecommendGroupListFragment newInstance() {
        RecommendGroupListFragment fragment = new RecommendGroupListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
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
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void bindListeners() {
        adapter.setOnGroupItemChildClickListener(this);
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        MomentComponent.getMomentController().getRecommendCoteries(offset, new ApiCallback<GetCoterieRecommendResult>() {
            @Override
            public void onSuccess(GetCoterieRecommendResult result) {
                super.onSuccess(result);
                // At offset 0 setNewData replaces the whole list, even when result.data is empty.
                if (offset == 0) {
                    // 清空原来数据，重新设置
                    adapter.setNewData(result.data);
                } else {
                    if (result.data != null) {
                        // An empty page at a later offset ends the list without reading
                        // result.offset.
                        if (result.data.isEmpty()) {
                            offset = -1;
                            adapter.loadMoreEnd();
                            return;
                        }
                        adapter.addData((Collection) result.data);
                    }

                }
                // The reply's offset overwrites the local one; -1 marks the end, and any other
                // value means more pages may follow.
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
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onClickChild(SMomentTabVO vo) {
        Intent intent = new Intent();
        // The tapped group goes into the result Intent under MoreTopicActivity's key, then the
        // host activity finishes with RESULT_OK.
        intent.putExtra(MoreTopicActivity.Companion.getSelectTopicAction(), vo);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
