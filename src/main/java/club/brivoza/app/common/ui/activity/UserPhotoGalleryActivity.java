/*
 * Shows a swipeable, full-screen gallery of one user's photos and videos, which are passed in
 * through the launch Intent, and lets the viewer like, save or report an item, or press and hold
 * to see its original image for a limited time. initData reads the extras and fills the
 * GalleryPagerAdapter, and each page change runs showImageButton to rebuild the overlays for that
 * item. A long press goes through onLongClick, the longClickStop gate and requestDelete, which may
 * notify the server before getBurnImage loads the original and showBurnImageOriginal starts
 * BurnCountDownTimer. Releasing the press, pausing the activity or the timer running out all end
 * in restoreAfterBurn. The fields mPosition, onLongClick, receipt and burnTimer carry state
 * between these asynchronous callbacks.
 */
package club.brivoza.app.common.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.EventConstants;
import club.brivoza.app.common.tracking.ParamKeys;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.ui.adapter.GalleryPagerAdapter;
import club.brivoza.app.common.ui.fragment.GalleryFragment;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.common.PayEventActions;
import club.brivoza.app.pay.model.entity.SCostMybGetReceiptForViewPhotoVO;
import club.brivoza.app.ui.widget.CircleProgressBar;
import club.brivoza.app.ui.widget.CurrentTagLayout;
import club.brivoza.app.ui.widget.HackyViewPager;
import club.brivoza.app.ui.widget.SelfTagLayout;
import club.brivoza.app.user.UserBroadcasts;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.request.PutFirePicParam;
import club.brivoza.app.utils.DownloadHelper;
import club.brivoza.app.utils.DialogUtils;
import club.brivoza.app.utils.NoOpDownloadListener;
import club.brivoza.app.utils.KotlinUtilsKt;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.APIStatus;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.dialog.ConfirmDialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.chui.screenshot.ScreenShotHelper;
import com.ch.chui.screenshot.ScreenShotModel;
import com.ch.chui.text.ViewUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.liulishuo.okdownload.DownloadTask;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 照片浏览
 *
 */
public class UserPhotoGalleryActivity<T extends SUserImageVO> extends AppBaseActivity implements View.OnClickListener, GalleryPagerAdapter.GalleryActionListener {

    /**
     * Result extra key. Whenever a like is toggled, the whole targetPics list, with its updated
     * praise fields, is put under this key in the result Intent.
     */
    public static final String ON_PRAISED="ON_PRAISED";

    /**
     * Request code used by newInstance. The caller gets RESULT_OK either from the like handler,
     * which attaches data, or from finish when resultOk is set, which attaches none.
     */
    public static final int UPDATE_USER_VO = 2337;

    public static final String EXTRA_USER_INFO = "EXTRA_USER_INFO";
    public static final String EXTRA_TARGET_USER_ID = "EXTRA_TARGET_USER_ID";
    public static final String EXTRA_TARGET_IS_FEMALE = "EXTRA_TARGET_IS_FEMALE";

    /**
     * The list goes in as a Serializable extra, and initData casts it back to ArrayList<T> without
     * a check.
     */
    public static final String EXTRA_TARGET_PICS = "EXTRA_TARGET_PICS";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    /**
     * Read into mutePlay, which initData hands to the adapter as allowEdit.
     */
    public static final String MUTE_PLAY = "MUTE_PLAY";
    /**
     * Source code of the caller. A nonzero value is stamped on each item's _from, and the value 1
     * additionally enables the view-original tracking event in onLongClick.
     */
    public static final String EXTRA_FROM = "EXTRA_FROM";

    /**
     * Shared, mutable item list. praised, praiseCount, fired and _from are changed in place, and
     * the same list is returned to the caller.
     */
    public ArrayList<T> targetPics;
    public String targetUserId;
    /**
     * Index of the page on screen. onPageSelected updates it, and every action reads
     * targetPics.get(mPosition), so it must stay within the list bounds.
     */
    public int mPosition;
    /**
     * Snapshot of the signed-in user. A null value makes initData finish early. Comparing its id
     * with targetUserId decides whether the viewer is the owner.
     */
    public BaseUserVO mMyInfo;
    boolean targetIsFemale;
    public TextView tv_gallery_count;
    public TextView tv_gallery_code_fired;
    private HackyViewPager viewPager;
    public GalleryPagerAdapter<T> mAdapter;
    /**
     * Paid view-photo receipt taken from a PAY_SUCCESS broadcast. A non-owner needs it to open a
     * non-fire original, and restoreAfterBurn clears it, so one receipt covers one viewing.
     */
    SCostMybGetReceiptForViewPhotoVO receipt;

    /**
     * Viewing time in milliseconds. It is both the countdown length and the progress bar's max, so
     * onTick's remaining time maps straight onto the bar: with 5000, a tick that has 2300 ms left
     * sets the progress to 2300.
     */
    private int fireTime;
    /**
     * Stays null until loadFireTime succeeds or showBurnImageOriginal builds one from the cached
     * user.
     */
    private BurnCountDownTimer burnTimer;
    /**
     * Created anew on each video save and used by copyVideo to scan the saved file. onDestroy
     * disconnects it.
     */
    public MediaScannerConnection mMediaScannerConnection;
    /**
     * Container for the original image. getBurnImage shows it over the pager, and restoreAfterBurn
     * hides it again.
     */
    View orgImageLayout;
    ImageView orgImageView;
    View codeTipsLayout;
    public CheckBox cb_gallery_like;

    public TextView cb_gallery_like_txt;
    /**
     * 当前图片有标签
     */
    protected CurrentTagLayout currentTagLayout;
    /**
     * 自拍标签
     */
    protected SelfTagLayout selfTagLayout;
    protected View likeLayout, likeIcon;
    protected LottieAnimationView likeAnimView;
    /**
     * Countdown bar for the original-image viewing. Its max is fireTime and its progress is the
     * remaining milliseconds.
     */
    CircleProgressBar progressBar;
    public View btn_more;

    /**
     * Looping loading animation, shown from the long press until the original is displayed or the
     * viewing ends.
     */
    LottieAnimationView loadingAnim;

    /**
     * Starts the gallery for a result and uses a zoom-in enter transition. position must be a
     * valid index into targetPics, because initData reads that item directly.
     */
    public static <T extends SUserImageVO> void newInstance(Activity activity, String uid, boolean isFemale, ArrayList<T> targetPics, int position, boolean mutePlay, int fromSource) {
        Intent intent = new Intent(activity, UserPhotoGalleryActivity.class);
        intent.putExtra(EXTRA_TARGET_USER_ID, uid);
        intent.putExtra(EXTRA_TARGET_IS_FEMALE, isFemale);
        intent.putExtra(EXTRA_TARGET_PICS, targetPics);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(MUTE_PLAY, mutePlay);
        intent.putExtra(EXTRA_FROM, fromSource);
        activity.startActivityForResult(intent, UPDATE_USER_VO);
        activity.overridePendingTransition(R.anim.zoom_enter, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // The user refresh is asynchronous. Until it succeeds, burnTimer stays null and
        // showBurnImageOriginal falls back to the cached user's fire time.
        loadFireTime();
    }

    /**
     * Replaces the countdown with one built from the refreshed user's fire time. It runs at start
     * and again on a certification-change broadcast. Only onSuccess is handled, so a failed
     * refresh leaves the previous timer in place.
     */
    private void loadFireTime() {
        UserModule.sharedController().refreshUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO result) {
                UserPhotoGalleryActivity.this.fireTime = result.getFireTime();
                // Cancels the old timer before the reference is replaced, so a countdown that is
                // already running stops firing onTick and onFinish.
                if (burnTimer != null) {
                    burnTimer.cancel();
                }
                progressBar.setMax(fireTime);
                // With a 100 ms interval, the progress bar updates about ten times a second.
                burnTimer = new BurnCountDownTimer(fireTime, 100);
            }
        });
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_gallery;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        mWaitTimes = 0L;

        orgImageLayout = findViewById(R.id.ll_org_image);
        orgImageView = findViewById(R.id.gallery_org_imgae);
        currentTagLayout = findViewById(R.id.currentTag);
        selfTagLayout = findViewById(R.id.self_tag);
        cb_gallery_like = findViewById(R.id.cb_gallery_like);
        likeAnimView = findViewById(R.id.cb_gallery_like_anim);
        likeIcon = findViewById(R.id.ic_gallery_like);
        likeLayout = findViewById(R.id.cb_layout);
        cb_gallery_like_txt = findViewById(R.id.cb_gallery_like_txt);
        progressBar = findViewById(R.id.line_progress);
        btn_more = findViewById(R.id.btn_more);
        loadingAnim = findViewById(R.id.loading_anim);
        loadingAnim.setAnimation("loading_repeat_white_shadow.json");

        viewPager = findViewById(R.id.vp_gallery);
        // The adapter hosts one page per item, and its fragments are reached later through
        // getItemView(mPosition).
        mAdapter = new GalleryPagerAdapter<>(getSupportFragmentManager());
        mAdapter.setActionListener(this);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                // Counter text is one-based: position 0 in a list of 5 shows "1/5".
                tv_gallery_count.setText((position + 1) + "/" + targetPics.size());
                UserPhotoGalleryActivity.this.mPosition = position;

                // The overlay refresh and the zoom reset run 150 ms later on the main thread,
                // using the position captured by this callback. Only a GalleryFragment page has
                // its zoom reset.
                tv_gallery_count.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showImageButton(targetPics.get(position));
                        if (mAdapter.getItemView(position) instanceof GalleryFragment) {
                            ((GalleryFragment) mAdapter.getItemView(position)).resetZoom();
                        }
                    }
                }, 150);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // These views are looked up after the page listener is registered. The listener uses them
        // only when a page is selected, which happens after initView.
        tv_gallery_count = findViewById(R.id.tv_gallery_count);
        tv_gallery_code_fired = findViewById(R.id.tv_gallery_code_fired);
        codeTipsLayout = findViewById(R.id.ll_gallery_code_tips);
    }


    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_more).setOnClickListener(this);

        likeLayout.setOnClickListener(this);
        // While the like animation plays, the static icon is hidden. When the animation ends, the
        // animation view is removed and the icon returns.
        likeAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                likeIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                likeAnimView.setVisibility(View.GONE);
                likeIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shared placeholder text, used for toasts, log calls, popup entries and tracking values.
     */
    String emptyText = "";

    @SuppressWarnings("unchecked")
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Unchecked cast back to the element type the caller passed to newInstance.
        targetPics = (ArrayList<T>) getIntent().getSerializableExtra(EXTRA_TARGET_PICS);
        targetIsFemale=getIntent().getBooleanExtra(EXTRA_TARGET_IS_FEMALE, false);

        targetUserId = getIntent().getStringExtra(EXTRA_TARGET_USER_ID);
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        mutePlay = getIntent().getBooleanExtra(MUTE_PLAY, false);
        fromSource = getIntent().getIntExtra(EXTRA_FROM, 0);

        //获取最新的个人信息
        mMyInfo = UserModule.sharedController().getUserInfo();
        // Without a cached user, nothing can decide ownership, so the screen shows a toast,
        // finishes, and returns before the adapter gets any items.
        if (mMyInfo == null) {
            ToastUtils.showShort(emptyText);
            finish();
            return;
        }

        // Stamps the caller's source on every item so that the pages can see it.
        if (fromSource != 0) {
            for (int i = 0; i < targetPics.size(); i++) {
                targetPics.get(i)._from = fromSource;
            }
        }


        mAdapter.allowEdit = mutePlay;
        mAdapter.isOwner = isMySelf();
        mAdapter.currentIndex = mPosition;
        mAdapter.setItems(targetPics);
        // The "n/total" counter appears only when there is more than one item.
        if (targetPics.size() > 1) {
            tv_gallery_count.setVisibility(View.VISIBLE);
        } else {
            tv_gallery_count.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
        // ViewPager does not call onPageSelected when the requested item is already current, for
        // example position 0 on a new pager. That is why the overlays and the counter are set
        // directly below.
        viewPager.setCurrentItem(mPosition);
        // The self-tag text chooses a female or male pronoun from the target's gender flag.
        if(targetIsFemale) {
            selfTagLayout.setTagText("此照片与她的面容对比一致");
        }else{
            selfTagLayout.setTagText("此照片与他的面容对比一致");
        }
        showImageButton(targetPics.get(mPosition));
        tv_gallery_count.setText((mPosition + 1) + "/" + targetPics.size());

        // Empties the screenshot record list for this session. requestDelete adds one entry per
        // viewing, and onDestroy clears the list again.
        ScreenShotHelper.ids.clear();
        if (!isMySelf()) {
            boolean isFire = false;
            for (SUserImageVO vo : targetPics) {
                if (vo.hasOriginalUrl) {
                    isFire = true;
                    break;
                }
            }

        }
        // FLAG_SECURE keeps the window out of screenshots and screen recordings and blanks it in
        // the recent-apps view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }


    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{PayEventActions.PAY_SUCCESS, ScreenShotHelper.BROADCAST_TAKE_SCREEN_SHOT, UserBroadcasts.BROADCAST_CERT_CHANGE};
    }


    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // A payment for the photo owner is ignored. Otherwise, a non-null receipt extra is stored
        // for the next long press and the code tips are shown. A missing or null receipt changes
        // nothing.
        if (PayEventActions.PAY_SUCCESS.equals(action)) {

            if (intent.hasExtra(PayEventActions.EXTRA_RECEIPT_PHOTO_OWNER) && intent.getExtras().getBoolean(PayEventActions.EXTRA_RECEIPT_PHOTO_OWNER)) {
                return;
            }

            if (intent.hasExtra(PayEventActions.EXTRA_RECEIPT_PHOTO)) {
                Serializable serializable = intent.getExtras().getSerializable(PayEventActions.EXTRA_RECEIPT_PHOTO);
                if (serializable == null) {
                    return;
                }
                receipt = (SCostMybGetReceiptForViewPhotoVO) serializable;
                codeTipsLayout.setVisibility(View.VISIBLE);
            } else {
                return;
            }
        } else if (ScreenShotHelper.BROADCAST_TAKE_SCREEN_SHOT.equals(action)) {
            finish();

        } else if (UserBroadcasts.BROADCAST_CERT_CHANGE.equals(action)) {
            loadFireTime();
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the screenshot records and releases any media-scanner connection that a video
        // save left open.
        ScreenShotHelper.ids.clear();
        if (mMediaScannerConnection != null) {
            mMediaScannerConnection.disconnect();
        }
    }

    @Override
    public void finish() {
        // Sets RESULT_OK without data only when resultOk is true. Otherwise, whatever result the
        // like handler set is kept.
        if (resultOk) {
            setResult(RESULT_OK);
        }
        super.finish();

    }

    boolean resultOk = false;

    /**
     * 播放点赞动画
     */
    private void playLikeAnimation() {
        // Posted so that both views are laid out before ViewUtils.alignTo centres the animation on
        // the icon with the given offsets. cancelAnimation makes each play start from the
        // beginning.
        likeAnimView.post(() -> {
            ViewUtils.alignTo(likeAnimView, likeIcon, Gravity.CENTER, 0f, -4f);
            likeAnimView.cancelAnimation();
            likeAnimView.setVisibility(View.VISIBLE);
            likeAnimView.playAnimation();
        });
    }

    boolean mutePlay = false;
    int fromSource = 0;

    /**
     * Syncs the checkbox and the count text to the model. A praised item always shows its count.
     * An unpraised item shows a blank for 0, so praiseCount 3 shows "3" unchecked while 0 shows
     * nothing.
     */
    private void updateLikeState(SUserImageVO imageVO) {
        if (imageVO.praised) {
            cb_gallery_like.setChecked(true);
            cb_gallery_like_txt.setText(String.valueOf(imageVO.praiseCount));
        } else {
            if (imageVO.praiseCount == 0) {
                cb_gallery_like_txt.setText("");
            } else {
                cb_gallery_like_txt.setText(String.valueOf(imageVO.praiseCount));
            }
            cb_gallery_like.setChecked(false);
        }
    }

    protected void hideLikeLayout() {
        likeLayout.setVisibility(View.GONE);
    }

    protected void showLikeLayout() {
        likeLayout.setVisibility(View.VISIBLE);

    }

    /**
     * 根据当前图片刷新按钮、标签和点赞状态
     */
    public void showImageButton(SUserImageVO imageVO) {
        // Resets the current page and hides every overlay, then turns each one back on from the
        // item's flags. The sensitive branch runs last and overrides what the image branch showed.
        resetCurrentItem();

        tv_gallery_code_fired.setVisibility(View.GONE);

        codeTipsLayout.setVisibility(View.GONE);
        currentTagLayout.setVisibility(View.GONE);
        selfTagLayout.setVisibility(View.GONE);
        updateLikeState(imageVO);
        // For still images: an unfired fire item calls pauseCurrentItem and a fired one calls
        // resumeCurrentItem. A non-fire item that has an original and has been fired shows the
        // fired label. The button panel is then shown.
        if (!imageVO.isVideo()) {
            if (imageVO.fire) {
                if (imageVO.fired) {
                    resumeCurrentItem();
                } else {
                    pauseCurrentItem();
                }
            } else {
                if ((imageVO.hasOriginalUrl) && (imageVO.fired)) {
                    tv_gallery_code_fired.setVisibility(View.VISIBLE);
                }
            }
            showImageButtons(true);
        }
        // Sensitive items lose the more button, the like control and the button panel, and the
        // page is reset again.
        if (imageVO.sensitive) {
            btn_more.setVisibility(View.GONE);
            hideLikeLayout();
            resetCurrentItem();
            showImageButtons(false);
        } else {
            currentTagLayout.setVisibility(imageVO.currentTag ? View.VISIBLE : View.GONE);
            if (imageVO.currentTag) {
                currentTagLayout.setVideo(imageVO.isVideo());
            }
            selfTagLayout.setVisibility(imageVO.selfTag ? View.VISIBLE : View.GONE);
            // The owner's own fire items get no more menu. The check reads
            // targetPics.get(mPosition) rather than imageVO, so it assumes the two are the same
            // item.
            if (targetPics.get(mPosition).fire && (mMyInfo.id.equals(targetUserId))) {
                btn_more.setVisibility(View.GONE);
            } else {
                btn_more.setVisibility(View.VISIBLE);
            }

            // Owners cannot like their own items, so the like control is shown only to other
            // viewers.
            if (mMyInfo.id.equals(targetUserId)) {
                hideLikeLayout();
            } else {
                showLikeLayout();
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_more:
                // Builds the popup entries from the current item: a save entry for non-fire items
                // and a report entry for non-owners. An empty list is still passed to the popup.
                if (targetPics != null && targetPics.size() > 0) {
                    ArrayList<String> items = new ArrayList<>();
                    if (!targetPics.get(mPosition).fire) {
                        items.add(emptyText + (targetPics.get(mPosition).isVideo() ? emptyText : emptyText));
                    }
                    if (!mMyInfo.id.equals(targetUserId)) {
                        items.add(emptyText);
                    }
                    // The chosen entry is matched against the literal labels in the switch.
                    // Anything else falls to default and does nothing.
                    DialogUtils.showPopupList(getActivity(), btn_more, items, new Consumer<String>() {
                        @Override
                        public void accept(String item) throws Exception {
                            switch (item) {
                                // Tracks the save, then hands the item's display URL to
                                // DownloadHelper.
                                case "保存图片":
                                    GrowingTracker.newEventBuilder(EventConstants.SAVE_MEDIA)
                                            .addProperty(ParamKeys.photoPath, emptyText)
                                            .addProperty(ParamKeys.photoType, emptyText)
                                            .track2();
                                    DownloadHelper.INSTANCE.saveImage(getActivity(), targetPics.get(mPosition).getDisplayUrl());
                                    break;
                                case "保存视频":
                                    GrowingTracker.newEventBuilder(EventConstants.SAVE_MEDIA)
                                            .addProperty(ParamKeys.photoPath, emptyText)
                                            .addProperty(ParamKeys.photoType, emptyText)
                                            .track2();


                                    if (targetPics != null && targetPics.size() > 0) {
                                        if (targetPics.get(mPosition).isVideo()) {
                                            // A new scanner connection is made for each save.
                                            // copyVideo relies on it being set before it is
                                            // called.
                                            mMediaScannerConnection = new MediaScannerConnection(getActivity(), null);
                                            mMediaScannerConnection.connect();
                                            String url = targetPics.get(mPosition).videoUrl;
                                            // A network URL is first downloaded to
                                            // DownloadHelper's cache path for that URL, unless the
                                            // file is already there. Any other value is treated as
                                            // a local path and copied directly.
                                            if (URLUtil.isNetworkUrl(url)) {
                                                File file = new File(DownloadHelper.INSTANCE.getVideoFilePath(url));
                                                if (!file.exists()) {
                                                    DownloadHelper.INSTANCE.download(url, new NoOpDownloadListener() {
                                                        @Override
                                                        protected void completed(DownloadTask task) {
                                                            // Copies from the cache path that was computed
                                                            // before the download started.
                                                            copyVideo(file.getAbsolutePath());
                                                        }

                                                        @Override
                                                        protected void error(DownloadTask task, Exception cause) {
                                                            ToastUtils.showShort(emptyText);
                                                        }
                                                    });
                                                } else {
                                                    copyVideo(file.getAbsolutePath());
                                                }
                                            } else {
                                                copyVideo(url);
                                            }


                                        }
                                    }
                                    break;
                                case "举报":
                                    // Asks for confirmation, and the report is sent only when the
                                    // right-hand button is chosen. The item id is sent as a
                                    // string.
                                    String msg = (targetPics.get(mPosition).isVideo() ? "你将举报这个视频，确定吗？" : "你将举报这张照片，确定吗？");
                                    ConfirmDialogUtils.showConfirm(getActivity(), msg, "", "", new Consumer<EnumConfirmDialogButton>() {
                                        @Override
                                        public void accept(EnumConfirmDialogButton button) throws Exception {
                                            switch (button) {
                                                case RIGHT:
                                                    UserModule.sharedController().reportImage(targetPics.get(mPosition).id + "", new ApiCallback<CommonResult>() {
                                                        @Override
                                                        public void onSuccess(CommonResult result) {
                                                            super.onSuccess(result);
                                                            showToast("匿名举报成功");
                                                        }

                                                        @Override
                                                        public void onFailed(APIStatus status) {
                                                            super.onFailed(status);
                                                            showToast(emptyText);

                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            super.onFinish();

                                                        }
                                                    });
                                                    break;
                                            }
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
                }
                break;
            case R.id.cb_layout:

                // Taps are ignored while the like animation plays, so quick repeated taps cannot
                // count twice.
                if (likeAnimView.isAnimating()) {
                    return;
                }

                // The checkbox is flipped first and then compared with the model. For an unpraised
                // item with praiseCount 4, a tap checks it, so praised becomes true, the count
                // becomes 5, the animation plays and the server is told. The next tap unchecks it
                // and the count returns to 4.
                cb_gallery_like.setChecked(!cb_gallery_like.isChecked());
                SUserImageVO imageVO = targetPics.get(mPosition);
                if (cb_gallery_like.isChecked()) {
                    if (!imageVO.praised) {
                        imageVO.praised = true;
                        imageVO.praiseCount++;
                        updateLikeState(imageVO);
                        playLikeAnimation();
                        //返回点赞的item
                        Intent intent = new Intent();
                        intent.putExtra(ON_PRAISED, targetPics);
                        // Returns the updated list to the launching screen under ON_PRAISED.
                        setResult(RESULT_OK, intent);

                        UserModule.sharedController().praiseImage(imageVO.id, imageVO.praised, new ApiCallback<CommonResult>() {
                        });
                        GrowingTracker.newEventBuilder(EventConstants.PRAISE_PHOTO)
                                .track2();
                    }

                }
                // Un-praise path. The count is decremented only when the model was praised, so the
                // count cannot drop twice for one like.
                if (!cb_gallery_like.isChecked()) {
                    if (imageVO.praised) {
                        imageVO.praised = false;
                        imageVO.praiseCount--;
                        updateLikeState(imageVO);
                        //返回点赞的item
                        Intent intent = new Intent();
                        intent.putExtra(ON_PRAISED, targetPics);
                        setResult(RESULT_OK, intent);
                        UserModule.sharedController().praiseImage(imageVO.id, imageVO.praised, new ApiCallback<CommonResult>() {
                        });
                    }
                }
                //本地广播 返回点赞的item
                Intent intent = new Intent("SYNC_PARISE");
                intent.putExtra("img_id", imageVO.id);
                intent.putExtra("praised", imageVO.praised);
                intent.putExtra("praiseCount", imageVO.praiseCount);
                LocalBroadcasts.sendIntent(intent);
        }
    }

    /**
     * True while the finger is held. The asynchronous callbacks in requestDelete and getBurnImage
     * check it to decide whether to show the original or to restore the pager.
     */
    public boolean onLongClick = false;

    @Override
    public void onLongClick() {
        Log.e(emptyText, emptyText);
        SUserImageVO image = targetPics.get(mPosition);
        if (longClickStop(image)) return;

        onLongClick = true;
        //获取原图
        String url;
        if (image.fire) {
            url = image.url;
        } else if (isMySelf()) {
            url = image.url;
        } else {
            if (receipt == null) return;
            url = receipt.photoUrl;
        }

        if (!TextUtils.isEmpty(url)) {
            showImageButtons(false);
            setGone(R.id.line_progress);
            viewPager.setPagingEnabled(false);
            startLoading();
            requestDelete(url);
            // The view-original event is tracked only for the source value 1.
            if (fromSource == 1) {
                GrowingTracker.newEventBuilder(EventConstants.VIEW_ORIGINAL_PHOTO)
                        .track2();
            }
        }
    }

    /**
     * Returns true to block the original view. If GPS is enabled and the item has an original, it
     * shows a notice dialog first. Fire items are blocked when already fired, without an original,
     * or sensitive. Non-fire items are blocked the same way and also when blockOriginal is set.
     * For example, a non-fire item with an original and no other flags returns false.
     */
    public boolean longClickStop(SUserImageVO image) {
        if (LocationConfig.gpsEnabled && image.hasOriginalUrl) {
            MomentHelper.INSTANCE.showNoticeDialog(getActivity());
            return true;
        } else if (image.fire) {
            if (image.fired) {
                return true;
            }
            //没原图
            if (!image.hasOriginalUrl) {
                return true;
            }
            if (image.sensitive) {
                return true;
            }
        } else {
            if (image.fired) {
                return true;
            }
            if (image.blockOriginal) {
                return true;
            }
            //没原图
            if (!image.hasOriginalUrl) {
                return true;
            }
            if (image.sensitive) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClickUp() {
        onLongClick = false;
        hideProgress();
        viewPager.setPagingEnabled(true);
        Log.e(emptyText, emptyText);
        if (burnTimer != null) {
            burnTimer.cancel();
        }
        restoreAfterBurn();
        stopLoading();
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends any original-image viewing in progress.
        onClickUp();
        super.onPause();
    }

    @Override
    public void onClickIamge() {
        finish();
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    @Override
    public void showImageButtons(boolean show) {
        mRootView.findViewById(R.id.gallery_tips_panel).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Brings the pager back and rebuilds the overlays for the current item, guarded by the size
     * check. It hides the original and drops the receipt, so another paid view needs a new
     * payment.
     */
    private void restoreAfterBurn() {
        viewPager.setVisibility(View.VISIBLE);
        if (targetPics.size() > mPosition) {
            showImageButton(targetPics.get(mPosition));
        }
        orgImageLayout.setVisibility(View.GONE);
        receipt = null;
        stopLoading();
    }

    /**
     * Records a timestamped screenshot entry first. The owner goes straight to loading for fire
     * items. A non-owner's fire item is first reported through setFirePic, and a paid non-fire
     * item has its receipt consumed through deleteReceipt. On success, each path re-checks
     * onLongClick, because the finger may have lifted during the request. Failures show the server
     * message and restore.
     */
    public void requestDelete(final String originalUrl) {
        ScreenShotHelper.ids.add(new ScreenShotModel(System.currentTimeMillis(), isMySelf()));
        final SUserImageVO image = targetPics.get(mPosition);
        if (isMySelf()) {
            if (image.fire) {
                if (onLongClick) {
                    getBurnImage(image, originalUrl);
                } else {
                    onClickUp();
                }
            }
        } else if (image.fire) {
            PutFirePicParam req = new PutFirePicParam();
            req.imageId = String.valueOf(image.id);
            req.targetId = targetUserId;

            UserModule.sharedController().setFirePic(req, new ApiCallback<CommonResult>() {
                @Override
                public void onSuccess(CommonResult data) {
                    super.onSuccess(data);
                    if (onLongClick) {
                        getBurnImage(image, originalUrl);
                    } else {
                        onClickUp();
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    showToast(status.getMessage());
                    onClickUp();
                }
            });
        } else if (receipt != null) {
            PayServiceHolder.getPayController().deleteReceipt(targetPics.get(mPosition).id, targetUserId, receipt.receipt, new ApiCallback<CommonResult>() {
                @Override
                public void onSuccess(CommonResult data) {
                    super.onSuccess(data);
                    if (onLongClick) {
                        getBurnImage(image, originalUrl);
                    } else {
                        onClickUp();
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    showToast(status.getMessage());
                    onClickUp();
                }
            });
        }
    }


    /**
     * 去加载原图
     */
    public void getBurnImage(SUserImageVO image, String originalUrl) {
        // Shows the original layer and loads originalUrl into it with Glide, without animation.
        // Non-fire items get the thumbnail as a placeholder first; fire items do not.
        setVisible(R.id.ll_org_image);
        RequestOptions option = GlideImageLoader.INSTANCE.getOption(true);
        option.dontAnimate();
        RequestBuilder<Drawable> builder = Glide.with(getActivity()).load(originalUrl);
        if (!image.fire) {
            builder.thumbnail(Glide.with(this).load(image.thumUrl));
        }
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                //加载成功，如果是长按设置一下时间限制
                if (!isDestroyed() && onLongClick) {
                    showBurnImageOriginal();
                } else {
                    onClickUp();
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                ToastUtils.showShort(emptyText);
                onClickUp();
                return false;
            }
        }).apply(option).transition(DrawableTransitionOptions.withCrossFade()).into(orgImageView);
    }

    /**
     * A repeat count of -1 loops the Lottie animation until stopLoading hides it.
     */
    private void startLoading() {
        KotlinUtilsKt.show(loadingAnim);
        loadingAnim.setProgress(0f);
        loadingAnim.setRepeatCount(-1);
        loadingAnim.playAnimation();
    }

    private void stopLoading() {
        KotlinUtilsKt.hide(loadingAnim);
    }

    public void showBurnImageOriginal() {
        // Until the refreshed user comes back (or if its request failed), the cached user's viewing
        // time counts down
        if (burnTimer == null) {
            // Uses the cached user's fire time and builds the countdown only when loadFireTime has
            // not produced one.
            fireTime = mMyInfo.getFireTime();
            progressBar.setMax(fireTime);
            burnTimer = new BurnCountDownTimer(fireTime, 100);
        }
        //开始倒计时
        burnTimer.start();
        // Marks the item as fired, so longClickStop blocks later presses on it, and broadcasts the
        // item id through the user controller.
        targetPics.get(mPosition).fired = true;
        UserModule.sharedController().sendUserBroadcast(targetPics.get(mPosition).id);
        btn_more.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the pager's layout in place under the original image.
        viewPager.setVisibility(View.INVISIBLE);
        setVisible(R.id.line_progress);
        stopLoading();
    }

    /**
     * Compares the target id from the launch extras with the signed-in user's id.
     */
    public boolean isMySelf() {
        return targetUserId.equals(mMyInfo.id);
    }

    /**
     * Drives the viewing window. Each tick writes the remaining milliseconds to the progress bar,
     * so the bar shrinks from fireTime to 0. When it finishes, it restores the pager and
     * re-enables paging.
     */
    class BurnCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    总时间
         * @param countDownInterval 间隔时间
         */
        public BurnCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            restoreAfterBurn();
            viewPager.setPagingEnabled(true);
        }

        @Override
        public void onTick(long l) {
            progressBar.setProgress((int) (l));
        }
    }

    /**
     * Copies the video into DCIM. On success, it shows the saved path and, if the scanner is
     * connected, scans the file as video/mp4 and sends the media-scan broadcast. Errors show a
     * toast.
     */
    public void copyVideo(String video) {

        DownloadHelper.INSTANCE.downloadToDcim(video, new Consumer<String>() {
            @Override
            public void accept(final String path) throws Exception {
                ToastUtils.showLong("视频已保存至:" + path);
                if (mMediaScannerConnection.isConnected()) {
                    mMediaScannerConnection.scanFile(path, "video/mp4");
                    //发送媒体文件被更改的消息
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + path)));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtils.showShort(emptyText);
                throwable.printStackTrace();
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        // Light status-bar icons over the dark gallery, using the layout's own status-bar spacer
        // view.
        ImmersionBar.with(this)
                .statusBarDarkFont(false, 1f)
                .statusBarView(mRootView.findViewById(R.id.immersion_status_bar_view))
                .init();
    }


    /**
     * Calls onPageShow on the page at mPosition when the adapter has one. showImageButton calls it
     * for fire items not yet fired.
     */
    void pauseCurrentItem() {
        if (mAdapter != null && mAdapter.getItemView(mPosition) != null) {
            mAdapter.getItemView(mPosition).onPageShow();
        }
    }

    /**
     * Calls onPageHide on the page at mPosition when the adapter has one. showImageButton calls it
     * for fire items already fired.
     */
    void resumeCurrentItem() {
        if (mAdapter != null && mAdapter.getItemView(mPosition) != null) {
            mAdapter.getItemView(mPosition).onPageHide();
        }
    }

    /**
     * Calls onPageRecycle on the page at mPosition when the adapter has one. showImageButton calls
     * it before rebuilding the overlays and again for sensitive items.
     */
    void resetCurrentItem() {
        if (mAdapter != null && mAdapter.getItemView(mPosition) != null) {
            mAdapter.getItemView(mPosition).onPageRecycle();
        }
    }


}
