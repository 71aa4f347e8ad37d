/*
 * Lets the user post a video moment, where the video either arrives with the start intent or is
 * picked from the album and re-encoded into an MP4 in the cache directory. initData fills the
 * shared video field, either at once or later from the Mp4Composer listener. onClick plays that
 * video, and publish uploads its thumbnail and then the file before sending the moment. The
 * processing flag links a running compose to the loading dialog's back-key handler, which asks
 * before leaving the screen. With no video set, publish sends a text-only moment unless
 * showNoCoterie() returns true.
 */
package club.brivoza.app.moment.ui.activity.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.R;
import club.brivoza.app.moment.model.entity.MomentVideo;
import club.brivoza.app.moment.model.entity.SCoterieVO;
import club.brivoza.app.moment.model.menum.EnumMomentType;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.request.CreateMomentParam;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.moment.ui.activity.BaseMomentVideoPlayActivity;
import club.brivoza.app.photo.ui.AliyunUploader;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.AudioDurationUtil;

import com.ch.base.BaseApplication;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.dialog.LoadingDialog;
import com.daasuu.mp4compose.composer.Mp4Composer;
import com.kyleduo.switchbutton.SwitchButton;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.Filter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * des:  视频发布页
 */
public class MomentPostVideoActivity extends MomentPostTextActivity {

    CardView cardImage;
    ImageView thumbImage;
    ImageView playImage;
    SwitchButton burnSwitch;
    private ImageView burnIcon;

    /**
     * Null until a video comes in through the intent or a compose completes. Once set, onClick
     * opens the player and publish takes the video branch.
     */
    MomentVideo video;

    /**
     * True from the start of a compose until onCompleted or onFailed runs. Only the loading
     * dialog's back-key handler reads it.
     */
    boolean processing = false;

    /** taken: a video taken with 实拍, posted as it is; null opens the album to pick one. */
    public static void start(Activity context, SCoterieVO coterie, BaseUserVO user, MomentVideo taken) {
        // initData reads "extra_video" back as a MomentVideo. Passing a null taken therefore leads
        // to the album picker instead of the preview.
        Intent intent = new Intent(context, MomentPostVideoActivity.class);
        intent.putExtra("extra_coterie", coterie);
        intent.putExtra("USER_INFO", user);
        intent.putExtra("extra_video", taken);
        context.startActivity(intent);
    }

    @Override
    final int getContentLayoutId() {
        return R.layout.activity_moment_post_video;
    }

    @Override
    protected final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        cardImage = findViewById(R.id.card_image);
        thumbImage = findViewById(R.id.image);
        playImage = findViewById(R.id.image_post_video_play);
        burnSwitch = findViewById(R.id.sb_moment_post_audio_burn);
        burnIcon = findViewById(R.id.image_moment_post_audio_burn);
        // Any playback on the application-wide audio player is stopped once the views are found. A
        // null player is skipped.
        if (AppApplicationLike.playAudioUtil != null && AppApplicationLike.playAudioUtil.isPlaying()) {
            AppApplicationLike.playAudioUtil.stop();
        }
    }

    @Override
    protected final void initListener() {
        super.initListener();
        cardImage.setOnClickListener(this);
        // The switch only swaps the icon here. Its checked state is read later by publish into
        // video.fire.
        burnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    burnIcon.setImageResource(R.mipmap.ic_burnafterreaded_a);
                } else {
                    burnIcon.setImageResource(R.mipmap.ic_burnafterreaded);
                }
            }
        });
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A video passed in is shown as it is, with no compose step, so processing stays false.
        video = (MomentVideo) getIntent().getSerializableExtra("extra_video");
        if (video != null) {
            GlideImageLoader.INSTANCE.loadImageWithDefault(this, video.thumb, 0, thumbImage);
            playImage.setVisibility(View.VISIBLE);
            return;
        }
        // The picker is set up and launched here. The results come back asynchronously through the
        // two Action callbacks below.
        Album.video(this) // 选择视频。
                .singleChoice()
                .requestCode(77777)
                .camera(false)
                .filterMimeType(new Filter<String>() {
                    // Returns true for every mime type other than "video/mp4".
                    @Override
                    public final boolean filter(String attribute) {
                        String mimeType = attribute;
                        return !mimeType.equals("video/mp4");
                    }
                })
                .filterDuration(new Filter<Long>() {
                    @Override
                    public final boolean filter(Long attribute) {
                        // Returns true when the duration is 16000 or more.
                        Long duration = attribute;
                        return duration >= 16000L;
                    }
                })
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public final void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        try {
                            ArrayList<AlbumFile> mAlbumFiles = result;

                            switch (requestCode) {
                                case 77777: {
                                    // The picker is single-choice, so only the first entry is
                                    // used.
                                    AlbumFile file = mAlbumFiles.get(0);
                                    // The output name comes from the current time to the second,
                                    // under the app cache directory.
                                    final File outputFile = new File(BaseApplication.getInstance().getCacheDir()
                                            .getAbsolutePath(), "VIDEO_" +
                                            new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                                                    .format(new Date()) + ".mp4");

                                    int targetWidth, targetHeight, rotationValue;

                                    android.media.MediaMetadataRetriever retriever = new android
                                            .media.MediaMetadataRetriever();
                                    int width, height;
                                    try {
                                    retriever.setDataSource(file.getPath());
                                    width = Integer.valueOf(retriever.extractMetadata
                                            (android.media.MediaMetadataRetriever
                                                    .METADATA_KEY_VIDEO_WIDTH));
                                    height = Integer.valueOf(retriever.extractMetadata
                                            (android.media.MediaMetadataRetriever
                                                    .METADATA_KEY_VIDEO_HEIGHT));
                                    String rotationString = retriever.extractMetadata(
                                            android.media.MediaMetadataRetriever
                                                    .METADATA_KEY_VIDEO_ROTATION);
                                    // A missing rotation tag is treated as 0.
                                    rotationValue = rotationString == null ? 0 : Integer.valueOf(rotationString);
                                    // The retriever is released on every path, including when an
                                    // exception is thrown above.
                                    } finally {
                                    retriever.release();
                                    }

                                    // When either side is over 720, the shorter side becomes 720
                                    // and the longer side keeps the ratio. For example, 1920x1080
                                    // gives targetWidth 1920/1080*720 = 1280 and targetHeight 720.
                                    // 1080x1920 gives 720x1280. A 1000x500 source gives 1440x720.
                                    // Sources with both sides at or under 720 keep their size.
                                    final int max = 720;
                                    if (width > max || height > max) {
                                        if (width > height) {
                                            targetWidth = (int) ((double) width / height * max);
                                            targetHeight = max;
                                        } else {
                                            targetWidth = max;
                                            targetHeight = (int) ((double) height / width * max);
                                        }
                                    } else {
                                        targetWidth = width;
                                        targetHeight = height;
                                    }

                                    final int rotation = rotationValue;
                                    // An arithmetic swap of targetWidth and targetHeight, done
                                    // only for rotations other than 90 and 270. For 1280x720, the
                                    // sum 2000 gives width 720 and height 1280.
                                    if (rotation != 90 && rotation != 270) {
                                        targetHeight = targetHeight + targetWidth;
                                        targetWidth = targetHeight - targetWidth;
                                        targetHeight = targetHeight - targetWidth;
                                    }

                                    // The back-key handler in showProgress reads this flag. It is
                                    // set before the work starts, and both callbacks clear it.
                                    processing = true;
                                    showProgress();
                                    // This assignment swaps the two again. For rotation 0 or 180
                                    // the two swaps cancel, so 1280x720 is passed to size as
                                    // 1280x720. For rotation 90 or 270 only this swap applies, so
                                    // 1280x720 becomes 720x1280.
                                    final int finalWidth = targetHeight;
                                    final int finalHeight = targetWidth;
                                    // The composer runs in the background. Its listener posts all
                                    // view work through runOnUiThread.
                                    new Mp4Composer(file.getPath(), outputFile.getPath())
                                            .size(finalWidth, finalHeight).listener(new Mp4Composer.Listener() {
                                        @Override
                                        public final void onCompleted() {
                                            processing = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    MomentPostVideoActivity.this.hideProgress();
                                                    // mFinishDialog may have been opened by the back-key
                                                    // handler while the compose ran. It is closed
                                                    // because the work is now done.
                                                    if (mFinishDialog != null && mFinishDialog.isShowing()) {
                                                        mFinishDialog.dismiss();
                                                    }

                                                    video = new MomentVideo();
                                                    video.url = outputFile.getPath();
                                                    // The thumbnail is the album's thumb path, which
                                                    // publish later uploads as the video thumbnail.
                                                    video.thumb = file.getThumbPath();
                                                    GlideImageLoader.INSTANCE.loadImageWithDefault(MomentPostVideoActivity.this, video.thumb, 0, thumbImage);
                                                    // The stored size is the source size in displayed
                                                    // orientation, not the composed size. For example, a
                                                    // 1920x1080 source with rotation 90 is stored as
                                                    // imageWidth 1080 and imageHeight 1920.
                                                    if (rotation == 90 || rotation == 270) {
                                                        video.imageHeight = width;
                                                        video.imageWidth = height;
                                                    } else {
                                                        video.imageHeight = height;
                                                        video.imageWidth = width;
                                                    }
                                                    if (video != null) {
                                                        playImage.setVisibility(View.VISIBLE);
                                                    } else {
                                                        playImage.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public final void onFailed(final Exception exception) {
                                            // On failure the video field is left as it was, so
                                            // with no intent video it stays null. The card click
                                            // then does nothing, and publish takes the text
                                            // branch.
                                            processing = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    MomentPostVideoActivity.this.hideProgress();
                                                    ToastUtils.showShort(exception.getMessage());
                                                }
                                            });
                                        }
                                    }).start();
                                }
                                default:
                                    break;
                            }
                        } catch (Throwable t) {
                            // Any exception from reading metadata or setting up the composer is
                            // rethrown unchecked out of the Action callback.
                            throw sneakyThrow(t);
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public final void onAction(int requestCode, @NonNull String result) {
                        // Cancelling the picker closes the screen, since there is then no video to
                        // post.
                        finish();
                    }
                }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.card_image:
                // Clicks before a video exists are ignored.
                if (video != null) {
                    BaseMomentVideoPlayActivity
                            .start(this, video);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void publish() {
        final CreateMomentParam param = new CreateMomentParam();
        // Posting stops here only when there is no video and showNoCoterie() returns true.
        if (video == null && showNoCoterie()) {
            ToastUtils.showShort("不能交白卷哦");
            return;
        }
        showProgress();
        if (video != null) {
            param.momentType = EnumMomentType.VIDEO.getValue();
            // The burn switch is read at publish time, not when it is toggled.
            video.fire = burnSwitch.isChecked();
            // A one-element array lets the inner upload callback read the thumbnail URL written by
            // the outer callback. A captured local would have to be effectively final.
            final String[] finalUrl = {""};
            // The two uploads run one after the other, thumbnail first and then the video file. If
            // either fails, its message is toasted, progress is hidden, and sendMoment is not
            // called.
            AliyunUploader.Companion.uploadFile(EnumUploadAliyunType.VIDEO_THUMB, new File(video.thumb),
                    new ApiCallback() {
                        @Override
                        public final void onSuccess2(Object result) {
                            AliyunFileUrlResult data = (AliyunFileUrlResult) result;
                            super.onSuccess2(data);
                            finalUrl[0] = data.finalUrl;
                            AliyunUploader.Companion.uploadFile(EnumUploadAliyunType.VIDEO, new File(video.url),
                                    new ApiCallback() {
                                        @Override
                                        public final void onSuccess2(Object o) {
                                            AliyunFileUrlResult data = (AliyunFileUrlResult) o;
                                            super.onSuccess2(data);
                                            // A new MomentVideo carries the remote URLs together
                                            // with the local size and burn flags. The local video
                                            // object itself keeps its file paths.
                                            param.video = new MomentVideo();
                                            param.video.thumb = finalUrl[0];
                                            param.video.url = data.finalUrl;
                                            param.video.imageWidth = video.imageWidth;
                                            param.video.imageHeight = video.imageHeight;
                                            param.video.fire = video.fire;
                                            param.video.fired = video.fired;
                                            param.video.currentTag = video.currentTag;
                                            sendMoment(param);
                                        }

                                        @Override
                                        public final void onError(ApiResponse response) {
                                            super.onError(response);
                                            ToastUtils.showShort(response.getMessage());
                                            MomentPostVideoActivity.this.hideProgress();
                                        }
                                    });
                        }

                        @Override
                        public final void onError(ApiResponse response) {
                            super.onError(response);
                            ToastUtils.showShort(response.getMessage());
                            MomentPostVideoActivity.this.hideProgress();
                        }
                    });

        } else {
            // With no video, a text moment is sent directly after showProgress.
            param.momentType = EnumMomentType.WORDS.getValue();
            sendMoment(param);
        }
    }

    /**
     * At most one loading dialog is tracked at a time. It is created by showProgress and dismissed
     * and cleared by hideProgress.
     */
    LoadingDialog loadingDialog;

    @Override
    public final void showProgress() {
        try {
            // A new dialog is built only when none is showing, so calling this again while one is
            // up does nothing.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = LoadingDialog.create(this);
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // A repeat count of 0 means a held back key is acted on only once. While a
                        // compose runs, the key opens a confirm dialog and is consumed. Otherwise
                        // it is passed on, and because the dialog is not cancelable it stays open.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            if (processing) {
                                showFinishDialog("提示", "视频处理中，是否关闭页面？",
                                        "关闭", "取消");
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                });
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            loadingDialog = null;
        }
    }

    @Override
    public final void hideProgress() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // The field is always cleared, even after a dismiss, so showProgress builds a fresh
            // dialog next time.
            loadingDialog = null;
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            loadingDialog = null;
        }
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
