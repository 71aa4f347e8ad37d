/*
 * Label variant that only supplies view_female_my_label as the layout for BaseFlowLabel to
 * inflate; text and delete-icon behavior all come from the base class.
 */
package club.brivoza.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import club.brivoza.app.R;

public class FemaleMyLabel extends BaseFlowLabel {

    public FemaleMyLabel(Context context) {
        super(context);
    }

    public FemaleMyLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FemaleMyLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_female_my_label;
    }

}
