/*
 * Shows a paged, searchable list of a team's members to pick from, and leaves the fetching to
 * subclasses through loadMembers and loadSearchResults. The list is in one of two modes: browsing
 * all members or showing search results. The adapter's load-more callback calls the loader that
 * matches the current mode. A search starts only from the keyboard's search action. Clearing the
 * text goes back to browsing, and it reuses the members already held in allMembers when there are
 * any.
 */
package club.brivoza.app.nim.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.nim.ui.adapter.TeamMembersChoiceAdapter;

import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nim.uikit.app.model.TeamUserItemVO;

import java.util.ArrayList;

public abstract class BaseTeamMembersChoiceActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemClickListener {
    protected String teamId;

    /**
     * Next page to load for each mode. A negative value stops further load-more requests, and -1
     * on memberPageIndex is taken as the end of the member list.
     */
    protected int memberPageIndex = 0, searchPageIndex = 0;
    /**
     * Kept separate from searchResults so that leaving a search can show the loaded members again
     * without fetching them again.
     */
    protected ArrayList<TeamUserItemVO> allMembers = new ArrayList<>();
    protected ArrayList<TeamUserItemVO> searchResults = new ArrayList<>();

    protected int mode = 0;//0-加载所有，1：搜索

    protected TeamMembersChoiceAdapter adapter;
    protected RecyclerView recyclerView;

    protected EditText searchEditText;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_team_members_choice_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        adapter = new TeamMembersChoiceAdapter();

        //recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                // Load-more is routed by mode, so scrolling to the end of a search result list
                // pages the search, not the full member list.
                if (mode == 0) {
                    if (memberPageIndex >= 0)
                        loadMembers();
                } else {
                    if (mode == 1) {
                        if (searchPageIndex >= 0)
                            loadSearchResults();
                    }
                }
            }
        }, recyclerView);
        adapter.setOnItemClickListener(this);

        searchEditText = (EditText) findViewById(R.id.searchView);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    mode = 0;
                    if (allMembers.size() > 0) {
                        adapter.setNewData(allMembers);
                        // Restores the footer state: the end marker when every page was already
                        // loaded, otherwise a ready state so that scrolling can fetch the next
                        // page.
                        if (memberPageIndex == -1) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                    } else {
                        // No members are cached yet, so browsing starts over from the first page.
                        memberPageIndex = 0;
                        loadMembers();
                    }
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty query starts no search; a short toast is shown instead.
                    if (TextUtils.isEmpty(searchEditText.getText())) {
                        ToastUtils.showShort("");
                    } else {
                        AppUtils.hideSoftInput(getActivity(), searchEditText, false);

                        // The mode is switched before loading so that later load-more requests
                        // page the search. The index reset makes each new query start from its
                        // first page.
                        mode = 1;
                        searchPageIndex = 0;
                        loadSearchResults();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    protected abstract void loadMembers();

    protected abstract void loadSearchResults();
}
