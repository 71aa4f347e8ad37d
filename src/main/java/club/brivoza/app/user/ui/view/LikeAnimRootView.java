/*
 * A FrameLayout that keeps its hosting Activity, cast from the inflation context in both
 * constructors, so inflating it with a non-Activity context throws ClassCastException.
 */
package club.brivoza.app.user.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LikeAnimRootView extends FrameLayout {

    Activity activity;

    float[] touchPoint = new float[2];

    public LikeAnimRootView(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (Activity) context;
    }

    public LikeAnimRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        activity = (Activity) context;
    }

}
