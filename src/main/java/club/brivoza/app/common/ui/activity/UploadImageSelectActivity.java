/*
 * Shows a bottom popup that lets the user pick an upload image from the album or take one with the
 * camera, and returns that image's path to the calling activity. The caller passes an
 * EnumUploadImageMode under "UPLOAD_IMAGE_MODE". initData reads it to choose the title, hint text
 * and example picture. The view setup first hides every hint view, and initData then reveals only
 * the ones that mode uses. Both picker callbacks store the image path under "REQUEST_URL", set
 * RESULT_OK and finish; cancelling finishes without setting a result.
 */
package club.brivoza.app.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.EnumUploadImageMode;

import com.ch.base.utils.ToastUtils;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.util.ArrayList;

/**
 * 上传图片的来源选择（相册 / 拍照）
 */
public class UploadImageSelectActivity extends AppBaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView cancelView;
    private TextView tips1View;
    private ImageView exampleImageView;
    private TextView tips2View;
    private LinearLayout certExampleLayout;
    private TextView albumView;
    private TextView picturesView;
    /**
     * Set once in initData from the intent extra; only the switch there reads it.
     */
    private EnumUploadImageMode uploadMode;
    /**
     * The album and the camera launch both use this same request code.
     */
    int albumRequestCode = 1111;

    /**
     * The mode must be stored under "UPLOAD_IMAGE_MODE", because initData closes the screen when
     * that extra is absent. Passing 0,0 turns off the window open transition, so only the popup's
     * own animation plays.
     */
    public static void startForResult(Activity activity, int requestCode, EnumUploadImageMode mode) {
        Intent intent = new Intent(activity, UploadImageSelectActivity.class);
        intent.putExtra("UPLOAD_IMAGE_MODE", mode);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Behaves exactly like startForResult, so the caller still receives a result for requestCode.
     */
    public static void start(Activity activity, int requestCode, EnumUploadImageMode mode) {
        startForResult(activity, requestCode, mode);
    }

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        titleView = (TextView) findViewById(R.id.tv_upload_image_title);
        cancelView = (TextView) findViewById(R.id.tv_upload_image_cancel);
        tips1View = (TextView) findViewById(R.id.tv_upload_image_tips1);
        exampleImageView = (ImageView) findViewById(R.id.image_upload_image_image);
        tips2View = (TextView) findViewById(R.id.tv_upload_image_tips2);
        certExampleLayout = (LinearLayout) findViewById(R.id.ll_upload_image_cert_example);
        albumView = (TextView) findViewById(R.id.tv_upload_image_album);
        picturesView = (TextView) findViewById(R.id.tv_upload_image_pictures);
        LinearLayout selectLayout = (LinearLayout) findViewById(R.id.ll_upload_image_select);
        // All hint views start hidden, and initData shows only the ones the current mode needs, so
        // a mode that sets neither hint shows none.
        tips1View.setVisibility(View.GONE);
        tips2View.setVisibility(View.GONE);
        certExampleLayout.setVisibility(View.GONE);
        // Runs the popup entry animation on the album and camera choice block.
        selectLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_popup_activity_show));
    }

    @Override
    protected final void setupListeners() {
        cancelView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        picturesView.setOnClickListener(this);
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        // Without the mode the screen finishes before setResult is ever called, so the caller gets
        // RESULT_CANCELED.
        if (!getIntent().hasExtra("UPLOAD_IMAGE_MODE")) {
            ToastUtils.showShort("数据异常，请联系开发哥哥");
            finish();
            return;
        }
        // The texts default to empty strings, so a mode with no matching case leaves the title and
        // both hints blank.
        String title = "";
        String tips1 = "";
        String tips2 = "";
        uploadMode = (EnumUploadImageMode) getIntent().getSerializableExtra("UPLOAD_IMAGE_MODE");
        // Each mode shows exactly one of the two hints. For example, CERT_CARD fills only tips2,
        // makes tips2View visible and loads the card example image, while tips1View stays hidden
        // with empty text.
        switch (uploadMode) {
            case AVATAR:
                title = "上传头像";
                tips1 = "如果照片露脸了，请选择照片后使用我们的打码功能进行打码";
                tips1View.setVisibility(View.VISIBLE);
                exampleImageView.setImageResource(R.mipmap.upload_image_example);
                break;
            case PHOTO:
                title = "上传照片";
                tips1 = "如果照片露脸了，请选择照片后使用我们的打码功能进行打码";
                tips1View.setVisibility(View.VISIBLE);
                exampleImageView.setImageResource(R.mipmap.upload_image_example);
                break;
            // Only this mode also reveals the certificate example layout, on top of the tips1
            // hint.
            case CERT_AVATAR:
                title = "上传照片";
                tips1 = "请选择照片后使用我们的打码功能进行打码";
                tips1View.setVisibility(View.VISIBLE);
                certExampleLayout.setVisibility(View.VISIBLE);
                exampleImageView.setImageResource(R.mipmap.upload_image_example);
                break;
            case CERT_CARD:
                title = "上传证件照片";
                tips2 = "你可以挡住个人信息，我们只需要核对照片的样子";
                tips2View.setVisibility(View.VISIBLE);
                exampleImageView.setImageResource(R.mipmap.upload_card_example);
                break;
            case CERT_CODE:
                title = "上传手持用户编号照片";
                tips2 = "放心，这张照片只用于审核人员核对你的样子，不会公开";
                tips2View.setVisibility(View.VISIBLE);
                exampleImageView.setImageResource(R.mipmap.upload_code_image_example);
                break;
            case CERT_WEI_CHAT:
                title = "上传朋友圈照片";
                tips2 = "要求这条朋友圈的照片有你在里面，并且最少3个赞和3条评论，我们会核对你的样子";
                tips2View.setVisibility(View.VISIBLE);
                exampleImageView.setImageResource(R.mipmap.upload_cert_weichat_example);
                break;
            default:
                break;
        }
        titleView.setText(title);
        tips1View.setText(tips1);
        tips2View.setText(tips2);
    }

    @Override
    public void finish() {
        super.finish();
        // Because every exit goes through finish, the fade exit animation also runs on cancel, on
        // a picked result and on missing data.
        overridePendingTransition(0, R.anim.alpha_exit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upload_image_album: {
                // Styles the album picker's status bar, toolbar and check marks with the app's
                // primary colours.
                Widget widget = Widget.newDarkBuilder(this).title("图片")
                        .statusBarColor(getResources().getColor(R.color.colorPrimaryDark))
                        .toolBarColor(getResources().getColor(R.color.colorPrimary))
                        .mediaItemCheckSelector(Color.WHITE, getResources().getColor(R.color.colorPrimary)).build();
                // singleChoice with camera(false) gives a gallery-only picker that returns one
                // file, so element 0 is the chosen image.
                Album.image(this).singleChoice().camera(false).widget(widget).requestCode(albumRequestCode).onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public final void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        Intent intent = new Intent();
                        intent.putExtra("REQUEST_URL", result.get(0).getPath());
                        // The caller reads the chosen path from "REQUEST_URL".
                        UploadImageSelectActivity.this.setResult(Activity.RESULT_OK, intent);
                        UploadImageSelectActivity.this.finish();
                    }
                }).start();
                return;
            }
            // Finishes without calling setResult, so the caller sees RESULT_CANCELED and no
            // "REQUEST_URL".
            case R.id.tv_upload_image_cancel:
                finish();
                return;
            case R.id.tv_upload_image_pictures:
                // Opens the camera directly; the callback receives the captured photo's path as a
                // string and returns it under the same "REQUEST_URL" key as the album branch.
                Album.camera(this).image().requestCode(albumRequestCode).onResult(new Action<String>() {
                    @Override
                    public final void onAction(int requestCode, @NonNull String result) {
                        Intent intent = new Intent();
                        intent.putExtra("REQUEST_URL", result);
                        UploadImageSelectActivity.this.setResult(Activity.RESULT_OK, intent);
                        UploadImageSelectActivity.this.finish();
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_upload_image_select;
    }
}
