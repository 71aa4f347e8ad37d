/*
 * Label variant that inflates view_male_del_label; setGenderBackground chooses the label's
 * background drawable.
 */
package club.brivoza.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import club.brivoza.app.R;

public class MaleDelLabel extends BaseFlowLabel {

    public MaleDelLabel(Context context) {
        super(context);
    }

    public MaleDelLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaleDelLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.view_male_del_label;
    }


    /**
     * Uses label_bg_female when true and label_bg_male otherwise. Each call replaces the
     * background, so calling again with the other value switches styles.
     */
    public void setGenderBackground(boolean isFemale) {
        if (isFemale) {
            label.setBackgroundResource(R.drawable.label_bg_female);
        } else {
            label.setBackgroundResource(R.drawable.label_bg_male);
        }
    }

}
