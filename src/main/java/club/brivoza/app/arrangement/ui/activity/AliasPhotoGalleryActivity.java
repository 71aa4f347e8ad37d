/*
 * Anonymous album gallery built on the shared user photo gallery, adding an overflow menu,
 * deletion, reporting, saving and burn-after-viewing handling. newInstance packs the target user,
 * pictures, start page and mute flag into the intent, and initData reads the editing flag back and
 * flags each picture as alias. Every handler acts on targetPics at mPosition, the page shown. A
 * confirmed delete runs loadFireTime, which calls the server, shrinks the list and adapter, and
 * broadcasts the removed id. requestDelete logs a screenshot record and, for another user's fire
 * picture, reports the view to the server before continuing.
 */
package club.brivoza.app.arrangement.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import club.brivoza.app.R;
import club.brivoza.app.arrangement.model.entity.AnonymousAlbumVO;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.tracking.ParamKeys;
import club.brivoza.app.common.ui.activity.UserPhotoGalleryActivity;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.request.PutFirePicParam;
import club.brivoza.app.utils.DialogUtils;
import club.brivoza.app.utils.DownloadHelper;
import club.brivoza.app.utils.NoOpDownloadListener;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.ConfirmDialogHelper;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.chui.screenshot.ScreenShotModel;
import com.ch.chui.screenshot.ScreenShotRecorder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.liulishuo.okdownload.DownloadTask;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

public class AliasPhotoGalleryActivity extends UserPhotoGalleryActivity<AnonymousAlbumVO> {

    /**
     * Intent extra key for the editing flag; newInstance always writes false under it.
     */
    public static final String ALLOW_EDITING = "ALLOW_EDITING";

    /**
     * Copied from the intent in initData; owner-only menu entries and the more button depend on it
     * together with isMySelf().
     */
    public boolean allowEditing = false;

    /**
     * 匿名的设置默认值
     */
    public static <T extends SUserImageVO> void newInstance(Activity activity,
                                                            String targetId,
                                                            boolean targetIsFemale,
                                                            ArrayList<T> images,
                                                            int position,
                                                            boolean mute) {
        // Opens this gallery for a result coded UPDATE_USER_VO with a zoom-in enter animation.
        // Editing is forced off, so an owner opened through this path only gets entries that need
        // no editing.
        Intent intent = new Intent(activity, AliasPhotoGalleryActivity.class);
        intent.putExtra(ALLOW_EDITING, false);
        intent.putExtra("EXTRA_TARGET_USER_ID", targetId);
        intent.putExtra("EXTRA_TARGET_IS_FEMALE", targetIsFemale);
        intent.putExtra("EXTRA_TARGET_PICS", images);
        intent.putExtra("EXTRA_POSITION", position);
        intent.putExtra("MUTE_PLAY", mute);
        activity.startActivityForResult(intent, UPDATE_USER_VO);
        activity.overridePendingTransition(R.anim.zoom_enter, 0);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Read after super.initData; a missing extra gives false.
        this.allowEditing = this.getIntent().getBooleanExtra(ALLOW_EDITING, false);
        // Null or empty lists are skipped; otherwise every picture is marked as alias.
        if (targetPics != null && targetPics.size() > 0) {
            for (AnonymousAlbumVO pic : targetPics) {
                pic.isAlias = true;
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_more:
                // With no pictures the more button does nothing. Entries depend on whether the
                // current picture is fire, whether the viewer owns it and whether editing is
                // allowed; for example, another user's fire picture gets only the entry added for
                // non-owners.
                if (null != targetPics && targetPics.size() > 0) {
                    ArrayList<String> list = new ArrayList<>();
                    if (!targetPics.get(mPosition).fire || (isMySelf() && allowEditing)) {
                        list.add("" + (targetPics.get(mPosition).isVideo() ? "" : ""));
                    }
                    if (!isMySelf()) {
                        list.add("");
                    }
                    if (isMySelf() && allowEditing) {
                        list.add("" + (targetPics.get(mPosition).isVideo() ? "" : ""));
                    }
                    DialogUtils.showPopupList(getActivity(), btn_more, list, new Consumer<String>() {
                        @Override
                        public void accept(String content) throws Exception {
                            // The chosen entry text selects the action: save picture, delete
                            // picture or video, save video, or report; other text does nothing.
                            switch (content) {
                                case "保存图片":
                                    GrowingTracker.newEventBuilder(EventNames.saveMedia)
                                            .addProperty(ParamKeys.photoPath, "")
                                            .addProperty(ParamKeys.photoType, "")
                                            .track2();
                                    // Logs a save event, then saves the current display URL
                                    // through DownloadHelper.
                                    DownloadHelper.INSTANCE.saveImage(getActivity(), targetPics.get(mPosition).getDisplayUrl());
                                    break;
                                case "删除图片":
                                case "删除视频":
                                    String message = targetPics.get(mPosition).isVideo() ? "确定删除这个视频吗？" : "";
                                    // Deletion only runs when the right-hand confirm button is
                                    // pressed.
                                    ConfirmDialogHelper.showConfirm(getActivity(), message, "", "", button -> {
                                        if (button == EnumConfirmDialogButton.RIGHT) {
                                            loadFireTime();
                                        }
                                    });
                                    break;
                                case "保存视频":
                                    GrowingTracker.newEventBuilder(EventNames.saveMedia)
                                            .addProperty(ParamKeys.photoPath, "")
                                            .addProperty(ParamKeys.photoType, "")
                                            .track2();

                                    // Only acts when the current item is a video. A media scanner
                                    // connection is opened first with no client.
                                    if (null != targetPics && targetPics.size() > 0 && targetPics.get(mPosition).isVideo()) {
                                        mMediaScannerConnection = new MediaScannerConnection(getActivity(), null);
                                        mMediaScannerConnection.connect();
                                        String videoUrl = targetPics.get(mPosition).videoUrl;
                                        // For a network URL the cached file at DownloadHelper's
                                        // video path is copied if it exists; otherwise the video
                                        // is downloaded and the same path is copied once the
                                        // download completes. A non-network URL is passed to
                                        // copyVideo as is.
                                        if (URLUtil.isNetworkUrl(videoUrl)) {
                                            File outFileLocation = new File(DownloadHelper.INSTANCE.getVideoFilePath(videoUrl));
                                            if (outFileLocation.exists()) {
                                                copyVideo(outFileLocation.getAbsolutePath());
                                            } else {
                                                DownloadHelper.INSTANCE.download(videoUrl, new NoOpDownloadListener() {
                                                    @Override
                                                    protected void completed(DownloadTask task) {
                                                        copyVideo(outFileLocation.getAbsolutePath());
                                                    }

                                                    @Override
                                                    protected void error(DownloadTask task, Exception e) {
                                                        // A failed download only shows a toast; nothing is
                                                        // copied.
                                                        ToastUtils.showShort("");
                                                    }
                                                });
                                            }
                                        } else {
                                            copyVideo(videoUrl);
                                        }
                                    }
                                    break;
                                case "举报":
                                    String alert = targetPics.get(mPosition).isVideo() ? "你将举报这个视频，确定吗？" : "你将举报这张照片，确定吗？";
                                    // Reports the current item by its id as a string after the
                                    // right-hand button is confirmed; success and failure each
                                    // show a toast.
                                    ConfirmDialogHelper.showConfirm(getActivity(), alert, "", "", new Consumer<EnumConfirmDialogButton>() {
                                        @Override
                                        public void accept(EnumConfirmDialogButton button) throws Exception {
                                            if (button == EnumConfirmDialogButton.RIGHT) {
                                                UserModule.sharedController().reportImage(targetPics.get(mPosition).id + "", new ApiCallback<CommonResult>() {
                                                    @Override
                                                    public void onSuccess(CommonResult result) {
                                                        super.onSuccess(result);
                                                        showToast("匿名举报成功");
                                                    }

                                                    @Override
                                                    public void onFailed(APIStatus status) {
                                                        super.onFailed(status);
                                                        showToast("");
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        super.onFinish();
                                                    }
                                                });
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
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Deletes the picture at mPosition on the server while a progress indicator shows;
     * hideProgress runs in onFinish whatever the outcome.
     */
    private void loadFireTime() {
        if (targetPics.size() <= 0) {
            this.finish();
        }
        AnonymousAlbumVO user = targetPics.get(mPosition);
        showProgress();
        UserModule.sharedController().deleteImage(user.id, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult result) {
                super.onSuccess(result);
                ToastUtils.showShort("");
                // On success the item is removed locally and the adapter gets the shortened list,
                // so the page it sat on now shows the next item.
                targetPics.remove(mPosition);
                mAdapter.setItems(targetPics);
                mAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                // Other screens can drop the same image by listening for this local broadcast,
                // which carries the deleted id.
                intent.setAction("Broadcast_ALIAS_PHOTO_DELETE");
                intent.putExtra("ExtraKey_EXTRA_IMG_ID", user.id);
                LocalBroadcasts.sendIntent(intent);
                // Deleting the last picture closes the gallery.
                if (targetPics.isEmpty()) {
                    finish();
                }
                // The counter keeps the same index over the new size: deleting page 3 of 5 shows
                // "3/4".
                tv_gallery_count.setText((mPosition + 1) + "/" + targetPics.size());
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                // A failed delete shows the server's message and keeps the list unchanged.
                ToastUtils.showShort(status.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }


    @Override
    public boolean longClickStop(SUserImageVO image) {
        // With GPS enabled and a non-empty URL, a notice dialog is shown and true is returned
        // whatever the picture's flags.
        if (LocationConfig.gpsEnabled && !TextUtils.isEmpty(image.url)) {
            MomentHelper.INSTANCE.showNoticeDialog(getActivity());
            return true;
        }
        // Otherwise the result is false only for a fire picture that is not yet fired, has a URL
        // and is not sensitive; for example fire=true, fired=false, sensitive=false gives false,
        // and an already fired picture gives true.
        return !(image.fire && !image.fired && !TextUtils.isEmpty(image.url) && !image.sensitive);
    }

    @Override
    public void showImageButton(SUserImageVO item) {
        // The base buttons are set first; then the fired code label and the like layout are always
        // hidden here.
        super.showImageButton(item);
        tv_gallery_code_fired.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tv_gallery_code_fired, View.GONE);
        hideLikeLayout();
        // The more button is only made visible for the viewer's own pictures that are not fire, or
        // for any own picture when editing is allowed.
        if (isMySelf() && (!item.fire || allowEditing)) {//编辑，我的匿名
            btn_more.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(btn_more, View.VISIBLE);
        }
    }

    @Override
    public void requestDelete(final String url) {
        // A screenshot record with the current time and the owner flag is added to the shared
        // recorder list on every call.
        ScreenShotModel imageModel = new ScreenShotModel(System.currentTimeMillis(), isMySelf());
        ScreenShotRecorder.screenShots.add(imageModel);
        final SUserImageVO image = targetPics.get(mPosition);
        // The owner skips the server: a long press goes to getBurnImage, anything else to
        // onClickUp.
        if (isMySelf()) {
            if (onLongClick) {
                getBurnImage(image, url);
            } else {
                onClickUp();
            }
        } else {
            // Other viewers only continue for fire pictures, and only after setFirePic succeeds; a
            // non-fire picture or a failed call does nothing further.
            if (image.fire) {
                PutFirePicParam param = new PutFirePicParam();
                param.imageId = String.valueOf(targetPics.get(mPosition).id);
                param.targetId = targetUserId;

                UserModule.sharedController().setFirePic(param, new ApiCallback<CommonResult>() {
                    @Override
                    public void onSuccess(CommonResult result) {
                        super.onSuccess(result);
                        if (onLongClick) {
                            getBurnImage(image, url);
                        } else {
                            onClickUp();
                        }
                    }
                });
            }
        }
    }
}
