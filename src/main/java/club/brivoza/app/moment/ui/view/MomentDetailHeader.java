/*
 * Header view that inflates the moment list item layout into itself and hides that layout's
 * content block, keeping the rest. Only the XML constructors exist. The public selected flag
 * starts false.
 */
package club.brivoza.app.moment.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import club.brivoza.app.R;

public class MomentDetailHeader extends LinearLayout
{
    public MomentDetailHeader(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        initView(context);
    }

    public MomentDetailHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.adapter_moment_list_base_item, this);

        findViewById(R.id.cl_moment_list_content).setVisibility(GONE);
    }

    public boolean selected = false;
}
