/*
 * Drives a one-time gender choice screen: a delayed intro animation fades in two gender images and
 * prompts, then taps or horizontal flings pick male or female, and each pick runs an animated
 * layout change. The fields gender and genderState hold the shared selection state; onClick is the
 * single entry point that updates both and picks one of four transition animations from the
 * previous state. The next button asks for confirmation and then hands the choice to the user
 * editing flow, while this screen stays open until a registration-finished broadcast closes it.
 * Backing out asks whether to log out and leave.
 */
package club.brivoza.app.session.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import club.brivoza.app.R;
import club.brivoza.app.common.StatisEvents;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.user.UserModule;

import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.chui.dialog.DialogFactory;
import com.ch.chui.ui.activity.BaseActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.functions.Consumer;

public class NewGenderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Empty until the first pick, then "male" or "female"; confirmGender treats empty as nothing
     * chosen and only checks for "female", so any other non-empty value counts as male.
     */
    String gender = "";

    View maskImage;
    View whatSexView;
    View sexLayout;
    View femaleImage;
    View maleImage;
    View bgSexView;
    View tipCircle;

    ViewSwitcher maleButton;
    ViewSwitcher femaleButton;
    ViewSwitcher nextButton;

    TextView descText;
    TextView genderDescText;

    /**
     * Set only when the intro fade-in set ends; until then onFling ignores swipes, but taps on the
     * images and buttons are not gated by it.
     */
    boolean introFinished = false;
    GestureDetector gestureDetector;
    /**
     * The endlessly pulsing hint animation, kept in a field so a selection or onDestroy can cancel
     * it.
     */
    ObjectAnimator descAlpha;

    /**
     * 0 未选择
     * 1 选择男
     * 2 选择女
     */
    int genderState = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the base class swipe-back gesture, so the back arrow and back key are the ways
        // out, and both go through the confirm dialog in onBackPressed.
        setSwipeBackEnable(false);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_new_gender;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        whatSexView = findViewById(R.id.tv_what_sex);
        // Every intro view starts fully transparent here and is faded in by playIntroAnimation, so
        // hiding them must happen before the first frame is drawn.
        whatSexView.setAlpha(0F);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) whatSexView.getLayoutParams();
        // Height divided by width picks the title margin: 2340 by 1080 gives about 2.17, which
        // gets 90 dp, while 1920 by 1080 gives about 1.78, which gets 35 dp.
        float scale = (float) AppUtils.getScreenHeight() / AppUtils.getScreenWidth();
        lp.topMargin = scale >= 2.1 ? AppUtils.dipToPx(90f) : AppUtils.dipToPx(35f);
        whatSexView.setLayoutParams(lp);

        sexLayout = findViewById(R.id.ll_sex);
        sexLayout.setAlpha(0F);

        descText = (TextView) findViewById(R.id.tv_desc);
        descText.setAlpha(0F);

        femaleImage = findViewById(R.id.img_female);
        femaleImage.setAlpha(0F);
        femaleImage.setOnClickListener(this);

        maleImage = findViewById(R.id.img_male);
        maleImage.setAlpha(0F);
        maleImage.setOnClickListener(this);

        maskImage = findViewById(R.id.img_mask);
        maskImage.setAlpha(0F);

        tipCircle = findViewById(R.id.tv_tipcircle);
        tipCircle.setAlpha(0F);

        bgSexView = findViewById(R.id.bg_sex);

        nextButton = (ViewSwitcher) findViewById(R.id.btn_next);
        // The next button starts 67 dp down; the first selection slides its translationY from 67
        // dp back to 0.
        nextButton.setY(AppUtils.dipToPx(67f));

        maleButton = (ViewSwitcher) findViewById(R.id.btn_male);

        femaleButton = (ViewSwitcher) findViewById(R.id.btn_female);

        genderDescText = (TextView) findViewById(R.id.tv_gender_desc);
        genderDescText.setAlpha(0F);

        // One detector is shared by both images and by the activity itself, so a fling anywhere on
        // screen is handled the same way.
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings before the intro ends return false, leaving the event unhandled.
                if (!introFinished) {
                    return false;
                }

                // Horizontal distance over 50 px decides the side: a finger moving left by more
                // than 50 picks female, moving right picks male. The pick goes through
                // performClick, so it takes the same onClick path as a tap.
                if (e1.getX() - e2.getX() > 50) {
                    // Swiping toward the gender already chosen does nothing but still consumes the
                    // fling.
                    if (genderState == 0 || genderState == 1) {
                        femaleButton.performClick();
                    }
                    return true;
                } else if (e2.getX() - e1.getX() > 50) {
                    if (genderState == 0 || genderState == 2) {
                        maleButton.performClick();
                    }
                    return true;
                } else if (e1.getY() - e2.getY() > 50) {
                    return true;
                } else if (e2.getY() - e1.getY() > 50) {
                    return true;
                }
                return false;
            }
        });

        maleImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first; only a handled fling is consumed, so a
                // plain tap still reaches the click listener.
                return gestureDetector.onTouchEvent(event);
            }
        });

        femaleImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that land outside the images still reach the detector here; returning true keeps
        // the rest of the gesture coming to this method, which the detector needs to see a fling.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void initListener() {
        // The image click listeners are set in initView; these cover the switcher buttons, back
        // arrow and next button, and all of them go to onClick.
        mRootView.findViewById(R.id.btn_male).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_female).setOnClickListener(this);

        mRootView.findViewById(R.id.iv_back).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The intro starts 500 ms after data setup; with its own 1000 ms start delay and 500 ms
        // fades, introFinished becomes true about 2000 ms after this call.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playIntroAnimation();
            }
        }, 500);
    }

    private void playIntroAnimation() {
        // Stage one: the mask fades in over 500 ms, then the background colour goes from the dark
        // shade to the lavender one over another 500 ms.
        ObjectAnimator maskInTime = ObjectAnimator.ofFloat(maskImage, "alpha", 0.0f, 1);
        maskInTime.setDuration(500L);

        ObjectAnimator bgYAnim = ObjectAnimator.ofInt(bgSexView, "BackgroundColor", 0xFF382E4D, 0xFF9D9CE4);
        bgYAnim.setDuration(500L);
        // ArgbEvaluator blends each colour channel; without it the int animator would interpolate
        // the packed colour as a plain number and flash unrelated colours.
        bgYAnim.setEvaluator(new ArgbEvaluator());
        bgYAnim.setRepeatMode(ValueAnimator.REVERSE);

        AnimatorSet bgAnimSet = new AnimatorSet();
        bgAnimSet.play(bgYAnim).after(maskInTime);
        bgAnimSet.start();

        // Both images stop at 0.3 alpha, so neither looks selected; the switch methods raise the
        // chosen one from 0.3 to 1.
        ObjectAnimator femaleInTime = ObjectAnimator.ofFloat(femaleImage, "alpha", 0.0f, .3f);
        femaleInTime.setDuration(500L);

        ObjectAnimator maleInTime = ObjectAnimator.ofFloat(maleImage, "alpha", 0.0f, .3f);
        maleInTime.setDuration(500L);

        ObjectAnimator sexLayoutAnim = ObjectAnimator.ofFloat(sexLayout, "alpha", 0.0f, 1);
        sexLayoutAnim.setDuration(500L);

        ObjectAnimator tipCircleAnim = ObjectAnimator.ofFloat(tipCircle, "alpha", 0.0f, 1);
        tipCircleAnim.setDuration(500L);

        ObjectAnimator whatIntroAnim = ObjectAnimator.ofFloat(whatSexView, "alpha", 0.0f, 1f);
        whatIntroAnim.setDuration(500L);

        // All five fades run together after a 1000 ms delay, which lets the mask and colour stage
        // finish first.
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(femaleInTime)
                .with(maleInTime)
                .with(sexLayoutAnim)
                .with(whatIntroAnim)
                .with(tipCircleAnim);
        animSet.setStartDelay(1000L);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                introFinished = true;
            }
        });
        animSet.start();

        // The hint text pulses between 0.2 and 0.8 alpha every second forever; every selection
        // method cancels it and then fades it from 0.2 to 0 before hiding it.
        descAlpha = ObjectAnimator.ofFloat(descText, "alpha", .2f, .8f);
        descAlpha.setDuration(1000L);
        descAlpha.setRepeatMode(ValueAnimator.REVERSE);
        descAlpha.setRepeatCount(ValueAnimator.INFINITE);
        descAlpha.setStartDelay(1000L);
        descAlpha.start();
    }

    /**
     * First pick of male from the unselected state: the male image moves right and turns fully
     * opaque, the female image shifts right and stays dim, and the male text is shown.
     */
    private void switchToMale() {
        genderDescText.setText("不必再担心照骗了，\n我们细心认证每位女士。\n\n并请放下你的现实人设，\n我们为你的个人隐私保驾护航。\n\n欢迎参加SUGAR的面具派对！");

        // Next-button child 0 goes with male and child 1 with female, matching what the other
        // switch methods set.
        nextButton.setDisplayedChild(0);
        maleButton.setDisplayedChild(1);

        ObjectAnimator bgYAnim = ObjectAnimator.ofInt(bgSexView, "BackgroundColor", 0xFF9D9CE4, 0xFF85BCFA);
        bgYAnim.setDuration(150L);
        bgYAnim.setEvaluator(new ArgbEvaluator());
        bgYAnim.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator maleAlpha = ObjectAnimator.ofFloat(maleImage, "alpha", .3f, 1);
        maleAlpha.setDuration(300L);

        // Moves the male image right by half the screen width, for example 540 px on a 1080 px
        // wide screen.
        ObjectAnimator maleTranslateX = ObjectAnimator.ofFloat(maleImage, "translationX", 0, AppUtils.getScreenWidth() / 2);
        maleTranslateX.setInterpolator(new AccelerateDecelerateInterpolator());
        maleTranslateX.setDuration(300L);

        // The female image moves right by half of 144 dp, that is 72 dp.
        ObjectAnimator femaleTranslateX = ObjectAnimator.ofFloat(femaleImage, "translationX", 0, AppUtils.dipToPx(144f) / 2);
        femaleTranslateX.setInterpolator(new AccelerateDecelerateInterpolator());
        femaleTranslateX.setDuration(300L);

        ObjectAnimator nextButtonAnim = ObjectAnimator.ofFloat(nextButton, "translationY", AppUtils.dipToPx(67f), 0);
        nextButtonAnim.setInterpolator(new OvershootInterpolator());
        nextButtonAnim.setDuration(300L);

        if (descAlpha != null) {
            descAlpha.cancel();
        }
        ObjectAnimator descAnim = ObjectAnimator.ofFloat(descText, "alpha", .2f, 0f);
        descAnim.setDuration(150L);
        descAnim.start();

        ObjectAnimator circleAnim = ObjectAnimator.ofFloat(tipCircle, "alpha", 1, 0);
        circleAnim.setDuration(150L);
        circleAnim.start();

        ObjectAnimator genderDescAnim = ObjectAnimator.ofFloat(genderDescText, "alpha", 0f, 1f);
        genderDescAnim.setDuration(165L);
        genderDescAnim.setStartDelay(75L);
        genderDescAnim.start();

        // Reset before the set starts so the text always rises 20 dp from below and fades in from
        // 0, whatever state an earlier switch left it in.
        genderDescText.setTranslationY(AppUtils.dipToPx(20f));
        genderDescText.setAlpha(0f);
        ObjectAnimator genderDescTraY = ObjectAnimator.ofFloat(genderDescText, "translationY", AppUtils.dipToPx(20f), 0);
        genderDescTraY.setInterpolator(new OvershootInterpolator());
        genderDescTraY.setDuration(165L);
        genderDescTraY.setStartDelay(75L);

        // The hidden hint is also reported to the analytics agent, as this code does for each
        // visibility change here.
        descText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(descText, View.GONE);

        AnimatorSet animSet = new AnimatorSet();
        // Each with() is tied to the play() animator, so the colour change, the male image moves
        // and the text animations start together; the female shift and the next-button slide start
        // after the 150 ms colour change ends.
        animSet.play(bgYAnim)
                .before(femaleTranslateX)
                .before(nextButtonAnim)
                .with(maleAlpha)
                .with(maleTranslateX)
                .with(descAnim)
                .with(genderDescAnim)
                .with(genderDescTraY);
        animSet.start();
    }

    /**
     * Mirror of switchToMale for a first pick of female: the female image moves left by half the
     * screen width and becomes opaque, the male image shifts 72 dp left, and the female text is
     * shown.
     */
    private void switchToFemale() {
        genderDescText.setText("告别那些不懂规矩的小屁孩，\n我们对男士质量严格把关。\n\n并请暂时忘记你的日常矜持，\n我们绞尽脑汁保护你的隐私。\n\n欢迎参加SUGAR的面具派对！");

        nextButton.setDisplayedChild(1);
        femaleButton.setDisplayedChild(1);

        ObjectAnimator bgYAnim = ObjectAnimator.ofInt(bgSexView, "BackgroundColor", 0xFF9D9CE4, 0xFFF990A5);
        bgYAnim.setDuration(150L);
        bgYAnim.setEvaluator(new ArgbEvaluator());
        bgYAnim.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator maleTranslateAnim = ObjectAnimator.ofFloat(maleImage, "translationX", 0, 0 - AppUtils.dipToPx(144f) / 2);
        maleTranslateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        maleTranslateAnim.setDuration(300L);

        ObjectAnimator femaleAnim = ObjectAnimator.ofFloat(femaleImage, "alpha", .3f, 1f);
        femaleAnim.setDuration(300L);

        ObjectAnimator femaleTraAnim = ObjectAnimator.ofFloat(femaleImage, "translationX", 0, 0 - AppUtils.getScreenWidth() / 2);
        femaleTraAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        femaleTraAnim.setDuration(300L);

        // The slide-up here takes 150 ms against 300 ms in switchToMale, so it finishes sooner on
        // this side.
        ObjectAnimator nextButtonAnim = ObjectAnimator.ofFloat(nextButton, "translationY", AppUtils.dipToPx(67f), 0);
        nextButtonAnim.setInterpolator(new OvershootInterpolator());
        nextButtonAnim.setDuration(150L);

        if (descAlpha != null) {
            descAlpha.cancel();
        }
        ObjectAnimator descAnim = ObjectAnimator.ofFloat(descText, "alpha", .2f, 0f);
        descAnim.setDuration(150L);
        descAnim.start();

        ObjectAnimator circleAnim = ObjectAnimator.ofFloat(tipCircle, "alpha", 1f, 0f);
        circleAnim.setDuration(150L);
        circleAnim.start();

        ObjectAnimator genderDescAnim = ObjectAnimator.ofFloat(genderDescText, "alpha", 0f, 1f);
        genderDescAnim.setDuration(165L);
        genderDescAnim.setStartDelay(75L);
        genderDescAnim.start();

        genderDescText.setTranslationY(AppUtils.dipToPx(20f));
        genderDescText.setAlpha(0f);
        ObjectAnimator genderDescTraY = ObjectAnimator.ofFloat(genderDescText, "translationY", AppUtils.dipToPx(20f), 0);
        genderDescTraY.setInterpolator(new OvershootInterpolator());
        genderDescTraY.setDuration(165L);
        genderDescTraY.setStartDelay(75L);

        descText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(descText, View.GONE);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(bgYAnim)
                .before(femaleTraAnim)
                .before(nextButtonAnim)
                .with(femaleAnim)
                .with(maleTranslateAnim)
                .with(descAnim)
                .with(genderDescAnim)
                .with(genderDescTraY);
        animSet.start();
    }

    /**
     * Runs when female is tapped while male is chosen (state 1): it starts from the positions
     * switchToMale left and moves both images to where switchToFemale puts them.
     */
    private void switchFemaleToMale() {
        maleButton.setDisplayedChild(0);
        nextButton.setDisplayedChild(1);

        // The female text and the pink target colour are the same ones switchToFemale uses, so
        // both ways of reaching female end in the same state.
        genderDescText.setText("告别那些不懂规矩的小屁孩，\n我们对男士质量严格把关。\n\n并请暂时忘记你的日常矜持，\n我们绞尽脑汁保护你的隐私。\n\n欢迎参加SUGAR的面具派对！");

        ObjectAnimator bgYAnim = ObjectAnimator.ofInt(bgSexView, "BackgroundColor", 0xFF85BCFA, 0xFFF990A5);
        bgYAnim.setDuration(150L);
        bgYAnim.setEvaluator(new ArgbEvaluator());
        bgYAnim.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator maleAlpha = ObjectAnimator.ofFloat(maleImage, "alpha", 1, .3f);
        maleAlpha.setDuration(300L);
        // The male image waits 50 ms before dimming and moving back, a short lag behind the female
        // image.
        maleAlpha.setStartDelay(50L);

        // Goes from half the screen width to minus 72 dp, which crosses the whole centre line in
        // 300 ms.
        ObjectAnimator maleTranslateX = ObjectAnimator.ofFloat(maleImage, "translationX", AppUtils.getScreenWidth() / 2, 0 - AppUtils.dipToPx(144f) / 2);
        maleTranslateX.setInterpolator(new AccelerateDecelerateInterpolator());
        maleTranslateX.setStartDelay(50L);
        maleTranslateX.setDuration(300L);

        ObjectAnimator femaleAnim = ObjectAnimator.ofFloat(femaleImage, "alpha", .3f, 1f);
        femaleAnim.setDuration(300L);

        ObjectAnimator femaleTraAnim = ObjectAnimator.ofFloat(femaleImage, "translationX", AppUtils.dipToPx(144f) / 2, 0 - AppUtils.getScreenWidth() / 2);
        femaleTraAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        femaleTraAnim.setDuration(300L);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(bgYAnim)
                .with(femaleAnim)
                .with(maleTranslateX)
                .with(maleAlpha)
                .with(femaleTraAnim);
        animSet.start();
    }

    /**
     * Runs when male is tapped while female is chosen (state 2): the reverse of
     * switchFemaleToMale, ending in the positions, text, colour and next-button child of
     * switchToMale.
     */
    private void switchMaleToFemale() {
        femaleButton.setDisplayedChild(0);
        // The female switcher goes back to child 0; onClick has already set the male one to child
        // 1.
        nextButton.setDisplayedChild(0);

        genderDescText.setText("不必再担心照骗了，\n我们细心认证每位女士。\n\n并请放下你的现实人设，\n我们为你的个人隐私保驾护航。\n\n欢迎参加SUGAR的面具派对！");

        ObjectAnimator bgYAnim = ObjectAnimator.ofInt(bgSexView, "BackgroundColor", 0xFFF990A5, 0xFF85BCFA);
        bgYAnim.setDuration(150L);
        bgYAnim.setEvaluator(new ArgbEvaluator());
        bgYAnim.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator maleAlpha = ObjectAnimator.ofFloat(maleImage, "alpha", .3f, 1f);
        maleAlpha.setDuration(300L);

        ObjectAnimator maleTranslateX = ObjectAnimator.ofFloat(maleImage, "translationX", 0 - AppUtils.dipToPx(144f) / 2, AppUtils.getScreenWidth() / 2);
        maleTranslateX.setInterpolator(new AccelerateDecelerateInterpolator());
        maleTranslateX.setDuration(300L);

        ObjectAnimator femaleAnim = ObjectAnimator.ofFloat(femaleImage, "alpha", 1f, .3f);
        femaleAnim.setDuration(300L);

        ObjectAnimator femaleTraAnim = ObjectAnimator.ofFloat(femaleImage, "translationX", 0 - AppUtils.getScreenWidth() / 2, AppUtils.dipToPx(144f) / 2);
        femaleTraAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        femaleTraAnim.setDuration(300L);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(bgYAnim)
                .with(maleAlpha)
                .with(maleTranslateX)
                .with(femaleAnim)
                .with(femaleTraAnim);
        animSet.start();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Each click is reported to the analytics agent before any handling.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_male:
            case R.id.img_male:
                // The switcher is updated and gender is set before the state check, so tapping an
                // already chosen side sets the same values again and runs no animation.
                maleButton.setDisplayedChild(1);
                gender = "male";
                // genderState picks the transition: 0 runs the first-pick animation and 2 runs the
                // switch from female; 1 falls to default and does nothing.
                switch (genderState) {
                    case 0:
                        genderState = 1;
                        switchToMale();
                        break;
                    case 2:
                        genderState = 1;
                        switchMaleToFemale();
                        break;
                    default:
                }
                break;
            case R.id.btn_female:
            case R.id.img_female:
                femaleButton.setDisplayedChild(1);
                gender = "female";
                // Same rules on the female side: 0 runs the first pick, 1 runs the switch from
                // male, and 2 does nothing.
                switch (genderState) {
                    case 0:
                        genderState = 2;
                        switchToFemale();
                        break;
                    case 1:
                        genderState = 2;
                        switchFemaleToMale();
                        break;
                    default:
                }
                break;
            case R.id.btn_next:
                confirmGender();
                break;
            default:
        }
    }

    /**
     * Back never finishes the screen directly; only the dialog's right button logs out and
     * finishes, and any other button only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        DialogUtils.showConfirmDialog(getActivity(),
                "确定退出么？",
                "您还未完善个人信息，现在退出下次进入请用已注册帐号直接登录",
                "取消", "确定", new Consumer<EnumConfirmDialogButton>() {
                    @Override
                    public void accept(EnumConfirmDialogButton button) throws Exception {
                        handleButton(button);
                    }

                    public void handleButton(EnumConfirmDialogButton button) {
                        switch (button) {
                            case RIGHT:
                                SessionComponent.getSessionManager().logout();
                                NewGenderActivity.this.finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Gender can't be changed later, so this asks for confirmation first; with nothing chosen it
     * only shows a toast.
     */
    private void confirmGender() {
        if (TextUtils.isEmpty(gender)) {
            ToastUtils.show("请选择性别");
            return;
        }

        boolean isFemale = false;
        if (gender.equalsIgnoreCase("female")) {
            isFemale = true;
        }

        DialogFactory dialogFactory = new DialogFactory(getActivity());
        dialogFactory.setTitle("提示".toString());
        if (isFemale) {
            dialogFactory.setMessage("确定选择女士吗？选择性别后无法修改".toString());
        } else {
            dialogFactory.setMessage("确定选择男士吗？选择性别后无法修改".toString());
        }
        dialogFactory.setNegativeButton("取消".toString(), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        });
        // A separate local is needed because isFemale is assigned twice and so can't be captured
        // by the anonymous listener below.
        boolean finalIsFemale = isFemale;
        dialogFactory.setPositiveButton("确定".toString(), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // Logs the choice as a statistics event, then opens the user editing flow with the
                // female flag; this activity stays open behind it.
                StatisEvents.logEventValue(getActivity(), StatisEvents.logonSex, "gender", finalIsFemale ? "女" : "男");
                UserModule.sharedFlow().openEditUser(getActivity(), finalIsFemale, true);
            }
        });
        // The dialog is shown, then reported to the analytics agent.
        Dialog dialog = dialogFactory.create();
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    @Override
    protected String[] provideBroadcastActions() {
        // Actions handed to the base class; the one listed is the registration-finished action
        // handled in onReceiveBroadcast.
        return new String[]{
                "SUGAR_SESSION_REG_FINISH",
        };
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        super.onReceiveBroadcast(action, intent);
        // The end of registration closes this screen, so the user doesn't return to the gender
        // choice after editing their profile.
        if ("SUGAR_SESSION_REG_FINISH".equals(action)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The hint pulse repeats forever, so it is stopped here, before the base teardown, to keep
        // it from running after the screen is destroyed.
        if (descAlpha != null) {
            descAlpha.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initImmersionBar() {
        // Sets up the status bar with the base library's placeholder view id, so content is not
        // drawn under the status bar.
        ImmersionBar.with(getActivity())
                .statusBarView(com.ch.base.R.id.immersion_status_bar_view)
                .init();
    }
}
