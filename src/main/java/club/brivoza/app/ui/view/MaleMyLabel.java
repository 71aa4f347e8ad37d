/*
 * Label variant that only supplies view_male_my_label as the layout for BaseFlowLabel to inflate;
 * text and delete-icon behavior all come from the base class.
 */
package club.brivoza.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import club.brivoza.app.R;

public class MaleMyLabel extends BaseFlowLabel {

    public MaleMyLabel(Context context) {
        super(context);
    }

    public MaleMyLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaleMyLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_male_my_label;
    }

}
