/*
 * Forwards all three standard view constructors unchanged to LinearLayout, so subclasses work from
 * XML or from code, and leaves all rendering to setData.
 */
package club.brivoza.app.user.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import club.brivoza.app.user.model.entity.SUserDetailVO;

/**
 * @desc 用户详情选填数据面板的基类
 */
public abstract class BaseDetailOptionalPanel extends LinearLayout {

    public BaseDetailOptionalPanel(Context context) {
        super(context);
    }

    public BaseDetailOptionalPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDetailOptionalPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each subclass decides how to show the detail object, so callers can refresh any panel
     * through this single method.
     */
    public abstract void setData(SUserDetailVO vo);
}
