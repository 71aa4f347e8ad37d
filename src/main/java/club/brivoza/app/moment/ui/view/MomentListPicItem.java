/*
 * Shows one picture of a moment list as a fixed-size tile. bind sizes the tile, its image and its
 * label layer from the picture's item size, then picks which URL to load and which overlay icons
 * to show. Pictures flagged fire or fired get a colored mask and load their fur URLs. Other
 * pictures load a static image through loadImage or, when gifEnabled is set, a GIF through
 * loadGifImage, with a progress ring fed by ProgressInterceptor. Labels near the top of the
 * picture are added to the TagViewLayout, capped by the column count from setColumnCount.
 */
package club.brivoza.app.moment.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import club.brivoza.app.R;
import club.brivoza.app.base.net.glide.GlideApp;
import club.brivoza.app.base.net.glide.ProgressInterceptor;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.entity.MomentPicLabel;
import club.brivoza.app.ui.widget.CircleProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Objects;

public class MomentListPicItem extends FrameLayout {

    ImageView picImage;
    TagViewLayout picLabels;
    View fireMask;
    View isFireIcon;
    View hasFiredIcon;

    View gifTag;
    ConstraintLayout loadingLayout;
    CircleProgressBar loadingProgress;

    MomentPic pic;

    /**
     * URL whose ProgressInterceptor listener this item still has registered, or null; bind uses it
     * to unregister the previous picture's listener before showing a new one.
     */
    String progressUrl;

    /**
     * Read only inside bind, so it must be set before bind for a picture to load as a GIF with the
     * progress ring.
     */
    public boolean gifEnabled = false;

    /**
     * Caps the number of labels in bind: 2 allows two labels, 3 allows one, and any other value,
     * including the default 0, allows every label that passes the position filter.
     */
    int columnCount = 0;

    FrameLayout.LayoutParams layoutParams;

    public MomentListPicItem(Context context) {
        super(context);
        initView(context);
    }

    public MomentListPicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MomentListPicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Inflates the layout into this view itself and caches its children; every constructor calls
     * it, so the fields are set before bind runs.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_moment_list_pic_item, this);
        picImage = (ImageView) findViewById(R.id.pic_image);
        picLabels = (TagViewLayout) findViewById(R.id.pic_labels);
        fireMask = findViewById(R.id.fire_mask);
        isFireIcon = findViewById(R.id.is_fire);
        hasFiredIcon = findViewById(R.id.has_fired);
        gifTag = findViewById(R.id.iv_gif_tag);
        loadingLayout = findViewById(R.id.cl_loading);
        loadingProgress = findViewById(R.id.cpb_loading);
    }

    public void bind(MomentPic po) {
        // A recycled item may still hold a listener for an earlier GIF; removing it stops that
        // download from moving this item's progress ring, and the ring is hidden until a new GIF
        // load shows it.
        if (progressUrl != null) {
            ProgressInterceptor.removeListener(progressUrl);
            progressUrl = null;
        }
        loadingLayout.setVisibility(GONE);
        pic = po;
        int _width = pic._itemWidth;
        int _height = pic._itemHeight;
        // Tile height is capped at twice the screen height, so with a 2000-pixel screen an item
        // height of 5000 becomes 4000; the width is used as given.
        if (_height > AppUtils.getScreenHeight() * 2) {
            _height = AppUtils.getScreenHeight() * 2;
        }
        layoutParams = new FrameLayout.LayoutParams(_width, _height);
        this.setLayoutParams(layoutParams);
        // The label layer and the image get the tile's size so that label positions, computed as
        // fractions of this size, line up with the picture.
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) picLabels.getLayoutParams();
        containerParams.width = _width;
        containerParams.height = _height;
        picLabels.setLayoutParams(containerParams);
        // Labels from the previous bind are cleared before the new ones are added further down.
        picLabels.removeAllViews();
        FrameLayout.LayoutParams picImageParams = (FrameLayout.LayoutParams) picImage.getLayoutParams();
        picImageParams.width = _width;
        picImageParams.height = _height;
        picImage.setLayoutParams(picImageParams);

        // Both fire and fired pictures get the mask and load fur URLs, preferring miniFurUrl over
        // furUrl when it is non-empty.
        if (po.fired || po.fire) {
            String color;
            try {
                // _maskColor holds a decimal number; the long is cut to its low 32 bits and
                // printed as eight hex digits for Color.parseColor's #AARRGGBB form, so
                // "4294901760" gives -65536 and then "#ffff0000". A null or non-numeric value
                // falls back to a fixed color and is reported to the crash reporter without
                // stopping the bind.
                color = String.format("#%08x", (int) Long.parseLong(po._maskColor));
            } catch (Exception e) {
                color = "#A85856D6";
                CrashReport.postCatchedException(new Throwable("pic._maskColor:" + po._maskColor));
            }
            // A fired picture always uses this fixed color, even when _maskColor parsed.
            if (po.fired) {
                color = "#A8474766";
            }
            fireMask.setBackgroundColor(Color.parseColor(color));
            fireMask.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(po.miniFurUrl)) {
                loadImage(po.furUrl, picImage, picImageParams.width, picImageParams.height);
            } else {
                loadImage(po.miniFurUrl, picImage, picImageParams.width, picImageParams.height);
            }

        } else {
            fireMask.setVisibility(GONE);
            // The GIF path passes the static URL (miniUrl, or url when miniUrl is empty) as the
            // thumbnail shown while the GIF downloads.
            if (gifEnabled) {
                String loadImageUrl = TextUtils.isEmpty(po.miniUrl) ? po.url : po.miniUrl;
                loadGifImage(po.gifUrl, loadImageUrl, picImage, picImageParams.width, picImageParams.height);
            } else {
                if (TextUtils.isEmpty(po.miniUrl)) {
                    loadImage(po.url, picImage, picImageParams.width, picImageParams.height);
                } else {
                    loadImage(po.miniUrl, picImage, picImageParams.width, picImageParams.height);
                }
            }

        }
        // fired takes precedence over fire: a fired picture shows only the has-fired icon, a fire
        // picture only the is-fire icon, and a picture with neither flag shows no icon.
        if (po.fired) {
            hasFiredIcon.setVisibility(VISIBLE);
            isFireIcon.setVisibility(GONE);
        } else {
            hasFiredIcon.setVisibility(GONE);
            if (po.fire) {
                isFireIcon.setVisibility(VISIBLE);
            } else {
                isFireIcon.setVisibility(GONE);
            }
        }

        if (this.pic != null && this.pic.labels != null) {
            int index = 0;
            // Only labels in the upper part are shown, fewer of them in multi-column layouts
            for (MomentPicLabel label : pic.labels) {
                // Labels with a null y are skipped, and only labels with y below 0.3 of the height
                // count toward index. The break stops after the second such label in two columns
                // or after the first in three.
                if (label.y != null && label.y.doubleValue() < 0.3) {
                    index++;
                    picLabels.addLabel(picImageParams.width, picImageParams.height, label);
                    if ((columnCount == 2 && index == 2) || (columnCount == 3 && index == 1)) {
                        break;
                    }
                }
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }


    /**
     * Loads a static image at the given size, using the default image as placeholder and error
     * image, with no animation when it appears. A zero width or height skips the request and shows
     * the default image directly; the height cap repeats the one in bind.
     */
    private void loadImage(String url, ImageView imageView, int width, int height) {
        if (height > AppUtils.getScreenHeight() * 2) {
            height = AppUtils.getScreenHeight() * 2;
        }
        if (width == 0 || height == 0) {
            imageView.setImageResource(R.mipmap.img_defaultimg);
        } else {
            RequestOptions requestOptions =
                    GlideImageLoader.INSTANCE.getOption(true)
                            .placeholder(R.mipmap.img_defaultimg)
                            .error(R.mipmap.img_defaultimg)
                            .dontAnimate()
                            .override(width, height);
            Glide.with(getContext())
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);

        }
    }

    /**
     * Loads url as the main image with loadImageUrl as a thumbnail request, and shows the loading
     * ring until Glide reports success or failure. The listener is registered and progressUrl is
     * set before the request starts, so a later bind can remove the listener even if neither
     * callback has run.
     */
    private void loadGifImage(String url, String loadImageUrl, ImageView imageView, int width, int height) {

        if (height > AppUtils.getScreenHeight() * 2) {
            height = AppUtils.getScreenHeight() * 2;
        }
        if (width == 0 || height == 0) {
            imageView.setImageResource(R.mipmap.img_defaultimg);
        } else {
            RequestOptions requestOptions =
                    GlideImageLoader.INSTANCE.getOption(false)
                            .placeholder(R.mipmap.img_defaultimg)
                            .error(R.mipmap.img_defaultimg)
                            .override(width, height)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            // The bar's maximum is 100,000 and each progress report is multiplied by 1000, so a
            // report of 50 sets it to 50,000, half full.
            ProgressInterceptor.addListener(url, progress -> loadingProgress.setProgress(progress * 1000));
            progressUrl = url;
            loadingProgress.setMax(100 * 1000);
            loadingLayout.setVisibility(VISIBLE);
            GlideApp.with(Objects.requireNonNull(getContext()))
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            ProgressInterceptor.removeListener(url);
                            loadingLayout.setVisibility(GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            ProgressInterceptor.removeListener(url);
                            loadingLayout.setVisibility(GONE);
                            return false;
                        }
                    })
                    .thumbnail(Glide.with(getContext()).load(loadImageUrl))
                    .apply(requestOptions)
                    .into(imageView);


        }
    }
}
