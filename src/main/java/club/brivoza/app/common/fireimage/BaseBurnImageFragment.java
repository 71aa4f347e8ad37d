/*
 * Shows one page of a burn-after-reading image viewer. The visible picture is a zoomable view that
 * loadImage or loadImageWithSize builds inside galleryContainer, while galleryOrgImage and the
 * mask views cover a burn image until it is revealed. A long press on fireMaskClick goes through
 * onLongClick to the listener and then to the subclass's onLongPress. The touch listener clears
 * longPressing and sends onClickUp on release, so subclass load callbacks can tell whether the
 * finger is still down when an image arrives. refresh runs on every onResume, and the loading
 * overlay is shown and hidden around each load.
 */
package club.brivoza.app.common.fireimage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import club.brivoza.app.R;
import club.brivoza.app.base.net.glide.GlideApp;
import club.brivoza.app.base.net.glide.ProgressInterceptor;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.ui.widget.CircleProgressBar;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.KotlinUtilsKt;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.engine.GlideException;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.ui.fragment.BaseFragment;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.Objects;

/**
 * Subclasses supply refresh, onLongPress and onScaleChanged and call the protected load and reveal
 * helpers. The class itself is the long-click listener for fireMaskClick.
 */
public abstract class BaseBurnImageFragment extends BaseFragment implements View.OnLongClickListener {
    protected LottieAnimationView loadingView;
    public BurnImageListener listener;
    /**
     * Stays null until the loadCurrentUser callback in initData succeeds; a failed load leaves it
     * null.
     */
    protected BaseUserVO user;
    protected FrameLayout galleryContainer;
    protected ImageView galleryOrgImage;
    protected ImageView fireMaskBg;
    protected View fireMaskClick;
    protected View fireMask;
    protected View galleryFire;
    private ConstraintLayout loadingLayout;
    private CircleProgressBar progressBar;
    /**
     * URL whose ProgressInterceptor callback was registered by the GIF branch of
     * loadImageWithSize, kept so onDestroyView can unregister it. It stays null until a GIF load
     * starts and only holds the most recent one.
     */
    private String progressUrl;
    protected View fireInfo;

    /**
     * Set true only when a long press is accepted in onLongClick, and reset to false by ACTION_UP
     * or ACTION_CANCEL on fireMaskClick. Asynchronous load callbacks read it to decide whether to
     * reveal the image.
     */
    protected boolean longPressing = false;

    /**
     * The listener may stay null; every use below is null-checked, so presses and loads then only
     * update this fragment's own views.
     */
    public void setListener(BurnImageListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        // The assignment happens asynchronously, so code running right after initData can still
        // see user as null.
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO result) {
                super.onSuccess(result);
                user = result;
            }
        });
    }

    @Override
    protected void initView(View rootView) {
        stayThresholdMillis = 0;

        galleryFire = rootView.findViewById(R.id.ll_gallery_fire);
        fireInfo = rootView.findViewById(R.id.ll_fire_info);
        fireMask = rootView.findViewById(R.id.ll_fire_mask);
        fireMaskClick = rootView.findViewById(R.id.ll_fire_mask_click);
        galleryContainer = (FrameLayout) rootView.findViewById(R.id.ll_gallery);
        galleryOrgImage = (ImageView) rootView.findViewById(R.id.gallery_org_imgae);
        fireMaskBg = (ImageView) rootView.findViewById(R.id.iv_fire_mask_bg);

        loadingLayout = (ConstraintLayout) rootView.findViewById(R.id.cl_loading);
        progressBar = (CircleProgressBar) rootView.findViewById(R.id.cpb_loading);

        loadingView = (LottieAnimationView) findView(R.id.loading_view);
        // The animation asset is set once here; showLoading only rewinds and replays it.
        loadingView.setAnimation("loading_repeat_white_shadow.json");

        // Returning false lets the touch still reach the long-click listener. ACTION_UP or
        // ACTION_CANCEL clears longPressing even after the long press has already fired.
        fireMaskClick.setOnTouchListener((view, motionEvent) -> {
            if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                longPressing = false;
                if(listener != null) {
                    listener.onClickUp();
                }
            }
            return false;
        });

        fireMaskClick.setOnLongClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the progress callback for the last GIF URL, because that callback writes to
        // progressBar, which belongs to the view being destroyed.
        if(progressUrl != null) {
            ProgressInterceptor.removeListener(progressUrl);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh runs on every resume, not just the first one, so a subclass refresh must cope
        // with being called repeatedly on the same views.
        refresh();
    }

    @Override
    public final boolean onLongClick(View v) {
        if(LocationConfig.gpsEnabled) {
            if(getActivity() != null) {
                MomentHelper.INSTANCE.showNoticeDialog(getActivity());
            }
        } else {
            longPressing = true;
            if(listener != null) {
                listener.onLongClickImage();
            }
            onLongPress();
        }

        return false;
    }

    /**
     * Shared by loadImage and the small-image branch of loadImageWithSize. Both outcomes hide the
     * loading overlay, and a failure also shows a short toast. Returning false lets Glide still
     * apply its own result or error drawable to the target.
     */
    private RequestListener<Drawable> readyListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            hideLoading();
            ToastUtils.showShort("图片加载失败，请重试");
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            hideLoading();
            return false;
        }
    };

    /**
     * Plain display with no burn mask. The container is emptied first, so exactly one PhotoView
     * remains. The original image and every mask view are hidden, so the image is shown uncovered.
     */
    protected void loadImage(String url, int width, int height) {
        showLoading();

        galleryContainer.removeAllViews();

        PhotoView scaleImg = new PhotoView(getActivity());
        scaleImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each scale change of this PhotoView goes to the subclass, together with the view itself.
        scaleImg.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> onScaleChanged(scaleImg, scaleFactor, focusX, focusY));
        // A tap on the photo is reported to the listener as a release, the same event the mask's
        // touch listener sends.
        scaleImg.setOnPhotoTapListener((view, x, y) -> {
            if(listener != null)
                listener.onClickUp();
        });

        galleryContainer.addView(scaleImg);

        // override(width, height) makes Glide decode at the given size rather than the source
        // size.
        RequestOptions option = GlideImageLoader.INSTANCE
                .getOption(false)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        Glide.with(Objects.requireNonNull(getActivity()))
                .load(url)
                .apply(option)
                .thumbnail(0.1f)
                .listener(readyListener)
                .into(scaleImg);
        galleryOrgImage.setVisibility(View.GONE);
        fireMask.setVisibility(View.GONE);
        fireMaskClick.setVisibility(View.GONE);
        galleryFire.setVisibility(View.GONE);
        fireInfo.setVisibility(View.GONE);
    }

    /**
     * Picks one of three display paths, then sizes the overlay views. A URL ending in .gif gets a
     * PhotoView with a download-progress ring and miniUrl as the thumbnail. A large image, as
     * judged by isLargeImage, is downloaded to a file and shown in a SubsamplingScaleImageView.
     * Any other image goes into a PhotoView with miniUrl as the thumbnail.
     */
    protected void loadImageWithSize(boolean fire, String miniUrl, String url, int width, int height) {
        PhotoView scaleImg = new PhotoView(getActivity());
        scaleImg.setMaximumScale(5.0f);
        scaleImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scaleImg.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> onScaleChanged(scaleImg, scaleFactor, focusX, focusY));
        scaleImg.setOnPhotoTapListener((view, x, y) -> {
            if(listener != null)
                listener.onClickUp();
        });

        RequestOptions option = GlideImageLoader.INSTANCE
                .getOption(false)
                .error(R.mipmap.img_defaultimg)
                .placeholder(R.mipmap.img_defaultimg)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        // The check is a case-sensitive suffix test, so "a.GIF" or "a.gif?x=1" takes the non-GIF
        // path.
        boolean isGif = url != null && url.endsWith(".gif");

        if (isGif) {
            // Download progress is reported in percent; the bar runs on a finer scale.
            progressUrl = url;
            ProgressInterceptor.addListener(url, percentage -> {
                progressBar.setProgress(percentage * 1000);
            });

            // 100 percent times 1000 gives 100000, so a full download fills the ring; 37 percent
            // becomes 37000 of 100000.
            progressBar.setMax(100000);
            loadingLayout.setVisibility(View.VISIBLE);
            // This branch shows only the progress ring, not the Lottie overlay, and does not use
            // readyListener, so a failure shows the error drawable from option but no toast. Both
            // outcomes unregister the progress callback and hide the ring.
            GlideApp.with(Objects.requireNonNull(getActivity())).load(url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    ProgressInterceptor.removeListener(url);
                    loadingLayout.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    ProgressInterceptor.removeListener(url);
                    loadingLayout.setVisibility(View.GONE);
                    return false;
                }
            })
                .apply(option)
                .thumbnail(Glide.with(getActivity())
                        .load(miniUrl))
                .into(scaleImg);

            galleryContainer.addView(scaleImg);
        } else {
            // Burn images (fire true) get no loading animation; the hideLoading calls in the
            // callbacks still run for them.
            if(!fire) {
                showLoading();
            }

            if(GlideImageLoader.INSTANCE.isLargeImage(width, height)) {
                // Overriding performClick makes a click on the large-image view report onClickUp,
                // matching the PhotoView tap listener.
                SubsamplingScaleImageView bmImg = new SubsamplingScaleImageView (getActivity()) {
                    @Override
                    public boolean performClick() {
                        if(BaseBurnImageFragment.this.listener != null)
                            BaseBurnImageFragment.this.listener.onClickUp();
                        return super.performClick();
                    }
                };
                bmImg.setMaxScale(5);
                bmImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                // download() fetches the original into a local file without decoding it, so option
                // (override, placeholder) does not apply here and there is no miniUrl thumbnail.
                // The view is filled from the file path once it arrives.
                Glide.with(getContext())
                        .download(url)
                        .into(new SimpleTarget<File>() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                hideLoading();
                                ToastUtils.showShort("图片加载失败，请重试");
                            }

                            @Override
                            public void onResourceReady(File resource, Transition<? super File> transition) {
                                String path = resource.getPath();
                                bmImg.setImage(ImageSource.uri(path));
                                hideLoading();
                            }
                        });

                // The view is attached right away and stays empty until onResourceReady sets its
                // image.
                galleryContainer.addView(bmImg);
            } else {
                Glide.with(Objects.requireNonNull(getActivity()))
                        .load(url)
                        .apply(option)
                        .thumbnail(Glide.with(getActivity())
                                .load(miniUrl))
                        .listener(readyListener)
                        .into(scaleImg);

                galleryContainer.addView(scaleImg);
            }
        }

        // The cast requires galleryOrgImage's parent to be a RelativeLayout. The view is sized to
        // exactly width by height and centered, and this is where a subclass draws the revealed
        // image.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) galleryOrgImage.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.alignWithParent = true;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        galleryOrgImage.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams fmbLayoutParams = (FrameLayout.LayoutParams) fireMaskBg.getLayoutParams();
        // Large images get a mask background as big as the screen; all others get one the size of
        // the image.
        if(GlideImageLoader.INSTANCE.isLargeImage(width, height)) {
            fmbLayoutParams.width = AppUtils.getScreenWidth();
            fmbLayoutParams.height = AppUtils.getScreenHeight();
        } else {
            fmbLayoutParams.width = width;
            fmbLayoutParams.height = height;
        }
        fireMaskBg.setLayoutParams(fmbLayoutParams);
    }

    /**
     * Reveals the burn image: galleryOrgImage becomes visible, while the container and masks
     * become INVISIBLE, so they keep their layout space. The listener is told only after the views
     * have switched.
     */
    protected void showImage() {
        galleryOrgImage.setVisibility(View.VISIBLE);
        galleryContainer.setVisibility(View.INVISIBLE);
        fireMask.setVisibility(View.INVISIBLE);
        fireMaskClick.setVisibility(View.INVISIBLE);
        galleryFire.setVisibility(View.GONE);

        if(listener != null) {
            listener.onImageReady();
        }
    }

    public void showLoading() {
        // Rewinds to the start and loops without end until hideLoading cancels the animation.
        KotlinUtilsKt.show(loadingView);
        loadingView.setProgress(0f);
        loadingView.setRepeatCount(Animation.INFINITE);
        loadingView.playAnimation();
    }

    public void hideLoading() {
        KotlinUtilsKt.hide(loadingView);
        loadingView.cancelAnimation();
    }

    /**
     * Called from every onResume.
     */
    protected abstract void refresh();
    /**
     * Called only after a long press is accepted and the listener has been notified.
     */
    protected abstract void onLongPress();
    /**
     * Receives scale changes from PhotoView pages only; SubsamplingScaleImageView pages never call
     * it.
     */
    protected abstract void onScaleChanged(PhotoView photoView, float scaleFactor, float focusX, float focusY);
}
