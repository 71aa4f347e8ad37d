/*
 * Abstract base for a screen where the user searches for people and picks several of them. It
 * shows a result list with a select button on each row and a horizontal bar of picked users.
 * Subclasses supply the default list, the keyword search, the empty and no-result states, the
 * selection gate and the bar's visibility. This class wires the views, routes row taps and keeps
 * the result checkmarks in step with the picked bar. searchUsers pages through keyword results
 * with an offset cursor, and any pick or removal sets changed, which becomes RESULT_OK when the
 * user leaves.
 */
package club.brivoza.app.user.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.request.MomentUserSearchParam;
import club.brivoza.app.moment.model.result.MomentUserListResult;
import club.brivoza.app.moment.ui.adapter.MomentUserSelectedAdapter;
import club.brivoza.app.nim.model.EnumTeamMembersType;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.ui.adapter.UserSearchAdapter;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.Collection;

public abstract class BaseSearchUserActivity extends AppBaseActivity {
    /**
     * Intent key for the EnumTeamMembersType that decides, in initData, whether the EXTRA_ID extra
     * is stored as teamId or as targetId.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    protected int pageOffset = 0;
    protected EnumTeamMembersType teamMembersType;
    /**
     * Set only for the create type; removeSelectedUser clears it once the picked user with this id
     * is removed from the bar.
     */
    protected String teamId;
    /**
     * Holds EXTRA_ID for every type other than create, including a missing type.
     */
    protected String targetId;
    protected EditText searchInput;
    protected RecyclerView resultRecycler;
    protected UserSearchAdapter resultAdapter;
    protected RecyclerView selectedRecycler;
    protected MomentUserSelectedAdapter selectedAdapter;
    protected View emptyView;
    /**
     * Becomes true on any pick or removal and never goes back to false; the back and title-bar
     * handlers turn it into RESULT_OK.
     */
    protected boolean changed = false;
    /**
     * 1 while the default list is showing because the box is empty, 2 after a non-empty keyword
     * search is submitted; set by the text watcher and the editor action before they call the
     * subclass.
     */
    protected int searchMode = 1;
    /**
     * Handles taps inside result rows. The select button first passes the subclass gate
     * isSelectable. The name or avatar shows a toast for alias users instead of opening their
     * profile, and null rows are ignored.
     */
    BaseQuickAdapter.OnItemChildClickListener resultClickListener = new BaseQuickAdapter.OnItemChildClickListener() {

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.btn_sel:
                    if(isSelectable(position)) {
                        selectUser((UserSearchAdapter) adapter, position);
                    }
                    break;
                case R.id.item_name:
                case R.id.avatar:
                    UserBrief brief  = (UserBrief) adapter.getData().get(position);
                    if(brief != null) {
                        if(brief.isAlias()) {
                            ToastUtils.showShort(brief.toastAlias());
                        } else {
                            UserModule.sharedFlow().openUserDetail(getActivity(), brief.id, EnterPathEnum.other);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Handles taps in the picked bar. The delete button removes that user and unchecks them in the
     * results, and the avatar behaves as it does in the result list.
     */
    BaseQuickAdapter.OnItemChildClickListener selectedClickListener = new BaseQuickAdapter.OnItemChildClickListener() {

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.btn_del:
                    removeSelectedUser((MomentUserSelectedAdapter) adapter, position);
                    break;
                case R.id.avatar:
                    UserBrief brief  = (UserBrief) adapter.getData().get(position);
                    if(brief != null) {
                        if(brief.isAlias()) {
                            ToastUtils.showShort(brief.toastAlias());
                        } else {
                            UserModule.sharedFlow().openUserDetail(getActivity(), brief.id, EnterPathEnum.other);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // An absent extra yields null, which falls into the else branch, so EXTRA_ID then lands in
        // targetId.
        teamMembersType = (EnumTeamMembersType)getIntent().getSerializableExtra(EXTRA_TYPE);
        if(teamMembersType == EnumTeamMembersType.create) {
            teamId = getIntent().getStringExtra("EXTRA_ID");
        } else {
            targetId = getIntent().getStringExtra("EXTRA_ID");
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        emptyView = mRootView.findViewById(R.id.empty_view);

        resultAdapter = new UserSearchAdapter();
        resultRecycler = mRootView.findViewById(R.id.user_recycler);
        resultRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecycler.setAdapter(resultAdapter);
        // Reaching the end of the results asks for the next page, using the offset left by the
        // previous response and the keyword saved on the first page.
        resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                searchUsers();
            }
        }, resultRecycler);

        selectedAdapter = new MomentUserSelectedAdapter();
        selectedRecycler = mRootView.findViewById(R.id.select_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Lays out the picked users as a horizontal strip.
        layoutManager.setOrientation(LinearLayout.HORIZONTAL);
        selectedRecycler.setLayoutManager(layoutManager);
        selectedRecycler.setAdapter(selectedAdapter);

        searchInput = findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box returns to the default list at once. Typing text starts nothing
                // until the search key is pressed.
                if (TextUtils.isEmpty(s)) {
                    //清空搜索
                    searchMode = 1;
                    loadDefaultList();
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. The keyboard is hidden first; then an
                // empty box reloads the default list and any text runs the subclass search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //点击搜索
                    AppUtils.hideSoftInput(getActivity(), searchInput, false);
                    if (TextUtils.isEmpty(searchInput.getText())) {
                        searchMode = 1;
                        loadDefaultList();
                    } else {
                        //有搜索词
                        searchMode = 2;
                        search();
                    }
                    // Returning false in both branches leaves the action unconsumed, so the editor
                    // still applies its default handling.
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    protected void initListener() {
        // Needs both adapters created in initView, so it has to run after initView.
        resultAdapter.setOnItemChildClickListener(resultClickListener);
        selectedAdapter.setOnItemChildClickListener(selectedClickListener);
    }

    @Override
    public void onLeftClicked() {
        // RESULT_OK is set only when the selection changed; otherwise no result is set here.
        if(changed) {
            setResult(Activity.RESULT_OK);
        }

        super.onLeftClicked();
    }

    @Override
    public void onBackPressed() {
        if(changed) {
            setResult(Activity.RESULT_OK);
        }

        super.onBackPressed();
    }

    /**
     * Paging cursor for searchUsers. 0 means the first page, -1 means the server reported no more
     * pages, and any other value is sent back for the next page. Anything that starts a fresh
     * search must set it to 0 first, or the previous keyword is reused.
     */
    protected int offset;
    /**
     * Text of the search that offset belongs to; later pages reuse it.
     */
    private String searchKeyword;
    /**
     * Runs one page of the keyword search. On the first page it copies the box text into
     * searchKeyword, and later pages reuse that copy, so editing the box mid-scroll does not mix
     * keywords. An empty keyword shows the hint toast and sends nothing, leaving the load-more
     * state untouched.
     */
    protected void searchUsers() {
        if (offset == 0) {
            searchKeyword = searchInput.getText().toString();
        }
        String keyword = searchKeyword;

        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showShort(getResources().getString(R.string.moment_search_hint));
            return;
        }

        // The team_invite selector is fixed here for every subclass.
        MomentComponent.getMomentController().searchUsers(keyword, offset, MomentUserSearchParam.SearchSelector.team_invite, new ApiCallback<MomentUserListResult>() {
            @Override
            public void onSuccess(MomentUserListResult result) {
                super.onSuccess(result);

                if (result != null) {
                    // A first page replaces the list. A missing or empty user list switches to the
                    // empty and no-result states instead.
                    if (offset == 0) {
                        if (result.users == null || result.users.isEmpty()) {
                            showEmptyState(true);
                            showNoResult();
                            ToastUtils.showLong("没有找到相关用户");
                        } else {
                            showEmptyState(false);
                            resultAdapter.setNewData(result.users);
                            // Checkmarks come from the picked bar by id, so a user picked in an
                            // earlier search shows as checked when they appear again.
                            for (int i = 0; i < resultAdapter.getData().size(); i++) {
                                if (selectedAdapter.containsId(resultAdapter.getData().get(i).id)) {
                                    resultAdapter.setChecked(i, true);
                                } else {
                                    resultAdapter.setChecked(i, false);
                                }
                            }
                        }
                    } else {
                        //offset>0
                        resultAdapter.addData((Collection) result.users);
                        for (int i = 0; i < resultAdapter.getData().size(); i++) {
                            if (selectedAdapter.containsId(resultAdapter.getData().get(i).id)) {
                                resultAdapter.setChecked(i, true);
                            } else {
                                resultAdapter.setChecked(i, false);
                            }
                        }
                    }

                    // The server's offset becomes the cursor. A value of -1 ends load-more, and
                    // any other value lets the next scroll fetch again.
                    offset = result.offset;
                    if (offset == -1) {
                        resultAdapter.loadMoreEnd();
                    } else {
                        resultAdapter.loadMoreComplete();
                    }
                } else {
                    // A null result counts as a failed page and the cursor is not moved, so a
                    // retry asks for the same page.
                    resultAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFailed(APIStatus error) {
                // Only a failed first page changes the screen. A failed later page keeps the
                // loaded rows and just marks load-more as failed.
                if (offset == 0) {
                    showNoResult();
                    ToastUtils.showLong(error.getMessage());
                }

                super.onFailed(error);
                resultAdapter.loadMoreFail();
            }
        });
    }

    /**
     * Called for a submitted non-empty keyword, with searchMode already set to 2.
     */
    protected abstract void search();

    /**
     * Gate for the select button; when it returns false the tap is ignored without any message.
     */
    protected abstract boolean isSelectable(int position);

    /**
     * Called by searchUsers with true for an empty first page and with false when a first page has
     * users.
     */
    protected abstract void showEmptyState(boolean show);

    /**
     * Called whenever the box is empty, either on clearing or on the search key, with searchMode
     * already set to 1.
     */
    protected abstract void loadDefaultList();

    /**
     * Toggles the tapped row and mirrors it into the picked bar. The loop breaks at the first row
     * whose id matches, ignoring case. The tapped row matches itself at the latest, so the toggle
     * runs once per tap and always acts on position rather than on the matching index.
     */
    private void selectUser(UserSearchAdapter adapter, int position) {
        UserBrief user = adapter.getData().get(position);

        for (int i = 0; i < adapter.getData().size(); i++) {
            if (user.id.equalsIgnoreCase(adapter.getData().get(i).id)) {
                adapter.toggleChecked(position);
                adapter.notifyDataSetChanged();

                changed = true;
                // updateSelection reads the new checked state, so it has to follow the toggle.
                updateSelection(position, user);
                break;
            }
        }
    }

    /**
     * Called for an empty or failed first page of searchUsers.
     */
    protected abstract void showNoResult();

    /**
     * Removes a picked user from the bar and, if that user is in the current results, clears the
     * checkmark on the first result row with the same id.
     */
    private void removeSelectedUser(MomentUserSelectedAdapter adapter, int position) {
        UserBrief user = adapter.getData().get(position);
        // Removing the user whose id equals teamId, ignoring case, also clears teamId.
        if (user.id.equalsIgnoreCase(teamId)) {
            teamId = null;
        }

        for (int i = 0; i < resultAdapter.getData().size(); i++) {
            if (user.id.equalsIgnoreCase(resultAdapter.getData().get(i).id)) {
                resultAdapter.setChecked(i, false);
                resultAdapter.notifyDataSetChanged();
                break;
            }
        }

        changed = true;
        selectedAdapter.removeUser(user);

        refreshSelectedBar();
    }

    /**
     * A row that is checked after the toggle is added to the bar; an unchecked row is removed.
     */
    private void updateSelection(int position, UserBrief user) {
        if (resultAdapter.isChecked(position)) {
            selectedAdapter.addUser(user);
        } else {
            selectedAdapter.removeUser(user);
        }

        refreshSelectedBar();
    }

    /**
     * Redraws the bar. While at least one user is picked it shows the bar and emptyView, and it
     * hides both when none are; each visibility change is also reported to VdsAgent.
     */
    private void refreshSelectedBar() {
        selectedAdapter.notifyDataSetChanged();
        if(selectedAdapter.getData().size() > 0) {
            setSelectedBarVisible(true);
            emptyView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
        } else {
            setSelectedBarVisible(false);
            emptyView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(emptyView, View.GONE);
        }

        selectedAdapter.loadMoreComplete();
    }

    /**
     * The subclass shows or hides the picked-user bar; it is called with true whenever at least
     * one user is picked.
     */
    protected abstract void setSelectedBarVisible(boolean visible);
}
