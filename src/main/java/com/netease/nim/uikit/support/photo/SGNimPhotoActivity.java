/*
 * Full-screen image preview built on the preview library's activity, adding a download button and
 * an immersive status bar. A download click takes the page currently shown and, if it is an
 * SGNimPhotoFragment, passes its message to savePicture. savePicture copies the attachment's local
 * file into the system image folder, records it in MediaStore and reports the outcome with a
 * toast. setContentView is overridden so the status bar setup runs right after the layout is set,
 * because initImmersionBar looks up a view inside that layout.
 */
package com.netease.nim.uikit.support.photo;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.previewlibrary.GPreviewActivity;

public class SGNimPhotoActivity extends GPreviewActivity {

    @Override
    public int setContentLayout() {
        return R.layout.nim_activity_image_preview_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //下载图片
        findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // No page may be current yet, and pages of other fragment types carry no message,
                // so both cases do nothing.
                if(getCurFragment() == null)return;
                if(getCurFragment() instanceof SGNimPhotoFragment){
                    SGNimPhotoFragment nimPhotoFragment = (SGNimPhotoFragment) getCurFragment();
                    savePicture(nimPhotoFragment.getIMMessage());
                }
            }
        });
    }


    /**
     * Returns silently on a null message or an attachment without a local path, so nothing is
     * saved until the original has a local file; the cast requires an image attachment.
     */
    public void savePicture(IMMessage message) {
        if (message == null) {
            return;
        }

        final ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        String path = attachment.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        String displayName = attachment.getFileName();
        // The extension falls back to "jpg" when empty, so a file named "abc" with no extension is
        // saved as "abc.jpg".
        String sufix = TextUtils.isEmpty(attachment.getExtension()) ? "jpg" : attachment.getExtension();
        displayName += "." + sufix;
        // The folder path and name are joined with no separator added, so the result is exactly
        // getSystemImagePath() followed by the display name.
        String pathName = StorageUtil.getSystemImagePath() + displayName;
        long result = AttachmentStore.copy(path, pathName);
        // A copy result of -1 is the only failure case checked; any other value is taken as
        // success.
        if (result == -1) {
            Toast toast = Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG);
            toast.show();
            VdsAgent.showToast(toast);
        } else {
            try {
                ContentValues values = new ContentValues(2);
                // Only an extension that ImageUtil.isGif accepts gets "image/gif"; every other
                // extension is recorded as "image/jpeg".
                if (ImageUtil.isGif(sufix)) {
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
                } else {
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                }
                values.put(MediaStore.Images.Media.DATA, pathName);
                // Inserting the DATA path registers the already copied file with the media store;
                // no image bytes go through the resolver.
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
                Toast toast = Toast.makeText(this, getString(R.string.picture_save_to), Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            } catch (Exception e) {
                Toast toast = Toast.makeText(this, getString(R.string.picture_save_fail), Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ImmersionBar 3 releases its state by itself when the activity is destroyed.
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is set so findViewById in initImmersionBar can find the status bar
        // placeholder view.
        onAfterContentView();
    }


    //=========================== 沉浸式状态栏 ==================================//
    protected void onAfterContentView() {
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
    }

    /**
     * Returns true here, so the status bar is always set up unless a subclass overrides this.
     */
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    protected void initImmersionBar() {
        // Light status bar icons (dark font off, with full alpha) are drawn over a placeholder
        // view from the layout.
        ImmersionBar.with(this)
                .statusBarDarkFont(false, 1.0f)
                .statusBarView(findViewById(R.id.immersion_status_bar_view)).init();
    }

    public final float getStatusBarAlpha() {
        // Gives 0.0 when the device supports dark status bar font and 0.5 otherwise.
        return ImmersionBar.isSupportStatusBarDarkFont() ? 0.0f : 0.5f;
    }
}
