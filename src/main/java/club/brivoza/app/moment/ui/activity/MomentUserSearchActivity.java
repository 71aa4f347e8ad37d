/*
 * Manages the list of users a moment is hidden from. The lower horizontal list holds the users
 * currently marked invisible, paged through loadInvisibleMoments with pageOffset. The upper list
 * holds keyword search results, paged through searchMomentUsers with searchOffset and
 * searchKeyword. Tapping a search result marks that user invisible, and tapping a user in the
 * lower list clears the mark. Both requests reload the lower list from offset 0 and set
 * hasChanged. Each search page marks the results already in the lower list as selected. When
 * hasChanged is set, leaving by onFinish or back returns RESULT_OK so the caller reloads.
 */
package club.brivoza.app.moment.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.moment.MomentModuleHolder;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.result.MomentUserListResult;
import club.brivoza.app.moment.ui.adapter.SelectedUserAdapter;
import club.brivoza.app.moment.ui.adapter.UserSearchAdapter;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collection;

public class MomentUserSearchActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    UserSearchAdapter userAdapter;
    RecyclerView userListView;
    EditText searchInput;
    /**
     * Offset passed with the next search request. It is reset to 0 for each new keyword and
     * replaced by the offset in each response; -1 is taken as the last page.
     */
    int searchOffset;
    /**
     * Keyword of the current search, used by load-more so later pages match the first one.
     */
    String searchKeyword;
    /**
     * Lower list holding the users currently marked invisible; its container is shown only while
     * the list holds at least one entry.
     */
    SelectedUserAdapter selectedAdapter;
    RecyclerView selectedListView;
    View selectedContainer;
    /**
     * Offset for loadInvisibleMoments, separate from searchOffset. Each add or remove resets it to
     * 0 so the lower list is reloaded from the first page.
     */
    int pageOffset = 0;
    /**
     * Set after any successful add or remove, and never cleared, so one change is enough for the
     * caller to receive RESULT_OK.
     */
    boolean hasChanged = false;

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_moment_search_user;
    }

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        this.selectedContainer = contentView.findViewById(R.id.ll_sel_userlist);
        userAdapter = new UserSearchAdapter();
        userListView = contentView.findViewById(R.id.rv_userlist);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
        userListView.setLayoutManager(lm);
        userListView.setAdapter(userAdapter);
        // Load-more reuses the stored searchKeyword instead of the text box, so editing the box
        // without pressing search does not change later pages.
        userAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                String name = searchKeyword;
                // Load-more with no searched keyword only shows the hint, and no request is made.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort(getResources().getString(R.string.moment_search_hint));
                    return;
                }
                MomentModuleHolder.getController3().searchMomentUsers(name, searchOffset, new ApiCallback() {
                    @Override
                    public void onSuccess2(Object data) {
                        super.onSuccess2(data);
                        MomentUserListResult r = (MomentUserListResult) data;
                        if (r != null) {
                            // searchOffset 0 means a first page, so the old selection marks are
                            // cleared before the new results go in. An empty first page also
                            // toasts that nothing matched this keyword.
                            if (searchOffset == 0) {
                                if (r.users == null || r.users.isEmpty()) {
                                    ToastUtils.showLong("没有找到这个关键字的数据，换个试试~");
                                }
                                userAdapter.clearSelected();
                                userAdapter.a(r.users);
                                // Loops over the whole result list, not just the new page, and
                                // marks every user that also appears in the lower list. The match
                                // relies on UserBrief equality in contains.
                                for (int i = 0; i < userAdapter.e().size(); i++) {
                                    if (selectedAdapter.e().contains(userAdapter.e().get(i))) {
                                        userAdapter.setSelected(i, true);
                                    }
                                }
                            } else {
                                userAdapter.a((Collection) r.users);
                                for (int i = 0; i < userAdapter.e().size(); i++) {
                                    if (selectedAdapter.e().contains(userAdapter.e().get(i))) {
                                        userAdapter.setSelected(i, true);
                                    }
                                }
                            }
                            // The response offset drives the next request; -1 takes the first
                            // adapter branch, any other value the second.
                            searchOffset = r.offset;
                            if (searchOffset == -1) {
                                userAdapter.b();
                            } else {
                                userAdapter.c();
                            }
                        } else {
                            userAdapter.d();
                        }
                    }

                    @Override
                    public void onError(ApiResponse error) {
                        // Only a failed first page toasts the no-match hint; a failed later page
                        // goes straight to the base handling and the adapter call.
                        if (searchOffset == 0) {
                            ToastUtils.showLong("没有找到这个关键字的数据，换个试试~");
                        }
                        super.onError(error);
                        userAdapter.d();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            }
        }, this.userListView);

        selectedAdapter = new SelectedUserAdapter();
        selectedListView = contentView.findViewById(R.id.rv_user_sel);
        LinearLayoutManager lm2 = new LinearLayoutManager(this);
        lm2.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedListView.setLayoutManager(lm2);
        selectedListView.setAdapter(selectedAdapter);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action starts a search; other editor actions fall
                // through to return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AndroidUtils.hideSoftInput(MomentUserSearchActivity.this, searchInput);
                    // The offset is reset before the empty check. An empty box toasts the hint and
                    // keeps the previous searchKeyword for load-more.
                    searchOffset = 0;
                    String name = searchInput.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showShort(getResources().getString(R.string.moment_search_hint));
                        return false;
                    }
                    // Saved so onLoadMoreRequested asks for later pages of this same keyword.
                    searchKeyword = name;
                    MomentModuleHolder.getController3().searchMomentUsers(name, searchOffset, new ApiCallback() {
                        @Override
                        public void onSuccess2(Object data) {
                            super.onSuccess2(data);
                            MomentUserListResult r = (MomentUserListResult) data;
                            if (r != null) {
                                if (searchOffset == 0) {
                                    if (r.users == null || r.users.isEmpty()) {
                                        ToastUtils.showLong("没有找到这个关键字的数据，换个试试~");
                                    }
                                    userAdapter.clearSelected();
                                    userAdapter.a(r.users);
                                    for (int i = 0; i < userAdapter.e().size(); i++) {
                                        if (selectedAdapter.e().contains(userAdapter.e().get(i))) {
                                            userAdapter.setSelected(i, true);
                                        }
                                    }
                                } else {
                                    userAdapter.a((Collection) r.users);
                                    for (int i = 0; i < userAdapter.e().size(); i++) {
                                        if (selectedAdapter.e().contains(userAdapter.e().get(i))) {
                                            userAdapter.setSelected(i, true);
                                        }
                                    }
                                }
                                searchOffset = r.offset;
                                if (searchOffset == -1) {
                                    userAdapter.b();
                                } else {
                                    userAdapter.c();
                                }
                            } else {
                                userAdapter.d();
                            }
                        }

                        @Override
                        public void onError(ApiResponse error) {
                            if (searchOffset == 0) {
                                ToastUtils.showLong("没有找到这个关键字的数据，换个试试~");
                            }
                            super.onError(error);
                            userAdapter.d();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    protected final void setupListeners() {
        // Both lists share this activity as their click listener; onItemClick tells them apart by
        // the adapter's type.
        userAdapter.setOnItemClickListener(this);
        selectedAdapter.setOnItemClickListener(this);
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        if (hasTitleBar()) {
            titleBar.setTitle("不给哪些用户看");
        }
        // The lower list is filled on start with pageOffset still at its initial 0.
        loadUsers();
    }

    final void loadUsers() {
        // Requests the page at pageOffset, passes the users to selectedAdapter (the call differs
        // for offset 0 and later pages) and updates the container's visibility. The next offset is
        // kept, with -1 taken as the end.
        MomentModuleHolder.getController3().loadInvisibleMoments(pageOffset, new ApiCallback() {
            @Override
            public void onSuccess2(Object data) {
                super.onSuccess2(data);
                MomentUserListResult r = (MomentUserListResult) data;
                if (pageOffset == 0) {
                    selectedAdapter.a(r.users);
                } else {
                    selectedAdapter.a((Collection) r.users);
                }
                // The container is shown only while selectedAdapter holds at least one entry after
                // the call, so it hides when the response leaves the list empty.
                if (selectedAdapter.e().size() > 0) {
                    selectedContainer.setVisibility(View.VISIBLE);
                } else {
                    selectedContainer.setVisibility(View.GONE);
                }
                pageOffset = r.offset;
                if (pageOffset == -1) {
                    selectedAdapter.b();
                } else {
                    selectedAdapter.c();
                }
            }

            @Override
            public void onError(ApiResponse error) {
                super.onError(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public final void onFinish() {
        if (hasChanged) {
            setResult(RESULT_OK);
        }
        super.onFinish();
    }

    @Override
    public void onBackPressed() {
        if (hasChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public final void onItemClick(BaseQuickAdapter baseAdapter, View view, int i) {
        // A search-result click marks the user invisible; a click in the lower list clears the
        // mark. Each shows loading, and the matching onFinish hides it again whether the request
        // succeeds or fails.
        if (baseAdapter instanceof UserSearchAdapter) {
            final UserSearchAdapter uAdapter = (UserSearchAdapter) baseAdapter;
            // A result that is already marked needs no request, so repeated taps on it do nothing.
            if (uAdapter.isSelected(i)) {
                return; //已经处理过
            }
            onShowLoading();
            // Only the user's id is sent; the result row is marked selected only after the server
            // call succeeds.
            final UserBrief brief = (UserBrief) uAdapter.e().get(i);
            MomentModuleHolder.getController3().setUserInvisible(brief.id, true, new ApiCallback() {
                @Override
                public void onSuccess2(Object data) {
                    uAdapter.setSelected(i, true);
                    super.onSuccess2(data);
                    // The lower list is reloaded from the first page so it includes the newly
                    // hidden user.
                    pageOffset = 0;
                    loadUsers();
                    hasChanged = true;
                    uAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(ApiResponse error) {
                    super.onError(error);
                    ToastUtils.showShort(error.getMessage());
                    // On failure the row is marked unselected, so the search list still shows the
                    // user as visible.
                    uAdapter.setSelected(i, false);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    onHideLoading();
                }
            });
        } else if (baseAdapter instanceof SelectedUserAdapter) {
            SelectedUserAdapter adapter = (SelectedUserAdapter) baseAdapter;
            // The position here is in the lower list, so the user object is kept to find the same
            // user in the search results later.
            final UserBrief brief = (UserBrief) adapter.e().get(i);
            onShowLoading();
            MomentModuleHolder.getController3().setUserInvisible(brief.id, false, new ApiCallback() {
                @Override
                public void onSuccess2(Object data) {
                    super.onSuccess2(data);
                    pageOffset = 0;
                    loadUsers();
                    hasChanged = true;
                    // The clicked position belongs to the selected list, so look the user up in the search list
                    int index = userAdapter.e().indexOf(brief);
                    if (index >= 0) {
                        userAdapter.setSelected(index, false);
                    }
                    userAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(ApiResponse error) {
                    super.onError(error);
                    ToastUtils.showShort(error.getMessage());
                    // On failure the user stays invisible, so the matching search row, if it is
                    // still in the results, is marked selected again.
                    int index = userAdapter.e().indexOf(brief);
                    if (index >= 0) {
                        userAdapter.setSelected(index, true);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    onHideLoading();
                }
            });
        }
    }
}
