/*
 * An interest button whose label, text color, icon and background follow a status string, with an
 * optional animated change. Its two background layers hold the old and new backgrounds:
 * getInterestText shifts the drawable slots and puts the old one on insBackgroundTwo at full
 * alpha, then setInterestStatus puts the new one on insBackgroundOne. When animating,
 * insBackgroundTwo fades out while the icon pops in by scaling. getInterestText has these side
 * effects, so it must run before the background steps in setInterestStatus.
 */
package club.brivoza.app.user.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.user.model.entity.EnumInterestStatus;

public class UserDetailInsButton extends LinearLayout {

    /**
     * Two background slots: index 1 holds the drawable for the status last applied, index 0 the
     * one it replaced. Both are null before the first status is set.
     */
    Drawable[] backgroundDrawables = new Drawable[2];
    ImageView likeIconView;
    TextView likeTextView;
    View insBackgroundOne;
    View insBackgroundTwo;
    AnimatorSet scaleAnimator;
    ObjectAnimator fadeAnimator;

    public UserDetailInsButton(Context context) {
        super(context);
        initView(context);
    }

    public UserDetailInsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserDetailInsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_user_detail_ins_button, this);

        likeTextView = findViewById(R.id.tv_like);
        likeIconView = findViewById(R.id.ic_like);
        insBackgroundTwo = findViewById(R.id.bg_ins_2);
        insBackgroundOne = findViewById(R.id.bg_ins_1);

        // The icon pops in by scaling both axes from 0 past 1.1 back to 1, the two animators
        // running together for 300 ms.
        ObjectAnimator animatorX =
                ObjectAnimator.ofFloat(likeIconView, "scaleX", 0.0f, 1.1f, 1.0f);
        ObjectAnimator animatorY =
                ObjectAnimator.ofFloat(likeIconView, "scaleY", 0.0f, 1.1f, 1.0f);
        scaleAnimator = new AnimatorSet();
        scaleAnimator.setDuration(300);
        scaleAnimator.play(animatorX).with(animatorY);

        // Fades insBackgroundTwo, which carries the old background, from opaque to transparent
        // over the same 300 ms.
        fadeAnimator = ObjectAnimator.ofFloat(insBackgroundTwo, "alpha", 1.0f, 0.0f);
        fadeAnimator.setDuration(300);
    }

    /**
     * Besides returning the label, this shifts the background slots and sets the text color.
     * Example: a first call with SINGLE finds slot 1 empty, so slot 0 and slot 1 both get the pink
     * drawable; a later EACH_OTHER call moves pink to slot 0 and puts red in slot 1.
     */
    private String getInterestText(String status, boolean isFemale) {

        // On the first call there is no previous drawable, so the pink drawable is used as the old
        // background.
        if (backgroundDrawables[1] != null) {
            backgroundDrawables[0] = backgroundDrawables[1];
        } else {
            backgroundDrawables[0] = getResources()
                    .getDrawable(R.drawable.img_interesting_pink_bg, null);
        }
        insBackgroundTwo.setBackground(backgroundDrawables[0]);
        // Alpha is reset to 1 because a finished fade leaves this view fully transparent.
        insBackgroundTwo.setAlpha(1.0f);

        // A switch on a String needs status to be non-null. BE_SINGLE picks the pronoun from
        // isFemale; any unknown status gets the default label with the same color and background
        // as BE_SINGLE.
        switch (status) {
            case "SINGLE":
                likeTextView.setTextColor(Color.parseColor("#FFFFFF"));
                backgroundDrawables[1] = getResources()
                        .getDrawable(R.drawable.img_interesting_pink_bg, null);
                return "已感兴趣";
            case "EACH_OTHER":
                likeTextView.setTextColor(Color.parseColor("#FFFFFF"));
                backgroundDrawables[1] = getResources()
                        .getDrawable(R.drawable.img_interesting_red_bg, null);
                return "互感兴趣";
            case "BE_SINGLE":
                likeTextView.setTextColor(Color.parseColor("#474766"));
                backgroundDrawables[1] = getResources()
                        .getDrawable(R.drawable.img_interesting_whitepink_bg, null);
                return (isFemale ? "她" : "他") + "对你感兴趣";
            default:
                likeTextView.setTextColor(Color.parseColor("#474766"));
                backgroundDrawables[1] = getResources()
                        .getDrawable(R.drawable.img_interesting_whitepink_bg, null);
                return "感兴趣";
        }
    }

    private int getInterestIcon(String status) {

        int resId;
        // A status that maps to none of the three listed constants gets the plain interest icon.
        switch (EnumInterestStatus.getEnum(status)) {
            case SINGLE:
                resId = R.drawable.btn_alreadyinteresting_white;
                break;
            case EACH_OTHER:
                resId = R.drawable.btn_interestingeachother_white;
                break;
            case BE_SINGLE:
                resId = R.drawable.btn_interestingyou_white;
                break;
            default:
                resId = R.drawable.btn_interesting_white;
                break;
        }

        return resId;
    }

    public void setInterestStatus(String status, boolean isFemale, boolean isAnimate) {

        likeTextView.setText(getInterestText(status, isFemale));
        likeIconView.setImageResource(getInterestIcon(status));

        // Each animator is cancelled before restarting, so a quick second change begins from the
        // start values.
        if (isAnimate) {
            if (scaleAnimator.isRunning()) {
                scaleAnimator.cancel();
            }
            scaleAnimator.start();

            insBackgroundOne.setBackground(backgroundDrawables[1]);

            if (fadeAnimator.isRunning()) {
                fadeAnimator.cancel();
            }
            fadeAnimator.start();
        } else {
            // Without animation both layers get the new background, and since insBackgroundTwo was
            // just reset to alpha 1, the change shows at once.
            insBackgroundOne.setBackground(backgroundDrawables[1]);
            insBackgroundTwo.setBackground(backgroundDrawables[1]);
        }
    }
}
