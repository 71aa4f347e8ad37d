/*
 * Custom view that inflates view_male_detail_optional into itself on top of
 * BaseDetailOptionalPanel; the two-argument XML constructor forwards defStyleAttr 0.
 */
package club.brivoza.app.usercenter.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import club.brivoza.app.R;
import club.brivoza.app.user.ui.view.BaseDetailOptionalPanel;

public class MaleDetailOptionalPanel extends BaseDetailOptionalPanel {

    public MaleDetailOptionalPanel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaleDetailOptionalPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing this as root attaches the inflated views as the panel's children.
        inflate(context, R.layout.view_male_detail_optional, this);

    }

}
