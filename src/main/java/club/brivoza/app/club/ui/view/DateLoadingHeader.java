/*
 * A pull-to-refresh header for the SmartRefresh layout. While the user pulls, an icon and a white
 * label fade in with the pull distance, and any PullProgressListener receives the raw progress.
 * Once refreshing starts, the icon area is hidden and a looping Lottie animation is shown in its
 * place. Layout callbacks it has no use for are left empty, and onFinish asks the layout to wait
 * 500 ms before closing.
 */
package club.brivoza.app.club.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.brivoza.app.R;

import com.airbnb.lottie.LottieAnimationView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 功能描述：下拉loading View
 **/
public class DateLoadingHeader extends LinearLayout implements RefreshHeader {
    private ImageView iconView;
    private TextView loadingText;
    private LottieAnimationView animationView;
    private RelativeLayout loadingContainer;
    /**
     * Optional; when it is set, onMoving forwards each drag step to it.
     */
    private PullProgressListener pullProgressListener;

    public DateLoadingHeader(Context context) {
        super(context);
        initViews(context);
    }

    public DateLoadingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DateLoadingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Called from every constructor. The flower animation starts here with an unlimited repeat
     * count and keeps running; onStateChanged only switches whether it is visible.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_dateloading, this);
        loadingContainer = (RelativeLayout) findViewById(R.id.ll_loading_refresh);
        loadingText = (TextView) findViewById(R.id.tv_loading_text);
        iconView = (ImageView) findViewById(R.id.iv_loading_icon);
        animationView = (LottieAnimationView) findViewById(R.id.lav_loading_animation);
        animationView.setAnimation("loading_flower.json");
        animationView.playAnimation();
        animationView.setRepeatCount(-1);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // With the Translate style the header moves along with the content.
        return SpinnerStyle.Translate;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    /**
     * percent can go above 1 when the pull goes past the header height, so it is capped at 1
     * before being scaled to an alpha of 0-255. A pull of 0.4 gives alpha 102 for both the icon
     * and the label.
     */
    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        //下拉时图标按拉动进度慢慢显现
        iconView.setAlpha((int) ((percent > 1 ? 1 : percent) * 255));
        //字体由完全透明慢慢显现
        loadingText.setTextColor(Color.argb((int) ((percent > 1 ? 1 : percent) * 255), 255, 255, 255));
        // The value is forwarded uncapped, so the listener can see percent above 1.
        if (pullProgressListener != null) {
            pullProgressListener.onPullProgress(isDragging, percent, offset, height, maxDragHeight);
        }

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Idle, pulling and release states show the icon-and-label container and hide the looping
        // animation; the refreshing state swaps the two. Any other state changes nothing.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                loadingContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(loadingContainer, View.VISIBLE);
                animationView.setVisibility(View.GONE);
                break;
            case ReleaseToRefresh:
                loadingContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(loadingContainer, View.VISIBLE);
                animationView.setVisibility(View.GONE);
                break;
            case Refreshing:
                loadingContainer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(loadingContainer, View.GONE);
                animationView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // The layout keeps the header in place for 500 ms after the refresh ends, whatever the
        // value of success.
        return 500;
    }

    /**
     * Receives the same arguments as onMoving, with percent left uncapped.
     */
    public interface PullProgressListener {
        void onPullProgress(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    }

    public void setPullProgressListener(PullProgressListener listener) {
        pullProgressListener = listener;
    }
}
