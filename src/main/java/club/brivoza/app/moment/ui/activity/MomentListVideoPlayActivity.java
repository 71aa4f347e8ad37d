/*
 * Plays a single moment's video opened from a list. initData reads the SMomentItemVO from the
 * intent, sets the shared video field and thumbnail, and shows a colored overlay for
 * burn-after-reading videos. startPlayback resolves a playable source and downloads remote videos
 * when no local file exists. startPlay then decides whether the server must first record the view
 * of a fired video before playUrl runs. onDestroy calls MediaDownloader.cancelDownload once the
 * screen closes.
 */
package club.brivoza.app.moment.ui.activity;

import club.brivoza.app.moment.MomentComponent;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import club.brivoza.app.common.Constants;
import club.brivoza.app.moment.MomentController;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.utils.MediaDownloader;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

/**
 * 朋友圈 列表视频播放页
 */
public class MomentListVideoPlayActivity extends BaseMomentVideoPlayActivity {


    /**
     * Set only in initData; startPlay reads owner and id from it and sets video.fired on it.
     */
    SMomentItemVO momentItem;

    public static void start(Activity activity, SMomentItemVO momentItem) {
        Intent intent = new Intent(activity, MomentListVideoPlayActivity.class);
        intent.putExtra("MOMENT_ITEM", momentItem);
        activity.startActivity(intent);
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        momentItem = (SMomentItemVO) getIntent().getSerializableExtra("MOMENT_ITEM");
        // Without an item or its video nothing can be shown, so the screen closes before video is
        // assigned.
        if (momentItem == null || momentItem.video == null) {
            ToastUtils.showShort("数据异常，请重试");
            finish();
            return;
        }
        video = momentItem.video;
        layoutThumbnail();
        if (video.fire) {
            String s = momentItem.firedColor;
            // firedColor holds a decimal number, and Long.parseLong throws on a null or
            // non-numeric string; %06x pads the value to six hex digits, so "255" gives "#0000ff".
            long firedColor = Long.parseLong(s);
            burnView.setVisibility(View.VISIBLE);
            burnView.setBackgroundColor(Color.parseColor(String.format("#%06x", firedColor)));
            // Only viewers other than the owner get the thumbnail animation.
            if(!momentItem.owner){
                startThumbAnim();
            }

        } else {
            burnView.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void startPlayback() {
        if (video.url.contains("http://") || video.url.contains("https://")) {
            File filePath = new File(MediaDownloader.getAudioPath(video.url));
            // The cache check uses getAudioPath for the video url; when that file exists,
            // startPlay is given video.url itself rather than the file path.
            if (!filePath.exists()) {
                MediaDownloader.downloadVideo(video.url, new Observer() {

                    MediaDownloader.DownloadItem mItem;

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Object object) {
                        // Keeps the last emitted item; onComplete plays its path, and a completion
                        // with no emission plays nothing.
                        mItem = (MediaDownloader.DownloadItem) object;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ToastUtils.showShort("数据异常，请重试");
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        if (mItem != null) {
                            startPlay(mItem.path);
                        }
                    }
                });
            } else {
                startPlay(video.url);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaDownloader.cancelDownload();
    }

    private void startPlay(final String url) {

        // A fired video seen by a non-owner plays only after firePicture succeeds on the server;
        // on error the screen shows a toast and closes without playing.
        if (video.fire && !momentItem.owner) {
            //阅后即焚的视频
            MomentController momentController = MomentComponent.getMomentController();

            momentController.firePicture(0, momentItem.id, new ApiCallback<CommonResult>() {
                @Override
                public void onSuccess(CommonResult result) {
                    super.onSuccess(result);
                    momentItem.video.fired = true;
                    // The broadcast uses the action string both as action and as extra key,
                    // carrying the item with fired already set to true.
                    Intent intent = new Intent(Constants.BroadcastActions.MOMENT_VIDEO_FIRE);

                    // 添加数据
                    intent.putExtra(Constants.BroadcastActions.MOMENT_VIDEO_FIRE, momentItem);

                    LocalBroadcastHelper.sendIntent(intent);
                    thumbView.setVisibility(View.GONE);
                    burnView.setVisibility(View.GONE);
                    setLoadingVisible(false);
                    playUrl(url);
                }

                @Override
                public void onError(ApiResponse response) {
                    super.onError(response);
                    ToastUtils.showShort("播放失败,请重试");
                    finish();
                }
            });

        } else {
            playUrl(url);
            thumbView.setVisibility(View.GONE);
            burnView.setVisibility(View.GONE);
            setLoadingVisible(false);
        }
    }
}
