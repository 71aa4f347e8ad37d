/*
 * An image tile for the complaint form, working like the certification tile but without a video
 * button or slot: showAddIcon puts it in add mode, setImage shows a remote or local picture with a
 * delete button. Taps report the tile's position and, for a shown image, its path to the
 * ComplaintsImageActionListener.
 */
package club.brivoza.app.user.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import club.brivoza.app.R;

import com.ch.base.utils.glide.GlideImageLoader;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

public class ComplaintsImageItem extends RelativeLayout {

    ImageView imageView;
    ImageView deleteView;
    /**
     * Read by the click listeners at tap time, so setPosition also takes effect for listeners
     * already attached; 0 until set.
     */
    int position;
    public void setPosition(int position) {
        this.position = position;
    }

    public interface ComplaintsImageActionListener {
        void onImageAdd(int position);
        void onImageDel(int position, String path);
        void onImageClick(int position, String path);
    }

    ComplaintsImageActionListener listener;

    public ComplaintsImageItem(Context context, ComplaintsImageActionListener listener) {
        super(context);

        this.listener = listener;
        initViews(context);
    }

    public ComplaintsImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public ComplaintsImageItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }


    private void initViews(Context context) {
        inflate(context, R.layout.view_complaints_image_item, this);

        imageView = findViewById(R.id.image);
        deleteView = findViewById(R.id.image_delete);
    }

    public void showAddIcon(int iconId) {
        imageView.setImageResource(iconId);
        // INVISIBLE rather than GONE keeps the delete button's space in the layout while in add
        // mode.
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

    public void setImage(String path) {
        // path must be non-null; "http" also matches https URLs, which go to loadImageSimple,
        // while any other string is opened as a File.
        if (path.startsWith("http")) {
            GlideImageLoader.INSTANCE.loadImageSimple(getContext(), path, imageView);
        } else {
            GlideImageLoader.INSTANCE.loadFileImage(getContext(), new File(path), imageView);
        }

        // These listeners capture this call's path and replace those set by earlier calls,
        // including the add listener from showAddIcon.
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
                listener.onImageDel(position, path);
            }
        });
    }
}
