/*
 * Shows images that stay visible only for a timed countdown after they load, with buttons to save
 * an image, add it as a chat sticker, request a self-identification tag, or remove the time limit.
 * At creation the current user's fire time is fetched and turned into a countdown timer. Once a
 * subclass's image is ready, the burn phase starts: the subclass prepares its view, the
 * original-image layout and circular progress appear, and the timer drives the progress bar down.
 * A timer finish, a release after a long press, or a pause ends the burn through onBurnComplete,
 * while a plain release closes the screen. Subclasses supply the pages, image paths and burn
 * visuals through the abstract hooks, and a screenshot broadcast closes the viewer.
 */
package club.brivoza.app.common.fireimage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.EventConstants;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.tracking.ParamKeys;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.photo.ui.AliyunUploader;
import club.brivoza.app.ui.widget.CircleProgressBar;
import club.brivoza.app.ui.widget.CurrentTagLayout;
import club.brivoza.app.ui.widget.HackyViewPager;
import club.brivoza.app.ui.widget.SelfTagLayout;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.UserBroadcasts;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.ConfirmDialog;
import club.brivoza.app.utils.DownloadHelper;
import club.brivoza.app.utils.AppDirs;
import club.brivoza.app.utils.KotlinUtilsKt;
import club.brivoza.app.utils.NoOpDownloadListener;

import com.airbnb.lottie.LottieAnimationView;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.screenshot.ScreenShotManager;
import com.ch.chui.screenshot.ScreenShotModel;
import com.gyf.immersionbar.ImmersionBar;
import com.liulishuo.okdownload.DownloadTask;
import com.netease.nim.uikit.business.session.emoji.SmileyManager;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;

/**
 * 浏览阅后即焚图片界面
 */
public abstract class BaseBurnImageActivity extends AppBaseActivity implements View.OnClickListener, BurnImageListener {

    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    public static final String EXTRA_EDIT = "EXTRA_EDIT";
    public static final String EXTRA_TAGER_GENDER = "EXTRA_TAGER_GENDER";

    protected HackyViewPager viewPager;
    protected TextView pageCountText;
    protected ImageView fireButton;
    protected ImageView downloadButton;

    protected ImageView addEmojiButton;
    protected CurrentTagLayout currentTagLayout;
    protected SelfTagLayout selfTagLayout;
    protected CardView selfTagCard;
    protected CardView burnCard;

    protected LottieAnimationView loadingAnimation;
    protected View orgImageLayout;
    protected CircleProgressBar burnProgressBar;

    /**
     * Passed into each ScreenShotModel created in onImageReady.
     */
    protected boolean fromSelf = false;
    /**
     * Set by onLongClickImage and reset by onClickUp or onPause, which then complete the burn
     * instead of closing the screen.
     */
    protected boolean longClicked = false;
    /**
     * Zero-based, while the page counter shows it one-based.
     */
    protected int currentPosition;
    protected int pageCount;
    /**
     * Measured from ll_click_able in onPageViewLayout just before initPageViews runs, so
     * subclasses can size their pages from these values.
     */
    protected int viewWidth;
    protected int viewHeight;
    /**
     * Holds the model from the latest onImageReady and is released in onDestroy; it stays null if
     * no image became ready.
     */
    protected ScreenShotModel screenShotModel;

    /**
     * Static, so one handler serves every instance; finish removes this activity's burnRunnable
     * from it so a queued burn start cannot run after the screen closes.
     */
    protected static Handler handler = new Handler();

    /**
     * Starts the burn phase: the subclass prepares its view, then the original-image layout and
     * the progress ring appear, then the countdown starts. onImageReady runs it directly rather
     * than posting it.
     */
    protected Runnable burnRunnable = new Runnable() {
        @Override
        public void run() {
            prepareBurnView();
            orgImageLayout.setVisibility(View.VISIBLE);
            burnProgressBar.setVisibility(View.VISIBLE);
            startBurnTimer();
        }
    };

    /**
     * Treated as milliseconds, since it is both the countdown length and the progress bar maximum.
     */
    protected int fireTime;
    /**
     * Null until the user has loaded, and set back to null in finish. startBurnTimer,
     * stopBurnTimer and onImageReady all skip their work while it is null, so an image that
     * becomes ready before the user has loaded does not burn.
     */
    protected BurnCountDownTimer burnTimer;
    /**
     * 1 × 1024 × 1024 = 1,048,576 bytes; a downloaded GIF larger than this is refused as a
     * sticker.
     */
    final long maxGifSize = 1 * 1024 * 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);

        // The timer exists only after this asynchronous load succeeds.
        loadFireTime();
    }

    /**
     * Also re-run on a certification-change broadcast, so the timer can be rebuilt while the
     * screen is open.
     */
    private void loadFireTime() {
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO result) {

                applyUser(result);
            }

            // Cancels any old timer first so it cannot keep ticking or call onBurnComplete after
            // being replaced. The progress maximum is set before the new timer is built, so every
            // tick value fits within it.
            private void applyUser(BaseUserVO user) {
                fireTime = user.getFireTime();
                if (burnTimer != null) {
                    burnTimer.cancel();
                }

                burnProgressBar.setMax(fireTime);
                burnTimer = new BurnCountDownTimer(fireTime, 100);
            }
        });
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_moment_photos;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        fireButton = (ImageView) findViewById(R.id.btn_fired);
        pageCountText = (TextView) findViewById(R.id.tv_gallery_count);
        loadingAnimation = (LottieAnimationView) getView(R.id.la_max_progress);
        orgImageLayout = findViewById(R.id.ll_org_image);
        burnProgressBar = (CircleProgressBar) findViewById(R.id.line_progress);
        downloadButton = (ImageView) findViewById(com.obvatra.nim.R.id.btn_download);
        addEmojiButton = (ImageView) findViewById(R.id.btn_addemoji);
        currentTagLayout = (CurrentTagLayout) findViewById(R.id.cv_current_tag_layout);
        selfTagLayout = (SelfTagLayout) findViewById(R.id.self_tag);
        selfTagCard = (CardView) findViewById(R.id.cv_self_tag_paste);
        burnCard = (CardView) findViewById(R.id.cv_burn);
        viewPager = (HackyViewPager) findViewById(R.id.vp_gallery);

        // Empties the shared screenshot list so it holds only the models this screen adds in
        // onImageReady.
        ScreenShotManager.saveList.clear();
        loadingAnimation.setAnimation("loading_repeat_white_shadow.json");
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(com.netease.nim.avchatkit.R.id.btn_back).setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        addEmojiButton.setOnClickListener(this);
        selfTagCard.setOnClickListener(this);
        burnCard.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.BLACK)
                .statusBarDarkFont(false)
                .init();
    }

    /**
     * Dispatches on the clicked view id: back, download, add sticker, self-tag, or cancel burn.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == com.netease.nim.avchatkit.R.id.btn_back) {
            finish();
        } else if (view.getId() == com.obvatra.nim.R.id.btn_download) {
            // The event is tracked before the path check, so a tap is recorded even when no image
            // path exists.
            GrowingTracker.newEventBuilder(EventConstants.photoDownload)
                    .addProperty(ParamKeys.photoPath, "显摆")
                    .addProperty(ParamKeys.photoType, "图片")
                    .track2();
            if (getCurrentImagePath() == null) {
                ToastUtils.showShort("图片不存在，请重试");
                return;
            }

            DownloadHelper.INSTANCE.saveImage(getActivity(), getCurrentImagePath());
        } else if (view.getId() == R.id.btn_addemoji) {
            String path = getCurrentImagePath();
            if (path == null) {
                ToastUtils.showShort("图片不存在，请重试");
                return;
            }
            // The extension test is case-insensitive, so "a.GIF" counts as a GIF. Every other type
            // is saved locally as .jpg.
            boolean isGif = path.toLowerCase().endsWith(".gif");
            final String fileName = isGif ? ".gif" : ".jpg";
            // Each copy gets a unique name: the photo-filter directory, then the current time in
            // milliseconds, then ".gif" or ".jpg".
            final String filePath = AppDirs.getPhotoFilterDir() + System.currentTimeMillis() + fileName;

            NoOpDownloadListener listener = new NoOpDownloadListener() {
                @Override
                protected void completed(DownloadTask task) {
                    super.completed(task);
                    // The size is known only after the download, so an oversized GIF is caught
                    // here: it is rejected with a toast and nothing is uploaded.
                    long bytes = new File(filePath).length();
                    if (isGif && bytes > maxGifSize) {
                        BaseBurnImageActivity.this.showToast("GIF超过1M，不能添加到我的表情");
                        return;
                    }

                    ArrayList<String> localfiles = new ArrayList<>();
                    localfiles.add(filePath);
                    if (localfiles == null) {
                        return;
                    }

                    // Converts the path list into File objects for the uploader.
                    ArrayList<File> files = new ArrayList<>();
                    for (String file : localfiles) {
                        files.add(new File(file));
                    }
                    // Shown here, after the download, and hidden on success or on either failure
                    // branch.
                    BaseBurnImageActivity.this.showProgress();
                    // Two steps follow. First the file is uploaded under the IM_EMOJI_CUSTOM type,
                    // which yields URLs. Then addEmojiChecked registers those URLs with the
                    // server, and only when that succeeds is each URL added to the local sticker
                    // set.
                    AliyunUploader.Companion.uploadFiles(getActivity(), EnumUploadAliyunType.IM_EMOJI_CUSTOM, files, new ApiCallback<ArrayList<String>>() {
                        @Override
                        public void onSuccess(ArrayList<String> result) {
                            NimComponents.getNimController().addEmojiChecked(result, new ApiCallback<CommonResult>() {
                                @Override
                                public void onSuccess(CommonResult r) {
                                    for (String url : result) {
                                        SmileyManager.getInstance().addSticker(url);
                                    }
                                    BaseBurnImageActivity.this.hideProgress();
                                    BaseBurnImageActivity.this.showToast("已添加到聊天表情");
                                }

                                @Override
                                public void onFailed(APIStatus status) {
                                    BaseBurnImageActivity.this.showToast(status.getMessage());
                                    BaseBurnImageActivity.this.hideProgress();
                                }
                            });
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            BaseBurnImageActivity.this.showToast(status.getMessage());
                            BaseBurnImageActivity.this.hideProgress();
                        }
                    });
                }

                // A failed download only shows a toast; no progress is on screen yet because
                // showProgress runs only after a completed download.
                @Override
                protected void error(DownloadTask task, Exception e) {
                    super.error(task, e);
                    BaseBurnImageActivity.this.showToast("图片下载失败");
                }
            };
            // Starts copying the current image to the local path built above; the listener then
            // continues the flow.
            DownloadHelper.INSTANCE.downloadTo(getCurrentImagePath(), filePath, listener);
        } else if (view.getId() == R.id.cv_self_tag_paste) {
            // The explanation dialog appears only on the first tap. The flag is stored when the
            // dialog is shown, not when it is confirmed, so dismissing it still skips it next
            // time, and later taps go straight to onImageTipConfirmed.
            if (!Hawk.contains("SP_IMAGE_CAPTURE_DIALOG")) {
                ConfirmDialog.create(getActivity())
                        .setIcon(R.drawable.img_oneselfidentification_tip)
                        .setMessage("将与你的真人识别对比，对比一致则会为此照片贴上【本人】标识")
                        .setConfirmButton("马上开始", (dialog, config, text) -> {
                            onImageTipConfirmed();
                            return true;
                        }).show();
                Hawk.put("SP_IMAGE_CAPTURE_DIALOG", true);
            } else {
                onImageTipConfirmed();
            }
        } else if (view.getId() == R.id.cv_burn) {
            // Only the confirm button acts: it tracks the event and calls the subclass hook, while
            // the cancel button just closes the dialog.
            ConfirmDialog.create(getActivity())
                    .setMessage("取消阅后即焚后，其他用户查看这张照片将没有时间限制，取消后不可恢复。是否确定？")
                    .setConfirmButton("取消阅后即焚", (dialog, config, text) -> {
                        GrowingTracker.newEventBuilder(EventConstants.burnCancel).track2();
                        onBurnCancelConfirmed();
                        return true;
                    })
                    .setCancelText("再想想")
                    .show();
        }
    }

    /**
     * Does nothing here; subclasses override it to act after the self-tag tip is accepted.
     */
    protected void onImageTipConfirmed() {
    }

    /**
     * Does nothing here; subclasses override it to remove the time limit.
     */
    protected void onBurnCancelConfirmed() {
    }

    protected abstract void showImage(int position);

    protected abstract String getCurrentImagePath();

    /**
     * Reached from back, screenshot broadcasts and exitWithAnimation. It removes any queued burn
     * start, cancels the countdown and drops the timer, so a later onImageReady or startBurnTimer
     * does nothing.
     */
    @Override
    public void finish() {
        handler.removeCallbacks(burnRunnable);
        stopBurnTimer();
        burnTimer = null;

        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only the model from the latest onImageReady.
        ScreenShotManager.release(screenShotModel);
    }

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{ScreenShotManager.BROADCAST_SCREEN_SHOT, UserBroadcasts.BROADCAST_CERT_CHANGE};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // A certification change reloads the fire time and rebuilds the timer; a screenshot closes
        // the viewer.
        if (UserBroadcasts.BROADCAST_CERT_CHANGE.equals(action)) {
            loadFireTime();
        } else if (ScreenShotManager.BROADCAST_SCREEN_SHOT.equals(action)) {
            finish();
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    /**
     * A repeat count of -1 loops the animation until hideProgress. Resetting progress to 0 makes
     * each showing start from the first frame.
     */
    @Override
    public void showProgress() {
        KotlinUtilsKt.show(loadingAnimation);
        loadingAnimation.setProgress(0f);
        loadingAnimation.setRepeatCount(-1);
        loadingAnimation.playAnimation();
    }

    @Override
    public void hideProgress() {
        KotlinUtilsKt.hide(loadingAnimation);
        loadingAnimation.cancelAnimation();
    }

    /**
     * The order matters: measure first, then let the subclass build its pages, then set the
     * counter and show the page. In the counter, currentPosition + 1 is added before
     * concatenation, so position 2 of 5 reads "3/5".
     */
    @Override
    protected void onPageViewLayout() {
        viewWidth = mRootView.findViewById(R.id.ll_click_able).getMeasuredWidth();
        viewHeight = mRootView.findViewById(R.id.ll_click_able).getMeasuredHeight();

        initPageViews();

        pageCountText.setText(currentPosition + 1 + "/" + pageCount);
        showImage(currentPosition);
    }

    protected abstract void initPageViews();

    @Override
    public void onLongClickImage() {
        longClicked = true;
    }

    @Override
    public void onImageStartLoad(FireImageCallback callback) {
        showProgress();
    }

    @Override
    public void onImageFailedLoad() {
        hideProgress();
    }

    /**
     * Registers a screenshot model stamped with the current time, then hides the loader. If the
     * timer has loaded, the burn starts at once.
     */
    @Override
    public void onImageReady() {
        screenShotModel = new ScreenShotModel(System.currentTimeMillis(), fromSelf);
        ScreenShotManager.saveList.add(screenShotModel);

        hideProgress();

        if (burnTimer != null) {
            burnRunnable.run();
        }
    }

    protected abstract void prepareBurnView();

    /**
     * Releasing the finger turns off paging and stops the countdown, so a partly watched image
     * counts as finished. After a long press the image stays open in its burnt state; otherwise
     * the screen closes with a zoom animation.
     */
    @Override
    public void onClickUp() {
        hideProgress();

        viewPager.setPagingEnabled(false);
        stopBurnTimer();
        burnProgressBar.setVisibility(View.GONE);
        if (longClicked) {
            longClicked = false;
            onBurnComplete();
        } else {
            exitWithAnimation();
        }
    }

    /**
     * Mirrors onClickUp but never closes the screen; leaving the screen during a long-press burn
     * counts as a completed burn.
     */
    @Override
    protected void onPause() {
        viewPager.setPagingEnabled(false);
        stopBurnTimer();

        burnProgressBar.setVisibility(View.GONE);

        if (longClicked) {
            longClicked = false;
            onBurnComplete();
        }
        super.onPause();
    }

    /**
     * Reached from the timer finishing, from release after a long press, or from onPause. It
     * re-shows the current image, hides the burn views and lets the subclass reset its image
     * state.
     */
    protected void onBurnComplete() {
        showImage(currentPosition);
        burnProgressBar.setVisibility(View.GONE);
        orgImageLayout.setVisibility(View.GONE);
        resetImageState();
    }

    protected abstract void resetImageState();

    /**
     * overridePendingTransition must follow finish for the zoom exit to apply.
     */
    protected void exitWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    protected void startBurnTimer() {
        if (burnTimer != null) {
            burnTimer.start();
        }
    }

    protected void stopBurnTimer() {
        if (burnTimer != null) {
            burnTimer.cancel();
        }
    }

    /**
     * An inner class, so it can reach the activity's progress bar and onBurnComplete.
     */
    class BurnCountDownTimer extends CountDownTimer {

        BurnCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            onBurnComplete();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Progress is the remaining milliseconds against a maximum of fireTime, so the ring
            // empties as time runs out. For example, 3000 ms ticking every 100 ms gives about 30
            // updates.
            burnProgressBar.setProgress((int) millisUntilFinished);
        }
    }
}
