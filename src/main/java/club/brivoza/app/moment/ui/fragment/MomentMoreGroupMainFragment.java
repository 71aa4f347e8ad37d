/*
 * Shows a paged list of recommended groups and a separate search mode with its own paged result
 * list, from which the user can open a group or create a new one. Recommendations load once from
 * bindListeners; tapping the search bar swaps the lists, and each text change runs search, which
 * resets the offset and calls loadSearchResults, while load-more listeners fetch further pages as
 * long as the stored offset is not negative. Each list keeps a request sequence counter that
 * responses compare against, so a response from a superseded request changes nothing. Back press,
 * the cancel button and the CREATE_GROUP broadcast all leave search mode. Group creation, from the
 * dialog or from the empty-result footer, calls createCoterie and opens GroupMomentActivity with
 * the result on success.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.MomentComponent;
import com.ch.chui.custom.LoadingHelper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.callback.BackPressHandler;
import club.brivoza.app.common.callback.Refreshable;
import club.brivoza.app.moment.model.entity.SCoterieVO;
import club.brivoza.app.moment.model.result.GetCoterieRecommendResult;
import club.brivoza.app.moment.model.result.GetCoterieSearchResult;
import club.brivoza.app.moment.model.result.PostCoterieCreateResult;
import club.brivoza.app.moment.ui.activity.GroupMomentActivity;
import club.brivoza.app.moment.ui.adapter.GroupSearchAdapter;
import club.brivoza.app.moment.ui.adapter.RecommendGroupAdapter;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.CustomDialogBuilder;
import com.ch.chui.dialog.DialogClickListener;
import com.ch.chui.ui.fragment.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import java.util.Collection;

/**
 * 圈子界面
 */
public class MomentMoreGroupMainFragment extends BaseFragment implements View.OnClickListener, BackPressHandler, Refreshable, RecommendGroupAdapter.OnGroupItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * The input layout and the button layout take turns: exactly one is visible, according to
     * whether search mode is on.
     */
    private LinearLayout searchInputLayout, searchButtonLayout;

    private TextView searchCancelView;

    private Button createGroupButton;
    private RecyclerView groupList;
    private RecommendGroupAdapter groupAdapter;

    /**
     * Visible only in search mode; groupList is hidden while it is shown.
     */
    private RecyclerView searchResultList;

    EditText searchInput;

    private GroupSearchAdapter searchAdapter;

    /**
     * Footer of the search list; it is shown only when a finished search leaves the result list
     * empty, and tapping it creates a group named after keyword.
     */
    private View searchFooter;


    /**
     * True between entering search mode and exitSearchMode; it decides what back press, onResume
     * and onRefresh do.
     */
    private boolean searching = false;
    /**
     * Offset of the next recommendation page; 0 means the first page, whose data replaces the
     * list, and -1 means the server reported no more pages, which stops load-more.
     */
    int recommendOffset = 0;
    /**
     * Same meaning as recommendOffset, for the search result list.
     */
    int searchOffset = 0;

    /**
     * Last non-empty search text. A cleared input does not reset it, so the footer's create action
     * uses the last term that was searched.
     */
    String keyword;

    /**
     * Lets only one search request run at a time; it is cleared in onFinish of the latest request,
     * or when a new search supersedes the running one.
     */
    boolean loadingSearch = false;

    /**
     * Bumped for every new search request and whenever a running one must be ignored; a callback
     * acts only if its captured value still equals this field.
     */
    private int searchRequestSeq = 0;
    /**
     * Bumped on every recommendation request, so only the newest request's callbacks touch
     * groupAdapter.
     */
    private int recommendRequestSeq = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moment_more_group;
    }

    /**
     * Search mode starts hidden, and both lists get a styled header, adapters and load-more
     * listeners here.
     */
    @Override
    protected void initView(View rootView) {
        searchInputLayout = rootView.findViewById(R.id.ll_more_group_seach_input);
        searchInputLayout.setVisibility(View.GONE);
        searchButtonLayout = rootView.findViewById(R.id.ll_more_group_seach_btn);
        searchButtonLayout.setVisibility(View.VISIBLE);

        searchCancelView = rootView.findViewById(R.id.tv_more_group_seach_cancel);
        searchInput = rootView.findViewById(R.id.et_more_group_seach_input);
        createGroupButton = rootView.findViewById(R.id.btn_more_group_create);
        createGroupButton.setVisibility(View.VISIBLE);

        searchCancelView.setOnClickListener(this);


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit, including the clear done by exitSearchMode, triggers a search; an empty
            // text clears the results instead of requesting.
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing the keyboard's search key repeats the search for the current text.
                // Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchInput.getText().toString());
                }
                return false;
            }
        });


        groupList = rootView.findViewById(R.id.rv_group_list_content);
        groupList.setLayoutManager(new LinearLayoutManager(getContext()));
        groupAdapter = new RecommendGroupAdapter();
        TextView textView = new TextView(getContext());
        textView.setText("推荐圈子");
        textView.setTextColor(Color.parseColor("#FF7A7A99"));
        textView.setTextSize(12);
        textView.setPadding(AndroidUtils.dp2px(15), AndroidUtils.dp2px(20), AndroidUtils.dp2px(15), AndroidUtils.dp2px(5));
        // The header occupies the first adapter row, above the group rows.
        groupAdapter.addHeaderView(textView);
        // A 30dp empty footer leaves room below the last recommendation.
        Space footerView = new Space(getActivity());
        footerView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dp2px(30)
        ));
        groupAdapter.addFooterView(footerView);
        groupAdapter.setOnGroupItemChildClickListener(this);
        groupAdapter.bindToRecyclerView(groupList);
        groupAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Once the offset is -1 the list is complete, so further load-more requests are
                // ignored.
                if (recommendOffset >= 0)
                    loadRecommendGroups();
            }
        }, groupList);

        searchFooter = LayoutInflater.from(getContext()).inflate(R.layout.adapter_group_search_footer, null);
        searchFooter.setVisibility(View.GONE);
        searchFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading overlay shown here is dismissed in onFinish, whether the request
                // succeeds or fails.
                LoadingHelper.getInstance().show(getActivity());
                AndroidUtils.hideSoftInput(getContext(), MomentMoreGroupMainFragment.this.rootView);
                // Creates a group named by the last non-empty search keyword, the same term the
                // footer text displays.
                MomentComponent.getMomentController().createCoterie(keyword, new ApiCallback<PostCoterieCreateResult>() {
                    @Override
                    public void onSuccess2(PostCoterieCreateResult data) {
                        super.onSuccess2(data);
                        PostCoterieCreateResult result = data;
                        ToastUtils.showShort("圈子创建成功");
                        // Other screens listening for EDIT_MY_GROUP learn that the user's group
                        // list has changed.
                        LocalBroadcastHelper.sendAction(Constants.BroadcastActions.EDIT_MY_GROUP);
                        MomentComponent.getMomentFlow();
                        GroupMomentActivity.start(getActivity(), result);
                    }

                    @Override
                    public void onError(ApiResponse error) {
                        super.onError(error);
                        ToastUtils.showShort(error.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingHelper.getInstance().dismiss(getActivity());
                    }
                });
            }
        });
        searchResultList = rootView.findViewById(R.id.rv_group_list_search);
        searchResultList.setLayoutManager(new LinearLayoutManager(getContext()));
        searchAdapter = new GroupSearchAdapter();
        textView = new TextView(getContext());
        textView.setText("搜索结果");
        textView.setTextColor(Color.parseColor("#FF7A7A99"));
        textView.setTextSize(12);
        textView.setPadding(AndroidUtils.dp2px(15), AndroidUtils.dp2px(20), AndroidUtils.dp2px(15), AndroidUtils.dp2px(5));
        searchAdapter.addHeaderView(textView);
        searchAdapter.setOnItemClickListener(this);
        searchAdapter.bindToRecyclerView(searchResultList);
        // The footer is added after the adapter is bound, but it stays hidden until a search
        // returns nothing.
        searchAdapter.addFooterView(searchFooter);

        searchAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Same guard as the recommendation list: an offset of -1 means no more search
                // pages.
                if (searchOffset >= 0)
                    loadSearchResults();
            }
        }, searchResultList);

    }


    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        createGroupButton.setOnClickListener(this);
        searchButtonLayout.setOnClickListener(this);
    }

    @Override
    protected void bindListeners() {
        // Runs once while recommendOffset is still 0, so the first page replaces the adapter data.
        loadRecommendGroups();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return to the screen in search mode, the current text is searched again from offset 0
        // so that results are fresh.
        if (searching) {
            search(searchInput.getText().toString());
        }
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed only to leave search mode; otherwise false lets the host
        // handle it.
        if (searching) {
            exitSearchMode();
            return true;
        }
        return false;
    }

    @Override
    protected String[] getReceiverActions() {
        return new String[]{Constants.BroadcastActions.CREATE_GROUP};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Receiving CREATE_GROUP returns the screen to the recommendation list.
        if (action.equalsIgnoreCase(Constants.BroadcastActions.CREATE_GROUP)) {
            exitSearchMode();
        }
        super.onReceiveBroadcast(action, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more_group_create:
                final CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(getActivity());
                dialogBuilder.setTitle("请输入你想要创建的圈子名字");
                dialogBuilder.setLayoutRes(R.layout.dialog_custom_add_remark_label);
                final EditText text = (EditText) dialogBuilder.getContentView().findViewById(R.id.tv_add_tag);
                text.setHint("最多8个字符");
                FloatLabeledEditText inputFloat = (FloatLabeledEditText) dialogBuilder.getContentView().findViewById(R.id.fle_add_tag);
                inputFloat.setHint("最多8个字符");
                dialogBuilder.setPositiveButton("确定", new DialogClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // An empty name shows a toast and returns before any request is
                                // sent. The dialog.dismiss call is reached only after a successful
                                // creation.
                                String content = text.getText().toString();
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtils.showShort("请输入圈子名字");
                                    return;
                                }
                                // Hides the keyboard through searchInput's window before the
                                // loading overlay appears.
                                AndroidUtils.hideSoftInput(getActivity(), searchInput);
                                LoadingHelper.getInstance().show(getActivity());
                                MomentComponent.getMomentController().createCoterie(content, new ApiCallback<PostCoterieCreateResult>() {
                                    @Override
                                    public void onSuccess2(PostCoterieCreateResult data) {
                                        super.onSuccess2(data);
                                        PostCoterieCreateResult result = data;
                                        ToastUtils.showShort("圈子创建成功");
                                        LocalBroadcastHelper.sendAction(Constants.BroadcastActions.EDIT_MY_GROUP);
                                        dialog.dismiss();
                                        MomentComponent.getMomentFlow();
                                        GroupMomentActivity.start(getActivity(), result);
                                    }

                                    @Override
                                    public void onError(ApiResponse error) {
                                        super.onError(error);
                                        ToastUtils.showShort(error.getMessage());
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        LoadingHelper.getInstance().dismiss(getActivity());
                                    }
                                });
                            }
                        });
                dialogBuilder.setNegativeButton("取消", null);
                dialogBuilder.create().show();
                break;
            case R.id.ll_more_group_seach_btn:
                // Enters search mode: the recommendation list and search button are hidden, and
                // the input and result list are shown.
                searching = true;

                groupList.setVisibility(View.GONE);
                searchResultList.setVisibility(View.VISIBLE);
                searchButtonLayout.setVisibility(View.GONE);
                searchInputLayout.setVisibility(View.VISIBLE);
                searchInput.setFocusable(true);
                // Focus and the soft keyboard are requested after 300 ms rather than at once,
                // right after the input layout has been made visible.
                searchInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchInput.requestFocus();
                        AndroidUtils.showSoftInput(getActivity(), searchInput, false);
                    }
                }, 300);
                break;
            case R.id.tv_more_group_seach_cancel:
                exitSearchMode();
                break;
        }


    }

    @Override
    public void onCoterieClick(SCoterieVO group) {
        MomentComponent.getMomentFlow();
        GroupMomentActivity.start(getActivity(), group);
    }


    /**
     * Clearing the text fires afterTextChanged, which calls search with an empty string; that
     * bumps searchRequestSeq, so any running search is ignored, and it also empties the results
     * and hides the footer.
     */
    private void exitSearchMode() {
        searching = false;

        groupList.setVisibility(View.VISIBLE);
        searchResultList.setVisibility(View.GONE);
        searchButtonLayout.setVisibility(View.VISIBLE);
        searchInputLayout.setVisibility(View.GONE);
        searchInput.setText("");
        AndroidUtils.hideSoftInput(getActivity(), rootView);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The keyboard is hidden before another activity opens on the tapped search result.
        AndroidUtils.hideSoftInput(getContext(), searchResultList);
        MomentComponent.getMomentFlow();
        GroupMomentActivity.start(getActivity(), (SCoterieVO) searchAdapter.getData().get(position));
    }


    /**
     * Incrementing the sequence number and clearing loadingSearch first lets the new request pass
     * loadSearchResults' guard, and makes callbacks of the old request fail their sequence check.
     * Example: while request 3 is running, typing a letter bumps the counter to 4, and the new
     * request takes 5, so request 3's callbacks do nothing.
     */
    private void search(@NonNull String keyword) {
        // A new search or a cleared input supersedes any search request still running.
        searchRequestSeq++;
        loadingSearch = false;
        if (TextUtils.isEmpty(keyword)) {
            if (searchAdapter != null) {
                searchAdapter.getData().clear();
                searchAdapter.notifyDataSetChanged();
            }
            if (searchFooter != null) {
                searchFooter.setVisibility(View.GONE);
            }
            return;
        }
        this.keyword = keyword;
        // The adapter receives the keyword along with the results for the same term.
        searchAdapter.setKeyword(keyword);
        searchOffset = 0;
        loadSearchResults();
    }

    /**
     * Fetches the search page at searchOffset for keyword. A first page replaces the list, and
     * later pages are appended.
     */
    public void loadSearchResults() {
        // While a request is running, load-more calls are dropped; only search and onRefresh clear
        // the flag early.
        if (loadingSearch) return;
        loadingSearch = true;
        // The offset and sequence are captured because the fields can change before the callback
        // runs.
        final int requestOffset = searchOffset;
        final int seq = ++searchRequestSeq;
        MomentComponent.getMomentController().searchCoteries(searchOffset, keyword, new ApiCallback<GetCoterieSearchResult>() {
            @Override
            public void onSuccess2(GetCoterieSearchResult data) {
                super.onSuccess2(data);
                if (seq != searchRequestSeq) return;
                // Example: a request at offset 0 replaces the data, and the server answers with
                // offset 20, so the next load-more asks for 20; if that page comes back as an
                // empty list, the offset becomes -1 and load-more ends at once.
                if (requestOffset == 0) {
                    searchAdapter.setNewData(data.data);
                } else {
                    if (data.data != null) {
                        if (data.data.isEmpty()) {
                            searchOffset = -1;
                            searchAdapter.loadMoreEnd();
                            return;
                        }
                        searchAdapter.addData((Collection) data.data);
                    }
                }

                // A null list on a later page skips the append and takes the server's offset as it
                // is.
                searchOffset = data.offset;

                if (searchOffset == -1) {
                    searchAdapter.loadMoreEnd();
                } else {
                    searchAdapter.loadMoreComplete();
                }
                // An empty list after this response shows the create-group footer with the
                // keyword; otherwise the footer is hidden.
                if (searchAdapter.getData().size() == 0) {
                    TextView footerText = searchFooter.findViewById(R.id.tv_group_search_footer_content);
                    // the keyword is user input, so it is escaped before going into the HTML
                    footerText.setText(Html.fromHtml(String.format("还没有 <font color='#00002A'><b>%s</b></font> 圈子哦，<font color='#5856D6'>点击自动创建</font>", TextUtils.htmlEncode(String.valueOf(keyword)))));
                    searchFooter.setVisibility(View.VISIBLE);
                } else {
                    searchFooter.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiResponse error) {
                super.onError(error);
                // Only the current request marks load-more as failed, which lets the adapter
                // retry.
                if (seq == searchRequestSeq) {
                    searchAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // A superseded request leaves the flag alone, because the newer request owns it.
                if (seq == searchRequestSeq) {
                    loadingSearch = false;
                }
            }
        });
    }

    /**
     * Same paging as loadSearchResults, but with no in-flight flag: overlapping requests are
     * settled only by the sequence check, which lets the newest one win.
     */
    final void loadRecommendGroups() {
        final int requestOffset = recommendOffset;
        final int seq = ++recommendRequestSeq;
        MomentComponent.getMomentController().getRecommendCoteries(recommendOffset, new ApiCallback<GetCoterieRecommendResult>() {
            @Override
            public void onSuccess2(GetCoterieRecommendResult data) {
                super.onSuccess2(data);
                if (seq != recommendRequestSeq) return;
                if (requestOffset == 0) {
                    groupAdapter.setNewData(data.data);
                } else {
                    if (data.data != null) {
                        // An empty later page marks the end with -1 and skips the server's offset.
                        if (data.data.isEmpty()) {
                            recommendOffset = -1;
                            groupAdapter.loadMoreEnd();
                            return;
                        }
                        groupAdapter.addData((Collection) data.data);
                    }
                }

                recommendOffset = data.offset;
                if (recommendOffset == -1) {
                    groupAdapter.loadMoreEnd();
                } else {
                    groupAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(ApiResponse error) {
                super.onError(error);
                if (seq == recommendRequestSeq) {
                    groupAdapter.loadMoreFail();
                }
            }
        });
    }


    /**
     * In search mode, the running search is invalidated and reloaded from offset 0; otherwise
     * recommendations restart from their first page.
     */
    @Override
    public void onRefresh() {
        if (searching) {
            searchRequestSeq++;
            loadingSearch = false;
            searchOffset = 0;
            loadSearchResults();
        } else {
            recommendOffset = 0;
            loadRecommendGroups();
        }
    }

    @Override
    public void scrollChildToTop() {
        // Both lists are scrolled, whatever the mode. The null checks cover calls made before
        // initView has assigned the lists.
        if (groupList != null) {
            groupList.scrollToPosition(0);
        }
        if (searchResultList != null) {
            searchResultList.scrollToPosition(0);
        }
    }


    /**
     * The fragment is created with an empty argument bundle; it reads no arguments.
     */
    public static MomentMoreGroupMainFragment newInstance() {
        MomentMoreGroupMainFragment fragment = new MomentMoreGroupMainFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
}
