/*
 * Inflates a fixed certification layout into itself and binds no data. Only the constructors that
 * take attributes exist, so it can be created by layout inflation but not from code alone.
 */
package club.brivoza.app.usercenter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import club.brivoza.app.R;

public class MyCertsItem extends LinearLayout {
    public MyCertsItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCertsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_my_certs_item, this);
    }

}
