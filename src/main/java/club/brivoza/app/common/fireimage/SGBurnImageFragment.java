/*
 * Shows one SGFireImageItem read from the "data" argument. On every refresh it sets up the mask
 * and state text for burn items and loads the preview through loadImageWithSize. A long press on
 * an unfired burn item asks the listener to start; the full url is loaded into galleryOrgImage
 * only when the host invokes the callback. The image is revealed only if the finger is still down
 * when it arrives. A failed load marks the item as remotely deleted and shows the expired state.
 */
package club.brivoza.app.common.fireimage;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.utils.KotlinUtilsKt;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.ch.base.utils.glide.GlideImageLoader;
import com.github.chrisbanes.photoview.PhotoView;
import com.netease.nim.uikit.app.model.SGFireImageItem;

public class SGBurnImageFragment extends BaseBurnImageFragment {
    /**
     * Read again from the arguments on every refresh; it stays null if "data" is missing.
     */
    private SGFireImageItem item;

    private ImageView stateIcon;
    private TextView  stateText;
    private TextView  tipsText;
    private TextView  readCountText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fire_image;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        stateIcon = (ImageView) rootView.findViewById(R.id.iv_fire_state_icon);
        stateText = (TextView)  rootView.findViewById(R.id.tv_fire_state_text);
        tipsText = (TextView)  rootView.findViewById(R.id.tv_fire_tips);
        readCountText = (TextView)  rootView.findViewById(R.id.tv_fire_read_count);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void onScaleChanged(PhotoView photoView, float scaleFactor, float focusX, float focusY) {

    }

    @Override
    protected void refresh() {
        // With no arguments, refresh changes nothing and loads no image.
        if (getArguments() != null) {
            item = (SGFireImageItem) getArguments().getSerializable("data");

            if (item != null && item.fire) {
                // For burn items, the mask and its click area become visible, which lets a long
                // press reach fireMaskClick. The mask background uses the item's fired color.
                fireMaskBg.setBackgroundColor(item.getDisplayFiredColor());
                fireMaskClick.setVisibility(View.VISIBLE);
                fireMask.setVisibility(View.VISIBLE);

                if (item.fired) {
                    fireInfo.setVisibility(View.VISIBLE);
                } else {
                    fireInfo.setVisibility(View.VISIBLE);
                }

                updateState();
            } else {
                fireMaskClick.setVisibility(View.GONE);
                fireMask.setVisibility(View.GONE);
                galleryFire.setVisibility(View.GONE);
                fireInfo.setVisibility(View.GONE);
            }

            if (item != null) {
                // The preview uses miniUrl as the thumbnail and the display URL as the main image.
                // Passing item.fire keeps the Lottie overlay off for burn items.
                loadImageWithSize(item.fire, item.miniUrl, item.getDisplayUrl(), item.appFileWidth, item.appFileHeight);
            }
        }
    }

    @Override
    protected void onLongPress() {
        if(item != null && item.fire && !item.fired) {
            if(listener != null) {
                KotlinUtilsKt.hide(fireInfo);
                listener.onImageStartLoad(() -> {
                    RequestOptions option = GlideImageLoader.INSTANCE
                            .getOption(true)
                            .dontAnimate();
                    option.dontTransform();
                    option.override(item.appFileWidth, item.appFileHeight);

                    Glide.with(getActivity())
                            .load(item.url)
                            .apply(option)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    if(listener != null) {
                                        listener.onImageFailedLoad();
                                        KotlinUtilsKt.show(fireInfo);
                                    }

                                    // _remoteDel is set even when the listener is null, so
                                    // updateState switches to the expired text and the fired
                                    // color.
                                    item._remoteDel = true;
                                    updateState();

                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // longPressing is checked when the load finishes: if the
                                    // finger was lifted before then, the result counts as a failed
                                    // load, the page stays masked and galleryFire is shown.
                                    if(longPressing) {
                                        showImage();
                                    } else {
                                        if(listener != null) {
                                            listener.onImageFailedLoad();
                                            KotlinUtilsKt.show(galleryFire);
                                        }
                                    }

                                    return false;
                                }
                            }).into(galleryOrgImage);
                });
            }
        }
    }

    /**
     * Three states, checked in order: fired first, then _remoteDel, then not yet burned. In the
     * fired branch, readCountText is hidden and then shown again when type is 1. For example, type
     * 1 with allowUserCount 5 shows "5" followed by the fixed count text.
     */
    private void updateState() {
        if(item != null) {
            if (item.fired) {
                stateIcon.setImageResource(R.drawable.ic_pic_burned);
                stateText.setText("照片已焚毁");
                tipsText.setVisibility(View.GONE);
                readCountText.setVisibility(View.GONE);

                if(item.type == 1) {
                    readCountText.setVisibility(View.VISIBLE);
                    readCountText.setText(item.allowUserCount + "人查看后将彻底焚毁");
                } else {
                    readCountText.setVisibility(View.GONE);
                }
            } else if(item._remoteDel) {
                stateIcon.setImageResource(R.drawable.ic_pic_burned);
                stateText.setText("图片已过期或已被清除");
                tipsText.setVisibility(View.GONE);
                readCountText.setVisibility(View.GONE);

                fireMaskBg.setBackgroundColor(item.getDisplayFiredColor());
            } else {
                stateIcon.setImageResource(R.drawable.ic_pic_burn);
                stateText.setText("阅后即焚照片");
                tipsText.setVisibility(View.VISIBLE);

                if(item.type == 1) {
                    readCountText.setVisibility(View.VISIBLE);
                    readCountText.setText(item.allowUserCount + "人查看后将彻底焚毁");
                } else {
                    readCountText.setVisibility(View.GONE);
                }
            }
        }
    }
}
