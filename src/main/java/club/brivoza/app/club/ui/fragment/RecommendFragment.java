/*
 * Shows daily recommendations as pages of a ViewPager, loading them in batches from the club
 * controller and appending them to RecommendPageAdapter. requestData fetches from an offset and
 * clears the adapter when a fresh first page arrives. It then stores the returned offset in
 * mOffset, and the adapter calls loadNewPage through its callback to continue from there. Left and
 * right arrow buttons step the pager, and onPageSelected shows or hides them and tracks
 * currentPosition. A like broadcast patches the item at currentPosition, so that field must match
 * the page on screen.
 */
package club.brivoza.app.club.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import club.brivoza.app.R;
import club.brivoza.app.club.ClubCreator;
import club.brivoza.app.club.model.result.DayRecommendResult;
import club.brivoza.app.club.ui.adapter.RecommendPageAdapter;
import club.brivoza.app.club.ui.impl.IClubFragment;
import club.brivoza.app.district.model.Province;
import club.brivoza.app.user.UserActionConstants;
import club.brivoza.app.user.model.result.InterestStatusResult;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.chui.ui.fragment.BaseFragment;

/**
 * 每日推荐
 */

public class RecommendFragment extends BaseFragment implements RecommendPageAdapter.PageAdapterCallback, IClubFragment, View.OnClickListener {
    ViewPager view_pager;
    RecommendPageAdapter adapter;
    ImageView btn_left;
    ImageView btn_right;
    /**
     * Index of the selected page, updated only in onPageSelected; the arrow clicks and the
     * like-broadcast handler both read it.
     */
    int currentPosition;
    /**
     * Offset for the next request, taken from each successful result; loadNewPage only requests
     * while it is zero or more.
     */
    int mOffset = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    protected void initView(View rootView) {
        btn_left = rootView.findViewById(R.id.rec_btn_left);
        btn_right = rootView.findViewById(R.id.rec_btn_right);
        view_pager = rootView.findViewById(R.id.view_pager);
        adapter = new RecommendPageAdapter(getChildFragmentManager(), this);
        view_pager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so nearby pages are not
        // recreated while swiping.
        view_pager.setOffscreenPageLimit(3);
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("czh", "onPageScrolled position:" + position);
            }

            @Override
            public void onPageSelected(int position) {
                // The left arrow hides on the first page and the right arrow on the last; with a
                // single item, position 0 is both, so both arrows hide.
                if (position == 0) {
                    btn_left.setVisibility(View.GONE);
                } else {
                    btn_left.setVisibility(View.VISIBLE);
                }
                if (position == adapter.getCount() - 1) {
                    btn_right.setVisibility(View.GONE);
                } else {
                    btn_right.setVisibility(View.VISIBLE);
                }
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void bindListeners() {
        rootView.findViewById(R.id.rec_btn_left).setOnClickListener(this);
        rootView.findViewById(R.id.rec_btn_right).setOnClickListener(this);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        mOffset = 0;
        requestData(mOffset);
    }

    @Override
    protected String[] getReceiverActions() {
        return new String[]{
                UserActionConstants.BROADCAST_LIKE_SUCCESS
        };
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        if (UserActionConstants.BROADCAST_LIKE_SUCCESS.equals(action)) {
            if (intent.hasExtra(UserActionConstants.EXTRA_LIKE_STATUS)) {
                InterestStatusResult statusResult = (InterestStatusResult) intent.getSerializableExtra(UserActionConstants.EXTRA_LIKE_STATUS);
                // Only the item on the current page is patched, and only if its userId equals the
                // broadcast targetUserId; a status for any other user is ignored.
                if (statusResult != null && adapter.getItemData(currentPosition) != null && adapter.getItemData(currentPosition).userId == statusResult.targetUserId) {
                    adapter.getItemData(currentPosition).interestStatus = statusResult.interestStatus;
                    // A status of "NO" means the like was withdrawn, so the count drops by one;
                    // any other value adds one, for example 5 becomes 6.
                    if(statusResult.interestStatus.equals("NO")){
                        adapter.getItemData(currentPosition).interestedCount--;
                    }else{
                        adapter.getItemData(currentPosition).interestedCount++;
                    }
                }
            }
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }


    private void requestData(final int offset) {
        ClubCreator.getAppController().getClubRecommend(offset, new APICallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                DayRecommendResult result = (DayRecommendResult) data;
                // The captured offset, not mOffset, decides whether this is a fresh first load;
                // only a non-empty first page clears old items, so an empty or null reply keeps
                // the current list.
                if (offset == 0 && result != null && result.getDayRecommendItems() != null && !result.getDayRecommendItems().isEmpty()) {
                    btn_right.setVisibility(View.VISIBLE);
                    adapter.cleanDatas();
                }
                // A null result keeps the previous offset. Example: a first request returns items
                // with offset 10, so mOffset becomes 10 and the next loadNewPage asks from 10.
                mOffset = result != null ? result.offset : mOffset;
                if (result != null && result.getDayRecommendItems() != null) {
                    // The second argument is true when the returned offset is negative, the same
                    // condition under which loadNewPage stops requesting.
                    adapter.addAllData(result.getDayRecommendItems(), mOffset < 0);
                    adapter.notifyDataSetChanged();
                    if (offset == 0) {
                        view_pager.setCurrentItem(0);
                    }
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure and closes the loading indicator opened by
                // loadNewPage or setUserVisibleHint; initData opens none.
                hideLoading();
            }
        });
    }

    @Override
    public void loadNewPage() {
        if (mOffset > -1) {
            showLoading();
            requestData(mOffset);
        }
    }

    @Override
    public void changeCity(Province province) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rec_btn_left) {
            // Steps one page from currentPosition; onPageSelected hides whichever arrow would step
            // past either end.
            view_pager.setCurrentItem(currentPosition - 1, true);
        } else if (v.getId() == R.id.rec_btn_right) {
            view_pager.setCurrentItem(currentPosition + 1, true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the page becomes visible once its view exists, the list is reloaded from
        // offset 0. Both arrows stay hidden until the first page arrives; onSuccess shows the
        // right arrow again.
        if (isVisibleToUser && btn_left != null) {
            showLoading();
            mOffset = 0;
            requestData(mOffset);
            btn_left.setVisibility(View.GONE);
            btn_right.setVisibility(View.GONE);
        }
    }
}
