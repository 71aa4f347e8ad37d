package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.netease.nim.uikit.R;

/** The thumbnail of a picture or video message, sized by the caller, with an optional colour laid over it. */
public class MsgThumbImageView extends AppCompatImageView {
    private int overlayColor;

    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    public void loadAsResource(int resId, int maskId) {
        setBackgroundResource(maskId);
        Glide.with(getContext().getApplicationContext()).load(resId).into(this);
    }

    public void loadAsResource(int resId, int width, int height, int maskId) {
        setSize(width, height);
        loadAsResource(resId, maskId);
    }

    public void loadNetImage(String url, int placeholderRes, int maskId) {
        setBackgroundResource(maskId);
        Glide.with(getContext().getApplicationContext()).load(url)
                .apply(new RequestOptions().placeholder(placeholderRes).error(R.drawable.nim_default_img_failed))
                .into(this);
    }

    public void loadAsPath(String path, int width, int height, int maskId, String ext) {
        setSize(width, height);
        setBackgroundResource(maskId);
        Glide.with(getContext().getApplicationContext()).load(path)
                .apply(new RequestOptions().override(width, height).error(R.drawable.nim_default_img_failed))
                .into(this);
    }

    /** Loads the file's bitmap into the target instead of the view (the caller sizes the view from it). */
    public void loadAsPath(String path, int width, int height, int maskId, String ext, CustomTarget<Bitmap> target) {
        setBackgroundResource(maskId);
        Glide.with(getContext().getApplicationContext()).asBitmap().load(path)
                .apply(new RequestOptions().override(width, height)).into(target);
    }

    private void setSize(int width, int height) {
        if (getLayoutParams() != null) {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
            requestLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayColor != 0) canvas.drawColor(overlayColor);
    }
}
