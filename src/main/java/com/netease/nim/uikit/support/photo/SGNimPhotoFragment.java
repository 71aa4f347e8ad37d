/*
 * One preview page that shows the image of an IM message. initImage takes the message from the
 * entity. If the original is already downloaded it shows that; otherwise it shows the thumbnail
 * and starts downloading the attachment. A message status observer, registered in onViewCreated
 * and removed in onDestroy, swaps in the original once the same message is transferred and toasts
 * on failure. onDestroy also aborts a pending download. The hosting activity reads the message
 * through getIMMessage to save it.
 */
package com.netease.nim.uikit.support.photo;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ch.base.utils.ToastUtils;
import com.netease.nim.uikit.support.photo.entity.SGNimImageEntity;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;

public class SGNimPhotoFragment extends BasePhotoFragment {

    private IMMessage message;
    /**
     * Kept only so onDestroy can abort a download still in progress.
     */
    private AbortableFuture downloadFuture;
    /**
     * Set at the end of onDestroy; read only by the pre-API-17 branch of isDestroyedCompatible.
     */
    private boolean destroyed = false;

    @Override
    protected void initImage(IThumbViewInfo thumbViewInfo) {
        // Entities of other types leave message unchanged, so a null message shows nothing and
        // starts no download.
        if (thumbViewInfo instanceof SGNimImageEntity) {
            message = ((SGNimImageEntity) thumbViewInfo).getImMessage();
        }

        if (message != null) {
            if (isOriginImageHasDownloaded(this.message)) {
                onDownloadSuccess(message);
            } else {
                ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                String thumbPath = attachment.getThumbPath();
                if (!TextUtils.isEmpty(thumbPath)) {
                    // 显示缩略图
                    displayImage(thumbPath);
                }
                // 下载原图
                onDownloadStart(message);
                // The result is not shown directly; the image is swapped in later by
                // statusObserver when the status event for this message arrives.
                downloadFuture = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the view goes away so later status events no longer reach this page.
        registerObservers(false);
        if (downloadFuture != null) {
            downloadFuture.abort();
            downloadFuture = null;
        }

        super.onDestroy();
        destroyed = true;
    }

    private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Events for other messages, or events arriving after the host is gone, are dropped so
            // no image is loaded into a dead view.
            if (!message.isTheSame(SGNimPhotoFragment.this.message) || isDestroyedCompatible()) {
                return;
            }

            if (isOriginImageHasDownloaded(message)) {
                onDownloadSuccess(message);
            } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                onDownloadFailed();
            }
        }
    };

    public boolean isDestroyedCompatible() {
        // Activity.isDestroyed exists only from API 17, so older devices fall back to the local
        // flag plus isFinishing.
        if (Build.VERSION.SDK_INT >= 17) {
            return isDestroyedCompatible17();
        } else {
            if (super.getActivity() == null) {
                return destroyed;
            } else {
                return destroyed || super.getActivity().isFinishing();
            }
        }
    }

    @TargetApi(17)
    private boolean isDestroyedCompatible17() {
        if (getActivity() == null) {
            // A fragment with no activity counts as destroyed on API 17 and above.
            return true;
        } else {
            return getActivity().isDestroyed();
        }
    }

    private boolean isOriginImageHasDownloaded(IMMessage message) {
        // Both checks are needed: a transferred status with no local path still counts as not
        // downloaded.
        return message.getAttachStatus() == AttachStatusEnum.transferred
                && !TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered before super so a status event for a download started while the view is being
        // set up is not missed.
        registerObservers(true);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * ************************ 观察者 **********************
     */
    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, register);
    }

    private void onDownloadStart(IMMessage message) {

    }

    private void onDownloadSuccess(IMMessage message) {
        String path = ((ImageAttachment) message.getAttachment()).getPath();
        displayImage(path);
    }

    private void onDownloadFailed() {
        ToastUtils.showShort("图片下载失败");
    }

    public IMMessage getIMMessage() {
        return message;
    }
}
