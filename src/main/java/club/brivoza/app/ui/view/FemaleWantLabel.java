/*
 * Label variant that inflates view_female_want_label and adds setters for the label's text color
 * and background drawable on top of BaseFlowLabel.
 */
package club.brivoza.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import club.brivoza.app.R;

public class FemaleWantLabel extends BaseFlowLabel {

    public FemaleWantLabel(Context context) {
        super(context);
    }

    public FemaleWantLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FemaleWantLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_female_want_label;
    }

    /**
     * Takes a color value, not a color resource id.
     */
    public void setLabelTextColor(int color) {
        label.setTextColor(color);
    }

    /**
     * Takes a drawable resource id.
     */
    public void setLabelBackground(int resId) {
        label.setBackgroundResource(resId);
    }

}
