package club.brivoza.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import club.brivoza.app.R;
import club.brivoza.app.utils.ConfirmDialog;

import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * @explain 现拍标签：tapping it explains what the tag means.
 */
public class CurrentTagLayout extends LinearLayout {

    private boolean video;

    public CurrentTagLayout(Context context) {
        super(context);
        initView(context);
    }

    public CurrentTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CurrentTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_current_tag, this);
        setOnClickListener(new TagClickListener(this, context));
    }

    /**
     * Marks the item as a video or a photo: the explanation follows it.
     */
    public void setVideo(boolean video) {
        this.video = video;
    }

    final void onTagClick(Context context, View view) {
        ConfirmDialog dialog = ConfirmDialog.create(context)
                .setMessage(video ? "此视频为本人近期拍摄" : "此照片为本人近期拍摄")
                .setConfirmButton("好的", (view1, text, dlg) -> {
                    return true;
                });
        dialog.show();
        VdsAgent.showDialog(dialog);
    }
}
