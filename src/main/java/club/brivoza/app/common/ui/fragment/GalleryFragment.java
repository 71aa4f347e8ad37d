/*
 * Displays one gallery image inside a pager, loading it with Glide into either a zoomable
 * PhotoView or, for fire images, a plain ImageView covered by a coloured mask. onStart reads the
 * SUserImageVO and owner flag from the fragment arguments, sets view visibility through
 * refreshFireView, then starts the bitmap load; hideLoading reruns refreshFireView once loading
 * ends. Taps, long presses, releases and zoom changes go to a GalleryActionListener supplied by
 * the pager. A broadcast can mark the shown photo as fired, and a view-again button sends a
 * request through the user center controller and then shows a notice remembered in Hawk.
 */
package club.brivoza.app.common.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.ui.adapter.GalleryAdapter;
import club.brivoza.app.common.ui.adapter.GalleryPagerAdapter;
import club.brivoza.app.common.ui.adapter.GalleryPageView;
import club.brivoza.app.user.UserBroadcasts;
import club.brivoza.app.user.ui.dialog.UserLimitDialogs;
import club.brivoza.app.usercenter.UserCenterProvider;
import club.brivoza.app.utils.KotlinUtilsKt;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.ui.fragment.BaseFragment;
import com.github.chrisbanes.photoview.PhotoView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.orhanobut.hawk.Hawk;


public class GalleryFragment extends BaseFragment implements View.OnClickListener, GalleryPageView {

    private PhotoView photoView;
    private ImageView imageView;
    private LottieAnimationView loadingView;
    private View fireCertButton;
    private View fireInfoView;
    private View tipsView;
    private View fireMaskView;

    private TextView viewAgainText;

    private SUserImageVO imageData;

    /**
     * Set from the isOwner argument; on a fired image the owner never sees the view-again button.
     */
    private boolean owner = false;


    private GalleryPagerAdapter.GalleryActionListener listener;

    /**
     * True from a long press until the matching release, so that only a release ending a long
     * press is reported through onClickUp.
     */
    private boolean longPressing = false;

    /**
     * Together with the listener removing itself, makes the root size be recorded once.
     */
    protected boolean layoutDone = false;

    /**
     * Measured root size in pixels, zero until the first layout pass is handled.
     */
    int viewWidth;
    int viewHeight;

    // Records the root view size once, after the first layout pass
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Skipped while the activity is gone, in which case the listener stays registered and
            // tries again on the next layout pass.
            if (!isActivityGone() && !layoutDone) {
                layoutDone = true;
                recordMeasuredSize();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    };

    /**
     * Called once from the layout listener, after layoutDone is set, reading the root view's
     * measured size.
     */
    protected void recordMeasuredSize() {
        viewWidth = rootView.getMeasuredWidth();
        viewHeight = rootView.getMeasuredHeight();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallery;
    }

    @Override
    protected void initView(View rootView) {
        stayThresholdMillis = 0L;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        fireCertButton = rootView.findViewById(R.id.gallery_fire_cert_btn);
        fireInfoView = rootView.findViewById(R.id.ll_gallery_fire);
        tipsView = rootView.findViewById(R.id.ll_gallery_tips);
        fireMaskView = rootView.findViewById(R.id.ll_fire_mask);
        photoView = (PhotoView) rootView.findViewById(R.id.iv_gallery);
        imageView = (ImageView) rootView.findViewById(R.id.iv_image);
        loadingView = (LottieAnimationView) rootView.findViewById(R.id.lottieAnimationView_loading);
        viewAgainText = (TextView) rootView.findViewById(R.id.gallery_view_again);

        // Buttons show only while the image is at or near its base scale; for example, a scale of
        // 1.05 shows them and 1.5 hides them.
        photoView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
            if (listener != null) {
                listener.showImageButtons(photoView.getScale() < 1.1F);
            }
        });

        loadingView.setAnimation("loading_repeat_white_shadow.json");

        photoView.setOnPhotoTapListener((view, x, y) -> {
            if (listener != null) {
                listener.onClickIamge();
            }

        });

        // Returning false leaves the long press unconsumed; the flag set here is what lets the
        // later release reach onClickUp.
        photoView.setOnLongClickListener(view -> {
            if (listener != null) {
                longPressing = true;
                KotlinUtilsKt.hide(tipsView);
                listener.onLongClick();
            }
            return false;
        });

        photoView.setOnTouchUpOrCancelListener(() -> {
            if (longPressing) {
                longPressing = false;
                if (listener != null) {
                    listener.onClickUp();
                }
            }
        });
        // Fire images are displayed in this ImageView rather than photoView, so it needs its own
        // tap, long-press and release handling.
        imageView.setOnClickListener(new GalleryClickForwarder(this));
        imageView.setOnLongClickListener((view) -> {
            if (listener != null) {
                longPressing = true;
                KotlinUtilsKt.hide(tipsView);
                listener.onLongClick();
            }
            return false;
        });
        // ImageView has no touch-up callback like the one on photoView, so ACTION_UP (or
        // ACTION_CANCEL) is caught here. Consuming it only after a long press stops that release
        // from also firing the click forwarder.
        imageView.setOnTouchListener((v, event) -> {
            if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && longPressing) {
                longPressing = false;
                if (listener != null) {
                    listener.onClickUp();
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Package-private entry used by GalleryClickForwarder; it mirrors the photo-tap handling of
     * photoView.
     */
    final void onImageClick(View view) {
        if (listener != null) {
            listener.onClickIamge();
        }
    }

    @Override
    protected void bindListeners() {
        fireCertButton.setOnClickListener(this);
        viewAgainText.setOnClickListener(this);
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without arguments nothing is loaded; with them, imageData must be present, since
        // refreshFireView and the load both read it.
        if (getArguments() != null) {
            imageData = (SUserImageVO) getArguments().getSerializable("data");
            owner = getArguments().getBoolean("isOwner", false);
            // viewAgainEnabled turns false only after a failed view-again request, and in that
            // case a restarted fragment relabels the button.
            if (!viewAgainEnabled) {
                viewAgainText.setText("已申请");
            }
            refreshFireView();

            // Glide is given the activity, so the load is skipped once the activity is destroyed.
            if (getActivity() != null && !getActivity().isDestroyed()) {
                showLoading();
                RequestOptions options = GlideImageLoader.INSTANCE.getOption(false).dontAnimate();
                // The target matches refreshFireView's choice: fire images go to imageView, all
                // others to photoView.
                Glide.with(getActivity())
                        .asBitmap()
                        .listener(new RequestListener() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                KotlinUtilsKt.show(tipsView);
                                hideLoading();
                                // Returning false lets Glide carry on with its normal failure
                                // handling for the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                return handleResourceReady((Bitmap) resource, model, target, dataSource, isFirstResource);
                            }

                            public boolean handleResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // For fire images the mask is sized to the decoded bitmap and the
                                // tips appear until the photo has been fired; returning false lets
                                // Glide still set the bitmap into the target.
                                if (imageData.fire) {
                                    if (!imageData.fired) {
                                        KotlinUtilsKt.show(tipsView);
                                    }
                                    setMaskSize(resource.getWidth(), resource.getHeight());
                                }
                                hideLoading();
                                return false;
                            }

                        })
                        .load(imageData.getDisplayUrl())
                        .apply(options)
                        .into(imageData.fire ? imageView : photoView);

            }

        }
    }

    /**
     * Non-fire images and sensitive fire images show neither info nor tips, an unfired fire image
     * shows the tips, and a fired one shows the fired info panel; fire images always use
     * imageView, others photoView.
     */
    public void refreshFireView() {
        if (imageData.fire) {
            if (imageData.sensitive) {
                fireMaskView.setVisibility(View.GONE);
                onPageRecycle();
            } else {
                fireMaskView.setVisibility(View.VISIBLE);
                fireMaskView.setBackgroundColor(imageData.getFireColor());
                if (imageData.fired) {
                    onPageHide();
                } else {
                    onPageShow();
                }
            }
            imageView.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
        } else {
            fireMaskView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            onPageRecycle();
        }

    }

    /**
     * Restarts the Lottie spinner from the beginning and loops it indefinitely, since a repeat
     * count of -1 is Lottie's infinite value.
     */
    public void showLoading() {
        KotlinUtilsKt.hide(tipsView);
        KotlinUtilsKt.show(loadingView);
        loadingView.setProgress(0.0F);
        loadingView.setRepeatCount(-1);
        loadingView.playAnimation();
    }

    public void hideLoading() {
        loadingView.cancelAnimation();
        KotlinUtilsKt.hide(loadingView);
        // Every load, success or failure, ends by re-applying the visibility rules for the current
        // imageData.
        refreshFireView();
    }

    @Override
    protected String[] getReceiverActions() {
        return new String[]{
                UserBroadcasts.BROADCAST_REFRESH_USER_ALBUM
        };
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        if (UserBroadcasts.BROADCAST_REFRESH_USER_ALBUM.equals(action)) {
            // Only a broadcast naming this fragment's photo id changes anything, and only for fire
            // images: the photo becomes fired and the mask colour is refreshed, while the panels
            // stay as they are until refreshFireView next runs.
            if (intent.hasExtra(UserBroadcasts.EXTRA_PHOTO_ID) && intent.getExtras().getSerializable(UserBroadcasts.EXTRA_PHOTO_ID) != null) {
                String photoId = intent.getExtras().getString(UserBroadcasts.EXTRA_PHOTO_ID);
                if (imageData.id.equals(photoId)) {
                    if (imageData.fire) {
                        imageData.fired = true;
                        fireMaskView.setBackgroundColor(imageData.getFireColor());
                    }
                }
            }
        }
    }

    public void setListener(GalleryPagerAdapter.GalleryActionListener galleryActionListener) {
        this.listener = galleryActionListener;
    }

    /**
     * For GalleryActivity's pager: only the long press and its release reach the given listener.
     */
    public void setGalleryClickListener(final GalleryAdapter.GalleryClickListener clickListener) {
        // A null click listener clears the action listener, so every listener check in this
        // fragment then skips its call.
        setListener(clickListener == null ? null : new GalleryPagerAdapter.GalleryActionListener() {
            @Override
            public void onClickIamge() {
            }

            @Override
            public void onLongClick() {
                clickListener.onLongClick();
            }

            @Override
            public void onClickUp() {
                clickListener.onClickUp();
            }

            @Override
            public void showImageButtons(boolean show) {
            }
        });
    }

    /**
     * Back at base scale, the buttons follow the sensitive flag rather than the scale listener's
     * threshold.
     */
    public void resetZoom() {
        if (photoView != null) {
            photoView.setScale(1.0F);
            if (listener != null) {
                listener.showImageButtons(!imageData.sensitive);
            }
        }

    }

    // Very long or very wide images get a full-screen mask instead of the bitmap size
    protected void setMaskSize(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fireMaskView.getLayoutParams();
        // Either side under 0.45 of the other counts as extreme: a 400 x 1000 bitmap gives 0.4 and
        // gets the screen size, while 600 x 1000 gives 0.6 and 1.67 and keeps its own size.
        if (width / (float) height < 0.45F ||
                height / (float) width < 0.45F
        ) {
            layoutParams.width = AppUtils.getScreenWidth();
            layoutParams.height = AppUtils.getScreenHeight();
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }

        fireMaskView.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageShow() {
        fireInfoView.setVisibility(View.GONE);
        tipsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageHide() {
        fireInfoView.setVisibility(View.VISIBLE);
        // The view-again button is hidden for alias images and for the owner.
        if (imageData.isAlias || owner) {
            viewAgainText.setVisibility(View.GONE);
        } else {
            viewAgainText.setVisibility(View.VISIBLE);
        }
        tipsView.setVisibility(View.GONE);
        // The burned-shown event is tracked each time this state is applied, including every
        // refreshFireView call on a fired image.
        GrowingTracker.newEventBuilder(EventNames.FIRE_PHOTO_BURNED_SHOW).track2();
    }

    @Override
    public void onPageRecycle() {
        fireInfoView.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
    }

    /**
     * Package-private; cleared by a failed view-again request and read by onStart and by that
     * request's onFinish.
     */
    boolean viewAgainEnabled = true;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.gallery_fire_cert_btn:
                GrowingTracker.newEventBuilder(EventNames.FIRE_CERT_CLICK).track2();
                UserLimitDialogs.INSTANCE.showPhotoBurnDialog(getActivity());
                break;
            case R.id.gallery_view_again:
                GrowingTracker.newEventBuilder(EventNames.VIEW_AGAIN_CLICK).track2();
                // Reset before each request, so only a failure reported for this call through
                // onFailed keeps onFinish from relabelling the button and showing the notice.
                viewAgainEnabled = true;
                // No request is sent while the label already reads the text set after a successful
                // request.
                if (!viewAgainText.getText().equals("已请求")) {
                    onFragmentShow();
                    UserCenterProvider.obtainController().requestViewAgain(imageData.id, new ApiCallback<CommonResult>() {
                        @Override
                        public void onFailed(APIStatus status) {
                            super.onFailed(status);
                            ToastUtils.showShort(status.getMessage());
                            viewAgainEnabled = false;
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Pairs with the onFragmentShow call made before the request and runs
                            // whatever the outcome.
                            onFragmentHide();
                            if (viewAgainEnabled) {
                                viewAgainText.setText("已请求");
                                showPostReLookDialog();
                            }
                        }
                    });
                }
                break;

        }
    }

    private void showPostReLookDialog() {
        // The notice shows only while the Hawk key is absent; storing it afterwards keeps later
        // requests from showing it again.
        if (!Hawk.contains("SP_POST_RE_LOOK")) {
            DialogUtils.showMessageDialog(getActivity(),
                    "",
                    "你已发送再看一下的请求，正在等待对方处理。对方处理后你会收到通知。",
                    "我知道了",
                    null);
            Hawk.put("SP_POST_RE_LOOK", true);
        }
    }

}
