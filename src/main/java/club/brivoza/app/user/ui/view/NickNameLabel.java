/*
 * Extends BaseFlowLabel only by returning the nickname label layout resource from getLayoutResId,
 * and each of its three constructors passes its arguments straight to the matching base
 * constructor.
 */
package club.brivoza.app.user.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import club.brivoza.app.R;
import club.brivoza.app.ui.view.BaseFlowLabel;

public class NickNameLabel extends BaseFlowLabel {

    public NickNameLabel(@NonNull Context context) {
        super(context);
    }

    public NickNameLabel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NickNameLabel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.view_nick_name_label;
    }
}
