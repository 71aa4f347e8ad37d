/*
 * Previews one image file passed in the intent and uploads it when the user confirms. A missing
 * file closes the screen at once. A successful upload sends the user-info-updated local broadcast
 * so listening screens reload, then closes; a failed upload shows the error and leaves the screen
 * open so the user can try again or cancel.
 */
package club.brivoza.app.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.user.UserActionConstants;
import club.brivoza.app.user.UserCreator;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideUtils;

import java.io.File;

/**
 * 功能描述：图片预览界面
 */
public class PreviewActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Intent key for the File to preview. It is read with getSerializableExtra, so callers must
     * put the File in as a Serializable.
     */
    public static final String EXTRA_FILE = "EXTRA_FILE";

    private ImageView iv_select_img;
    private File mFile;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_preview_photo;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        iv_select_img = findViewById(R.id.iv_select_img);
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without the extra, the screen toasts and finishes before mFile is ever set, and
        // uploadMyImage depends on this check having passed.
        if (getIntent().hasExtra(EXTRA_FILE)) {
            // 有预览图片
            mFile = (File) getIntent().getSerializableExtra(EXTRA_FILE);
            GlideUtils.loadFile(getActivity(), mFile, iv_select_img);
        } else {
            // 没有预览图片
            ToastUtils.showShort("请选择图片");
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                uploadMyImage();

                break;
        }
    }

    /**
     * 上传我的图片
     */
    private void uploadMyImage() {
        showProgress();
        // Progress stays visible until onFinish, which runs after either outcome; on a failure
        // only the message is shown.
        UserCreator.getAppController().uploadImage(mFile, new APICallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                ToastUtils.showShort("保存成功");
                uploadFinish();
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

    // 图片上传完成
    private void uploadFinish() {
        // MaleUserActivity registers for this action, so an open profile editor reloads its data
        // after the upload.
        final Intent resultIntent = new Intent(UserActionConstants.BROADCAST_UPDATED_USER_INFO);
        LocalBroadcasts.sendIntent(resultIntent);
        finish();
    }


}
