/*
 * Lists the moments of one user, or of the signed-in user when no target id was given, on top of
 * the shared list fragment's paging and refresh state. For another user, loadMoments first fetches
 * that user's details, then in onFinish, reached on success or failure, calls hasMoments to
 * request the page; for the own list it requests at once. hasMoments reads nextPageOffset and
 * nextPageTime as the cursor, and its callback writes them back from the response. createEmptyView
 * picks its layout by whether the user details arrived.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.MomentComponent;
import android.os.Bundle;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.MomentListDataInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.moment.MomentApi;
import club.brivoza.app.moment.model.entity.MomentListFragmentParam;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.request.SelfMomentListParam;
import club.brivoza.app.moment.model.request.UserMomentListParam;
import club.brivoza.app.moment.model.result.MomentListResult;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.recommend.model.entity.SRecommendItemVO;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;

import java.util.ArrayList;

public class UserMomentListListFragment extends MomentListFragment {

	/**
	 * Read from the targetid argument; empty or null selects the signed-in user's own list.
	 */
	String targetId;

	/**
	 * Filled only by a successful detail fetch; createEmptyView uses it to choose the
	 * profile-style empty view.
	 */
	SRecommendItemVO userDetail;

	public static UserMomentListListFragment newInstance(String targetId) {
		UserMomentListListFragment fragment = new UserMomentListListFragment();
		Bundle args = new Bundle();
		args.putString("targetid", targetId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override protected final boolean hasTitleBar() {
		return false;
	}

	@Override protected final void initView(View rootView) {
		super.initView(rootView);
		Bundle arguments = getArguments();
		targetId = arguments.getString("targetid");
		param = new MomentListFragmentParam(null, null);
		isLoaded = true;
		needsRefresh = true;
	}

	@Override protected final void loadMoments() {

		if (TextUtils.isEmpty(targetId)) {
			hasMoments();
		} else {

			// Details are fetched before the moments, so userDetail is set by the time an empty
			// list asks for createEmptyView.
			UserModule.sharedController().getUserDetail(targetId, new ApiCallback<SRecommendItemVO>() {
				@Override
				public void onSuccess2(SRecommendItemVO result) {
					super.onSuccess2(result);
					userDetail = result;
				}

				@Override
				public void onFinish() {
					hasMoments();
				}
			});
		}
	}

	private void hasMoments() {
		if (swipeRefreshLayout != null) {
			// The spinner shows only for a first-page request; later pages rely on the adapter's
			// load-more indicator.
			if (nextPageOffset == 0) {
				swipeRefreshLayout.setRefreshing(true);
			}
		}
		MomentComponent.getMomentController();
		String target = targetId;
		// The cursor is copied here because the callback overwrites nextPageOffset; the copy still
		// tells the callback whether this request was the first page.
		final int offset = nextPageOffset;
		long time = nextPageTime;
		ApiCallback<MomentListResult> callback = new ApiCallback<MomentListResult>() {
			@Override
			public void onSuccess2(MomentListResult data) {
				if (data != null) {
					// A first-page response replaces the list and any later page is appended.
					if (nextPageOffset == 0) {
						adapter.setNewData(new ArrayList<MomentListDataInterface>(data.moments));
					} else {
						adapter.addData(new ArrayList<MomentListDataInterface>(data.moments));
					}
					nextPageOffset = data.nextPageOffset;
					// The own list pages by the release time of the last loaded item, parsed as a
					// long, so that item must be an SMomentItemVO with a numeric releaseTime.
					// Another user's list uses the time the server returned.
					if (TextUtils.isEmpty(targetId)) {
						if (!adapter.getData()
						            .isEmpty()) {
							nextPageTime = Long.parseLong(((SMomentItemVO) adapter.getData()
							                      .get(adapter.getData()
							                                  .size() - 1)).releaseTime);
						}
					} else {
						nextPageTime = data.time;
					}
					// An offset of -1 from the server ends load-more for this list.
					if (nextPageOffset == -1) {
						adapter.loadMoreEnd();
					} else {
						adapter.loadMoreComplete();
					}
				} else {
					// A null response is treated as a failed page load.
					adapter.loadMoreFail();
				}

				if (adapter.getData()
				           .isEmpty()) {
					adapter.setEmptyView(createEmptyView());
				} else {
					// The list scrolls to the top only after a first-page load, so appended pages
					// keep the reading position.
					if (offset == 0) {
						recyclerView.scrollToPosition(0);
					}
				}
				swipeRefreshLayout.setRefreshing(false);
				refreshing = false;
			}

			@Override
			public void onError(ApiResponse response) {
				if (adapter.getData()
				           .isEmpty()) {
					adapter.setEmptyView(createEmptyView());
				} else {
					// Unlike onSuccess, this checks the live nextPageOffset, which the failed call
					// left unchanged.
					if (nextPageOffset == 0) {
						recyclerView.scrollToPosition(0);
					}
				}
				swipeRefreshLayout.setRefreshing(false);
				refreshing = false;
				adapter.loadMoreFail();
			}
		};
		if (!TextUtils.isEmpty(target)) {
			UserMomentListParam listParam = new UserMomentListParam();
			listParam.targetId = target;
			listParam.offset = offset;
			listParam.time = time;
			MomentComponent.getMomentManager();
			MomentComponent.getMomentManager().getUserMomentList(listParam, callback);
			return;
		}
		// The own-list request carries only the time cursor, not the offset.
		SelfMomentListParam listParam = new SelfMomentListParam();
		listParam.time = time;
		MomentComponent.getMomentManager().getSelfMomentList(listParam, callback);
	}

	@Override protected final View createEmptyView() {
		View emptyView;
		// Example: for a target whose details loaded, the tip text depends on isFemale; with no
		// target, or after a failed detail fetch, the index layout with a start button is shown
		// instead.
		if (userDetail != null) {
			emptyView = LayoutInflater.from(getActivity())
			                          .inflate(R.layout.emtpy_moment_detail, recyclerView, false);
			if (userDetail != null) {
				if (userDetail.isFemale()) {
					((TextView) emptyView.findViewById(R.id.emtpy_tips)).setText("这位女士很低调，还没显摆过什么");
				} else {
					((TextView) emptyView.findViewById(R.id.emtpy_tips)).setText("这位男士很低调，还没显摆过什么");
				}
			}
		}else {
			emptyView = LayoutInflater.from(getActivity())
			                          .inflate(R.layout.emtpy_moment_index, recyclerView, false);
			emptyView.findViewById(R.id.btn_start)
			         .setOnClickListener(new View.OnClickListener() {
				         @Override
				         public void onClick(View view) {
					         // Opens the post flow with an empty picture list.
					         MomentComponent.getMomentFlow().checkPostPermission(getActivity(), null, new ArrayList<MomentPic>(), false);
				         }
			         });
		}
		return emptyView;
	}

}
