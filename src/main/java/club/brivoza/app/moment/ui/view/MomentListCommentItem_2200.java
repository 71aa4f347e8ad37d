/*
 * Layout-only view that inflates a comment item layout into itself from either XML constructor and
 * adds no behavior. The context is also kept in a private field.
 */
package club.brivoza.app.moment.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import club.brivoza.app.R;

public class MomentListCommentItem_2200 extends LinearLayout
{
    private Context context;

    public MomentListCommentItem_2200(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public MomentListCommentItem_2200(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context)
    {
        // Passing this as root attaches the inflated views as children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_moment_comment_item_2100, this);
    }
}
