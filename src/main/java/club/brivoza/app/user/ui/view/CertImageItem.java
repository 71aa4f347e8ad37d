/*
 * An image tile for a certification upload grid, shown either as an add button through showAddIcon
 * or as a picked image through setImage, with delete and video buttons. Each tap reports to the
 * CertImageActionListener with the tile's position and, for shown images, the path; deletion also
 * passes the slot given at construction. Hosts set the position with setPosition and choose the
 * video button's visibility separately.
 */
package club.brivoza.app.user.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import club.brivoza.app.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ch.base.utils.glide.GlideImageLoader;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

public class CertImageItem extends RelativeLayout {

    ImageView imageView;
    ImageView deleteView;
    ImageButton videoButton;
    /**
     * Handed back by every callback; 0 until setPosition.
     */
    int position;
    public interface CertImageActionListener {
        void onImageAdd(int position);
        void onImageDel(int position, String path, int type);
        void onImageClick(int position, String path);

        void onVedioImageClick(int position, String path);
    }

    CertImageActionListener listener;
    /**
     * Taken from the constructor's type argument; 0 when omitted or for inflated instances, and
     * passed only to onImageDel.
     */
    private int slot;

    public CertImageItem(Context context, CertImageActionListener listener) {
        this(context, listener, 0);
    }

    public CertImageItem(Context context, CertImageActionListener listener, int type) {
        super(context);

        this.listener = listener;
        this.slot = type;
        initViews(context);
    }

    public CertImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public CertImageItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }


    private void initViews(Context context) {
        inflate(context, R.layout.view_cert_image_item, this);

        imageView = findViewById(R.id.image);
        deleteView = findViewById(R.id.image_delete);
        videoButton = findViewById(R.id.image_video);
    }


    /**
     * Switches the tile to add mode: the icon replaces any image and the delete button becomes
     * INVISIBLE, keeping its space in the layout. The listener reads position when tapped, so a
     * later setPosition still applies.
     */
    public void showAddIcon(int iconId) {
        imageView.setImageResource(iconId);
        deleteView.setVisibility(INVISIBLE);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onImageAdd(position);
            }
        });
    }

    public void showAddPlaceholder() {
        showAddIcon(R.mipmap.bg_album_add);
    }


    /**
     * path must be non-null. Any path starting with "http", which includes https, is loaded
     * remotely; anything else is opened as a local File.
     */
    public void setImage(String path) {
        if (path.startsWith("http")) {
            Log.e("xxxxxxxxxxxsetImage", "xxxxxxx"+path);
            // The remote image is decoded as a bitmap sized to 200×200 px with no animation and
            // set on the ImageView through a SimpleTarget rather than a view target.
            RequestOptions options = GlideImageLoader.INSTANCE.getOption(true).override(200, 200).dontAnimate();
            Glide.with(getContext())
                    .asBitmap()
                    .apply(options)
                    .load(path)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            showBitmap(resource, transition);
                        }

                        public void showBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
                            imageView.setImageBitmap(resource);
                        }

                    });
        } else {
            GlideImageLoader.INSTANCE.loadFileImage(getContext(), new File(path), imageView);
        }

        // Each call replaces the three listeners, which capture this call's path, so taps report
        // the most recently set image.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onImageClick(position, path);
            }
        });

        deleteView.setVisibility(VISIBLE);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onImageDel(position, path, slot);
            }
        });

        videoButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onVedioImageClick(position, path);
            }
        });
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it unchanged.
     */
    public void setVideoButtonVisibility(int type) {
        videoButton.setVisibility(type);
    }
}
