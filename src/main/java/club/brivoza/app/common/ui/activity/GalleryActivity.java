/*
 * Shows a user's photos in a swipeable pager and controls paid, one-time viewing of an image's
 * original. Tapping apply asks the server for an existing view receipt; if there is none, it opens
 * payment, and a pay-success broadcast delivers the receipt instead. Either way, showCanView
 * reveals tips and loads the original image. A long press reported by the pager fragments marks
 * the image fired, shows the original overlay, requests deletion of the receipt and starts a
 * countdown. Releasing the press or reaching the end of the countdown calls reset, which hides the
 * overlay and discards the receipt.
 */
package club.brivoza.app.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.ui.adapter.GalleryAdapter;
import club.brivoza.app.pay.PayCreator;
import club.brivoza.app.pay.common.SugarPayActionConstants;
import club.brivoza.app.pay.model.entity.SCostMybGetReceiptForViewPhotoVO;
import club.brivoza.app.pay.model.entity.SugarPayParam;
import club.brivoza.app.pay.model.request.DeleteReceiptParam;
import club.brivoza.app.pay.model.request.ViewPhotoReceiptParam;
import club.brivoza.app.pay.model.result.ViewPhotoReceiptResult;
import club.brivoza.app.ui.widget.CircleProgressBar;
import club.brivoza.app.ui.widget.HackyViewPager;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideUtils;

public class GalleryActivity extends AppBaseActivity implements View.OnClickListener, GalleryAdapter.GalleryClickListener {

    public static final String EXTRA_USER_INFO = "EXTRA_USER_INFO";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    /**
     * Comes from the intent; its pics list backs the pager, and every position lookup in this
     * class indexes into it.
     */
    BaseUserVO mUserInfo;
    /**
     * The current view receipt; one with a non-empty photoUrl enables the long-press reveal, and
     * reset clears it so each receipt serves one reveal.
     */
    SCostMybGetReceiptForViewPhotoVO viewPhotoVO;
    Button gallery_apply;
    TextView ll_gallery_fired, tv_gallery_count;
    View ll_gallery_tips, ll_org_image;
    ImageView gallery_org_imgae;
    CircleProgressBar rpb_gallery;
    //倒计时控制
    private int mMaxProgress = 3;
    /**
     * 当前位置
     */
    int mPosition;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_gallery;
    }

    //ViewPager属性
    private HackyViewPager mViewPager;
    private GalleryAdapter mAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        ll_org_image = findViewById(R.id.ll_org_image);
        gallery_org_imgae = (ImageView) findViewById(R.id.gallery_org_imgae);
        rpb_gallery = (CircleProgressBar) findViewById(R.id.rpb_gallery);
        // The bar maximum equals the countdown in seconds, so the remaining seconds from onTick
        // fill it proportionally.
        rpb_gallery.setMax(mMaxProgress);
        mViewPager = (HackyViewPager) findViewById(R.id.vp_gallery);
        mAdapter = new GalleryAdapter(getSupportFragmentManager());
        mAdapter.setGalleryClickListener(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // The counter is one-based: page 0 of 5 photos shows 1/5.
                tv_gallery_count.setText((position + 1) + "/" + mUserInfo.pics.size());
                mPosition = position;
                // Buttons refresh 150 ms later for the captured position, which is not reread from
                // mPosition.
                tv_gallery_count.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showImageButton(mUserInfo.pics.get(position));
                    }
                }, 150);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ll_gallery_fired = (TextView) findViewById(R.id.ll_gallery_fired);
        gallery_apply = (Button) findViewById(R.id.gallery_apply);
        ll_gallery_tips = findViewById(R.id.ll_gallery_tips);
        tv_gallery_count = (TextView) findViewById(R.id.tv_gallery_count);
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.gallery_apply).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Uses mAdapter and views created in initView, so initView must already have run.
        mUserInfo = (BaseUserVO) getIntent().getSerializableExtra(EXTRA_USER_INFO);
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (mUserInfo == null) {
            ToastUtils.showShort("数据错误，请重试");
            finish();
        } else {
            // addData replaces the adapter's list, so the pager holds exactly these pictures
            // before it jumps to the requested start index.
            mAdapter.addData(mUserInfo.pics);
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(mPosition);
            // Selecting the start page may not trigger onPageSelected, for example at index 0, so
            // buttons and counter are set directly.
            showImageButton(mUserInfo.pics.get(mPosition));
            tv_gallery_count.setText((mPosition + 1) + "/" + mUserInfo.pics.size());
        }

    }

    /**
     * A 3000 ms countdown ticking every 1000 ms; the field initializer relies on mMaxProgress
     * being declared, and so set, above it.
     */
    private TimeCount timeCount = new TimeCount(mMaxProgress * 1000, 1000);

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{SugarPayActionConstants.PAY_SUCCESS};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        if (SugarPayActionConstants.PAY_SUCCESS.equals(action)) {
            //收到支付成功
            if (intent.hasExtra(SugarPayActionConstants.EXTRA_RECEIPT_PHOTO)
                    && intent.getExtras().getSerializable(SugarPayActionConstants.EXTRA_RECEIPT_PHOTO) != null) {
                // The receipt from payment takes the same reveal path as a receipt found by
                // viewPhoto.
                viewPhotoVO = (SCostMybGetReceiptForViewPhotoVO) intent.getExtras().getSerializable(SugarPayActionConstants.EXTRA_RECEIPT_PHOTO);
                showCanView();
            }

        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    /**
     * Hides all three controls first, then shows the fired label for an image already viewed or
     * the apply button otherwise; tips stay hidden.
     */
    private void showImageButton(SUserImageVO imageVO) {
        ll_gallery_fired.setVisibility(View.GONE);
        gallery_apply.setVisibility(View.GONE);
        ll_gallery_tips.setVisibility(View.GONE);
        if (imageVO.fired) {
            ll_gallery_fired.setVisibility(View.VISIBLE);
        } else {
            gallery_apply.setVisibility(View.VISIBLE);
        }

    }

    private void showCanView() {
        ll_gallery_fired.setVisibility(View.GONE);
        gallery_apply.setVisibility(View.GONE);
        ll_gallery_tips.setVisibility(View.VISIBLE);
        // Requires viewPhotoVO to be set, since its photoUrl is loaded into the overlay image.
        GlideUtils.loadNetImage(getActivity(), viewPhotoVO.photoUrl, gallery_org_imgae);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.gallery_apply) {
            viewPhoto();
        } else if (view.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * The first receipt returned is reused, with the result's top-level photoUrl copied onto it.
     * Without one, payment opens with the configured price, and the image travels as payObject.
     * Both branches and onFailed hide the progress indicator.
     */
    private void viewPhoto() {
        if (mUserInfo != null) {
            showProgress();
            ViewPhotoReceiptParam receiptParam = new ViewPhotoReceiptParam();
            receiptParam.imageId = mUserInfo.pics.get(mPosition).id;
            receiptParam.targetId = mUserInfo.id;
            PayCreator.getAppManager().getReceiptPhoto(receiptParam, new APICallback() {
                @Override
                public void onSuccess(Object data) {
                    // Stays false for null data or an empty receipt list, and both cases fall
                    // through to payment.
                    boolean hasReceipt = false;
                    if (data != null) {
                        ViewPhotoReceiptResult res = (ViewPhotoReceiptResult) data;
                        if (res.viewPhotoReceipts != null && !res.viewPhotoReceipts.isEmpty()) {
                            viewPhotoVO = res.viewPhotoReceipts.get(0);
                            viewPhotoVO.photoUrl = res.photoUrl;
                            hasReceipt = true;
                            showCanView();
                            hideProgress();
                        }
                    }
                    if (!hasReceipt) {
                        // The view-photo price is part of the app config.
                        SugarPayParam payParam = new SugarPayParam(mSConfig.viewPhotoCostMyb.myb, String.valueOf(mSConfig.viewPhotoCostMyb.productId));
                        payParam.targetId = mUserInfo.id;
                        payParam.payObject = mUserInfo.pics.get(mPosition);
                        PayCreator.getAppFlow().showSugarPay(getActivity(), payParam);
                        hideProgress();
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    hideProgress();
                    ToastUtils.showShort(status.getMessage());
                }
            });
        } else {
            ToastUtils.showShort("数据异常，请稍后再试");
        }

    }

    /**
     * onTick shows whole seconds left: 2400 ms remaining shows 2. onFinish empties the bar and
     * resets as if the finger were lifted.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            rpb_gallery.setProgress(0);
            reset();
            Log.e("gallery", "倒计时结束");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            rpb_gallery.setProgress((int) (millisUntilFinished / 1000));
        }

    }

    /**
     * Paging stays locked until onClickUp. A fired image shows nothing more. Without a receipt
     * URL, only the paging lock applies.
     */
    @Override
    public void onLongClick() {
        mViewPager.setPagingEnabled(false);
        if (mUserInfo.pics.get(mPosition).fired) return;
        boolean hasReceipt = false;
        if (viewPhotoVO != null && !TextUtils.isEmpty(viewPhotoVO.photoUrl)) {
            hasReceipt = true;
        }
        if (hasReceipt) {
            // The image is marked fired before the countdown, so reset later shows the fired label
            // instead of apply.
            mUserInfo.pics.get(mPosition).fired = true;
            ll_org_image.setVisibility(View.VISIBLE);
            // Must run before reset, because it reads viewPhotoVO.receipt, which reset sets to
            // null.
            requestDelete();
            Log.e("gallery", "长按中");
            timeCount.start();
        }
    }

    @Override
    public void onClickUp() {
        mViewPager.setPagingEnabled(true);
        Log.e("gallery", "放手了");
        timeCount.cancel();
        reset();
    }

    private void reset() {
        showImageButton(mUserInfo.pics.get(mPosition));
        ll_org_image.setVisibility(View.GONE);
        viewPhotoVO = null;
    }

    private void requestDelete() {
        DeleteReceiptParam deleteParam = new DeleteReceiptParam();
        deleteParam.imageId = mUserInfo.pics.get(mPosition).id;
        deleteParam.targetId = mUserInfo.id;
        deleteParam.receipt = viewPhotoVO.receipt;
        // The default APICallback is passed, so the result of the delete is not acted on here.
        PayCreator.getAppManager().deleteReceipt(deleteParam, new APICallback());
    }
}
