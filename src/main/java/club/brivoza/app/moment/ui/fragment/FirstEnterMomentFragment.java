/*
 * Shows the recommended coterie groups on a user's first visit, lets the user pick some, and saves
 * the picks. newInstance puts the settings object into the arguments, and bindListeners loads its
 * recommends, preselected ids and button label into a GroupListAdapter. The adapter's selectedIds
 * list is shared state: the adapter's child-click callback and the retry handler both read it to
 * show or hide the submit button, and the submit click sends it to editCoterie. When the list is
 * empty, tapping the empty view's icon fetches the settings again from the server.
 */
package club.brivoza.app.moment.ui.fragment;

import com.ch.okhttp.ApiProxyFactory;
import com.ch.chui.custom.LoadingHelper;
import club.brivoza.app.moment.MomentComponent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.Constants;
import club.brivoza.app.moment.MomentApi;
import club.brivoza.app.moment.MomentController;
import club.brivoza.app.moment.model.request.PutCoterieEditParam;
import club.brivoza.app.moment.model.result.SSettingCoterieVO;
import club.brivoza.app.moment.ui.adapter.GroupListAdapter;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.ui.fragment.BaseFragment;

public class FirstEnterMomentFragment extends BaseFragment implements View.OnClickListener, GroupListAdapter.OnGroupItemChildClickListener {

    RecyclerView recyclerView;
    Button submitButton;

    GroupListAdapter adapter;
    View headerView;

    public FirstEnterMomentFragment() {

    }

    /**
     * vo may be null; bindListeners then shows an error toast and leaves the list empty, so only
     * the empty view with its retry icon is shown.
     */
    public static FirstEnterMomentFragment newInstance(@Nullable SSettingCoterieVO vo) {
        FirstEnterMomentFragment firstEnterMomentFragment = new FirstEnterMomentFragment();
        Bundle args = new Bundle();
        // Stored under "SETTING_COTERIE", the same key that bindListeners reads back, so the two
        // must stay in sync.
        args.putSerializable("SETTING_COTERIE", vo);
        firstEnterMomentFragment.setArguments(args);
        return firstEnterMomentFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected final void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_first_enter_moment_content);
        submitButton = view.findViewById(R.id.btn_first_enter_moment_complete);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The header and the empty view are attached before bindToRecyclerView so that both are in
        // place when the list first renders.
        adapter = new GroupListAdapter();

        // 添加Header
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.view_first_enter_moment_header, null);
        adapter.addHeaderView(headerView);

        // 添加empty
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null, false);
        ((TextView) emptyView.findViewById(2131296672)).setText("网络错误啦，请戳我重试！");
        emptyView.findViewById(R.id.empty_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                LoadingHelper.getInstance().show(getActivity());
                MomentComponent.getMomentController().getCoterieSettings(new ApiCallback<SSettingCoterieVO>() {

                    @Override
                    public final void onSuccess2(SSettingCoterieVO data) {
                        super.onSuccess2(data);
                        // A null result or null recommends takes the same loadMoreFail() path as a
                        // network error.
                        if (data == null || data.recommends == null) {
                            // loadMoreFail leaves the existing data untouched, so the empty view
                            // stays up and the user can tap the icon again.
                            adapter.loadMoreFail();
                        } else {
                            // Replaces the shared selection before setNewData, so the new rows are
                            // bound against the server's current selected ids.
                            adapter.selectedIds = data.selectCoteries;
                            adapter.setNewData(data.recommends);
                            submitButton.setText(data.submit);
                        }
                    }

                    @Override
                    public final void onError(ApiResponse response) {
                        super.onError(response);
                        ToastUtils.showShort(response.getMessage());
                        adapter.loadMoreFail();
                    }

                    @Override
                    public final void onFinish() {
                        super.onFinish();
                        LoadingHelper.getInstance().dismiss(getActivity());
                        // Runs after both success and error; after an error selectedIds still
                        // holds its previous value, so the button keeps reflecting the last good
                        // selection.
                        if (adapter.selectedIds == null || adapter.selectedIds.size() == 0) {
                            submitButton.setVisibility(View.GONE);
                        } else {
                            submitButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        adapter.setEmptyView(emptyView);

        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected final void bindListeners() {
        // Needs initView to have run first, because the code below dereferences adapter and
        // submitButton.
        SSettingCoterieVO vo = (SSettingCoterieVO) getArguments().getSerializable("SETTING_COTERIE");
        if (vo == null) {
            ToastUtils.showShort("数据错误，请重试");
            return;
        }

        // The adapter keeps this same list instance, so later selection changes made in the
        // adapter are what onClick and onChildClick read.
        adapter.selectedIds = vo.selectCoteries;
        adapter.setNewData(vo.recommends);
        submitButton.setText(vo.submit);
    }

    @Override
    protected final void initData(View rootView, Bundle savedInstanceState) {
        submitButton.setOnClickListener(this);
        // Registers this fragment as the adapter's callback, so onChildClick runs when the user
        // changes the selection in a row.
        adapter.setOnGroupItemChildClickListener(this);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_first_enter_moment;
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_first_enter_moment_complete:
                // Nothing is sent while the selection is empty; in that state the button is also
                // hidden by onChildClick or the retry handler.
                if (adapter.selectedIds.size() > 0) {
                    LoadingHelper.getInstance().show(getActivity());
                    MomentComponent.getMomentController();
                    PutCoterieEditParam param = new PutCoterieEditParam();
                    // Sends the shared list itself as coterieIds, so the request carries whatever
                    // is selected at the moment of the tap.
                    param.coterieIds = adapter.selectedIds;
                    MomentComponent.getMomentManager();
                    ApiProxyFactory.create(MomentApi.class).editCoterie(param, new ApiCallback<CommonResult>() {

                        @Override
                        public final void onSuccess2(CommonResult data) {
                            super.onSuccess2(data);
                            ToastUtils.showShort("保存成功");
                            // On success a COMPLETE_MOMENT broadcast tells local listeners the
                            // first-entry step is done, and the settings are then reloaded through
                            // the controller.
                            LocalBroadcastHelper.sendIntent(new Intent(Constants.BroadcastActions.COMPLETE_MOMENT));
                            // 重新加载设置
                            MomentComponent.getMomentController().loadCoterieSetting();
                        }

                        @Override
                        public final void onError(ApiResponse response) {
                            super.onError(response);
                            ToastUtils.showShort(response.getMessage());
                        }

                        @Override
                        public final void onFinish() {
                            super.onFinish();
                            // Dismissed in onFinish so the loading dialog closes after both
                            // success and error.
                            LoadingHelper.getInstance().dismiss(getActivity());
                        }
                    });
                }
                break;
        }
    }

    @Override
    public final void onChildClick() {
        // The submit button is visible only while at least one coterie is selected; for example,
        // deselecting the last of one selected id hides it.
        if (adapter.selectedIds.size() == 0) {
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
        }
    }
}
