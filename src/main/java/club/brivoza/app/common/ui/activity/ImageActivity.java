/*
 * Full-screen viewer for one image given by intent extras, either a network URL or a local file
 * path. initData reads the extras, sets the tag overlays and the download button, and loads the
 * image into a zoomable PhotoView with Glide. When a thumbnail URL is given, Glide loads it as a
 * thumbnail request alongside the full image. Tapping the photo or the back button closes the
 * screen. The download button records a tracking event when EXTRA_PATH is set, then saves network
 * images through saveImageWithPermission and copies local ones into the DCIM folder.
 */
package club.brivoza.app.common.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.tracking.ParamKeys;
import club.brivoza.app.ui.widget.CurrentTagLayout;
import club.brivoza.app.ui.widget.SelfTagLayout;
import club.brivoza.app.utils.AppDirs;
import club.brivoza.app.utils.DownloadHelper;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.functions.Consumer;

import java.io.File;

public class ImageActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Extra keys read in initData; the boolean ones default to false when absent.
     */
    public static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
    public static final String EXTRA_IMAGE_THUMBNAIL = "EXTRA_IMAGE_THUMBNAIL";
    public static final String EXTRA_SHOW_DOWNLOAD = "EXTRA_SHOW_DOWNLOAD";
    public static final String EXTRA_SHOW_ISSELF = "EXTRA_SHOW_ISSELF";
    public static final String EXTRA_SHOW_ISCURRENT = "EXTRA_SHOW_ISCURRENT";
    public static final String EXTRA_ISFEMALE = "EXTRA_ISFEMALE";
    public static final String EXTRA_PATH = "EXTRA_PATH";
    private PhotoView photoView;
    private TextView countText;
    private CurrentTagLayout currentTagLayout;
    private SelfTagLayout selfTagLayout;
    private String imageUrl;
    private String thumbUrl;
    private boolean showDownload;
    private boolean isSelf;
    private boolean isCurrent;
    private boolean isFemale;
    private ImageView downloadButton;
    private String filePath;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_image;
    }

    @Override
    protected void initView(Bundle bundle) {
        photoView = mRootView.findViewById(R.id.img_view);
        countText = mRootView.findViewById(R.id.tv_gallery_count);
        downloadButton = mRootView.findViewById(R.id.btn_download);
        currentTagLayout = mRootView.findViewById(R.id.current_tag);
        selfTagLayout = mRootView.findViewById(R.id.self_tag);

        // A tap on the photo closes the viewer with the zoom_exit animation set here, with no
        // enter animation for the screen below.
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                finish();
                overridePendingTransition(0, R.anim.zoom_exit);
            }
        });

    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        thumbUrl = getIntent().getStringExtra(EXTRA_IMAGE_THUMBNAIL);
        showDownload = getIntent().getBooleanExtra(EXTRA_SHOW_DOWNLOAD, false);
        isSelf = getIntent().getBooleanExtra(EXTRA_SHOW_ISSELF, false);
        isCurrent = getIntent().getBooleanExtra(EXTRA_SHOW_ISCURRENT, false);
        isFemale = getIntent().getBooleanExtra(EXTRA_ISFEMALE, false);
        filePath = getIntent().getStringExtra(EXTRA_PATH);
        // The viewer always holds a single image, so the counter is fixed at 1/1.
        countText.setText("1/1");

        int currentVisibility = isCurrent ? View.VISIBLE : View.GONE;
        currentTagLayout.setVisibility(currentVisibility);
        // Each visibility change is also reported to VdsAgent, so the GrowingIO SDK sees it.
        VdsAgent.onSetViewVisibility(currentTagLayout, currentVisibility);
        int selfVisibility = isSelf ? View.VISIBLE : View.GONE;
        selfTagLayout.setVisibility(selfVisibility);
        VdsAgent.onSetViewVisibility(selfTagLayout, selfVisibility);
        // The self tag text is set even when the tag is hidden.
        selfTagLayout.setTagText(isFemale ? "此照片与她的面容对比一致" : "此照片与他的面容对比一致");

        if (showDownload) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }

        // An empty or null URL only shows a toast, and the PhotoView stays empty.
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtils.showShort("图片为空");
        } else {
            // dontAnimate turns off Glide's transition, so the thumbnail and the full image swap
            // without a crossfade.
            RequestOptions options = GlideImageLoader.INSTANCE.getOption(false).dontAnimate();
            // Anything that is not an http or https URL is treated as a local file path.
            if (URLUtil.isNetworkUrl(imageUrl)) {
                if (!TextUtils.isEmpty(thumbUrl)) {
                    Glide.with(getActivity())
                            .load(imageUrl)
                            .apply(options)
                            .thumbnail(Glide.with(getActivity()).load(thumbUrl))
                            .into(photoView);
                } else {
                    Glide.with(getActivity())
                            .load(imageUrl)
                            .apply(options)
                            .into(photoView);
                }
            } else {
                Glide.with(getActivity())
                        .load(new File(imageUrl))
                        .apply(options)
                        .into(photoView);
            }

        }

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the tracking SDK before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_download:
                // The tracking event is sent only when EXTRA_PATH was non-blank; the save below
                // runs either way.
                if (filePath != null && filePath.trim().length() > 0) {
                    GrowingTracker.newEventBuilder(EventNames.downloadImage)
                            .addProperty(ParamKeys.photoPath, filePath)
                            .addProperty(ParamKeys.photoType, "图片")
                            .track2();
                }
                // Network images go through saveImageWithPermission, which is given the toast
                // already on screen; any other path is copied into the DCIM directory.
                if (URLUtil.isNetworkUrl(imageUrl)) {
                    //save
                    Toast toast = Toast.makeText(getActivity(), "图片下载中", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                    DownloadHelper.INSTANCE.saveImageWithPermission(getActivity(), imageUrl, toast);
                } else {
                    DownloadHelper.INSTANCE.downloadFileRx(imageUrl, AppDirs.getDcimDir(), new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            onSaved(s);
                        }

                        public void onSaved(String s) throws Exception {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + s));
                            getActivity().sendBroadcast(intent);
                            ToastUtils.showLong("图片已存至：" + s);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            onError(throwable);
                        }

                        public void onError(Throwable throwable) throws Exception {
                            // Any error from the copy only shows a short failure toast.
                            ToastUtils.showShort("保存失败");
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void initImmersionBar() {
        // Light status-bar text, drawn over the placeholder view immersion_status_bar_view.
        ImmersionBar.with(this)
                .statusBarDarkFont(false, 1f)
                .statusBarView(findViewById(R.id.immersion_status_bar_view))
                .init();
    }
}
