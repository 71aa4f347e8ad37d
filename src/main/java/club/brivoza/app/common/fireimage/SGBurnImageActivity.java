/*
 * Shows the burn-after-reading items passed in the intent as pages in a ViewPager, one fragment
 * each through FireImagePagerAdapter, and acts as the pages' listener. When a page starts a
 * reveal, paging is turned off and deleteFire is sent for the current item. On success, the page's
 * callback runs only if the long press is still held. An item is marked fired once its image is
 * shown, or when the server answers with the count-limit code, and each time the static
 * fireImageCallback is told. The window is flagged secure, and the callback is cleared in
 * onDestroy.
 */
package club.brivoza.app.common.fireimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import club.brivoza.app.R;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.fire.FireWatchListActivity;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.netease.nim.uikit.app.callback.SGFireImageWatchCallback;
import com.netease.nim.uikit.app.model.SGFireImageItem;

import java.util.ArrayList;

public class SGBurnImageActivity extends BaseBurnImageActivity {
    /**
     * Filled once in initData and indexed by currentPosition everywhere below. The fired flags of
     * its items are changed in place.
     */
    ArrayList<SGFireImageItem> fireItems = new ArrayList<>();
    private FireImagePagerAdapter pagerAdapter;

    /**
     * Static, so it is not tied to one instance; onDestroy sets it to null. It is told about each
     * item that becomes fired.
     */
    public static SGFireImageWatchCallback fireImageCallback;

    View viewerListButton;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        viewerListButton = mRootView.findViewById(R.id.btn_viewerlist);
        viewerListButton.setVisibility(View.VISIBLE);
        View gallerybar = mRootView.findViewById(R.id.gallery_bar);
        gallerybar.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        super.initListener();

        mRootView.findViewById(R.id.btn_viewerlist).setOnClickListener(this);
    }

    @Override
    protected String getCurrentImagePath() {
        // Throws if currentPosition is outside fireItems, for example when the intent carried an
        // empty list.
        return fireItems.get(currentPosition).getDisplayUrl();
    }

    @Override
    protected void resetImageState() {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initPageViews() {
        pagerAdapter = new FireImagePagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragmentListener(this);
        pagerAdapter.setViewSize(viewWidth, viewHeight);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: position 2 of 5 pages reads "3/5".
                pageCountText.setText((position + 1) + "/" + pageCount);
                currentPosition = position;

                // showImage reads currentPosition when it runs 100 ms later, so after quick swipes
                // only the latest page's buttons are applied.
                pageCountText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showImage(currentPosition);
                    }
                }, 100);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pagerAdapter.setItems(fireItems);
        pagerAdapter.notifyDataSetChanged();

        // Called after the items are set, so the starting index already exists in the adapter.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void prepareBurnView() {
        SGFireImageItem fireItem = fireItems.get(currentPosition);
        fireItem.fired = true;
    }

    @Override
    protected void showImage(int position) {
        SGFireImageItem fireItem = fireItems.get(position);
        if(fireItem.fire) {
            mRootView.findViewById(com.obvatra.nim.R.id.btn_download).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(com.obvatra.nim.R.id.btn_download).setVisibility(View.VISIBLE);
        }

        viewerListButton.setVisibility(fireItem.type == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The unchecked cast needs EXTRA_DATA to hold an ArrayList of SGFireImageItem, and a
        // missing extras bundle throws. A missing EXTRA_POSITION falls back to 0.
        fireItems.addAll((ArrayList<SGFireImageItem>) getIntent().getExtras().getSerializable("EXTRA_DATA"));
        currentPosition  = getIntent().getIntExtra("EXTRA_POSITION", 0);
        pageCount = fireItems.size();
        pageCountText.setText((currentPosition + 1) + "/" + pageCount);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onImageStartLoad(FireImageCallback callback) {
        super.onImageStartLoad(callback);
        viewPager.setPagingEnabled(false);

        if(!fireItems.get(currentPosition).fired) {
            SGFireImageItem fireItem = fireItems.get(currentPosition);
            showProgress();
            NimComponents.getNimController().deleteFire(fireItem.id, new ApiCallback<CommonResult>() {
                @Override
                public void onSuccess(CommonResult result) {
                    hideProgress();

                    // longClicked is read when the response arrives: if the finger was lifted
                    // during the request, onClickUp runs instead and the image is not loaded.
                    if(longClicked) {
                        callback.onReady();
                        viewerListButton.setVisibility(View.GONE);
                    } else {
                        onClickUp();
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    onClickUp();
                    ToastUtils.showShort(status.getMessage());

                    // Only the count-limit code marks the item fired locally, refreshes the pages
                    // and notifies fireImageCallback; other failures just end the press and show
                    // the message.
                    if("im.picture.count.limit".equals(status.getMsgCode())) {
                        fireItem.fired = true;
                        resetImageState();

                        if(fireImageCallback != null) {
                            fireImageCallback.onImageFired(fireItem);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onImageReady() {
        super.onImageReady();

        SGFireImageItem fireItem = fireItems.get(currentPosition);
        fireItem.fired = true;
        if(fireImageCallback != null) {
            fireImageCallback.onImageFired(fireItem);
        }
    }

    @Override
    protected void onBurnComplete() {
        super.onBurnComplete();

        SGFireImageItem fireItem = fireItems.get(currentPosition);
        // Restores the viewer-list button that the successful deleteFire path hid, again only for
        // type 1.
        viewerListButton.setVisibility(fireItem.type == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == viewerListButton) {
            // The id of the current item is passed as EXTRA_ID to the viewer-list screen.
            Intent intent = new Intent(getActivity(), FireWatchListActivity.class);
            intent.putExtra("EXTRA_ID", fireItems.get(currentPosition).id);
            getActivity().startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fireImageCallback = null;
    }
}
