package club.brivoza.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import club.brivoza.app.R;

/**
 * Uses view_tag_label. Text and delete-icon handling come from BaseFlowLabel.
 */
public class TagLabel extends BaseFlowLabel {

    public TagLabel(Context context) {
        super(context);
    }

    public TagLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_tag_label;
    }

}
