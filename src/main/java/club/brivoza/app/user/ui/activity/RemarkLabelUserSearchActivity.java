/*
 * Lets the user search other users by name and pick several of them to add to the remark label
 * passed in under LABEL_DATA. Search results load page by page through the server's offset cursor.
 * Tapping a result adds that user to a horizontal strip of picked users, and tapping a picked
 * user, by row or child view, removes it again. Both adapters are driven from the single
 * selectedUsers list, so every change to it is followed by notifying them. The done button sends
 * all picked ids to the label and returns the server's result under LABEL_DATA with RESULT_OK, or
 * just closes when the selection never changed.
 */
package club.brivoza.app.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.request.MomentUserSearchParam;
import club.brivoza.app.moment.model.result.MomentUserListResult;
import club.brivoza.app.moment.ui.adapter.MomentUserSearchAdapter;
import club.brivoza.app.moment.ui.adapter.MomentUserSelectedAdapter;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.SUserLabelVO;
import club.brivoza.app.user.model.result.UserLabelTargetAddResult;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

public class RemarkLabelUserSearchActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Request code under which the opener receives this screen's result in onActivityResult.
     */
    public static final int REQ_CODE = 11100;
    public static final String LABEL_DATA = "LABEL_DATA";

    EditText searchEdit;
    RecyclerView selectedList;
    RecyclerView searchResultList;
    /**
     * Paging cursor: 0 starts a new search, afterwards it holds the server's next offset, and -1
     * once the server reports no more pages.
     */
    int searchOffset;
    /**
     * Text of the search that the current paging cursor belongs to.
     */
    private String searchQuery;

    MomentUserSearchAdapter searchAdapter;
    MomentUserSelectedAdapter selectedAdapter;

    View selectedTipView;

    int pendingOffset = 0;
    /**
     * Set by any pick or unpick, even one later undone, and decides whether done sends a request.
     */
    boolean selectionChanged = false;
    private SUserLabelVO labelData;

    /**
     * Starts this screen for a result under REQ_CODE, passing the label that members are added to.
     */
    public static void newInstance(Activity activity, SUserLabelVO groupId) {
        Intent i = new Intent(activity, RemarkLabelUserSearchActivity.class);
        i.putExtra("LABEL_DATA", groupId);
        activity.startActivityForResult(i, REQ_CODE);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_remark_label_user_search;
    }

    @Override
    protected void initView(Bundle bundle) {
        selectedTipView = mRootView.findViewById(R.id.ll_moment_search_user_selected_tip);
        searchAdapter = new MomentUserSearchAdapter();

        searchResultList = mRootView.findViewById(R.id.recycler_view);
        searchResultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchResultList.setAdapter(searchAdapter);
        // Reaching the end of the results asks for the next page using the current cursor and the
        // saved query.
        searchAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                searchUsers();
            }
        }, searchResultList);

        selectedAdapter = new MomentUserSelectedAdapter();
        selectedList = mRootView.findViewById(R.id.moment_selected_list);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedList.setLayoutManager(llm);
        selectedList.setAdapter(selectedAdapter);
        // Child-view taps in the picked strip also unpick that user.
        selectedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                deselectUser(adapter, position);
            }
        });

        searchEdit = findViewById(R.id.moment_content_input);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key hides the keyboard and resets the cursor, so searchUsers reads
                // fresh text and replaces the results; returning false leaves the event
                // unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideSoftInput(getActivity(), searchEdit, false);
                    searchOffset = 0;
                    searchUsers();
                }
                return false;
            }
        });
    }

    @Override
    protected void initListener() {
        searchAdapter.setOnItemClickListener(RemarkLabelUserSearchActivity.this);
        selectedAdapter.setOnItemClickListener(RemarkLabelUserSearchActivity.this);//反选
    }

    @Override
    protected void initData(Bundle bundle) {
        mSDKTitleBar.setTitle("添加标签成员");
        mSDKTitleBar.setLeftLabel("取消", null, 0);
        mSDKTitleBar.setRightLabel("完成", null, 1);
        mSDKTitleBar.setLeftTextColor(Color.parseColor("#5856D6"));
        mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));
        labelData = (SUserLabelVO) getIntent().getSerializableExtra(LABEL_DATA);


        // The strip shows selectedUsers, which is still empty here, so the tip is made visible
        // only when picks already exist.
        selectedAdapter.setNewData(selectedUsers);
        if (selectedUsers.size() > 0) {
            selectedTipView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectedTipView, View.VISIBLE);
        }
    }

    private void searchUsers() {
        // The text is captured only at cursor 0; with 'ann' searched and 'bob' typed afterwards
        // without pressing search, scrolling still fetches pages for 'ann'.
        if (searchOffset == 0) {
            searchQuery = searchEdit.getText().toString();
        }
        String name = searchQuery;
        // An empty query shows the hint and sends nothing. Later pages reuse the text of the
        // search that loaded the first page.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(getResources().getString(R.string.moment_search_hint));
            return;
        }

        // The callbacks read searchOffset, which still holds this request's offset until onSuccess
        // overwrites it.
        MomentComponent.getMomentController().searchUsers(name, searchOffset, MomentUserSearchParam.SearchSelector.user_label_add, new ApiCallback<MomentUserListResult>() {
            @Override
            public void onSuccess(MomentUserListResult data) {
                super.onSuccess(data);
                if (data != null) {
                    // A first page replaces the list and warns when it is empty; later pages are
                    // appended.
                    if (searchOffset == 0) {
                        if (data.users == null || data.users.isEmpty()) {
                            ToastUtils.showLong("没有找到这个关键字的数据，换个试试~");
                        }
                        searchAdapter.setNewData(data.users);
                    } else {
                        searchAdapter.addData(data.users);
                    }
                    // Marks already picked users among the results, including the rows just
                    // loaded.
                    searchAdapter.setSelectedUsers(selectedUsers);
                    // The cursor moves to the server's next offset; e.g. a first page returning
                    // offset 20 makes the next scroll request from 20, and -1 stops further
                    // loading.
                    searchOffset = data.offset;
                    if (searchOffset == -1) {
                        searchAdapter.loadMoreEnd();
                    } else {
                        searchAdapter.loadMoreComplete();
                    }
                } else {
                    // A null body is treated like a failed page, showing the adapter's load-more
                    // failure state.
                    searchAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFailed(APIStatus err) {
                // Errors on the first page are toasted; failures while paging show only in the
                // load-more footer.
                if (searchOffset == 0) {
                    showToast(err.getMessage());
                }
                super.onFailed(err);
                searchAdapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    @Override
    public void onRightClicked() {
        super.onRightClicked();
        // The request carries every currently picked id, not a difference from earlier picks, so
        // after picking and then unpicking everyone it is sent with an empty list.
        if (selectionChanged) {
            ArrayList<String> userIdList = new ArrayList<>();
            for (UserBrief userBrief : selectedUsers) {
                userIdList.add(userBrief.id + "");
            }
            showProgress();
            UserModule.sharedController().addUserLabelTarget(labelData.getLabelId(), userIdList, new ApiCallback<UserLabelTargetAddResult>() {
                @Override
                public void onSuccess(UserLabelTargetAddResult data) {
                    // The server's add result goes back to the opener under LABEL_DATA with
                    // RESULT_OK.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(LABEL_DATA, data);
                    setResult(Activity.RESULT_OK, resultIntent);
                    hideProgress();
                    finish();
                }

                @Override
                public void onFailed(APIStatus err) {
                    super.onFailed(err);
                    ToastUtils.showShort(err.getMessage());
                    hideProgress();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Selection list that both adapters are refreshed from; membership is decided by UserBrief
     * equality through contains and remove.
     */
    private ArrayList<UserBrief> selectedUsers = new ArrayList<>();

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // One listener serves both lists and tells them apart by adapter type: a tap on a result
        // picks, a tap in the strip unpicks.
        if (adapter instanceof MomentUserSearchAdapter) {
            selectUser(adapter, position);
        } else if (adapter instanceof MomentUserSelectedAdapter) {
            deselectUser(adapter, position);
        }
    }

    private void selectUser(BaseQuickAdapter adapter, int position) {
        UserBrief user = (UserBrief) adapter.getData().get(position);
        // Picking a user who is already in the list changes nothing, so repeated taps add no
        // duplicates.
        if (!selectedUsers.contains(user)) {
            selectionChanged = true;
            selectedUsers.add(user);
            if (selectedUsers.size() == 0) {
                selectedTipView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(selectedTipView, View.GONE);
            } else {
                selectedTipView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(selectedTipView, View.VISIBLE);
            }
            searchAdapter.setSelectedUsers(selectedUsers);
            selectedAdapter.notifyDataSetChanged();
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unpicking marks the selection as changed and hides the tip once the list is empty, then
     * refreshes both lists so the result rows drop their picked mark.
     */
    private void deselectUser(BaseQuickAdapter adapter, int position) {
        UserBrief user = (UserBrief) adapter.getData().get(position);
        selectionChanged = true;
        selectedUsers.remove(user);
        searchAdapter.setSelectedUsers(selectedUsers);
        if (selectedUsers.size() == 0) {
            selectedTipView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectedTipView, View.GONE);
        } else {
            selectedTipView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectedTipView, View.VISIBLE);
        }
        searchAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }
}
