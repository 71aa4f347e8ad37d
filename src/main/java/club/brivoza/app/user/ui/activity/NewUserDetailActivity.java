/*
 * Shows one user's profile page, which can also be the viewer's own, and is the entry point for
 * liking, chatting, blacklisting, hiding from, reporting and requesting access to that user.
 * fetchUserDetail loads the signed-in user into myUserInfo first, then the target into
 * recommendItem. refreshUI then chooses which cards are visible and fills them through the bind
 * methods. Most click handlers read recommendItem and the int type taken from the intent, so they
 * expect a load to have finished. Scroll callbacks fade the title bar, snap the header open or
 * shut, and time the warning tips. A location flow refetches the profile so the distance can be
 * recomputed.
 */
package club.brivoza.app.user.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.arrangement.ArrangementModule;
import club.brivoza.app.arrangement.WishCardHelper;
import club.brivoza.app.arrangement.model.entity.ChatTypeEnum;
import club.brivoza.app.arrangement.model.request.ArrangeSetting;
import club.brivoza.app.arrangement.model.request.GetWishUserStateParam;
import club.brivoza.app.arrangement.model.request.PutWishVestCreateParam;
import club.brivoza.app.arrangement.model.result.SWishUserStateVO;
import club.brivoza.app.arrangement.ui.view.SugarVideoView;
import club.brivoza.app.common.StatisEvents;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.ui.adapter.AlbumAdapter;
import club.brivoza.app.common.ui.adapter.GalleryAlbumAdapter;
import club.brivoza.app.common.ui.activity.IconPlayVideoActivity;
import club.brivoza.app.common.ui.activity.SetLocationActivity;
import club.brivoza.app.common.ui.activity.UserPhotoGalleryActivity;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.model.menum.EnumMomentType;
import club.brivoza.app.moment.ui.activity.UserMomentListActivity;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.model.result.GroupItemResult;
import club.brivoza.app.recommend.model.entity.SRecommendItemVO;
import club.brivoza.app.ui.dialog.ChatDialogs;
import club.brivoza.app.ui.view.BaseFlowLabel;
import club.brivoza.app.ui.view.FemaleMyLabel;
import club.brivoza.app.ui.view.MaleMyLabel;
import club.brivoza.app.user.UserBroadcasts;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.utils.ZodiacUtil;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.SCanChatVO;
import club.brivoza.app.user.model.entity.SMomentThumbVO;
import club.brivoza.app.user.model.result.InterestStatusResult;
import club.brivoza.app.user.ui.dialog.UserLimitDialogs;
import club.brivoza.app.user.ui.view.UserDetailChatButton;
import club.brivoza.app.user.ui.view.UserDetailFloatTipsView;
import club.brivoza.app.user.ui.view.UserDetailInsButton;
import club.brivoza.app.user.ui.view.UserDetailSchoolView;
import club.brivoza.app.usercenter.CertHelper;
import club.brivoza.app.usercenter.UserCenterProvider;
import club.brivoza.app.usercenter.model.entity.BadgeEnum;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import club.brivoza.app.usercenter.ui.activity.MyAlbumActivity;
import club.brivoza.app.usercenter.ui.view.CertItemView;
import club.brivoza.app.utils.BitmapBlur;
import club.brivoza.app.utils.ConfirmDialog;
import club.brivoza.app.utils.DialogUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.dialog.AlertDialogs;
import com.ch.chui.dialog.DialogFactory;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.uikit.scrollview.ExtScrollView;
import com.ch.uikit.scrollview.ObservableScrollView;
import com.ch.uikit.scrollview.ScrollListener;
import com.ch.uikit.scrollview.ScrollState;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;
import com.obvatra.nim.location.helper.NimLocationManager;
import com.obvatra.nim.location.model.NimLocation;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.orhanobut.hawk.Hawk;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ooo.oxo.library.widget.PullBackLayout;

/**
 * The activity is its own click listener, album callback, scroll listener, location listener and
 * pull-back callback. Every view and callback registered in initView and initListener comes back
 * to the methods of this one instance and shares its fields.
 */
public class NewUserDetailActivity extends AppBaseActivity implements View.OnClickListener, AlbumAdapter.AlbumActionListener, ExtScrollView.ScrollStateListener, ScrollListener, NimLocationManager.NimLocationListener, PullBackLayout.Callback {


    /**
     * Intent extra key for the target user id. initData copies it into targetId; fetchUserDetail
     * falls back to recommendItem's id when the extra is empty.
     */
    public static final String INTENT_ID = "INTENT_ID";
    /**
     * Intent extra key for a serializable EnterPathEnum. initData casts it; fetchUserDetail may
     * rewrite the value and then reports it with the page-view event.
     */
    public static final String ENTERPATH = "ENTERPATH";


    /**
     * Plays when the viewer asks an empty-album user for photos. The listener added in
     * initListener calls hideBegButton when it ends.
     */
    private LottieAnimationView begLottie;

    /**
     * onScrollChanged cross-fades these two bars: titleBar's alpha follows scroll progress and
     * lightButtons gets one minus that value, so their alphas always sum to 1.
     */
    private ConstraintLayout lightButtons, titleBar;
    private ExtScrollView scrollView;
    /**
     * A three-column grid whose cell width is computed in initView. Its touch listeners record raw
     * touch coordinates for the video long-press popup.
     */
    private RecyclerView albumRecycler;

    private LinearLayout careerLayout, logoutLayout, heightLayout, weightLayout, bustLayout, activeLocationLayout;
    private ImageView applyImage, avatarView;
    private LottieAnimationView applyLottie;
    private TagFlowLayout myLabelsLayout, wantLabelsLayout;
    private View applyButton, tipsOpenLayout, tipsFoldLayout;

    private TextView applyTipsText, emotionText, tipsFoldText, tipsOpenText, constellationText, ageText;
    private TextView applyIconText, heightText, weightText, bustText, distanceText, begText, distanceMoreText, temperatureText;
    private TextView wantLabelsDefault;
    private View begLayout;

    /**
     * Makes the expanded warning tip animate only after the first successful load. Later reloads
     * from broadcasts, location or blacklist changes skip it.
     */
    boolean firstRefreshDone = false;

    /**
     * Same text that showDistanceClickable appends. onActivityResult strips it from the distance
     * text once location permission is granted.
     */
    private final String distanceHint = "点击获取距离";
    /**
     * Set only when viewing your own page and agreeing in showSelectConfirm. refreshUI then shows
     * the full detail cards even if view privacy is on.
     */
    private boolean mySelfApproved = false;
    /**
     * Set to true after each successful detail load and after a stealth change.
     */
    public boolean hasUpdateTarget = false;
    /**
     * Static and shared, so removeCallbacks in onScrollChanged cancels the same tip tasks that
     * fetchUserDetail and onScrollStateChanged posted.
     */
    private static Handler uiHandler = new Handler();

    /**
     * Together with the persisted Hawk flags, these keep each tip to one appearance per activity
     * instance. A shown avatar tip also blocks the album tip for this instance.
     */
    private boolean avatarTipsShown = false;
    private boolean albumTipsShown = false;

    private UserDetailInsButton insButton;
    private UserDetailChatButton chatButton;
    private UserDetailSchoolView schoolView;

    private CertItemView certBadgeView;

    /**
     * Target profile, replaced on every successful detail load. Click handlers such as the beg,
     * apply and wish buttons dereference it directly, so they assume a load has already finished.
     */
    SRecommendItemVO recommendItem;
    /**
     * Signed-in user, refreshed by each fetch before the target is requested. bindUserHeader reads
     * its coordinatePrivacy, and doLike and onAlbumClick return early while it is null.
     */
    BaseUserVO myUserInfo;
    /**
     * Starts at 140dp in initListener. It is remeasured 50ms after the cards toggle, and
     * onScrollChanged and onScrollStateChanged use it to scale progress and find the snap target.
     */
    int headerHeight;
    public EnterPathEnum enter_path;
    /**
     * Floating tips over the avatar and the album. Each opens its matching ConfirmDialog, built
     * eagerly in showAvatarTips or showAlbumTips.
     */
    UserDetailFloatTipsView avatarTips, albumTips;
    ConfirmDialog avatarDialog, albumDialog;
    /**
     * Created only after location permission is confirmed on return from the settings screen.
     * onLocationChanged stops it after the first callback.
     */
    NimLocationManager locationManager;
    /**
     * 输入参数
     */
    public String targetId;
    private GalleryAlbumAdapter albumAdapter;
    /**
     * Wish id from the intent. checkWishState uses it for alias chats. When it is empty, a
     * wishCard enter path is reported as userCard.
     */
    public String wish;
    private View noImgView;
    public static final String WISH = "wish";
    /**
     * Entry mode from the TYPE extra, default 0. Chat code branches on it: 1 offers a truth-card
     * choice list, 2 asks for real-name confirmation, 3 and 4 select the wish and wishFollow chat
     * types, 4 also routes through the alias choice, and only 0 passes chat reasons to enterChat.
     */
    public int type = 0;

    /**
     * Inputs for layoutListener: measured root height, last measured scroll content height, and
     * the header offset the content needs in order to scroll the card away.
     */
    int rootHeight = 0;
    int scrollContentHeight = 0;
    int cardOffset = 0;

    /**
     * Counts consecutive layout passes with an unchanged content height. Once it passes 3,
     * layoutListener stops resetting the bottom spacer's params, which would otherwise keep
     * requesting new layout passes.
     */
    int stableLayoutCount = 0;

    /**
     * Static value that onDestroy resets to empty.
     */
    public static String EnterUid = "";
    /**
     * Last avatar URL handed to Glide. bindUserHeader compares against it, so repeated refreshUI
     * calls do not reload or re-blur an unchanged avatar. It starts empty, so the first real URL
     * always loads.
     */
    String currentIconUrl = "";

    public static final String TYPE = "TYPE";


    @Override
    protected void onPageViewLayout() {
        // Captured when the page lays out. layoutListener compares content height against it, so
        // it must be measured before that comparison means anything.
        rootHeight = mRootView.getMeasuredHeight();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_user_detail_new;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Finds and keeps every view that later methods update. initListener and initData read
        // these fields, so this must run before them.
        albumTips = mRootView.findViewById(R.id.ftv_user_album);
        avatarTips = mRootView.findViewById(R.id.ftv_user_avatar);
        certBadgeView = mRootView.findViewById(R.id.civ_cert_badge);

        insButton = mRootView.findViewById(R.id.btn_new_ins);
        chatButton = mRootView.findViewById(R.id.btn_new_chat);
        // Neutral inactive style until refreshUI applies the style for the real cantChat value.
        chatButton.setInactiveStyle(null);
        tipsFoldLayout = mRootView.findViewById(R.id.ll_user_tips_fold);
        tipsOpenLayout = mRootView.findViewById(R.id.ll_user_tips_open);
        tipsOpenText = mRootView.findViewById(R.id.user_tips_open);
        tipsFoldText = mRootView.findViewById(R.id.user_tips_fold);
        avatarView = mRootView.findViewById(R.id.user_avatar);
        ageText = mRootView.findViewById(R.id.user_age);
        constellationText = mRootView.findViewById(R.id.user_constellation);
        emotionText = mRootView.findViewById(R.id.user_marriage);
        distanceMoreText = mRootView.findViewById(R.id.user_distance_more);
        temperatureText = mRootView.findViewById(R.id.user_temperature);
        titleBar = mRootView.findViewById(R.id.ll_bar);
        lightButtons = mRootView.findViewById(R.id.ll_buttons_light);
        scrollView = mRootView.findViewById(R.id.scroll_view);
        // Registers for both scroll position changes and scroll state changes. The header fade and
        // the idle-time snap come from these two callbacks.
        scrollView.setScrollListener(this);
        scrollView.setOnScrollListener(this);
        // Watches the scroll content's layout so the bottom spacer can be resized whenever the
        // content height changes.
        mRootView.findViewById(R.id.ll_scroll_root).getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        albumRecycler = mRootView.findViewById(R.id.rv_user_album);
        albumRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setAutoMeasureEnabled(true);
        albumRecycler.setLayoutManager(layoutManager);
        // Cell width is the screen width minus 30dp, split three ways. For example, a 1080px
        // screen at 3x density loses 90px and gives (1080 - 90) / 3 = 330px per cell.
        albumRecycler.setAdapter(albumAdapter = new GalleryAlbumAdapter(getActivity(), (AppUtils.getScreenWidth() - AppUtils.dipToPx(30)) / 3, 9, this));
        // The grid sits inside the ExtScrollView. With nested scrolling off, drags scroll the
        // outer page instead of the grid.
        albumRecycler.setNestedScrollingEnabled(false);
        noImgView = mRootView.findViewById(R.id.ly_noimg);
        myLabelsLayout = mRootView.findViewById(R.id.rv_user_detail_my_labels);
        wantLabelsLayout = mRootView.findViewById(R.id.rv_user_detail_want_labels);
        wantLabelsDefault = mRootView.findViewById(R.id.tv_user_detail_want_labels);
        heightLayout = mRootView.findViewById(R.id.ll_user_detail_height);
        weightLayout = mRootView.findViewById(R.id.ll_user_detail_weight);
        bustLayout = mRootView.findViewById(R.id.ll_user_detail_bust);
        heightText = mRootView.findViewById(R.id.tv_user_detail_height);
        weightText = mRootView.findViewById(R.id.tv_user_detail_weight);
        bustText = mRootView.findViewById(R.id.tv_user_detail_bust);
        schoolView = mRootView.findViewById(R.id.user_detail_school);
        careerLayout = mRootView.findViewById(R.id.ll_career);
        applyTipsText = mRootView.findViewById(R.id.user_detail_apply_tips);
        applyImage = mRootView.findViewById(R.id.user_detail_apply_img);
        applyButton = mRootView.findViewById(R.id.user_detail_apply_btn);
        applyLottie = mRootView.findViewById(R.id.user_detail_apply_lottie);
        applyIconText = mRootView.findViewById(R.id.user_detail_apply_icon);
        logoutLayout = mRootView.findViewById(R.id.ll_logout_user);
        activeLocationLayout = mRootView.findViewById(R.id.ll_activeLocation);
        distanceText = mRootView.findViewById(R.id.user_distance);
        begText = mRootView.findViewById(R.id.album_btn_beg_icon);
        begLottie = mRootView.findViewById(R.id.album_btn_beg_lottie);
        begLayout = mRootView.findViewById(R.id.album_btn_beg_layout);
        // Lets ImmersionBar offset the title bar and light buttons for the status bar height.
        ImmersionBar.setTitleBar(getActivity(), titleBar, lightButtons);
    }

    // 内容不足时调整底部留白高度，使头部仍可滚动收起
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Resets the stability counter whenever the content height changes, so a new size gets
            // up to three more adjustment passes.
            if (mRootView.findViewById(R.id.ll_scroll_root).getMeasuredHeight() != scrollContentHeight) {
                stableLayoutCount = 0;
            } else {
                stableLayoutCount++;
            }

            scrollContentHeight = mRootView.findViewById(R.id.ll_scroll_root).getMeasuredHeight();

            // Only adjusts while the height is still settling. This limits the layout-param writes
            // that retrigger this listener.
            if (stableLayoutCount <= 3) {
                scrollContentHeight = mRootView.findViewById(R.id.ll_scroll_root).getMeasuredHeight();

                // Distance the content must scroll to move the header card under the bar: card
                // height minus bar height, plus the action bar and status bar heights.
                cardOffset = mRootView.findViewById(R.id.card_user_detail).getMeasuredHeight() - mRootView.findViewById(R.id.ll_bar).getMeasuredHeight() + ImmersionBar.getActionBarHeight(getActivity()) + ImmersionBar.getStatusBarHeight(getActivity());

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mRootView.findViewById(R.id.ll_bottom).getLayoutParams();
                // Pads only content that is taller than the root but too short to collapse the
                // header. Example: root 2000, cardOffset 600, content 2300 gives a spacer of 2000
                // + 600 - 2300 = 300 plus the status bar view height. Content over 2600 or under
                // 2010 gets the default 18dp.
                if (scrollContentHeight > 0 && scrollContentHeight > rootHeight + 10 && scrollContentHeight < rootHeight + cardOffset) {
                    params.height = (rootHeight + cardOffset - scrollContentHeight + mRootView.findViewById(com.ch.base.R.id.immersion_status_bar_view).getMeasuredHeight());
                    mRootView.findViewById(R.id.ll_bottom).setLayoutParams(params);
                } else {
                    params.height = AppUtils.dipToPx(18);
                    mRootView.findViewById(R.id.ll_bottom).setLayoutParams(params);
                }
            }

        }
    };

    @Override
    protected void initListener() {
        // Every click target routes to onClick, which switches on the view id.
        mRootView.findViewById(R.id.btn_new_ins).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_new_chat).setOnClickListener(this);
        mRootView.findViewById(com.netease.nim.avchatkit.R.id.btn_back).setOnClickListener(this);
        mRootView.findViewById(R.id.bar_btn_back).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_my_moment).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_edit_remarks_name).setOnClickListener(this);
        mRootView.findViewById(R.id.user_detail_apply_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_user_complaint).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_reload).setOnClickListener(this);
        mRootView.findViewById(R.id.lay_love).setOnClickListener(this);
        mRootView.findViewById(R.id.lay_wish).setOnClickListener(this);

        // Placeholder header height for scroll math until showDetailCards or showApplyCards
        // measures the real card.
        headerHeight = AppUtils.dipToPx(140);

        // Records raw touch coordinates on every touch that passes through the grid.
        // onAlbumLongClick uses them to place the mute popup at the finger.
        albumRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                touchRawX = e.getRawX();
                touchRawY = e.getRawY();
                return super.onInterceptTouchEvent(rv, e);
            }
        });

        // Also updates the touch coordinates from MomentHelper's listener. Returning null
        // satisfies a Kotlin Unit-returning lambda.
        MomentHelper.INSTANCE.attachTouchListener(albumRecycler, (rawX, rawY) -> {
            touchRawX = rawX;
            touchRawY = rawY;
            return null;
        });

        // When the beg animation finishes, the button is marked as used, so later clicks only show
        // the dialog.
        begLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideBegButton();
            }
        });

        // When the apply animation finishes, the icon is hidden and applyIconHidden blocks
        // replaying it.
        applyLottie.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideApplyIcon();
            }
        });
        begLayout.setOnClickListener(this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Reads all launch extras before the first fetch, because fetchUserDetail and the chat
        // paths depend on targetId, type, wish and enter_path.
        targetId = getIntent().getStringExtra(INTENT_ID);
        type = getIntent().getIntExtra(TYPE, 0);
        wish = getIntent().getStringExtra(WISH);
        enter_path = (EnterPathEnum) getIntent().getSerializableExtra(ENTERPATH);
        // Shows the default avatar until bindUserHeader loads the real one.
        Glide.with(getActivity())
                .asBitmap()
                .load(R.drawable.img_myavatar)
                .apply(RequestOptions.centerCropTransform())
                .into(avatarView);
        // Hides the content behind the loading cards. hidePageLoading reveals it after the first
        // successful detail load.
        showLoadingState();
        fetchUserDetail();
    }

    // 自己使用系统头像时的提示
    private void showAvatarTips(BaseUserVO myUserInfo) {
        // Writes false to the persisted flag. fetchUserDetail reads it with a default of true, so
        // the tip appears once per install as well as once per instance.
        avatarTipsShown = true;
        Hawk.put("SP_USER_DETAIL_AVATAR_TIPS", false);
        avatarTips.setVisibility(View.VISIBLE);
        GrowingTracker.newEventBuilder(EventNames.userDetailAvatarTipsShow).track2();
        // The dialog is built before any click. Confirming opens the avatar picker, and returning
        // true from the lambda is what ConfirmDialog receives.
        avatarDialog = ConfirmDialog.create(getActivity()).setCustomView(R.layout.dialog_my_head_icon_layout).setMessage("其实你正在使用的也是系统头像…").setConfirmButton("立即上传头像，提升吸引力", (v, s, d) -> {
            GrowingTracker.newEventBuilder(EventNames.userDetailAvatarUploadClick).track2();
            ClubHost.currentFlow().openAvatarPicker(getActivity());
            return true;
        }).setCancelText("稍后再说");

        ((ImageView) avatarDialog.findCustomView(R.id.dialog_head_note)).setImageResource(R.drawable.img_avatarnote2);

        // Fills the dialog with the viewer's own avatar, falling back to the default image.
        GlideImageLoader.INSTANCE.loadImageWithDefault(getActivity(), myUserInfo.icon, R.drawable.img_myavatar, (ImageView) avatarDialog.findCustomView(R.id.dialog_head_icon));

        // The left side opens the upload dialog and dismisses the tip. The null check covers a tip
        // clicked before the dialog exists.
        avatarTips.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (avatarDialog != null) {
                    avatarDialog.show();
                    VdsAgent.showDialog(avatarDialog);
                    avatarTips.setVisibility(View.GONE);
                    GrowingTracker.newEventBuilder(EventNames.userDetailAvatarTipsClick).track2();
                }
            }
        });
        // The right side only dismisses the tip, with no tracking event.
        avatarTips.setRightOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                avatarTips.setVisibility(View.GONE);
            }
        });
    }

    // 双方相册都为空时的提示
    private void showAlbumTips(BaseUserVO myUserInfo) {
        // Same once-only pattern as showAvatarTips, under a separate Hawk key.
        albumTipsShown = true;
        Hawk.put("SP_USER_DETAIL_ALBUM_TIPS", false);
        albumTips.setVisibility(View.VISIBLE);
        GrowingTracker.newEventBuilder(EventNames.userDetailAlbumTipsShow).track2();
        albumDialog = ConfirmDialog.create(getActivity()).setIcon(R.drawable.img_albumrelevance_tip).setMessage("但你的相册也是空的哦…").setConfirmButton("立即补充照片，不让访客失望", (v, s, d) -> {
            GrowingTracker.newEventBuilder(EventNames.userDetailAlbumUploadClick).track2();
            ClubHost.currentFlow().openPhotoUpload(getActivity());
            return true;
        }).setCancelText("稍后再说");

        // Only the left side gets a listener here. It opens the dialog, hides the tip and records
        // the click.
        albumTips.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (albumDialog != null) {
                    albumDialog.show();
                    VdsAgent.showDialog(albumDialog);
                    albumTips.setVisibility(View.GONE);
                    GrowingTracker.newEventBuilder(EventNames.userDetailAlbumTipsClick).track2();
                }
            }
        });
    }


    /**
     * Restores the clickable beg label after a failed request. It stops the animation and shows
     * the text again, so another request can be made.
     */
    private void showBegPhotoButton() {
        begLottie.cancelAnimation();
        begLottie.setVisibility(View.GONE);
        begText.setVisibility(View.VISIBLE);
        begText.setText("求真相");
        begText.setBackgroundResource(R.drawable.btn_album_beg);
        begLayout.setOnClickListener(this);
    }

    /**
     * Sets applyIconHidden, which the apply-button branch of onClick checks before replaying the
     * animation.
     */
    private void hideApplyIcon() {
        applyIconText.setVisibility(View.GONE);
        applyIconHidden = true;
    }

    /**
     * Sets begHidden. onClick passes it to the beg dialog and skips both the animation and the
     * request once it is set.
     */
    private void hideBegButton() {
        begLayout.setOnClickListener(this);
        begText.setVisibility(View.GONE);
        begHidden = true;
    }


    private boolean applyIconHidden = false, begHidden = false;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Dispatches on the clicked view's id. Most branches read recommendItem, so clicks are
        // expected after a load.
        switch (v.getId()) {
            // Shows the beg dialog in its current state. On the first request it also plays the
            // animation, and for another user it submits the request. Success broadcasts the
            // target id so other screens can sync. Failure toasts the message and restores the
            // button.
            case R.id.album_btn_beg_layout:
                ChatDialogs.showPostTruthBeg(begHidden, recommendItem.isFemale(), this.getActivity());
                if (!begHidden) {
                    begLottie.setVisibility(View.VISIBLE);
                    begLottie.playAnimation();
                    begText.setVisibility(View.GONE);
                    if (!recommendItem.isMySelf()) {
                        UserModule.sharedController().submitBegTruth(targetId, new ApiCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                handleSuccess((CommonResult) object);
                            }

                            public void handleSuccess(CommonResult result) {
                                super.onSuccess(result);
                                Intent intent = new Intent("SYNCHRONIZE_VIEW_PRIVACY_STATUS");
                                intent.putExtra("SYNCHRONIZE_VIEW_PRIVACY_STATUS", recommendItem.getId());
                                LocalBroadcasts.sendIntent(intent);
                            }

                            @Override
                            public void onFailed(APIStatus api) {
                                if (api != null) {
                                    ToastUtils.showShort(api.getMessage());
                                }
                                showBegPhotoButton();
                            }
                        });
                    }
                }
                break;

            // Builds a menu whose labels depend on the current stealth flag, gender and IM
            // blacklist state. The selection is dispatched by label text, so each added item must
            // match a case label exactly.
            case R.id.ll_user_complaint:
                if (recommendItem != null) {
                    ArrayList<String> items = new ArrayList<>();
                    items.add("备注");
                    items.add(recommendItem.getStealth() ? "取消隐身" : String.format("对%s隐身", recommendItem.isFemale() ? "她" : "他"));
                    // Blacklist state is read from the NIM FriendService when the menu opens, and
                    // the later selection handler uses this captured value.
                    boolean inBlacklist = NIMClient.getService(FriendService.class).isInBlackList(recommendItem.getId() + "");
                    items.add(inBlacklist ? "移出黑名单" : "加入黑名单");
                    boolean singleVanish = recommendItem.getVanishStatus() != null && !TextUtils.isEmpty(recommendItem.getVanishStatus()) && recommendItem.getVanishStatus().equals("SINGLE");
                    items.add("举报");
                    items.add("取消");
                    DialogUtils.showMenu(mActivity, recommendItem.getShowName(), items, (Consumer<String>) item -> {
                        switch (item) {
                            case "备注": {
                                UserModule.sharedFlow().openEditRemarksName(this.getActivity(), recommendItem.getId());
                                break;
                            }
                            case "对她隐身":
                            case "对他隐身":
                            case "取消隐身":
                                // Asks for confirmation only when turning stealth on; turning it
                                // off goes straight to updateStealth.
                                onStealthToggle();
                                break;
                            case "加入黑名单":
                            case "移出黑名单":
                                // Removing from the blacklist happens without a prompt. Adding
                                // needs confirmation, and only a MIDDLE result proceeds.
                                // updateBlacklist's first argument is true for removal.
                                if (inBlacklist) {
                                    updateBlacklist(true, recommendItem.getId() + "");
                                } else {
                                    AlertDialogs.showConfirmDialog(mActivity, "提示", "你们将无法看见对方和对方的显摆、愿望，确定吗？", "确定", "取消", new Consumer<EnumConfirmDialogButton>() {
                                        @Override
                                        public void accept(EnumConfirmDialogButton button) throws Exception {
                                            switch (button) {
                                                case MIDDLE:
                                                    updateBlacklist(false, recommendItem.getId() + "");
                                                    break;
                                            }
                                        }
                                    });
                                }
                                break;
                            case "举报": {
                                // Loads the current user before opening the report flow, with the
                                // target id passed in both id positions.
                                UserModule.sharedController().loadCurrentUser(new ApiCallback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        handleSuccess((BaseUserVO) o);
                                    }

                                    public void handleSuccess(BaseUserVO baseUserVO) {
                                        super.onSuccess(baseUserVO);
                                        UserModule.sharedFlow().reportUser(getActivity(), recommendItem.getId() + "", recommendItem.getId() + "", null, 3);
                                    }
                                });
                                break;
                            }
                            case "相忘于江湖":
                            case "破镜重圆": {
                                String text = "";
                                String gender = "";
                                if (recommendItem.isFemale()) {
                                    gender = "她";
                                } else {
                                    gender = "他";
                                }
                                if (singleVanish) {
                                    text = String.format("%s，和与%s相互感兴趣的所有用户，将可以重新看到你的显摆，确定吗？", gender, gender);
                                } else {
                                    text = String.format("%s，和与%s相互感兴趣的所有用户，都将无法再看到你的显摆，你也无法再看到Ta们的显摆，确定吗？", gender, gender);
                                }
                                AlertDialogs.showConfirmDialog(mActivity, "提示", text, "确定", "取消", new Consumer<EnumConfirmDialogButton>() {
                                    @Override
                                    public void accept(EnumConfirmDialogButton button) {
                                        if (button == EnumConfirmDialogButton.MIDDLE) {
                                            showProgress();
                                            UserModule.sharedController().setVanishOption(singleVanish, recommendItem.getId(), new ApiCallback() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    handleSuccess((CommonResult) o);
                                                }

                                                public void handleSuccess(CommonResult result) {
                                                    super.onSuccess(result);
                                                    if (singleVanish) {
                                                        recommendItem.setVanishStatus("NO");
                                                        ToastUtils.showShort("你们已破镜重圆");
                                                    } else {
                                                        recommendItem.setVanishStatus("SINGLE");
                                                        ToastUtils.showShort("你们已相忘于江湖");
                                                    }
                                                }

                                                @Override
                                                public void onFailed(APIStatus api) {
                                                    super.onFailed(api);
                                                    showToast(api.getMessage());
                                                }

                                                @Override
                                                public void onFinish() {
                                                    super.onFinish();
                                                    hideProgress();
                                                }
                                            });
                                        }
                                    }
                                });
                                break;
                            }
                        }
                    });
                }
                break;
            // Opens the remark-name editor for the target id, the same action as the menu's remark
            // item.
            case R.id.rl_edit_remarks_name:
                UserModule.sharedFlow().openEditRemarksName(this.getActivity(), recommendItem.getId());
                break;
            case R.id.btn_new_ins:
                doLike();
                break;
            case R.id.btn_new_chat:
                openChat();
                break;
            // Both back buttons and a completed pull gesture end in onBackPressed.
            case R.id.bar_btn_back:
            case com.netease.nim.avchatkit.R.id.btn_back:
                onBackPressed();
                break;
            // Opens the target's moment list; it does nothing before a load.
            case R.id.ll_my_moment:
                if (recommendItem != null) {
                    GrowingTracker.newEventBuilder(EventNames.userDetailMomentClick).track2();
                    UserMomentListActivity.Companion.start(getActivity(), recommendItem.getId(), false);
                }
                break;
            // The confirm dialog opens on every click. The lock animation and the stats event also
            // need the icon not yet hidden, no animation running, and a target other than
            // yourself.
            case R.id.user_detail_apply_btn:
                showSelectConfirm();
                if (!applyIconHidden && !applyLottie.isAnimating() && !recommendItem.isMySelf()) {
                    StatisEvents.create().setUserSex(myUserInfo.isFemale()).setTargetSex(recommendItem.isFemale()).report(getActivity(), StatisEvents.userInfoImgLockRequest);
                    applyIconText.setVisibility(View.GONE);
                    applyLottie.setVisibility(View.VISIBLE);
                    applyLottie.playAnimation();
                }
                break;
            // Retries the full two-step load from the error panel.
            case R.id.btn_reload:
                fetchUserDetail();
                break;
            case R.id.lay_love:
                // Compares the target id with the signed-in uid, ignoring case, to choose the self
                // or other love page.
                if (targetId.equalsIgnoreCase(BaseConfig.uid)) {
                    UserModule.sharedFlow().openLoveForSelf(this);
                } else {
                    UserModule.sharedFlow().openLoveForOther(getActivity(), targetId);
                }
                break;
            case R.id.lay_wish:
                // Your own wish opens the wish page. Another user's opens that user's wish detail
                // by target id.
                if (recommendItem.isMySelf()) {
                    WishCardHelper.INSTANCE.openWishPage(getActivity());
                } else {
                    ArrangementModule.Companion.getNavigator().openWishDetail(getActivity(), targetId);
                }
                break;
            // Does nothing without an icon. With an icon, a video URL selects the video player and
            // otherwise the image viewer opens.
            case R.id.user_avatar:
                StatisEvents.logEvent(this, StatisEvents.userInfoHeadshot);
                if (!TextUtils.isEmpty(recommendItem.getIcon())) {
                    if (TextUtils.isEmpty(recommendItem.getIconVideo())) {
                        UserModule.sharedFlow().openImage(getActivity(), recommendItem.getIcon(), false);
                    } else if (!TextUtils.isEmpty(recommendItem.getIconVideo())) {
                        SugarVideoView.VideoDataSource dataSource = new SugarVideoView.VideoDataSource(recommendItem.getIcon(), Objects.requireNonNull(recommendItem.getIconVideo()), 0, 0);
                        IconPlayVideoActivity.Companion.start(getActivity(), false, dataSource);
                    }
                }
                break;
        }
    }

    /**
     * Same two-step load as fetchUserDetail but quieter. It returns silently when no target id can
     * be found, records no stats, shows no tips and has no error UI. It is used after a gallery
     * update and on the refresh broadcast.
     */
    private void fetchMyUserInfo() {
        UserModule.sharedController().loadCurrentUser(new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((BaseUserVO) o);
            }

            public void handleSuccess(BaseUserVO baseUserVO) {
                myUserInfo = baseUserVO;
                if (TextUtils.isEmpty(targetId)) {
                    if (recommendItem == null || recommendItem.getId() == null) {
                        return;
                    }
                    targetId = recommendItem.getId();
                }
                showProgress();
                UserModule.sharedController().getUserDetail(targetId, new ApiCallback<SRecommendItemVO>() {
                    @Override
                    public void onSuccess(SRecommendItemVO o) {
                        handleSuccess((SRecommendItemVO) o);
                    }

                    // Replaces the model and redraws. hasUpdateTarget is set to true, as in
                    // fetchUserDetail.
                    public void handleSuccess(SRecommendItemVO recommendItem) {
                        super.onSuccess(recommendItem);
                        hasUpdateTarget = true;
                        NewUserDetailActivity.this.recommendItem = recommendItem;
                        refreshUI();
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelled returns change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UserPhotoGalleryActivity.UPDATE_USER_VO:
                    fetchMyUserInfo();
                    break;
                // After SetLocationActivity returns, the hint is removed only if permission is now
                // granted. A location request then starts and onLocationChanged refetches; without
                // permission the clickable hint is shown again.
                case SetLocationActivity.REQUESTCODE:
                    // 从定位设置返回后重新检查定位权限
                    boolean has = com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                    if (has) {
                        distanceText.setText(distanceText.getText().toString().replace(distanceHint, ""));
                        locationManager = new NimLocationManager(getActivity(), this);
                        locationManager.request();
                    } else {
                        showDistanceClickable(distanceText);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the static value before the base teardown.
        EnterUid = "";
        super.onDestroy();
    }


    /**
     * Shows only the loading cards. It is also reused in front of the error panel when a detail
     * load fails.
     */
    private void showLoadingState() {
        mRootView.findViewById(R.id.card_loading).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.card_loading_bg).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.scroll_view).setVisibility(View.GONE);
        mRootView.findViewById(R.id.card_user_logout).setVisibility(View.GONE);
        mRootView.findViewById(R.id.ll_bar).setVisibility(View.GONE);
    }

    /**
     * Reverses showLoadingState and also hides the error panel, so a retry that succeeds clears
     * the error.
     */
    public void hidePageLoading() {
        mRootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
        mRootView.findViewById(R.id.card_loading).setVisibility(View.GONE);
        mRootView.findViewById(R.id.card_loading_bg).setVisibility(View.GONE);
        mRootView.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.card_user_logout).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.ll_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Last raw touch position in the album grid, kept by the two touch listeners set up in
     * initListener.
     */
    float touchRawX = 0, touchRawY = 0;

    @Override
    public void onAlbumLongClick(String url, int position) {
        // Returns when the model has no pictures. Only video items at the pressed position get the
        // mute popup, whose action opens the photo viewer with the true flag.
        if (recommendItem.getPics() == null) return;
        if (((SUserImageVO) recommendItem.getPics().get(position)).isVideo()) {
            MomentHelper.INSTANCE.showMutePopup(albumRecycler, (int) touchRawX, (int) touchRawY, () -> {
                UserModule.sharedFlow().openRecommendPhotos(getActivity(), recommendItem, position, true, 1);
                return null;
            });
        }
    }

    @Override
    public void onAlbumClick(String url, int position) {
        // Needs both users loaded before opening the photo viewer at the tapped position.
        if (myUserInfo == null || recommendItem == null) {
            return;
        }
        GrowingTracker.newEventBuilder(EventNames.userDetailAlbumClick).track2();
        UserModule.sharedFlow().openRecommendPhotos(getActivity(), recommendItem, position, false, 1);
    }

    @Override
    public void onAlbumAdd() {
    }

    @Override
    protected String[] provideBroadcastActions() {
        // The four actions handled in onReceiveBroadcast. Anything else that reaches it goes to
        // the base class.
        return new String[]{
                UserBroadcasts.ACTION_IMAGE_FIRED,
                UserBroadcasts.BROADCAST_REFRESH_USER_DETAIL,
                "Broadcast_UPDATE_MEMO_LIST",
                "Broadcast_REFRESH_USER_DETAIL"
        };
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // A burned photo id is marked in both the model and the adapter, so the grid and later
        // viewers agree. The model is only touched when it is loaded and the id is non-empty.
        if (UserBroadcasts.ACTION_IMAGE_FIRED.equals(action)) {
            if (intent.hasExtra(UserBroadcasts.EXTRA_FIRED_IMAGE)) {
                if (intent.getExtras().getSerializable(UserBroadcasts.EXTRA_FIRED_IMAGE) != null) {
                    String photoId = intent.getExtras().getString(UserBroadcasts.EXTRA_FIRED_IMAGE);
                    if (recommendItem != null) {
                        if (!TextUtils.isEmpty(photoId)) {
                            recommendItem.firedImage(photoId);
                        }
                    }
                    albumAdapter.markFired(photoId);
                }
            }
        } else if (UserBroadcasts.BROADCAST_REFRESH_USER_DETAIL.equals(action)) {
            fetchUserDetail();
        } else if ("Broadcast_UPDATE_MEMO_LIST".equalsIgnoreCase(action)) {
            if (BaseConfig.isKefu()) {
                TextView userOrgName = (TextView) mRootView.findViewById(R.id.user_org_name);
                userOrgName.setVisibility(View.VISIBLE);
                userOrgName.setText(recommendItem.getId());
            }

            String showName = recommendItem.getShowName();
            TextView userNickname = (TextView) mRootView.findViewById(R.id.user_nickname);
            TextView nicknameText = (TextView) mRootView.findViewById(R.id.bar_nickname);
            userNickname.setText(showName);
            nicknameText.setText(showName);

            if (!BaseConfig.isKefu() && !showName.equals(recommendItem.getNickName())) {
                TextView userOrgName = (TextView) mRootView.findViewById(R.id.user_org_name);
                userOrgName.setVisibility(View.VISIBLE);
                userOrgName.setText(recommendItem.getNickName());
            }

            refreshUI();
        } else if ("Broadcast_REFRESH_USER_DETAIL".equals(action)) {
            fetchMyUserInfo();
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }


    @Override
    public void onAlbumShowAll() {
        // Needs both users loaded before the full album opens with the target's pictures.
        if (recommendItem == null || myUserInfo == null) {
            return;
        }

        GrowingTracker.newEventBuilder(EventNames.userDetailAlbumShowAll).track2();

        UserCenterProvider.obtainFlow().openUserAlbum(getActivity(), recommendItem.getPics(), recommendItem);
    }


    /**
     * Loads the viewer first, then the target. If the viewer fails to load, it toasts and
     * finishes. Without any target id it also finishes. On success it tracks the view, may show
     * one tip, reveals the page, redraws and, on the first load only, schedules the warning tip.
     */
    private void fetchUserDetail() {
        UserModule.sharedController().loadCurrentUser(new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((BaseUserVO) o);
            }

            public void handleSuccess(BaseUserVO baseUserVO) {
                myUserInfo = baseUserVO;
                if (TextUtils.isEmpty(targetId)) {
                    if (recommendItem == null || recommendItem.getId() == null) {
                        ToastUtils.showShort("数据错误，请重试");
                        finish();
                        return;
                    }
                    targetId = recommendItem.getId();
                }
                showProgress();
                UserModule.sharedController().getUserDetail(targetId, new ApiCallback<SRecommendItemVO>() {
                    @Override
                    public void onSuccess(SRecommendItemVO o) {
                        handleSuccess((SRecommendItemVO) o);
                    }

                    public void handleSuccess(SRecommendItemVO recommendItem) {
                        super.onSuccess(recommendItem);
                        hasUpdateTarget = true;
                        NewUserDetailActivity.this.recommendItem = recommendItem;

                        // Album size for the page-view event; it stays 0 when the list is null.
                        int picCount = 0;
                        if (NewUserDetailActivity.this.recommendItem.getPics() != null) {
                            picCount = NewUserDetailActivity.this.recommendItem.getPics().size();
                        }

                        // A wish-card entry with no wish id is reported as a user-card entry.
                        if (TextUtils.isEmpty(wish) && enter_path.equals(EnterPathEnum.wishCard)) {
                            enter_path = EnterPathEnum.userCard;
                        }

                        // chat_permission is reported as "否" whenever cantChat is non-zero,
                        // including both 1 and -1, and as "是" only for 0.
                        GrowingTracker.newEventBuilder(EventNames.userDetailView).addProperty("album_amount", String.valueOf(picCount)).addProperty("like_status", NewUserDetailActivity.this.recommendItem.interestStatusForStatis()).addProperty("chat_permission", NewUserDetailActivity.this.recommendItem.getCantChat() != 0 ? "否" : "是").addProperty("enter_path", EnterPathEnum.getEnterPathText(enter_path)).track2();

                        // Both persisted flags default to true, so each tip stays pending until
                        // its show method writes false.
                        boolean avatarTipsPending = Hawk.get("SP_USER_DETAIL_AVATAR_TIPS", true);
                        boolean albumTipsPending = Hawk.get("SP_USER_DETAIL_ALBUM_TIPS", true);

                        // Avatar tip: both users use the system icon, the viewer has no icon
                        // pending, and the tip is neither shown in this instance nor dismissed for
                        // this install.
                        if (NewUserDetailActivity.this.recommendItem.getUseSystemIcon() && myUserInfo.useSystemIcon && !myUserInfo.iconPending && !avatarTipsShown && avatarTipsPending) {
                            showAvatarTips(NewUserDetailActivity.this.myUserInfo);
                        }

                        // Album tip: the target is not privacy-locked, both albums are empty, and
                        // no avatar tip appeared in this instance, so a single load shows at most
                        // one of the two tips.
                        if (!NewUserDetailActivity.this.recommendItem.getViewPrivacy() && !avatarTipsShown && myUserInfo.isPicsEmpty() && NewUserDetailActivity.this.recommendItem.isPicsEmpty() && !albumTipsShown && albumTipsPending) {
                            showAlbumTips(NewUserDetailActivity.this.myUserInfo);
                        }

                        hidePageLoading();
                        refreshUI();

                        // Schedules the expanded tip once per activity, only when there is warning
                        // text.
                        if (!firstRefreshDone) {
                            firstRefreshDone = true;
                            if (hasTopWarn()) {
                                uiHandler.postDelayed(showOpenTipsTask, 100);
                            }
                        }

                    }


                    @Override
                    public void onFailed(APIStatus api) {
                        super.onFailed(api);
                        if (api != null) {
                            // A logged-out target gets the logout page, not the error panel.
                            if ("user.target.logout".equals(api.getMsgCode())) {
                                showLogoutUI();
                            } else {
                                showLoadingState();
                                mRootView.findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
                                // Frozen handling only applies to a non-502 code with a message.
                                // Example: code 502 shows the offline text and toast, while a
                                // non-502 error with the frozen msgCode shows the frozen page over
                                // the error panel.
                                if (api.getCode() != 502 && api.getMessage() != null) {
                                    if ("user.target.frozen".equals(api.getMsgCode())) {
                                        showFrozenUI();
                                    }
                                } else {
                                    ((TextView) mRootView.findViewById(R.id.tv_error_tips)).setText("似乎已断开与互联网的连接");
                                    ToastUtils.showShort("似乎已断开与互联网的连接");
                                }
                            }
                        } else {
                            // A failure with no status is treated as a lost connection.
                            showLoadingState();
                            mRootView.findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
                            ((TextView) mRootView.findViewById(R.id.tv_error_tips)).setText("似乎已断开与互联网的连接");
                            ToastUtils.showShort("似乎已断开与互联网的连接");
                        }
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailed(APIStatus api) {
                super.onFailed(api);
                ToastUtils.showShort("获取用户信息失败");
                finish();
            }
        });
    }

    /**
     * 用户被冻结页面
     */
    public void showFrozenUI() {
        // Builds on the logout layout. It hides the content and the more button, keeps the loading
        // background as a backdrop, and swaps in frozen labels and icon.
        mRootView.findViewById(R.id.card_loading).setVisibility(View.GONE);
        mRootView.findViewById(R.id.card_loading_bg).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
        mRootView.findViewById(R.id.scroll_view).setVisibility(View.GONE);
        mRootView.findViewById(R.id.card_user_logout).setVisibility(View.GONE);
        mRootView.findViewById(R.id.ll_bar).setVisibility(View.GONE);
        mRootView.findViewById(R.id.bar_btn_more).setVisibility(View.GONE);
        mRootView.findViewById(R.id.tv_logout_info_txt).setVisibility(View.GONE);
        ((TextView) mRootView.findViewById(R.id.tvLogout)).setText("[已冻结]");
        ((TextView) mRootView.findViewById(R.id.tv_logout_info_tips)).setText("此用户已被冻结");
        logoutLayout.setVisibility(View.VISIBLE);
        ((ImageView) mRootView.findViewById(R.id.iv_logout_info_icon)).setImageResource(R.drawable.img_frozenuser);
    }

    /**
     * 用户已注销页面
     */
    public void showLogoutUI() {
        // Shows the logout layout on the loading background with all content and the more button
        // hidden.
        mRootView.findViewById(R.id.card_loading).setVisibility(View.GONE);
        mRootView.findViewById(R.id.card_loading_bg).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
        mRootView.findViewById(R.id.scroll_view).setVisibility(View.GONE);
        mRootView.findViewById(R.id.card_user_logout).setVisibility(View.GONE);
        mRootView.findViewById(R.id.ll_bar).setVisibility(View.GONE);
        mRootView.findViewById(R.id.bar_btn_more).setVisibility(View.GONE);
        logoutLayout.setVisibility(View.VISIBLE);
    }

    private void showDetailCards() {
        // Full profile mode: moments, album and info cards shown, apply card hidden.
        mRootView.findViewById(R.id.card_user_moment).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.card_user_album).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.card_user_infos).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.card_user_apply).setVisibility(View.GONE);
        // Waits 50ms for the visibility change to lay out before measuring. Example: a 900px card
        // plus 55dp at 3x density (165px) gives headerHeight 1065.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                headerHeight = mRootView.findViewById(R.id.card_user_detail).getMeasuredHeight() + AppUtils.dipToPx(55);
            }
        }, 50);
    }

    /**
     * Locked mode: only the apply card shows. Blocked users reuse it. Header height is remeasured
     * the same way.
     */
    private void showApplyCards() {
        mRootView.findViewById(R.id.card_user_moment).setVisibility(View.GONE);
        mRootView.findViewById(R.id.card_user_album).setVisibility(View.GONE);
        mRootView.findViewById(R.id.card_user_infos).setVisibility(View.GONE);
        mRootView.findViewById(R.id.card_user_apply).setVisibility(View.VISIBLE);
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                headerHeight = mRootView.findViewById(R.id.card_user_detail).getMeasuredHeight() + AppUtils.dipToPx(55);
            }
        }, 50);
    }

    public void refreshUI() {
        // cantChat 1 keeps the button clickable with a hint about mutual interest. -1 dims it to
        // half alpha and makes it unclickable. Any other value gets the active style.
        if (recommendItem.getCantChat() == 1) {
            chatButton.setInactiveStyle(recommendItem.isFemale() ? "她设置了互感兴趣才能聊天" : "他设置了互感兴趣才能聊天");
            chatButton.setAlpha(1f);
            chatButton.setClickable(true);
        } else if (recommendItem.getCantChat() == -1) {
            chatButton.setInactiveStyle(null);
            chatButton.setAlpha(0.5f);
            chatButton.setClickable(false);
        } else {
            chatButton.setActiveStyle();
            chatButton.setAlpha(1f);
            chatButton.setClickable(true);
        }

        // A logged-out target skips every bind call below.
        if (recommendItem.getLogout()) {
            showLogoutUI();
        } else {
            // EACH_OTHER and BE_SINGLE block the page. This check comes before self-approval and
            // privacy, so a blocked page never shows detail cards.
            boolean mutualTrouble = recommendItem != null && recommendItem.getBlackStatus() != null && (recommendItem.getBlackStatus() == SRecommendItemVO.EnumBlackStatus.EACH_OTHER || recommendItem.getBlackStatus() == SRecommendItemVO.EnumBlackStatus.BE_SINGLE);
            if (mutualTrouble) {
                showBlockedUI();
            } else if (mySelfApproved) {
                showDetailCards();
            } else if (recommendItem.getViewPrivacy()) {
                applyButton.setVisibility(View.VISIBLE);
                // A null apply state counts as -1. Only state 1 (approved) opens the details;
                // every other value shows the lock message.
                switch (recommendItem.getApplyState() != null ? recommendItem.getApplyState() : -1) {
                    case 1:
                        showDetailCards();
                        break;
                    default:
                        showApplyCards();
                        applyImage.setImageResource(R.drawable.img_lockphoto);
                        applyTipsText.setText(String.format("%s设置了限制，查看资料需要请求%s的同意", recommendItem.isFemale() ? "她" : "他", recommendItem.isFemale() ? "她" : "他"));
                        break;
                }
            } else {
                showDetailCards();
            }

            // The bind calls run in every non-logout mode, so hidden cards already hold data when
            // they become visible.
            bindUserHeader(mRootView, recommendItem);
            bindAlbum(mRootView, recommendItem);
            bindUserInfos(mRootView, recommendItem);
            bindMomentThumbs(mRootView, recommendItem);
            bindWish(mRootView, recommendItem);
            bindLove(mRootView, recommendItem);
            // Runs after the binds so your own page overrides the chat style and hides the
            // controls that act on other users.
            hideMySelfControls();

            // State 0 means a request is pending. The animation is left on its final frame and the
            // icon hidden, so clicking does not replay it.
            if (recommendItem.getApplyState() != null && recommendItem.getApplyState() == 0) {
                applyLottie.setProgress(1f);
                applyLottie.setVisibility(View.VISIBLE);
                hideApplyIcon();
            }
        }

    }


    private void hideMySelfControls() {
        // On your own page: no remark, complaint or more controls, the owner mark shown, and the
        // chat button active whatever cantChat was.
        if (recommendItem.isMySelf()) {
            mRootView.findViewById(R.id.rl_edit_remarks_name).setVisibility(View.GONE);
            mRootView.findViewById(R.id.ll_user_complaint).setVisibility(View.GONE);
            mRootView.findViewById(R.id.bar_btn_more).setVisibility(View.GONE);
            mRootView.findViewById(R.id.card_user_logout).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.ic_owner).setVisibility(View.VISIBLE);
            chatButton.setActiveStyle();
        }
    }

    /**
     * Disables chat and reuses the apply card with the blocked image and text, with the apply
     * button hidden.
     */
    private void showBlockedUI() {
        chatButton.setClickable(false);
        chatButton.setInactiveStyle(null);
        chatButton.setAlpha(0.5f);
        applyButton.setVisibility(View.GONE);
        applyTipsText.setText(String.format("你已被拉黑，无法查看%s的资料", recommendItem.isFemale() ? "她" : "他"));
        applyImage.setImageResource(R.drawable.img_blockeduser);
        showApplyCards();
    }

    private void bindUserHeader(View rootView, final SRecommendItemVO item) {
        // The warning text is only replaced when non-empty; otherwise the previous text stays.
        if (item != null && !TextUtils.isEmpty(item.getTopWarnTips())) {
            tipsFoldText.setText(item.getTopWarnTips());
            tipsOpenText.setText(item.getTopWarnTips());
        }
        mRootView.findViewById(R.id.card_user_detail).setFocusableInTouchMode(true);
        mRootView.findViewById(R.id.card_user_detail).requestFocus();
        // Redraws the like button without animation. Only dolikeResult animates it.
        updateLikeButton(item.getInterestStatus(), false);
        Drawable drawable;
        if (item.isFemale()) {
            ageText.setBackgroundResource(R.drawable.shape_bg_ff67c6_rounded_10dp);
            drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_gender_female_10px);
            ageText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            ageText.setBackgroundResource(R.drawable.shape_bg_62b6ff_rounded_10dp);
            drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_gender_male_10px);
            ageText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        ageText.setText(item.getAge());
        // A zodiac icon of 0 means no icon, so any old drawable is cleared. The text is set either
        // way.
        if (ZodiacUtil.INSTANCE.getZodiacIcon(item.getConstellation()) != 0) {
            drawable = ContextCompat.getDrawable(getActivity(), ZodiacUtil.INSTANCE.getZodiacIcon(item.getConstellation()));
            constellationText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            constellationText.setText(item.getConstellation());
        } else {
            constellationText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        constellationText.setText(item.getConstellation());
        emotionText.setText(item.getEmotionStatus());

        // Reloads only when the URL changed. The 150ms post runs after the header settles, and the
        // destroyed check drops loads for a closed activity.
        if (!currentIconUrl.equals(item.getIcon())) {
            currentIconUrl = item.getIcon();
            avatarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        return;
                    }
                    RequestOptions options = RequestOptions.centerCropTransform();
                    RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(getActivity()).asBitmap().load(item.getIcon()).apply(options).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Blurs each loaded bitmap into the background view. Returning false
                            // lets Glide still deliver it to the target.
                            return applyBitmap(bitmap, model, target, dataSource, isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        private boolean applyBitmap(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (getActivity() == null || getActivity().isDestroyed()) {
                                return false;
                            }
                            ((ImageView) rootView.findViewById(R.id.bg_avatar)).setImageBitmap(BitmapBlur.blur(getActivity(), bitmap, 1f));
                            return false;
                        }
                    });


                    // With a GIF, the GIF fills the avatar and the bitmap request is only
                    // submitted to produce the blurred background. Otherwise the same request
                    // fills the avatar and blurs.
                    if (!TextUtils.isEmpty(item.getIconGif())) {
                        Glide.with(getActivity()).load(item.getIconGif()).apply(options).into(avatarView);
                        bitmapRequestBuilder.submit();
                    } else {
                        bitmapRequestBuilder.into(avatarView);
                    }
                }
            }, 150);
        }


        // No icon and an uncertified or unknown cert mode selects a gender default image, decoded
        // again as a bitmap for the blurred background.
        if (TextUtils.isEmpty(item.getIcon()) && ((item.getCertMode() == null) || "uncert".equals(item.getCertMode()))) {
            int resid;
            if (item.isFemale()) {
                resid = R.mipmap.uncert_avatar_female;
            } else {
                resid = R.mipmap.uncert_avatar_man;
            }

            avatarView.setImageResource(resid);

            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), resid);
            if (bitmap != null) {
                ((ImageView) rootView.findViewById(R.id.bg_avatar)).setImageBitmap(BitmapBlur.blur(getActivity(), bitmap));
            }

        }
        avatarView.setOnClickListener(this);


        // In kefu mode the id line shows the target's id. Otherwise it shows the original nickname
        // only when the displayed name differs, for example when a remark is set.
        if (BaseConfig.isKefu()) {
            TextView userOrgName = (TextView) mRootView.findViewById(R.id.user_org_name);
            userOrgName.setVisibility(View.VISIBLE);
            userOrgName.setText(String.valueOf(recommendItem.getId()));
        }
        String showName = item.getShowName();
        TextView userNickname = (TextView) mRootView.findViewById(R.id.user_nickname);
        TextView nicknameText = (TextView) mRootView.findViewById(R.id.bar_nickname);
        userNickname.setText(showName);
        nicknameText.setText(showName);
        if (!BaseConfig.isKefu()) {
            TextView userOrgName = (TextView) mRootView.findViewById(R.id.user_org_name);
            if (!showName.equals(recommendItem.getNickName())) {
                userOrgName.setVisibility(View.VISIBLE);
                userOrgName.setText(recommendItem.getNickName());
            } else {
                userOrgName.setVisibility(View.GONE);
            }
        }


        ConstraintLayout infoWrap = rootView.findViewById(R.id.layPraiseHint);
        ImageView imageView = rootView.findViewById(R.id.ivPraiseIcon);
        Space Space = rootView.findViewById(R.id.moneyEmpty);
        TextView textView = rootView.findViewById(R.id.tvPraiseCount);
        // MomentHelper lays out the praise count views for the target's moment praise total.
        MomentHelper.INSTANCE.showPraiseCount(getActivity(), infoWrap, Space, imageView, textView, item.getMomentPraiseCount());

        distanceText.setText(item.getDistance());

        distanceText.requestLayout();

        //在有距离的情况下设置温度
        if (item.getDistance().contains("未知") || item.getDistance().contains("保密") || item.getTemperature() == null) {
            temperatureText.setVisibility(View.GONE);
            distanceMoreText.setVisibility(View.GONE);
        } else {
            temperatureText.setVisibility(View.VISIBLE);
            temperatureText.setText("(" + item.getTemperature() + "℃)");
            try {
                // Colors by integer value: below 10, above 25, or between. For example, "18" gets
                // the middle color. A non-integer such as "18.5" throws and hides the label.
                int temperature = Integer.parseInt(item.getTemperature());
                if (temperature < 10) {
                    temperatureText.setTextColor(getResources().getColor(R.color.temp_lower10));
                } else if (temperature > 25) {
                    temperatureText.setTextColor(getResources().getColor(R.color.temp_exceed25));
                } else {
                    temperatureText.setTextColor(getResources().getColor(R.color.temp_10to25));
                }
            } catch (Exception e) {
                temperatureText.setVisibility(View.GONE);
            }
        }
        // Resets the note before the permission branches decide whether to show it.
        distanceMoreText.setVisibility(View.GONE);

        // With permission, the note appears only when the viewer's coordinatePrivacy is "secret"
        // and the target's is not, and it is hidden again for an unknown distance. Without
        // permission, the clickable hint appears for dis_city or dis_only privacy or an unknown
        // distance.
        boolean hasPermission = com.yanzhenjie.permission.AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission) {//开启了定位权限
            //自己保密，对方不保密
            if ("secret".equals(myUserInfo.coordinatePrivacy) && !"secret".equals(item.getCoordinatePrivacy())) {
                //显示(已保密)
                distanceMoreText.setText(" (你已保密)");
                distanceMoreText.setTextColor(Color.parseColor("#7A7A99"));
                distanceMoreText.setVisibility(View.VISIBLE);
            }
            //距离未知时不显示
            if ("未知".equals(item.getDistance())) {
                distanceMoreText.setVisibility(View.GONE);
            }
        } else {//未开启定位权限，显示点击获取距离
            if ("dis_city".equals(item.getCoordinatePrivacy()) || "dis_only".equals(item.getCoordinatePrivacy()) || "未知".equals(item.getDistance())) {
                showDistanceClickable(distanceText);
            }
        }

    }

    private void bindAlbum(View rootView, final SRecommendItemVO recommendItem) {
        // An empty album shows the gendered placeholder. If the viewer already asked for photos,
        // the beg animation is left on its last frame and the button is marked used.
        if (recommendItem.getPics() == null || recommendItem.getPics().size() == 0) {
            albumAdapter.uncertMode = (recommendItem.getCertMode() == null) || "uncert".equals(recommendItem.getCertMode());
            albumRecycler.setVisibility(View.GONE);
            noImgView.setVisibility(View.VISIBLE);
            if (recommendItem.isFemale()) {
                ((TextView) noImgView.findViewById(R.id.album_noimg_tips)).setText("她没有上传照片");
            } else {
                ((TextView) noImgView.findViewById(R.id.album_noimg_tips)).setText("他没有上传照片");
            }
            if (recommendItem.getHasApplyTruth()) {
                begLottie.setProgress(1f);
                begLottie.setVisibility(View.VISIBLE);
                hideBegButton();
            }
        } else {
            // A non-empty album replaces the adapter data and redraws the whole grid.
            albumRecycler.setVisibility(View.VISIBLE);
            noImgView.setVisibility(View.GONE);
            albumAdapter.setData(recommendItem.getPics(), false);
            albumAdapter.notifyDataSetChanged();
        }
    }

    private void bindMomentThumbs(View rootView, SRecommendItemVO recommendItem) {
        // Three fixed slots. All are hidden first so slots filled by an earlier refresh do not
        // linger, then the first three thumbnails fill them and extras are ignored.
        ArrayList<FrameLayout> thumbsWrap = new ArrayList<FrameLayout>();
        thumbsWrap.add((FrameLayout) rootView.findViewById(R.id.layThumb1));
        thumbsWrap.add((FrameLayout) rootView.findViewById(R.id.layThumb2));
        thumbsWrap.add((FrameLayout) rootView.findViewById(R.id.layThumb3));

        ArrayList<ImageView> thumbs = new ArrayList<ImageView>();
        thumbs.add((ImageView) rootView.findViewById(R.id.ivThumb1));
        thumbs.add((ImageView) rootView.findViewById(R.id.ivThumb2));
        thumbs.add((ImageView) rootView.findViewById(R.id.ivThumb3));

        ArrayList<ImageView> videoIcons = new ArrayList<>();
        videoIcons.add((ImageView) rootView.findViewById(R.id.ivThumb1Video));
        videoIcons.add((ImageView) rootView.findViewById(R.id.ivThumb2Video));
        videoIcons.add((ImageView) rootView.findViewById(R.id.ivThumb3Video));

        for (FrameLayout view : thumbsWrap) {
            view.setVisibility(View.GONE);
        }

        if (recommendItem == null || recommendItem.getMomentThumbs() == null) return;

        for (int i = 0; i < recommendItem.getMomentThumbs().size(); i++) {
            if (i < thumbsWrap.size()) {
                thumbsWrap.get(i).setVisibility(View.VISIBLE);
                GlideImageLoader.INSTANCE.loadImageWithDefault(getActivity(), ((SMomentThumbVO) recommendItem.getMomentThumbs().get(i)).url, R.mipmap.img_defaultimg, thumbs.get(i));
                EnumMomentType type = EnumMomentType.getEnum(((SMomentThumbVO) recommendItem.getMomentThumbs().get(i)).momentType);
                // Each visible slot shows its video mark only for VIDEO moments.
                if (type == EnumMomentType.VIDEO) {
                    videoIcons.get(i).setVisibility(View.VISIBLE);
                } else {
                    videoIcons.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindLove(View rootView, SRecommendItemVO recommendItem) {
        // Acts only when love info exists. The entry shows when a test was taken and is marked
        // open; otherwise it is hidden.
        if (recommendItem.getLoveInfo() != null) {
            if (recommendItem.getLoveInfo().loveTested) {
                if (recommendItem.getLoveInfo().open) {
                    rootView.findViewById(R.id.lay_love).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.tv_love)).setText(recommendItem.getLoveInfo().lovePointName);
                } else {
                    rootView.findViewById(R.id.lay_love).setVisibility(View.GONE);
                }
            } else {
                rootView.findViewById(R.id.lay_love).setVisibility(View.GONE);
            }
        }

    }

    private void bindWish(View rootView, SRecommendItemVO recommendItem) {
        // The wish entry is shown only for non-empty wish text.
        if (!TextUtils.isEmpty(recommendItem.getWish())) {
            rootView.findViewById(R.id.lay_wish).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tv_wish)).setText(recommendItem.getWish());
        } else {
            rootView.findViewById(R.id.lay_wish).setVisibility(View.GONE);
        }

    }

    private void bindUserInfos(View rootView, final SRecommendItemVO recommendItem) {
        // Shows up to 8 badges. Tapping any badge except the aggregate all entry tracks it and
        // opens its dialog with the target's pronoun.
        certBadgeView.setMaxCount(8);
        certBadgeView.setupBadges(recommendItem.getOwnedBadges());
        certBadgeView.setClickListener(badge -> {
            if (badge != BadgeEnum.all) {
                GrowingTracker.newEventBuilder(EventNames.userDetailBadgeClick).addProperty("badge_types", BadgeEnum.getBadgeText(badge)).track2();
                CertHelper.Companion.getInstance().showBadgeDialog(this, badge, true, recommendItem.isFemale() ? "她" : "他");
            }
        });
        schoolView.bindSchools(recommendItem.getSchool2());

        TextView activeLocation = rootView.findViewById(R.id.tv_activeLocation);
        // An empty active location or career hides its row and puts placeholder text in the label.
        if (!TextUtils.isEmpty(recommendItem.getActiveLocation())) {
            activeLocation.setText(recommendItem.getActiveLocation());
        } else {
            activeLocationLayout.setVisibility(View.GONE);
            activeLocation.setText("未填写");
        }
        TextView career = rootView.findViewById(R.id.tv_career);
        if (!TextUtils.isEmpty(recommendItem.getCareer())) {
            career.setText(recommendItem.getCareer());
        } else {
            careerLayout.setVisibility(View.GONE);
            career.setText("未填写");
        }
        // Height and weight are hidden when empty or set to either privacy value.
        if (!TextUtils.isEmpty(recommendItem.getHeight()) && !"保密".equals(recommendItem.getHeight()) && !"不显示".equals(recommendItem.getHeight())) {
            heightLayout.setVisibility(View.VISIBLE);
            heightText.setText(recommendItem.getHeight());
        } else {
            heightLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(recommendItem.getWeight()) && !"保密".equals(recommendItem.getWeight()) && !"不显示".equals(recommendItem.getWeight())) {
            weightLayout.setVisibility(View.VISIBLE);
            weightText.setText(recommendItem.getWeight());
        } else {
            weightLayout.setVisibility(View.GONE);
        }
        // Bust shows only for female targets whose value is not one of the two privacy values.
        if (recommendItem.getFullBust().equals("保密") || recommendItem.getFullBust().equals("不显示") || !recommendItem.isFemale()) {
            bustLayout.setVisibility(View.GONE);
        } else {
            bustLayout.setVisibility(View.VISIBLE);
            bustText.setText(recommendItem.getFullBust());
        }

        bindLabels(recommendItem);

    }

    private void bindLabels(final SRecommendItemVO recommendItem) {
        // Own labels use the label view matching the target's gender. An empty list shows the
        // default title instead.
        if (recommendItem.getLabels() != null && recommendItem.getLabels().size() != 0) {
            View titleDefault = mRootView.findViewById(R.id.tl_labels_title_default);
            titleDefault.setVisibility(View.GONE);

            myLabelsLayout.setVisibility(View.VISIBLE);

            myLabelsLayout.setAdapter(new TagAdapter<String>(recommendItem.getLabels()) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    BaseFlowLabel label;
                    if (recommendItem.isFemale()) {
                        label = new FemaleMyLabel(getActivity());
                    } else {
                        label = new MaleMyLabel(getActivity());
                    }
                    label.setLabelText(s);
                    return label;
                }
            });
        } else {
            View titleDefault = mRootView.findViewById(R.id.tl_labels_title_default);
            titleDefault.setVisibility(View.VISIBLE);

            myLabelsLayout.setVisibility(View.GONE);
        }

        // Wanted labels use the opposite gender's label view, and an empty list shows the default
        // title.
        if (recommendItem.getWantLabels() != null && recommendItem.getWantLabels().size() != 0) {
            View titleDefault = mRootView.findViewById(R.id.tv_user_detail_want_labels_default);
            titleDefault.setVisibility(View.GONE);
            wantLabelsLayout.setVisibility(View.VISIBLE);

            wantLabelsLayout.setAdapter(new TagAdapter<String>(recommendItem.getWantLabels()) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    BaseFlowLabel label;
                    if (!recommendItem.isFemale()) {
                        label = new FemaleMyLabel(getActivity());
                    } else {
                        label = new MaleMyLabel(getActivity());
                    }
                    label.setLabelText(s);
                    return label;
                }
            });
        } else {
            View titleDefault = mRootView.findViewById(R.id.tv_user_detail_want_labels_default);
            titleDefault.setVisibility(View.VISIBLE);
            wantLabelsLayout.setVisibility(View.GONE);
        }
    }

    private void checkChatPermission() {
        // May run after async callbacks, so a destroyed activity stops here before any dialog
        // opens.
        if (isDestroyed()) {
            return;
        }

        // On your own page the button only explains chat conditions and links to chat settings.
        if (recommendItem.isMySelf()) {
            ConfirmDialog dialog = ConfirmDialog.create(getActivity()).setMessage("其他用户私聊你需要满足你设置的条件").setConfirmButton("设置私聊权限", (v, s, d) -> {
                UserModule.sharedFlow().openChatSetting(getActivity());
                return true;
            }).setCancelText("好的");
            dialog.show();
            VdsAgent.showDialog(dialog);
            return;
        }

        // Nothing happens unless isPhoneBound returns true. Type 1 gets a choice list where one
        // option starts a real-name chat and another finishes this page; other types go to
        // requestChat.
        if (UserLimitDialogs.INSTANCE.isPhoneBound(getActivity())) {
            if (type == 1) {
                ArrayList<String> pannel = new ArrayList<>();
                pannel.add("开始聊天");
                pannel.add("返回马甲聊天");
                pannel.add("再想想");
                DialogUtils.showNoticeList(getActivity(), "您通过真相卡进入Ta的详情，即将\n使用真实身份与对方真实身份聊天，确认么？", "", pannel, new Consumer<String>() {
                    @Override
                    public void accept(String item) throws Exception {
                        switch (item) {
                            case "开始聊天":
                                startP2PChat(recommendItem.getId(), recommendItem.getNickName(), null, null);
                                break;
                            case "返回马甲聊天":
                                finish();
                                break;
                        }
                    }
                });
            } else {
                requestChat();
            }
        }

    }

    /**
     * Only requestChat calls this, for type 4. It fetches the arrangement setting: with alias use
     * on, it offers real-name or wish-alias chat, otherwise it starts the real-name chat directly.
     */
    void onCanChat(SCanChatVO canChatStatus) {
        ArrangementModule.Companion.getRepository().getArrangeSetting(new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((ArrangeSetting) o);
            }

            public void handleSuccess(ArrangeSetting set) {
                super.onSuccess(set);
                if (set.getUseAlias()) {
                    ArrayList<String> pannel = new ArrayList<String>();
                    pannel.add(recommendItem.isFemale() ? "用实名跟她私聊" : "用实名跟他私聊");
                    pannel.add(recommendItem.isFemale() ? "用许愿马甲跟她私聊" : "用许愿马甲跟他私聊");
                    pannel.add("取消");
                    DialogUtils.showNoticeList(getActivity(), "即将跟许愿者私聊，你想要...", "", pannel, new Consumer<String>() {
                        @Override
                        public void accept(String item) throws Exception {
                            switch (item) {
                                case "用实名跟她私聊":
                                case "用实名跟他私聊":
                                    startP2PChat(recommendItem.getId(), recommendItem.getNickName(), canChatStatus.chatReasonShow, canChatStatus.chatReasonSend);
                                    break;
                                case "用许愿马甲跟她私聊":
                                case "用许愿马甲跟他私聊":
                                    // Alias chat goes through checkWishState with the vest flag
                                    // set.
                                    checkWishState(targetId, wish, true);
                                    break;
                            }
                        }
                    });
                } else {
                    startP2PChat(recommendItem.getId(), recommendItem.getNickName(), canChatStatus.chatReasonShow, canChatStatus.chatReasonSend);
                }
            }

            @Override
            public void onFailed(APIStatus api) {
                super.onFailed(api);
                if (api != null) {
                    showToast(api.getMessage());
                }
            }
        });
    }

    /**
     * Shows progress, asks for the wish chat state (type 3 or 4 sets the chat type), and creates
     * an alias team for state 0. States 1 to 4 toast their reason; any other state does nothing.
     */
    void checkWishState(final String userId, final String wishId, final boolean vest) {
        showProgress();
        GetWishUserStateParam param = new GetWishUserStateParam(userId, wishId);
        switch (type) {
            case 3:
                param.setChatType(ChatTypeEnum.wish);
                break;
            case 4:
                param.setChatType(ChatTypeEnum.wishFollow);
                break;
        }
        param.setVest(vest);
        ArrangementModule.Companion.getRepository().getWishUserState(param, new ApiCallback<SWishUserStateVO>() {
            @Override
            public void onSuccess(SWishUserStateVO o) {
                handleSuccess((SWishUserStateVO) o);
            }

            public void handleSuccess(SWishUserStateVO result) {
                super.onSuccess(result);
                switch (result.getState()) {
                    case 0:
                        PutWishVestCreateParam param = new PutWishVestCreateParam(userId, wishId, vest, false);
                        switch (type) {
                            case 3:
                                param.setChatType(ChatTypeEnum.wish);
                                break;
                            case 4:
                                param.setChatType(ChatTypeEnum.wishFollow);
                                break;
                        }
                        // On success the new team's sessionId opens the team chat. Both onFinish
                        // handlers hide progress.
                        ArrangementModule.Companion.getRepository().createVest(param, new ApiCallback<GroupItemResult>() {
                            @Override
                            public void onSuccess(GroupItemResult o) {
                                handleSuccess((GroupItemResult) o);
                            }

                            public void handleSuccess(GroupItemResult result) {
                                super.onSuccess(result);
                                NimComponents.getNimFlow().startTeamChat(getActivity(), result.sessionId);
                            }

                            @Override
                            public void onFailed(APIStatus api) {
                                super.onFailed(api);
                                if (api != null) {
                                    showToast(api.getMessage());
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                hideProgress();
                            }
                        });
                        break;
                    case 1:
                        ToastUtils.showShort("对方APP版本太低");
                        break;
                    case 2:
                        ToastUtils.showShort("自己拉黑了对方");
                        break;
                    case 3:
                        ToastUtils.showShort("对方拉黑了我");
                        break;
                    case 4:
                        ToastUtils.showShort("未认证不能私聊");
                        break;
                }
            }

            @Override
            public void onFailed(APIStatus api) {
                super.onFailed(api);
                // On failure the chat-permission dialog is shown with the vest flag.
                NimComponents.getNimController().showChatPermissionDialog(getActivity(), api, recommendItem.isFemale(), vest);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }


    /**
     * Needs both users loaded. It tracks the click, maps type to a chat type, and asks the server
     * whether chat is allowed. When canChat is false, no chat opens.
     */
    private void requestChat() {
        if (myUserInfo == null || recommendItem == null) {
            return;
        }

        GrowingTracker.newEventBuilder(EventNames.userDetailChatClick).addProperty("chat_permission", recommendItem.getCantChat() != 0 ? "否" : "是").track2();
        showProgress();
        ChatTypeEnum chatType = ChatTypeEnum.common;
        switch (type) {
            case 3:
                chatType = ChatTypeEnum.wish;
                break;
            case 4:
                chatType = ChatTypeEnum.wishFollow;
                break;
        }
        UserModule.sharedController().queryCanChat(recommendItem.getId(), chatType, new ApiCallback<SCanChatVO>() {
            @Override
            public void onSuccess(SCanChatVO o) {
                handleSuccess((SCanChatVO) o);
            }

            public void handleSuccess(SCanChatVO result) {
                super.onSuccess(result);
                if (result.canChat) {
                    // Type 4 goes through the alias choice, type 2 through a real-name
                    // confirmation list, and any other type starts the chat directly.
                    if (type == 4) {
                        onCanChat(result);
                    } else if (type == 2) {
                        ArrayList<String> pannel = new ArrayList<String>();
                        pannel.add("开始聊天");
                        pannel.add("再想想");
                        DialogUtils.showNoticeList(getActivity(), "你将以实名身份与对方的实名身份聊天，确定吗？", "", pannel, new Consumer<String>() {
                            @Override
                            public void accept(String item) throws Exception {
                                switch (item) {
                                    case "开始聊天":
                                        startP2PChat(recommendItem.getId(), recommendItem.getNickName(), result.chatReasonShow, result.chatReasonSend);
                                        break;
                                    case "返回马甲聊天":
                                        finish();
                                        break;
                                }
                            }
                        });
                    } else {
                        startP2PChat(recommendItem.getId(), recommendItem.getNickName(), result.chatReasonShow, result.chatReasonSend);
                    }
                }
            }

            @Override
            public void onFailed(APIStatus api) {
                super.onFailed(api);
                if (api != null) {
                    // The permission dialog's action likes the target, but only when the interest
                    // status is exactly "NO".
                    NimComponents.getNimController().showChatPermissionDialog(getActivity(), api, recommendItem.isFemale(), false, () -> {
                        if (recommendItem != null) {
                            if (recommendItem.getInterestStatus().equals("NO")) {
                                doLike();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }

    /**
     * Type 4 always runs the permission checks. Other types look for an existing recent contact
     * and, if found, open that conversation directly; no contact means the checks run. A null
     * contact list does nothing.
     */
    private void openChat() {
        if (type == 4) {
            checkChatPermission();
        } else {
            NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                @Override
                public void onResult(int i, List<RecentContact> recentContacts, Throwable throwable) {
                    if (recentContacts != null) {
                        for (RecentContact recentContact : recentContacts) {
                            if (recentContact.getContactId().equals(recommendItem.getId())) {
                                NimComponents.getNimFlow().startPrivateChat(getActivity(), recommendItem.getId(), recommendItem.getNickName());
                                return;
                            }
                        }
                        NewUserDetailActivity.this.checkChatPermission();
                    }
                }
            });
        }
    }

    /**
     * Requires a bound phone. An existing P2P session just opens the chat. Otherwise enterChat
     * runs with the type's chat type, and the reasons are passed only for type 0; for example,
     * type 3 sends wish and no reasons.
     */
    private void startP2PChat(final String userId, final String userNickName, final String stealthChat, final String chat) {
        if (!UserLimitDialogs.INSTANCE.isPhoneBound(getActivity())) {
            return;
        }
        boolean inSession = NIMClient.getService(MsgService.class).queryRecentContact(userId, SessionTypeEnum.P2P) != null;
        if (!inSession) {
            ChatTypeEnum chatType = ChatTypeEnum.common;
            switch (type) {
                case 3:
                    chatType = ChatTypeEnum.wish;
                    break;
                case 4:
                    chatType = ChatTypeEnum.wishFollow;
                    break;
            }
            final ChatTypeEnum finalChatType = chatType;
            String chatReasonShow = null, chatReasonSend = null;
            if (type == 0) {
                chatReasonSend = chat;
                chatReasonShow = stealthChat;
            }
            final String finalChatReasonSend = chatReasonSend;
            final String finalChatReasonShow = chatReasonShow;
            UserModule.sharedController().enterChat(this, finalChatType, userId, finalChatReasonShow, finalChatReasonSend, new ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleSuccess((CommonResult) o);
                }

                public void handleSuccess(CommonResult data) {
                    super.onSuccess(data);
                }

                @Override
                public void onFailed(APIStatus api) {
                    super.onFailed(api);
                    if (api != null) {
                        showToast(api.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideProgress();
                }
            });
        } else {
            NimComponents.getNimFlow().startPrivateChat(getActivity(), String.valueOf(recommendItem.getId()), recommendItem.getNickName());
        }
    }

    /**
     * Only turning stealth on needs confirmation; turning it off sends immediately.
     */
    private void onStealthToggle() {
        if (!recommendItem.getStealth()) {
            showStealthConfirm();
        } else {
            updateStealth();
        }
    }

    private void showStealthConfirm() {
        DialogFactory builder = new DialogFactory(getActivity());
        builder.setTitle("提示");
        if (recommendItem.isFemale()) {
            builder.setMessage("她将无法看到你的愿望和显摆，也无法搜索到你，确定吗？");
        } else {
            builder.setMessage("他将无法看到你的愿望和显摆，也无法搜索到你，确定吗？");
        }

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                VdsAgent.onClick(this, dialogInterface, i);
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                VdsAgent.onClick(this, dialogInterface, i);
                dialogInterface.dismiss();
                updateStealth();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    private void updateStealth() {
        // Sends the inverse of the current flag. The local flag is flipped and a toast shown only
        // after the server accepts.
        UserModule.sharedController().setStealth(recommendItem.getId(), !recommendItem.getStealth(), new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((CommonResult) o);
            }

            public void handleSuccess(CommonResult data) {
                super.onSuccess(data);
                hasUpdateTarget = true;
                recommendItem.setStealth(!recommendItem.getStealth());
                if (recommendItem.getStealth()) {
                    ToastUtils.showMessage(getActivity(), String.format("已对%s隐身", recommendItem.isFemale() ? "她" : "他"));
                } else {
                    ToastUtils.showMessage(getActivity(), "已取消隐身");
                }
            }

            @Override
            public void onFailed(APIStatus api) {
                super.onFailed(api);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * true means remove: it sends "del" and later clears the IM blacklist; false sends "add".
     * Progress stays up until onFailed or postIMBlackList hides it.
     */
    private void updateBlacklist(boolean b, String userId) {
        final boolean add = b;
        final String targetId = userId;
        String action = add ? "del" : "add";
        showProgress();
        UserModule.sharedController().updateBlack(action, targetId, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((CommonResult) o);
            }

            public void handleSuccess(CommonResult result) {
                super.onSuccess(result);
                postIMBlackList(add, targetId);
            }

            @Override
            public void onFailed(APIStatus api) {
                super.onFailed(api);
                if (api != null) {
                    ToastUtils.showShort(api.getMessage());
                }
                hideProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    public void postIMBlackList(boolean add, String targetId) {
        // true removes from the NIM blacklist and toasts right away, without a refetch. false adds
        // asynchronously, and on success marks blacklistUpdated and refetches so refreshUI can
        // show the blocked page.
        if (add) {
            NIMClient.getService(FriendService.class).removeFromBlackList(targetId);
            ToastUtils.showShort("已移出黑名单");
            hideProgress();
        } else {
            NIMClient.getService(FriendService.class).addToBlackList(targetId).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    hideProgress();
                    ToastUtils.showShort("已加入黑名单");
                    blacklistUpdated = true;
                    fetchUserDetail();
                }

                @Override
                public void onFailed(int code) {
                    hideProgress();
                    // A timeout shows the network string; other codes show their numeric code.
                    if (code == ResponseCode.RES_ETIMEOUT) {
                        ToastUtils.showShortRes(R.string.network_is_not_available);
                    } else {
                        ToastUtils.showShort("on failed：" + code);
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Here true sends "add" and false sends "del". On success it toasts, marks the blacklist
     * change and refetches the page.
     */
    public void onUserBlack(boolean isBlock, String idUser) {

        String action = isBlock ? "add" : "del";
        UserModule.sharedController().updateBlack(action, idUser, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSuccess((CommonResult) o);
            }

            public void handleSuccess(CommonResult result) {
                super.onSuccess(result);
                if (isBlock) {
                    ToastUtils.showShort("已加入黑名单");
                } else {
                    ToastUtils.showShort("已移出黑名单");
                }
                blacklistUpdated = true;
                fetchUserDetail();
            }

            @Override
            public void onFailed(APIStatus api) {
                super.onFailed(api);
                if (api != null) {
                    ToastUtils.showShort(api.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Set after a blacklist change and cleared on the next updateLikeButton call.
     */
    private boolean blacklistUpdated = false;

    private void updateLikeButton(String interestStatus, boolean hasAnimation) {
        // Clears the blacklist flag on any animated update or after a blacklist change, then draws
        // the status for the target's gender.
        if (hasAnimation || blacklistUpdated) {
            blacklistUpdated = false;
        }
        insButton.setInterestStatus(interestStatus, recommendItem.isFemale(), hasAnimation);
    }

    private void showSelectConfirm() {
        // On your own page, the RIGHT button sets mySelfApproved and redraws, so the details open
        // despite privacy.
        if (recommendItem.isMySelf()) {
            AlertDialogs.showConfirmDialog(getActivity(), "提示", recommendItem.getNickName() + "申请查看你的详情页，你同意吗？", "不同意", "同意", new Consumer<EnumConfirmDialogButton>() {
                @Override
                public void accept(EnumConfirmDialogButton button) throws Exception {
                    if (button == EnumConfirmDialogButton.RIGHT) {
                        mySelfApproved = true;
                        refreshUI();
                    }
                }
            });
        } else if (recommendItem.getViewPrivacy()) {
            // No apply state means nothing to do. States -1 and -2 create a view request,
            // broadcast the target id and move to 0. State 0 only shows the already-applied
            // dialog. Any other state, 1 included, does nothing.
            if (recommendItem.getApplyState() == null) {
                return;
            }
            switch (recommendItem.getApplyState()) {
                case -2:
                case -1: {
                    ChatDialogs.showPostRealApply(false, recommendItem.isFemale(), this.getActivity());
                    // The target id must parse as a long for the request to be built.
                    UserModule.sharedController().createApplyView(Long.parseLong(recommendItem.getId()), new ApiCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleSuccess((CommonResult) o);
                        }

                        public void handleSuccess(CommonResult result) {
                            super.onSuccess(result);
                            Intent intent = new Intent("SYNCHRONIZE_VIEW_PRIVACY_STATUS");
                            intent.putExtra("SYNCHRONIZE_VIEW_PRIVACY_STATUS", recommendItem.getId());
                            LocalBroadcasts.sendIntent(intent);
                            recommendItem.setApplyState(0);
                        }

                        @Override
                        public void onFailed(APIStatus api) {
                            super.onFailed(api);
                            ToastUtils.showShort(api.getMessage());
                        }
                    });
                    break;
                }
                case 0: {
                    ChatDialogs.showPostRealApply(true, recommendItem.isFemale(), this.getActivity());
                    break;
                }
            }
        }
    }

    public void doLike() {
        // Liking yourself only shows a toast. Otherwise both users must be loaded.
        if (recommendItem != null && recommendItem.isMySelf()) {
            ToastUtils.showShort("这是您本尊，别这么自恋");
            return;
        }
        if (myUserInfo == null || recommendItem == null) {
            return;
        }
        GrowingTracker.newEventBuilder(EventNames.userDetailLikeClick).addProperty("like_status", recommendItem.interestStatusForStatis()).track2();
        // The current status is sent as-is and the server returns the new one, which dolikeResult
        // applies.
        UserModule.sharedController().toggleInterest(recommendItem.getInterestStatus(), recommendItem.getId(), new ApiCallback<InterestStatusResult>() {

            @Override
            public void onSuccess(InterestStatusResult o) {
                handleSuccess((InterestStatusResult) o);
            }

            public void handleSuccess(InterestStatusResult result) {
                super.onSuccess(result);
                dolikeResult(result);
                // After a successful toggle the viewer is reloaded. If the target is now liked,
                // the viewer has no open moments and no photos, and the prompt was never muted,
                // the upload prompt appears.
                UserModule.sharedController().loadCurrentUser(new ApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((BaseUserVO) o);
                    }

                    public void handleSuccess(BaseUserVO userVO) {
                        super.onSuccess(userVO);
                        if (userVO != null && result.isInterested()) {
                            if (userVO.openMomentCount == 0 && (userVO.pics == null || userVO.pics.size() == 0) && Hawk.get("SPKeys_SP_UP_IMG", 0) == 0) {
                                showUploadPrompt();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(APIStatus api) {
                super.onFailed(api);
                // Hitting the interest limit offers the inactive-interests screen; only MIDDLE opens it.
                if ("user.interest.count.out.limit".equals(api.getMsgCode())) {
                    AlertDialogs.showConfirmDialog(getActivity(), "感兴趣失败", api.getMessage(), "查看最久没联系的感兴趣对象", "取消", new Consumer<EnumConfirmDialogButton>() {
                        @Override
                        public void accept(EnumConfirmDialogButton enumConfirmDialogButton) {
                            if (enumConfirmDialogButton == EnumConfirmDialogButton.MIDDLE) {
                                UserModule.sharedFlow().openForgottenPerson(getActivity());
                            }
                        }
                    });

                } else {
                    ToastUtils.showShort(api.getMessage());
                }
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }


    void showUploadPrompt() {
        // "不再提醒" stores 1 under the same Hawk key. doLike checks for 0, its default, so the prompt
        // stops after that choice.
        ArrayList<String> pannel = new ArrayList<String>();
        pannel.add("立刻上传");
        pannel.add("不再提醒");
        DialogUtils.showListDialog(getActivity(),
                recommendItem.isFemale() ? "她已收到你的感兴趣提醒" : "他已收到你的感兴趣提醒",
                recommendItem.isFemale() ? "她可能会查看你的个人主页，而没有照片的你很难\n引起对方关注呢，建议上传一些生活照哦~" : "他可能会查看你的个人主页，而没有照片的你很难\n引起对方关注呢，建议上传一些生活照哦~",
                pannel,
                1,
                0,
                new Consumer<String>() {
                    @Override
                    public void accept(String item) throws Exception {
                        switch (item) {
                            case "立刻上传":
                                MyAlbumActivity.Companion.start(getActivity(), myUserInfo.pics, 2);
                                break;
                            case "不再提醒":
                                Hawk.put("SPKeys_SP_UP_IMG", 1);
                                break;
                        }
                    }
                });
    }

    /**
     * Animates the button, stores the new status in the model, then broadcasts the result so other
     * screens can update.
     */
    public void dolikeResult(InterestStatusResult result) {
        updateLikeButton(result.interestStatus, true);
        recommendItem.setInterestStatus(result.interestStatus);
        Intent intent = new Intent(UserBroadcasts.ACTION_INTEREST_CHANGED);
        intent.putExtra(UserBroadcasts.EXTRA_INTEREST_RESULT, result);
        LocalBroadcasts.sendIntent(intent);
    }


    private boolean hasTopWarn() {
        // True only for a loaded target with non-empty warning text. The tip tasks check it again
        // when they run.
        return recommendItem != null && !TextUtils.isEmpty(recommendItem.getTopWarnTips());
    }


    /**
     * Shows the collapsed tip when the header is shut. If lastScrollTime is within 150ms, it stays
     * hidden rather than fading in.
     */
    private Runnable showFoldTipsTask = new Runnable() {
        @Override
        public void run() {
            if (hasTopWarn()) {
                if (System.currentTimeMillis() - lastScrollTime < 150) {
                    tipsFoldLayout.setAlpha(0);
                } else {
                    tipsFoldLayout.animate().alpha(1f).setDuration(300).start();
                }
            }
        }
    };
    /**
     * Fades in the expanded tip over 300ms and keeps the collapsed tip hidden when the fade ends.
     */
    private Runnable showOpenTipsTask = new Runnable() {
        @Override
        public void run() {
            if (hasTopWarn()) {
                tipsFoldLayout.setAlpha(0);
                tipsOpenLayout.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        tipsFoldLayout.setAlpha(0);
                    }
                }).start();
            }
        }
    };
    long lastScrollTime = 0;

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean fromTouch) {
        // Progress is scroll offset over headerHeight minus 90dp. Example: headerHeight 1065 and
        // 90dp = 270px give 795; scrollY 400 gives about 0.50, so the title bar is half opaque.
        float progress = scrollY / ((float) headerHeight - AppUtils.dipToPx(90));
        float value = scrollY;

        // Any scroll cancels running tip fades and pending tip tasks and hides both tips.
        // onScrollStateChanged brings one back when scrolling stops.
        tipsFoldLayout.animate().cancel();
        tipsOpenLayout.animate().cancel();

        tipsFoldLayout.setAlpha(0f);
        tipsOpenLayout.setAlpha(0f);

        uiHandler.removeCallbacks(showFoldTipsTask);
        uiHandler.removeCallbacks(showOpenTipsTask);

        // Clamped at 1, so scrollProgress equals exactly 1 whenever the header is past fully
        // collapsed.
        if (progress > 1f) {
            progress = 1f;
            value = (float) headerHeight - AppUtils.dipToPx(90);
        }
        scrollProgress = progress;

        titleBar.setAlpha(progress);
        lightButtons.setAlpha(1 - progress);

        if (progress <= 1f) {
            // barFraction = ((1 - p) * 3 + 4) / 7. It is 1 only at p = 0 and 4/7 at p = 1, so the
            // title bar is clickable as soon as any scroll begins.
            barFraction = (1 - progress) * 3 + 4;
            barFraction /= 7;
            if (barFraction >= 1f) {
                titleBar.setClickable(false);
            } else {
                titleBar.setClickable(true);
            }

        }
    }


    float barFraction = 0;

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    float scrollProgress = 0.f;

    @Override
    public void onScrollStateChanged(ObservableScrollView view, int scrollState) {

        // Snap target for a collapsed header, headerHeight minus 86dp. Example: 1065 - 258 =
        // 807px.
        int desValue = headerHeight - AppUtils.dipToPx(86);

        // State 0 is treated as idle. At full collapse the collapsed tip is scheduled; at the very
        // top the expanded tip is scheduled and lastScrollTime is stamped.
        if (scrollState == 0) {
            if (scrollProgress == 1f) {
                uiHandler.postDelayed(showFoldTipsTask, 100);
            }

            if (scrollProgress == 0.f) {
                lastScrollTime = System.currentTimeMillis();
                uiHandler.postDelayed(showOpenTipsTask, 100);
                tipsFoldLayout.setAlpha(0f);
            }

            // 停止滚动时，根据位置吸附到头部展开或收起的位置
            if ((desValue * 0.4f < scrollView.getCurrentScrollY()) && (scrollView.getCurrentScrollY() < desValue)) {
                desValue = desValue;
            } else {
                if (scrollView.getCurrentScrollY() <= desValue * 0.4f) {
                    desValue = 0;
                } else {
                    desValue = -1;
                }
            }

            if (desValue >= 0) {
                // Animates from the current offset to the target over 200ms with deceleration,
                // calling scrollTo each frame.
                ValueAnimator animator = ValueAnimator.ofInt(scrollView.getCurrentScrollY(), desValue);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (Integer) valueAnimator.getAnimatedValue();
                        scrollView.scrollTo(0, value);
                    }
                });
                animator.start();
            }
        }
    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onPull(float progress) {

    }

    @Override
    public void onPullCancel() {

    }

    @Override
    public void onPullComplete() {
        // A completed pull-back gesture closes the page the same way as the back buttons.
        onBackPressed();
    }

    @Override
    protected void initImmersionBar() {
        // Dark status bar icons, drawn over the layout's status bar view.
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.5f)
                .statusBarView(mRootView.findViewById(com.ch.base.R.id.immersion_status_bar_view))
                .init();
        // Pushes the scroll content and the logout layout below the status bar.
        applyStatusBarPadding(mRootView.findViewById(R.id.ll_scroll_root));
        applyStatusBarPadding(mRootView.findViewById(R.id.ll_logout_user));
    }

    private void applyStatusBarPadding(View scrollView) {
        // Adds the status bar height to the existing top padding, so each call increases it again.
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop() + ImmersionBar.getStatusBarHeight(getActivity()), scrollView.getPaddingRight(), scrollView.getPaddingBottom());
    }

    @Override
    public void onLocationChanged(NimLocation nimLocation) {
        // Stops updates after the first callback, even when the location is null.
        if (locationManager != null) {
            locationManager.stop();
        }
        if (nimLocation != null) {
            // Saves the new location, then refetches after 1s so the server can return the updated
            // distance.
            LocationConfig.updateLocation(nimLocation, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchUserDetail();
                }
            }, 1000);
        }
    }

    private void showDistanceClickable(TextView view) {
        String etv_click_text = "点击获取距离";
        // Puts the hint text in the distance note. The link movement method is required for the
        // span to receive clicks.
        distanceMoreText.setText(String.format(" %s", etv_click_text));
        distanceMoreText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spanStr = new SpannableStringBuilder(distanceMoreText.getText());
        // Span bounds cover only the hint after the leading space. With the 6-character hint,
        // startIndex is 1 and endIndex is 7.
        int startIndex = spanStr.toString().indexOf(etv_click_text);
        int endIndex = startIndex + etv_click_text.length();

        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens location settings with REQUESTCODE, so onActivityResult re-checks
                // permission on return.
                SetLocationActivity.newInstance(getActivity(), 1, SetLocationActivity.REQUESTCODE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in a fixed blue without an underline.
                ds.setColor(Color.parseColor("#007AFF"));
                ds.setUnderlineText(false);

            }
        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        distanceMoreText.setText(spanStr);
        distanceMoreText.setVisibility(View.VISIBLE);
    }
}
