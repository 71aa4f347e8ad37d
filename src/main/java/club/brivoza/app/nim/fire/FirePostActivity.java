/*
 * Screen for posting a burn-after-reading image into a chat session. The user picks one image from
 * the album and enters how many users may view it. On submit the file is uploaded, and then a
 * fire-image record is created through the NIM controller with the uploaded URL. The caller must
 * set the static callback before opening the screen; it receives the created SGFireImageItem and
 * is cleared in onDestroy. The pick, clear, preview and submit actions all share selectedFile, and
 * the session id comes from the EXTRA_ID intent extra.
 */
package club.brivoza.app.nim.fire;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.manager.AlbumPicker;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.model.param.ImFireCreateParam;
import club.brivoza.app.photo.ui.AliyunUploader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.app.callback.SGFireImagePostCallback;
import com.netease.nim.uikit.app.model.SGFireImageItem;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumFile;

import java.io.File;
import java.util.ArrayList;

public class FirePostActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Static so the opener can register it before launch. It is set back to null in onDestroy, so
     * each launch needs it set again. If it is null at submit time, validation still runs but
     * nothing is uploaded.
     */
    public static SGFireImagePostCallback callback;
    private View addImageView;
    private View imagePreviewLayout;
    private ImageView imagePreview;
    private EditText allowCountInput;
    /**
     * Album file picked by the user. Null means no image is chosen: submit then stops with a toast
     * and preview taps do nothing.
     */
    private AlbumFile selectedFile;
    /**
     * Target session id from the EXTRA_ID intent extra, copied into the create request.
     */
    private String sessionId;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_fire_post;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        addImageView = mRootView.findViewById(R.id.btn_image_add);
        imagePreviewLayout = mRootView.findViewById(R.id.ll_post_image);
        imagePreview = mRootView.findViewById(R.id.img_post_image);
        allowCountInput = mRootView.findViewById(R.id.et_allowUserCount);
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(R.id.btn_image_add).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_image_clear).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_submit).setOnClickListener(this);
        mRootView.findViewById(R.id.img_post_image).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("阅后即焚（抢看）");
        }
        sessionId = getIntent().getStringExtra("EXTRA_ID");
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_image_add:
                // Only the first entry of a non-empty result is shown. A null or empty result
                // leaves the current selection as it is.
                AlbumPicker.pickFireImages(getActivity(), new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, ArrayList<AlbumFile> result) {
                        handleAlbumResult(requestCode, result);
                    }

                    public void handleAlbumResult(int requestCode, ArrayList<AlbumFile> result) {
                        if (result != null && !result.isEmpty()) {
                            showSelectedImage(result.get(0));
                        }
                    }
                });

                break;
            case R.id.btn_image_clear:
                clearSelectedImage();
                break;
            case R.id.btn_submit:
                // Checks run in order and stop at the first failure with a toast: an image is
                // chosen, the count field is non-empty, and the count parses to a positive int.
                if (selectedFile == null) {
                    ToastUtils.showShort("请选择照片");
                    return;
                }
                if (TextUtils.isEmpty(allowCountInput.getText())) {
                    ToastUtils.showShort("请输入有效人数");
                    return;
                }
                // Worked cases: "5" passes. "0" or "-3" parse but are rejected by the <= 0 test.
                // "abc", or a value past Integer.MAX_VALUE, throws NumberFormatException and lands
                // in the catch with the same toast.
                try {
                    if (Integer.parseInt(allowCountInput.getText().toString()) <= 0) {
                        ToastUtils.showShort("请输入有效人数");
                        return;
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("请输入有效人数");
                    return;
                }
                if (callback != null) {
                    // The progress shown here is hidden on each exit path of the two nested
                    // requests: upload failure, create failure or create success.
                    showProgress();
                    String path = selectedFile.getPath();
                    // Step one uploads the original file at the picked path, not the thumbnail,
                    // with the IM_FIRE type. Its finalUrl feeds step two.
                    AliyunUploader.Companion.uploadImage(getActivity(), EnumUploadAliyunType.IM_FIRE, true,
                            new File(path), new ApiCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    handleUploadResult((AliyunFileUrlResult) data);
                                }

                                public void handleUploadResult(AliyunFileUrlResult result) {
                                    // Dimensions are read from the local file once the upload
                                    // succeeds. Index 0 goes to imageWidth and index 1 to
                                    // imageHeight, both widened to double.
                                    Integer[] ss = GlideImageLoader.INSTANCE.readImageSize(path);
                                    ImFireCreateParam param = new ImFireCreateParam();
                                    param.imageHeight = (double) ss[1];
                                    param.imageWidth = (double) ss[0];
                                    param.sessionId = sessionId;
                                    // Type 1 is the value FireWatchListActivity checks before
                                    // showing the read/allowed count in its title.
                                    param.type = 1;
                                    // The count text is parsed again from the field at this point
                                    // rather than reusing the value checked before the upload.
                                    param.allowUserCount = Integer.parseInt(allowCountInput.getText().toString());
                                    param.url = result.finalUrl;
                                    NimComponents.getNimController().createFireImage(param, new ApiCallback(){

                                        @Override
                                        public void onSuccess(Object data) {
                                            handleFireCreated((SGFireImageItem) data);
                                        }

                                        // The callback is checked again because onDestroy sets it
                                        // to null. The screen then finishes, which in turn leads
                                        // to onDestroy clearing the static reference.
                                        public void handleFireCreated(SGFireImageItem result) {
                                            hideProgress();
                                            if (callback != null) {
                                                callback.onFireImagePostSuccess(result);
                                            }
                                            finish();
                                        }

                                        @Override
                                        public void onFailed(APIStatus sacError) {
                                            hideProgress();
                                            ToastUtils.showShort(sacError.getMessage());
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(APIStatus sacError) {
                                    hideProgress();
                                    ToastUtils.showShort(sacError.getMessage());
                                }
                            });
                }
                break;
            case R.id.img_post_image:
                // Opens the photo viewer on a one-item list built from the full image path,
                // starting at index 0.
                if (selectedFile != null) {
                    // 进入查看图片页面
                    ArrayList<MomentPic> pictures = new ArrayList<>();
                    MomentPic pic = new MomentPic();
                    pic.appImgPath = selectedFile.getPath();
                    pictures.add(pic);
                    MomentComponent.getMomentFlow().openPhotoViewer(getActivity(), pictures, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records the pick and swaps the add button for the preview block. The preview loads the
     * thumbnail path, center-cropped, while submit and the viewer use the full path. Each
     * setVisibility is paired with a VdsAgent call reporting the same change.
     */
    private void showSelectedImage(AlbumFile file) {
        selectedFile = file;
        addImageView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(addImageView, View.GONE);
        imagePreviewLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(imagePreviewLayout, View.VISIBLE);

        RequestOptions mm = GlideImageLoader.INSTANCE.getOption(true).centerCrop();

        Glide.with(getActivity()).load(new File(file.getThumbPath())).apply(mm).into(imagePreview);
    }

    /**
     * Reverses showSelectedImage. With selectedFile null, submit demands a new pick and preview
     * taps do nothing. The ImageView keeps its last image, but its layout is hidden.
     */
    private void clearSelectedImage() {
        selectedFile = null;
        addImageView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(addImageView, View.VISIBLE);
        imagePreviewLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(imagePreviewLayout, View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference keeps the caller's callback from outliving this screen.
        callback = null;
    }

    /**
     * Before the normal finish, hides the soft keyboard, but only when the input method is active
     * and the focused view still has a window token. This keeps the count field's keyboard from
     * staying up after the screen closes.
     */
    @Override
    public void finish() {
        //Hide softkeyboard
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        2);
            }
        }
        super.finish();
    }
}
