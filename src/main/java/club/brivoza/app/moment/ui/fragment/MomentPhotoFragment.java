/*
 * Shows one moment photo in the burn-image viewer and picks between a plain image load and the
 * "fire" flow. refresh reads the MomentPic from the "data" argument. If the MomentPic has no
 * appImgPath, refresh sets the mask, burn button and info views from its fire and fired flags and
 * loads the preview at a computed size; otherwise it loads the sticker or app image. A long press
 * on a fire photo that is not yet fired asks the listener to start, then loads the full url into
 * galleryOrgImage. onLongPress reads the momentPic that refresh stored, so it does nothing until
 * refresh has set it.
 */
package club.brivoza.app.moment.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import club.brivoza.app.R;
import club.brivoza.app.common.fireimage.BaseBurnImageFragment;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.ui.view.TagViewLayout;
import club.brivoza.app.utils.KotlinUtilsKt;
import club.brivoza.app.user.ui.dialog.UserLimitDialogs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.github.chrisbanes.photoview.PhotoView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Objects;

public class MomentPhotoFragment extends BaseBurnImageFragment implements View.OnClickListener {

    /**
     * Set by refresh from the arguments; onLongPress returns early while this is null.
     */
    MomentPic momentPic;
    LinearLayout firedIconLayout;
    TagViewLayout tagLayout;
    /**
     * Looked up in initView; bindListeners dereferences it, so initView has to run first.
     */
    private View fireCertButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moment_photo;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        tagLayout = (TagViewLayout) rootView.findViewById(R.id.pic_labels);
        firedIconLayout = (LinearLayout) rootView.findViewById(R.id.ll_fired_icon);
        fireCertButton = rootView.findViewById(R.id.gallery_fire_cert_btn);
    }

    @Override
    protected void bindListeners() {
        fireCertButton.setOnClickListener(this);
    }

    /**
     * Scale changes need no reaction in this viewer.
     */
    @Override
    protected void onScaleChanged(PhotoView view, float scaleFactor, float focusX, float focusY) {

    }

    @Override
    protected void refresh() {
        // Without arguments nothing is loaded and the views keep whatever state the base class
        // gave them.
        if (getArguments() == null) {
            return;
        }
        // Only pictures with an empty appImgPath take the branch below; a non-empty appImgPath
        // skips straight to loadImage at the end.
        momentPic = (MomentPic) getArguments().getSerializable("data");
        if (momentPic == null || TextUtils.isEmpty(momentPic.appImgPath)) {
            // The mask, click layer, burn button and info view appear only for fire photos; every
            // other photo hides all four.
            if (momentPic != null && momentPic.fire) {
                hideLoading();
                // With an empty _maskColor the mask background is left as it was.
                if (!TextUtils.isEmpty(momentPic._maskColor)) {
                    String maskColor;
                    if (momentPic.fired) {
                        // A fired photo gets this fixed mask color instead of its own _maskColor.
                        maskColor = "#A8474766";
                    } else {
                        // _maskColor holds a decimal number that is turned into hex. For example,
                        // "4278190080" becomes "#ff000000". Color.parseColor accepts only 6 or 8
                        // hex digits, so the hex string is zero-padded to 8 digits.
                        maskColor = String.format("#%08x", Long.parseLong(momentPic._maskColor));
                    }
                    // A _maskColor that Long.parseLong cannot read throws NumberFormatException
                    // here, and nothing in this method catches it.
                    fireMaskBg.setBackgroundColor(Color.parseColor(maskColor));
                }
                fireMaskClick.setVisibility(View.VISIBLE);
                // Each visibility change is also passed to VdsAgent so the tracking SDK sees the
                // same state.
                VdsAgent.onSetViewVisibility(fireMaskClick, View.VISIBLE);
                fireMask.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(fireMask, View.VISIBLE);
                // Fired: the burn button is hidden and the info view is shown instead.
                if (momentPic.fired) {
                    galleryFire.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(galleryFire, View.GONE);
                    fireInfo.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(fireInfo, View.VISIBLE);
                    // The event is tracked only when a user is loaded and has neither
                    // certification; a null user skips it.
                    if (user != null && !user.hasSugarOrHeadCert()) {
                        GrowingTracker.newEventBuilder(EventNames.FIRED_PHOTO_NO_CERT).track2();
                    }
                } else {
                    galleryFire.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(galleryFire, View.VISIBLE);
                    fireInfo.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(fireInfo, View.GONE);
                }
            } else {
                fireMaskClick.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(fireMaskClick, View.GONE);
                fireMask.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(fireMask, View.GONE);
                galleryFire.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(galleryFire, View.GONE);
                fireInfo.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(fireInfo, View.GONE);
            }
            int mw, mh;
            // imageWidth and imageHeight are boxed and may be null; each falls back to the
            // matching appFile dimension on its own.
            if (momentPic.imageWidth == null) {
                mw = momentPic.appFileWidth;
            } else {
                mw = momentPic.imageWidth.intValue();
            }
            if (momentPic.imageHeight == null) {
                mh = momentPic.appFileHeight;
            } else {
                mh = momentPic.imageHeight.intValue();
            }
            // very long or very wide images keep their own size, others use the file size
            if (!((float) mw / mh < 0.45f) && !((float) mh / mw < 0.45f)) {
                mw = momentPic.appFileWidth;
                mh = momentPic.appFileHeight;
            }
            // The container is emptied before each load, so a repeated refresh starts from no
            // children.
            galleryContainer.removeAllViews();
            // The return skips the loadImage call below, which is only for pictures that have
            // appImgPath.
            loadImageWithSize(momentPic.fire, momentPic.miniUrl, momentPic.getDisplayUrl(), mw, mh);
            return;
        }
        // A non-empty _stickerPic wins over appImgPath; either way the appFile dimensions are
        // used.
        loadImage(TextUtils.isEmpty(momentPic._stickerPic) ? momentPic.appImgPath : momentPic._stickerPic, momentPic.appFileWidth, momentPic.appFileHeight);
    }

    @Override
    protected void onLongPress() {
        // Acts only on a fire photo that is not yet fired and only while a listener exists.
        if (momentPic == null || !momentPic.fire || momentPic.fired || listener == null) {
            return;
        }
        // The burn button stays hidden while loading and comes back on failure or if the press
        // ended first.
        KotlinUtilsKt.hide(galleryFire);
        // The Glide request runs inside the callback given to onImageStartLoad, so the listener
        // decides when loading starts.
        listener.onImageStartLoad(() -> {
            RequestOptions options = GlideImageLoader.INSTANCE.getOption(false)
                    .override(momentPic.appFileWidth, momentPic.appFileHeight);
            // Objects.requireNonNull throws NullPointerException if the fragment has no activity
            // when the callback runs.
            Glide.with(Objects.requireNonNull(getActivity()))
                    .load(momentPic.url)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // longPressing is read when the image arrives; if the press already
                            // ended, this is treated like a failure and the image is not shown.
                            if (longPressing) {
                                showImage();
                            } else if (listener != null) {
                                listener.onImageFailedLoad();
                                KotlinUtilsKt.show(galleryFire);
                            }
                            // Returning false lets Glide still deliver the drawable into
                            // galleryOrgImage.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onImageFailedLoad();
                                KotlinUtilsKt.show(galleryFire);
                            }
                            // The toast is shown even when no listener is set.
                            ToastUtils.showShort("原图加载失败，请重试");
                            return false;
                        }
                    })
                    .into(galleryOrgImage);
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the certification button is handled; other ids fall through with no action.
        switch (v.getId()) {
            case R.id.gallery_fire_cert_btn:
                GrowingTracker.newEventBuilder(EventNames.FIRE_CERT_BUTTON_CLICK).track2();
                UserLimitDialogs.INSTANCE.showPhotoBurnDialog(getActivity());
                break;
        }
    }
}
