/*
 * Shows the signed-in user's own photos and videos in a swipeable pager, and keeps a bottom
 * overlay in step with whichever item is on screen. initData reads the list, start index and mute
 * flag from the launching intent, waits for the config load, and only then builds the pager
 * through setupPhotoPager. Each page change writes mCurrentItemPosition and calls
 * showBottomLayout. Every action (delete, save, self-tag check, mask or burn-after-read restore)
 * acts on the item at that index in mPics and edits the shared item objects, so showBottomLayout
 * reflects what changed.
 */
package club.brivoza.app.photo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.Fire_Image_Type;
import club.brivoza.app.common.model.entity.SUserImageForDetailVO;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.EventConstants;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.tracking.ParamKeys;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ResultCallback;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.photo.adapter.PhotoPagerAdapter;
import club.brivoza.app.ui.widget.CurrentTagLayout;
import club.brivoza.app.ui.widget.SelfTagLayout;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.ui.dialog.UserLimitDialogs;
import club.brivoza.app.usercenter.UserCenterProvider;
import club.brivoza.app.usercenter.ui.activity.CertRealActivity;
import club.brivoza.app.usercenter.ui.badge.UploadAvatarDialog;
import club.brivoza.app.utils.ConfirmDialog;
import club.brivoza.app.utils.DialogUtils;
import club.brivoza.app.utils.DownloadHelper;
import club.brivoza.app.utils.NoOpDownloadListener;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.ui.activity.BaseActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;
import com.orhanobut.hawk.Hawk;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

/**
 * 我的相册浏览页
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MyPhotoGalleryActivity<T extends SUserImageVO>
        extends BaseActivity implements View.OnClickListener {

    // Intent keys: EXTRA_PICS holds a Serializable ArrayList of image items, EXTRA_PICS_INDEX the
    // starting page (default 0), and MUTE_PLAY a flag that is handed to the adapter's preview
    // mode.
    public static final String EXTRA_PICS = "EXTRA_PICS";
    public static final String EXTRA_PICS_INDEX = "EXTRA_PICS_INDEX";
    public static final String MUTE_PLAY = "MUTE_PLAY";

    // 底部悬浮层
    public View tv_process_tips;
    public View ll_bottom;
    protected CurrentTagLayout currentTagLayout;
    protected SelfTagLayout selfTagLayout;
    protected View selfTagButton;
    public Button btn_reset_fire;
    public Button btn_photo_like;

    // When true, showBottomLayout never makes the self-tag button visible. It is set from the
    // config before the pager exists, and stays false if the config load fails.
    protected boolean selfTagOff = false;
    boolean mutePlay = false;
    // Progress dialog taken from UploadAvatarDialog. verifySelfTag creates it on first use and
    // reuses it afterwards; onDestroy cancels it.
    Dialog dialog = null;

    private ViewPager photoPager;
    private TextView removeMaskView;
    private TextView cancelFireView;
    private LinearLayout fireLayout;

    public PhotoPagerAdapter previewAdapter;
    // mPics and mCurrentItemPosition are the state every handler shares. The page listener,
    // deletion and the initial setup write the index, and every action reads mPics at it.
    public ArrayList<T> mPics;
    public int mCurrentItemPosition;

    // Each video save disconnects the previous scanner and creates a fresh one; onDestroy
    // disconnects whatever is left.
    MediaScannerConnection mediaScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the base activity's swipe-back for this screen.
        setSwipeBackEnable(false);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_photo_mygallery;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_process_tips = findViewById(R.id.tv_process_tips);
        ll_bottom = findViewById(R.id.ll_bottom);
        currentTagLayout = findViewById(R.id.current_tag);
        selfTagLayout = findViewById(R.id.self_tag);
        selfTagButton = findViewById(R.id.btn_self_tag);
        btn_reset_fire = findViewById(R.id.btn_reset_fire);
        btn_photo_like = findViewById(R.id.btn_photo_like);
        removeMaskView = findViewById(R.id.btn_reset_mask_cancel);
        cancelFireView = findViewById(R.id.btn_reset_fire_cancel);
        fireLayout = findViewById(R.id.ll_rese_tfire);
        photoPager = findViewById(R.id.view_pager);
        selfTagButton.setClickable(false);
    }

    @Override
    protected void initListener() {
        // Every button routes to onClick, which dispatches on the view id.
        mRootView.findViewById(R.id.btn_photo_more).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_back).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_reset_fire).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_reset_mask_cancel).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_reset_fire_cancel).setOnClickListener(this);
        selfTagButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The cast is unchecked; if the extra is absent, mPics stays null and the index falls back
        // to 0.
        mPics = (ArrayList) getIntent().getSerializableExtra(EXTRA_PICS);
        mCurrentItemPosition = getIntent().getIntExtra(EXTRA_PICS_INDEX, 0);
        mutePlay = getIntent().getBooleanExtra(MUTE_PLAY, false);

        // The pager is built inside the callback, so selfTagOff already holds its final value when
        // showBottomLayout first runs.
        ConfigComponent.getConfigController().loadConfig(new club.brivoza.app.config.ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO config) {
                // Both paths build the pager; on failure selfTagOff keeps its default.
                MyPhotoGalleryActivity.this.selfTagOff = config.imageSelfTagOff;
                setupPhotoPager();
            }

            @Override
            public void onFailed() {
                setupPhotoPager();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the scanner and the self-tag progress dialog together with the activity.
        if (mediaScanner != null) {
            mediaScanner.disconnect();
        }

        if (dialog != null) {
            dialog.cancel();
        }

    }

    private void setupPhotoPager() {
        // A limit of 2 is set only for lists of three or more. With five items, up to two pages on
        // each side of the current one stay alive; shorter lists keep the ViewPager default.
        if (mPics != null && mPics.size() > 2) {
            photoPager.setOffscreenPageLimit(2);
        }

        previewAdapter = new PhotoPagerAdapter(
                getSupportFragmentManager(), mPics);
        previewAdapter.setPreviewMode(mutePlay);
        // The adapter is told the start index before being attached, so it knows which page opens
        // first.
        previewAdapter.setInitialPosition(mCurrentItemPosition);
        photoPager.setAdapter(previewAdapter);
        previewAdapter.notifyDataSetChanged();
        ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentItemPosition = position;
                showBottomLayout();
            }

        };
        photoPager.addOnPageChangeListener(mOnPageChangeListener);
        photoPager.setCurrentItem(mCurrentItemPosition);
        // The direct call makes the overlay describe the starting item whether or not
        // setCurrentItem fires a page-selected event for it.
        mOnPageChangeListener.onPageSelected(mCurrentItemPosition);
    }

    // Deletes the current item on the server. On success it removes the item locally, refreshes
    // the adapter and broadcasts the deleted id. If nothing is left, it also sends
    // UPLOAD_PHOTO_NOTIFY and closes the screen. The progress indicator stays up until onFinish.
    public void deletePhoto() {

        if (mPics != null && mPics.size() <= 0) {
            finish();
        }
        // The item is captured before the request, so the broadcast carries the deleted item's id
        // even after the list has shrunk.
        SUserImageForDetailVO currentImage = mPics.get(mCurrentItemPosition);

        showProgress();
        UserModule.sharedController().deleteImage(currentImage.id, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult result) {
                super.onSuccess(result);
                ToastUtils.showShort("删除成功");
                // The index is not changed, so it now points at the following item. Deleting index
                // 2 of 4 leaves index 2 showing the old index 3. Deleting the last item leaves the
                // index equal to the size, and showBottomLayout's bounds check then skips the
                // update.
                mPics.remove(mCurrentItemPosition);
                previewAdapter.notifyDataSetChanged();

                Intent intent = new Intent();
                intent.setAction("Broadcast_PHOTO_DELETE");
                intent.putExtra("ExtraKey_EXTRA_IMG_ID", currentImage.id);
                LocalBroadcasts.sendIntent(intent);
                if (mPics == null || mPics.isEmpty()) {
                    LocalBroadcasts.sendAction("UPLOAD_PHOTO_NOTIFY");
                    finish();
                }
                // Refreshes the overlay for whichever item now sits at the unchanged index.
                showBottomLayout();
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort(status.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }

    // Rebuilds the overlay from the item at mCurrentItemPosition: like count, current-tag and
    // self-tag badges, the self-tag button, the burn-after-read bar and the remove-mask button. An
    // index at or past the end leaves the views untouched.
    public void showBottomLayout() {
        if (mCurrentItemPosition < mPics.size()) {
            SUserImageVO currentImage = mPics.get(mCurrentItemPosition);

            btn_photo_like.setText(currentImage.praiseCount + "人点赞");
            btn_photo_like.setVisibility(Button.VISIBLE);
            if (currentImage.currentTag) {
                currentTagLayout.setVisibility(View.VISIBLE);
                currentTagLayout.setVideo(currentImage.isVideo());
            } else {
                currentTagLayout.setVisibility(View.GONE);
            }
            // An untagged photo hides the self-tag badge and offers the button, unless selfTagOff
            // is set. In that case the button keeps whatever visibility it had before.
            if (!currentImage.selfTag && !currentImage.isVideo()) {
                selfTagLayout.setVisibility(View.GONE);

                if (!selfTagOff) {
                    selfTagButton.setVisibility(View.VISIBLE);
                }
            } else {
                // For videos and already-tagged photos, the badge shows only when selfTag is set.
                // The button becomes INVISIBLE rather than GONE, so it still takes up its space.
                if (currentImage.selfTag) {
                    selfTagLayout.setVisibility(View.VISIBLE);
                    selfTagLayout.setTagText("此照片与你的面容对比一致");
                } else {
                    selfTagLayout.setVisibility(View.GONE);
                }
                //隐藏添加自我标识入口
                selfTagButton.setVisibility(View.INVISIBLE);
            }

            // Burn-after-read items show the bar with the count of viewers who burned the photo;
            // other items hide it.
            if (currentImage.fire) {
                setFireLayoutVisibility(View.VISIBLE);
                btn_reset_fire.setText("已有" + currentImage.fireCount + "人查看烧毁了这张照片");
            } else {
                setFireLayoutVisibility(View.GONE);
            }
            Fire_Image_Type imageType = currentImage.getImageType();
            // Only the two masked image types offer mask removal; every other type hides the
            // button.
            if (imageType.equals(Fire_Image_Type.ORIGIN_MASK_IMAGE)
                    || imageType.equals(Fire_Image_Type.FIRE_MASK_IMAGE)) {
                removeMaskView.setVisibility(View.VISIBLE);
            } else {
                removeMaskView.setVisibility(View.GONE);
            }

        }
    }

    // First loads the current user. Without real-name certification it shows the limit dialog and
    // stops. Otherwise it shows the progress dialog and asks the server to compare the current
    // photo with the user's certified face. On a match it marks the photo as self-tagged; on a
    // mismatch it offers to redo certification.
    private void verifySelfTag() {

        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO user) {
                if (!user.hasRealCert()) {
                    UserLimitDialogs.INSTANCE.showFaceTagDialog(MyPhotoGalleryActivity.this);
                    return;
                }

                if (dialog == null) {
                    UploadAvatarDialog uploadAvatarDialog = new UploadAvatarDialog(getActivity());
                    dialog = uploadAvatarDialog.getDialog();
                }
                dialog.show();
                // The item is read when the user load returns, so the comparison uses whatever
                // page is showing at that moment.
                SUserImageVO currentImage = mPics.get(mCurrentItemPosition);

                UserModule.sharedController().putPhotoCompare(currentImage.id, new ApiCallback<CommonResult>() {
                    @Override
                    public void onSuccess(CommonResult commonResult) {
                        ToastUtils.showLong("真人识别通过");
                        GrowingTracker.newEventBuilder(EventConstants.SELF_TAG_PASS).track2();
                        // Setting the flag on the shared item makes the next showBottomLayout show
                        // the badge and hide the button.
                        currentImage.selfTag = true;
                        showBottomLayout();
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        GrowingTracker.newEventBuilder(EventConstants.SELF_TAG_FAIL).track2();
                        ConfirmDialog e = ConfirmDialog.create(getActivity())
                                .setMessage("照片与你的真人识别对比不一致，请使用清晰的正脸照片进行识别")
                                .setConfirmButton("更新真人识别", (view, tag, dialog) -> {
                                    GrowingTracker.newEventBuilder(EventConstants.SELF_TAG_UPDATE_CERT).track2();
                                    Intent intent = new Intent(getActivity(), CertRealActivity.class);
                                    startActivity(intent);
                                    return true;
                                }).setCancelButton("好的", (view, tag, dialog) -> true);
                        e.show();
                    }

                    @Override
                    public void onFinish() {
                        // Skips the cancel once the activity is gone, so the dialog window is not
                        // touched after teardown.
                        if (getActivity() != null && !getActivity().isDestroyed()) {
                            dialog.cancel();
                        }
                    }
                });
            }
        });

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Passes the click to the analytics agent before dispatching on the view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_reset_fire: {
                SUserImageForDetailVO currentimage = mPics.get(mCurrentItemPosition);
                // The id is passed to the burn-viewer list as a string, built by concatenation.
                UserCenterProvider.obtainFlow().openFireImageList(getActivity(), "" + currentimage.id);
                break;
            }
            case R.id.btn_reset_mask_cancel:
                confirmRestoreImage("shade");
                break;
            case R.id.btn_reset_fire_cancel:
                confirmRestoreImage("fire");
                break;
            case R.id.btn_self_tag:
                // The Hawk flag is stored as soon as the intro dialog is shown, not when it is
                // confirmed. Dismissing that first dialog still means every later tap goes
                // straight to verifySelfTag.
                if (!Hawk.contains("SP_IMAGE_CAPTURE_DIALOG")) {
                    ConfirmDialog e = ConfirmDialog.create(this)
                            .setIcon(R.drawable.img_oneselfidentification_tip)
                            .setMessage("将与你的真人识别对比，对比一致则会为此照片贴上【本人】标识")
                            .setConfirmButton("马上开始", (view, tag, dialog) -> {
                                GrowingTracker.newEventBuilder(EventConstants.SELF_TAG_START).track2();
                                verifySelfTag();
                                return true;
                            });
                    e.show();
                    Hawk.put("SP_IMAGE_CAPTURE_DIALOG", true);
                } else {
                    verifySelfTag();
                }
                break;
            case R.id.btn_photo_more: {
                // The button is tinted while the popup is open; the dismiss listener below clears
                // the background.
                findViewById(R.id.btn_photo_more).setBackgroundColor(Color.parseColor("#0C000000"));
                ArrayList<String> menuItems = new ArrayList<>();
                // The save label is built by concatenation and must exactly match a case label in
                // accept, or the tap falls through the switch. An empty list produces an empty
                // menu.
                if (mPics != null && mPics.size() > 0) {
                    menuItems.add("保存" + (mPics.get(mCurrentItemPosition).isVideo() ? "视频" : "图片"));
                    menuItems.add("删除");
                }
                DialogUtils.showPopupList(getActivity(), findViewById(R.id.btn_photo_more), menuItems, new Consumer<String>() {
                    @Override
                    public void accept(String tag) throws Exception {
                        switch (tag) {
                            case "保存图片": {
                                GrowingTracker.newEventBuilder(EventConstants.SAVE_MEDIA)
                                        .addProperty(ParamKeys.SOURCE, "相册")
                                        .addProperty(ParamKeys.MEDIA_TYPE, "图片").track2();

                                if (mPics != null && mPics.size() > 0) {
                                    // Burn-after-read items are saved from url, all others from
                                    // getDisplayUrl.
                                    if (mPics.get(mCurrentItemPosition).fire) {
                                        DownloadHelper.INSTANCE.saveImage(getActivity(), mPics.get(mCurrentItemPosition).url);
                                    } else {
                                        DownloadHelper.INSTANCE.saveImage(getActivity(), mPics.get(mCurrentItemPosition).getDisplayUrl());
                                    }
                                }
                                break;
                            }

                            case "保存视频": {
                                GrowingTracker.newEventBuilder(EventConstants.SAVE_MEDIA)
                                        .addProperty(ParamKeys.SOURCE, "相册")
                                        .addProperty(ParamKeys.MEDIA_TYPE, "视频").track2();

                                // For a network URL, the locally cached file is used if
                                // getVideoFilePath already points at an existing file. Otherwise
                                // the video is downloaded first, and the URL itself is then handed
                                // to saveVideoToAlbum. Non-network paths are passed straight
                                // through.
                                if (mPics != null && mPics.size() > 0 && mPics.get(mCurrentItemPosition).isVideo()) {
                                    if (mediaScanner != null) {
                                        mediaScanner.disconnect();
                                    }
                                    // MediaScannerConnection.connect is asynchronous, so the scan
                                    // in saveVideoToAlbum only happens if the connection is ready
                                    // by the time the copy finishes.
                                    mediaScanner = new MediaScannerConnection(getActivity(), null);
                                    mediaScanner.connect();

                                    String videoUrl = mPics.get(mCurrentItemPosition).videoUrl;
                                    if (URLUtil.isNetworkUrl(videoUrl)) {
                                        File file = new File(DownloadHelper.INSTANCE.getVideoFilePath(videoUrl));
                                        if (!file.exists()) {
                                            DownloadHelper.INSTANCE.download(videoUrl, new NoOpDownloadListener() {
                                                @Override
                                                protected void completed(com.liulishuo.okdownload.DownloadTask task) {
                                                    saveVideoToAlbum(videoUrl);
                                                }

                                                @Override
                                                protected void error(com.liulishuo.okdownload.DownloadTask task, Exception e) {
                                                    ToastUtils.showShort("视频保存失败");
                                                }
                                            });
                                        } else {
                                            saveVideoToAlbum(file.getAbsolutePath());
                                        }
                                    } else {
                                        saveVideoToAlbum(videoUrl);
                                    }
                                }
                                break;
                            }
                            case "删除":
                                // The confirm text depends on the media type; only the confirm
                                // button calls deletePhoto.
                                String message = mPics.get(mCurrentItemPosition).isVideo() ? "确定删除这个视频吗？" : "确定删除这张照片吗？";
                                ConfirmDialog e = ConfirmDialog.create(getActivity())
                                        .setTitleText(message)
                                        .setConfirmButton("确定删除", (view, tag1, dialog) -> {
                                            deletePhoto();
                                            return true;
                                        }).setCancelText("取消");
                                e.show();
                                break;
                        }
                    }
                }).setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        findViewById(R.id.btn_photo_more).setBackground(null);
                    }
                });
                break;
            }
        }

    }

    /**
     * @param value shade:移除打码，显示原图；fire:取消阅后即焚
     */
    public void confirmRestoreImage(final String value) {
        // These defaults are the burn-after-read texts. Any value other than "shade" keeps them
        // and is tracked as a cancel-fire event.
        String message = "取消阅后即焚后，其他用户查看这张照片将没有时间限制，取消后不可恢复。是否确定？";
        String confirmText = "取消阅后即焚";
        if (value.equals("shade")) {
            GrowingTracker.newEventBuilder(EventConstants.REMOVE_MASK_SHOW).track2();
            message = "将移除这张照片的打码贴图和涂鸦，显示原图，移除后不可恢复。你确定吗？";
            confirmText = "移除打码";
        } else {
            GrowingTracker.newEventBuilder(EventConstants.CANCEL_FIRE_SHOW).track2();
        }
        ConfirmDialog e = ConfirmDialog.create(getActivity())
                .setMessage(message)
                .setConfirmButton(confirmText, (view, tag, dialog) -> {
                    // The request starts first and tracking follows; the callback returns true,
                    // which closes the dialog.
                    putRestoreImage(value);
                    if (value.equals("shade")) {
                        GrowingTracker.newEventBuilder(EventConstants.REMOVE_MASK_CONFIRM).track2();
                    } else {
                        GrowingTracker.newEventBuilder(EventConstants.CANCEL_FIRE_CONFIRM).track2();
                    }
                    return true;
                }).setCancelText("再想想");
        e.show();
    }

    // Reset to true at the start of each restore request and cleared by onFailed. onFinish reads
    // it, because onSuccess is not overridden here.
    boolean restoreSucceeded = true;

    // Sends the restore request of the given type for the current item. On a successful finish,
    // "shade" switches the shown image to its unmasked URL and reloads it in the page's fragment.
    // Any other type clears the burn-after-read state.
    public void putRestoreImage(final String type) {
        showProgress();
        restoreSucceeded = true;
        UserCenterProvider.obtainController().restoreImage(mPics.get(mCurrentItemPosition).id, type, new ApiCallback<CommonResult>() {
            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort(status.getMessage());
                restoreSucceeded = false;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
                if (restoreSucceeded) {
                    if (type.equals("shade")) {
                        removeMaskView.setVisibility(View.GONE);
                        // The source of the unmasked URL depends on burn state. A plain photo
                        // takes url. A photo that is, or was, burn-after-read takes initUrl, which
                        // is then cleared.
                        boolean isFire = mPics.get(mCurrentItemPosition).fire;
                        boolean isCanclFire = mPics.get(mCurrentItemPosition).isCanclFire;
                        if (!isFire && !isCanclFire) {
                            mPics.get(mCurrentItemPosition).furUrl = mPics.get(mCurrentItemPosition).url;
                        } else {
                            mPics.get(mCurrentItemPosition).furUrl = mPics.get(mCurrentItemPosition).initUrl;
                            mPics.get(mCurrentItemPosition).initUrl = null;
                        }
                        // The fragment is looked up by the same index and cast directly, so the
                        // adapter must hold PhotoAndVideoGalleryFragment instances in page order.
                        PhotoAndVideoGalleryFragment fragment = ((PhotoAndVideoGalleryFragment) previewAdapter.getFragments().get(mCurrentItemPosition));
                        fragment.loadImage(mPics.get(mCurrentItemPosition).furUrl);
                    } else {
                        fireLayout.setVisibility(View.GONE);
                        // Flipping both flags keeps the bar hidden on later showBottomLayout
                        // calls. A later mask removal then takes the initUrl branch above.
                        mPics.get(mCurrentItemPosition).fire = false;
                        mPics.get(mCurrentItemPosition).isCanclFire = true;
                    }
                }
            }
        });
    }

    // Copies the video into DCIM through DownloadHelper. On success it shows the saved path and,
    // if the scanner is connected, scans the file and broadcasts a media-scan intent so gallery
    // apps list it. On failure it shows an error toast.
    private void saveVideoToAlbum(String path) {
        DownloadHelper.INSTANCE.downloadToDcim(path, new Consumer<String>() {
            @Override
            public void accept(String videoPath) throws Exception {
                ToastUtils.showLong("视频已保存至:" + videoPath);
                // If the scanner has not connected yet, the file is still saved but no scan is
                // requested.
                if (mediaScanner.isConnected()) {
                    mediaScanner.scanFile(videoPath, "video/mp4");
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + videoPath)));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtils.showShort("视频保存失败");
                throwable.printStackTrace();
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        // Dark status-bar icons, using the layout's placeholder view as the status-bar area.
        ImmersionBar.with(this).
                statusBarDarkFont(true, 0.5f).
                statusBarView(mRootView.findViewById(R.id.immersion_status_bar_view)).init();
    }

    // Used by showBottomLayout; putRestoreImage hides fireLayout directly.
    private void setFireLayoutVisibility(int visible) {
        fireLayout.setVisibility(visible);
    }
}
