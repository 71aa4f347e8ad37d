/*
 * A pull-to-refresh header that plays three Lottie clips in turn: a start clip when refreshing
 * begins, a looping clip once the start clip reaches its last frame, and an end clip when the
 * refresh finishes. While the user pulls, a static icon fades in with the pull distance. Two
 * styled attributes choose between the colour and white asset sets and set how long the layout
 * waits after finishing. resetAnimations is the shared step that hides and cancels all three clips
 * before another one is shown.
 */
package club.brivoza.app.club.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import club.brivoza.app.R;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * 功能描述：下拉loading View
 **/
public class LoadingHeader extends LinearLayout implements RefreshHeader {
    private ImageView iconView;
    private LottieAnimationView startAnimation;
    private LottieAnimationView repeatAnimation;
    private LottieAnimationView endAnimation;
    /**
     * Read from the LoadingHeader styled attributes. The default, 1, picks the colour assets, and
     * any other value picks the white ones.
     */
    private int headerStyle = 1;//0 为白色，1为有色
    private RelativeLayout containerLayout;
    /**
     * Milliseconds returned from onFinish. It defaults to 500 when the attribute is absent and is
     * public, so it can be changed after inflation.
     */
    public int finishDelay = 0;

    public LoadingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public LoadingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_loading, this);

        // getInteger(0) and getInteger(1) read attributes by their position in
        // R.styleable.LoadingHeader. The TypedArray is recycled once both values are read.
        TypedArray loadingHeader = context.obtainStyledAttributes(attrs, R.styleable.LoadingHeader);
        headerStyle = loadingHeader.getInteger(0, 1);
        finishDelay = loadingHeader.getInteger(1, 500);
        loadingHeader.recycle();
        iconView = (ImageView) findViewById(R.id.iv_loading_icon);
        startAnimation = (LottieAnimationView) findViewById(R.id.lav_loading_animation_start);
        repeatAnimation = (LottieAnimationView) findViewById(R.id.lav_loading_animation_repeat);
        endAnimation = (LottieAnimationView) findViewById(R.id.lav_loading_animation_end);
        containerLayout = (RelativeLayout) findViewById(R.id.rl_loading);

        // Both branches load the same three stages, so the rest of the class works the same for
        // either style.
        if (headerStyle == 1) {
            iconView.setImageResource(R.mipmap.ic_loading_dropdown_color);
            startAnimation.setAnimation("loading_beat_begin_color.json");
            repeatAnimation.setAnimation("loading_repeat_color.json");
            endAnimation.setAnimation("loading_end_color.json");
        } else {
            iconView.setImageResource(R.mipmap.ic_loading_dropdown_white);
            startAnimation.setAnimation("loading_beat_begin_white.json");
            repeatAnimation.setAnimation("loading_repeat_white.json");
            endAnimation.setAnimation("loading_end_white.json");
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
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

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        //下拉时图标按拉动进度慢慢显现
        iconView.setAlpha((int) ((percent > 1 ? 1 : percent) * 255));

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Idle, pulling and release states all fall back to the static icon, so a pull that is
        // abandoned stops any clip. States not listed, including the one after finishing, leave
        // the end clip playing.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                resetAnimations();
                iconView.setVisibility(VISIBLE);
                break;
            case Refreshing:
                iconView.setVisibility(GONE);
                startAnimation.setVisibility(VISIBLE);
                // Listeners left from an earlier refresh are removed first. Otherwise each refresh
                // would add one more listener, and the loop would be started several times over.
                startAnimation.removeAllUpdateListeners();
                startAnimation.addAnimatorUpdateListener((animation) -> {
                    float progress = animation.getAnimatedFraction();
                    // A fraction of exactly 1 is the last frame. At that point the start clip is
                    // hidden and cancelled, and the looping clip takes over with an unlimited
                    // repeat count.
                    if (progress == 1) {
                        resetAnimations();
                        repeatAnimation.setVisibility(VISIBLE);
                        repeatAnimation.setRepeatCount(-1);
                        repeatAnimation.playAnimation();
                    }
                });
                startAnimation.playAnimation();
                break;
            case ReleaseToRefresh:
                resetAnimations();
                iconView.setVisibility(VISIBLE);

                break;
        }
    }

    /**
     * Hides and cancels all three clips but leaves the icon alone, so each caller sets the icon's
     * visibility itself.
     */
    private void resetAnimations() {
        startAnimation.setVisibility(GONE);
        repeatAnimation.setVisibility(GONE);
        endAnimation.setVisibility(GONE);
        startAnimation.cancelAnimation();
        repeatAnimation.cancelAnimation();
        endAnimation.cancelAnimation();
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
        // Stops the loop and plays the end clip once. The return value tells the layout how many
        // milliseconds to wait before closing.
        resetAnimations();
        endAnimation.setVisibility(VISIBLE);
        endAnimation.playAnimation();
        return finishDelay;
    }

}
