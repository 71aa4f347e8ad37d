/*
 * Shows paged search results for groups matching a keyword, and hands the group the user picks, or
 * one it creates, to the hosting activity as a Consumer. A caller drives it through search, which
 * resets the page cursor and calls loadPage. The adapter's load-more hook calls loadPage again
 * while the cursor is not negative. The loading flag is set before each request and cleared in
 * onFinish, so only one search request is in flight at a time. When a successful load leaves the
 * list empty, a footer offers to create a group named after the keyword, and the result goes to
 * the same consumer as a tapped row.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.MomentComponent;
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
import club.brivoza.app.moment.model.entity.SCoterieVO;
import club.brivoza.app.moment.model.result.GetCoterieSearchResult;
import club.brivoza.app.moment.model.result.PostCoterieCreateResult;
import club.brivoza.app.moment.ui.adapter.GroupSearchAdapter;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.ui.fragment.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import com.ch.chui.custom.LoadingHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class SelectTheGroupBelongsSearchFragment
		extends BaseFragment
		implements BaseQuickAdapter.OnItemClickListener {


	private RecyclerView recyclerView;

	private GroupSearchAdapter adapter;

	/**
	 * Page cursor sent to the server: 0 asks for the first page, which replaces the list; a
	 * positive value comes from the previous response and appends; -1 means the last page has been
	 * reached.
	 */
	private int offset = 0;

	/**
	 * True while a search request is in flight; loadPage returns at once while it is set, and
	 * onFinish clears it whether the call succeeded or failed.
	 */
	boolean loading = false;

	/**
	 * Kept so later pages and the footer's create request use the same term as the first page.
	 */
	private String keyword;

	private View footerView;

	/**
	 * Set in onAttach from the host and cleared in onDetach; every delivery checks it for null
	 * first.
	 */
	Consumer<SCoterieVO> listener;

	public static SelectTheGroupBelongsSearchFragment newInstance() {
		SelectTheGroupBelongsSearchFragment fragment = new SelectTheGroupBelongsSearchFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override protected final boolean hasTitleBar() {
		return false;
	}

	@Override protected final int getLayoutId() {
		return R.layout.fragment_group_search_list;
	}

	@Override protected final void initView(View rootView) {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_group_search_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new GroupSearchAdapter();
		// Plain label added as an adapter header above the result rows.
		TextView headerView = new TextView(getContext());
		headerView.setText("搜索结果");
		headerView.setTextColor(Color.parseColor("#FF7A7A99"));
		headerView.setTextSize(12);
		headerView.setPadding(AndroidUtils.dp2px(15), AndroidUtils.dp2px(20), AndroidUtils.dp2px(15), AndroidUtils.dp2px(5));
		adapter.addHeaderView(headerView);
		// Hidden until a load ends with no rows; tapping it creates a group named with the current
		// keyword.
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_group_search_footer, null);
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows a blocking loader and hides the keyboard before the create request;
				// onFinish dismisses the loader on success and error alike.
				LoadingHelper.getInstance().show(getActivity());
				AndroidUtils.hideSoftInput(getContext(), rootView);
				MomentComponent.getMomentController()
				                  .createCoterie(keyword, new ApiCallback<PostCoterieCreateResult>() {
					                  @Override
					                  public void onSuccess2(PostCoterieCreateResult result) {
						                  super.onSuccess2(result);
						                  ToastUtils.showShort("圈子创建成功");
						                  // 发送编辑我的圈子的广播
						                  LocalBroadcastHelper.sendAction(Constants.BroadcastActions.EDIT_MY_GROUP);
						                  // 自动选中新创建的圈子
						                  if (listener != null) {
							                  // Passes the created group to the host consumer on
							                  // the main thread, so it is selected just as a
							                  // tapped row would be.
							                  Observable.just(result)
							                   .observeOn(AndroidSchedulers.mainThread())
							                   .subscribe(listener);
						                  }
					                  }

					                  @Override
					                  public void onError(ApiResponse response) {
						                  super.onError(response);
						                  ToastUtils.showShort(response.getMessage());
					                  }

					                  @Override
					                  public void onFinish() {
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
			public void onLoadMoreRequested() {
				// Skips paging once the cursor is -1, so scrolling past the last page sends no
				// further request.
				if (offset >= 0) {
					loadPage();
				}
			}
		}, recyclerView);
	}

	@Override protected final void bindListeners() {
	}

	@Override protected final void initData(View rootView, Bundle savedInstanceState) {
		adapter.setOnItemClickListener(this);
	}

	@Override public final void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
		if (listener != null) {
			AndroidUtils.hideSoftInput(getContext(), view);
			// Looks up the tapped row in the adapter's data by position and delivers it to the
			// host on the main thread.
			Observable.just(adapter.getData()
			           .get(position))
			 .observeOn(AndroidSchedulers.mainThread())
			 .subscribe(listener);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement Consumer, or attaching throws, so the fragment never
		// runs without a receiver for the chosen group. The cast is unchecked, so the host's
		// Consumer is taken to accept SCoterieVO.
		if (context instanceof Consumer) {
			listener = (Consumer<SCoterieVO>) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public final void search(String keyword) {
		// An empty or null keyword clears the list and hides the footer without sending a request;
		// keyword and offset keep their old values. The null checks let this run before initView
		// has built the views.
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
		// Resetting to 0 makes the next response replace the list rather than append to it.
		offset = 0;
		loadPage();
	}

	public final void loadPage() {
		if (loading) {
			return;
		} else {
			loading = true;
		}
		MomentComponent.getMomentController().searchCoteries(offset, keyword, new ApiCallback<GetCoterieSearchResult>() {
			@Override
			public void onSuccess2(GetCoterieSearchResult result) {
				super.onSuccess2(result);

				// Trace: search("tea") sends offset 0 and the page replaces the list; if the
				// response carries offset 20, loadMoreComplete lets the next scroll send 20 and
				// append; a later response with offset -1 calls loadMoreEnd.
				if (offset == 0) {
					adapter.setNewData(result.data);
				} else {
					if (result.data != null) {
						// An empty later page ends paging and returns early, leaving the footer as
						// it was.
						if (result.data.isEmpty()) {
							offset = -1;
							adapter.loadMoreEnd();
							return;
						} else {
							adapter.addData(result.data);
						}
					}
				}
				offset = result.offset;
				if (offset == -1) {
					adapter.loadMoreEnd();
				} else {
					adapter.loadMoreComplete();
				}

				// Only an empty list after a load reveals the create footer; any rows hide it.
				if (adapter.getData().size() == 0) {
					// the keyword is escaped before it is embedded in the HTML text
					((TextView) footerView.findViewById(R.id.tv_group_search_footer_content)).setText(Html.fromHtml(String.format("还没有 <font color='#00002A'><b>%s</b></font> 圈子哦，<font color='#5856D6'>点击自动创建</font>", keyword == null ? null : TextUtils.htmlEncode(keyword))));
					footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(ApiResponse response) {
				super.onError(response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loading = false;
			}
		});
	}

}
