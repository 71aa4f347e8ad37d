/*
 * Base class for tag labels. Each constructor inflates the subclass's getLayoutResId layout into
 * this FrameLayout and keeps its label TextView and optional delete icon for the setters below.
 */
package club.brivoza.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;

/**
 * 标签布局基类，删除按钮可选
 */

public abstract class BaseFlowLabel extends FrameLayout {
    protected TextView label;
    protected ImageView deleteIcon;

    public BaseFlowLabel(Context context) {
        this(context, null);
    }

    public BaseFlowLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFlowLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from the constructor before subclass fields are initialized, so getLayoutResId must not
     * depend on instance state. The layout needs label_text. The delete icon may be absent, in
     * which case deleteIcon is null and setDeleteVisible does nothing.
     */
    private void initView(Context context) {
        inflate(context, getLayoutResId(), this);
        label = (TextView) findViewById(R.id.label_text);
        deleteIcon = (ImageView) findViewById(R.id.iv_male_label_del);
    }

    /**
     * Null or empty text is ignored, so the label keeps whatever it showed before.
     */
    public void setLabelText(String text) {
        if (!TextUtils.isEmpty(text)) {
            label.setText(text);
        }
    }

    public String getLabelText() {
        return label.getText().toString();
    }

    /**
     * Fixes the label's width in px, so long labels wrap inside it.
     */
    public void setLabelWidth(int width) {
        label.getLayoutParams().width = width;
        label.requestLayout();
    }

    public void setDeleteVisible(boolean isVisible) {
        if (deleteIcon != null) {
            if (isVisible) {
                deleteIcon.setVisibility(VISIBLE);
            } else {
                deleteIcon.setVisibility(GONE);
            }
        }
    }

    public abstract int getLayoutResId();
}
