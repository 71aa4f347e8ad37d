/*
 * Empty view with a fixed network-failure prompt. Each constructor sets the prompt after the
 * parent inflates the layout, so a later setTipsText call still overrides it.
 */
package club.brivoza.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ErrorView extends DatalistEmptyView {
    public ErrorView(Context context) {
        super(context);

        setTipsText("似乎连不上网络了，点击重试");
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTipsText("似乎连不上网络了，点击重试");
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTipsText("似乎连不上网络了，点击重试");
    }
}
