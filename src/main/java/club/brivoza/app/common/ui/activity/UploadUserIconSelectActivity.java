/*
 * Shows a pop-up picker for uploading an image, whose title, tip text and example picture depend
 * on the EnumUploadImageMode passed in the launching intent. initView finds the views, hides every
 * optional tip and animates the selection panel in. initData then reads the mode, stores it in the
 * inherited uploadMode field and reveals only the parts that mode needs. onClick later reads that
 * stored mode to choose which inherited picker the album button opens, so initData must have run
 * first.
 */
package club.brivoza.app.common.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.EnumUploadImageMode;

import com.ch.base.utils.ToastUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class UploadUserIconSelectActivity extends BaseImageSelectActivity implements View.OnClickListener {


    /**
     * Intent extra key under which callers must put an EnumUploadImageMode; without it initData
     * closes the screen.
     */
    public static final String UPLOAD_IMAGE_MODE = "UPLOAD_IMAGE_MODE";

    private TextView titleView;
    private TextView cancelView;
    private TextView tipsView2;
    private ImageView exampleImageView;
    private TextView tipsView1;

    private TextView picturesView;
    private TextView albumView;
    private LinearLayout certExampleLayout;


    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_upload_user_icon_select;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {


        titleView = (TextView) findViewById(R.id.tv_upload_image_title);
        cancelView = (TextView) findViewById(R.id.tv_upload_image_cancel);
        tipsView1 = (TextView) findViewById(R.id.tv_upload_image_tips1);
        exampleImageView = (ImageView) findViewById(R.id.image_upload_image_image);
        tipsView2 = (TextView) findViewById(R.id.tv_upload_image_tips2);
        certExampleLayout = (LinearLayout) findViewById(R.id.ll_upload_image_cert_example);
        albumView = (TextView) findViewById(R.id.tv_upload_image_album);
        picturesView = (TextView) findViewById(R.id.tv_upload_image_pictures);

        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_upload_image_select);


        // Both tip views and the certificate example start hidden so that initData can reveal just
        // the ones the chosen mode uses.
        tipsView1.setVisibility(View.GONE);
        tipsView2.setVisibility(View.GONE);
        certExampleLayout.setVisibility(View.GONE);


        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_popup_activity_show);
        layout.startAnimation(animation);
    }


    @Override
    protected void initListener() {
        cancelView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        picturesView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing mode leaves nothing to configure, so the user gets a toast and the activity
        // finishes; the return keeps the switch below from running on a finishing screen.
        if (!getIntent().hasExtra(UPLOAD_IMAGE_MODE)) {
            ToastUtils.showShort("数据异常，请联系开发哥哥");
            finish();
            return;
        }

        // Texts default to empty, so whichever tip view a mode leaves hidden is also given an
        // empty string at the end.
        String title = "";
        String tips1 = "";
        String tips2 = "";
        uploadMode = (EnumUploadImageMode) getIntent().getSerializableExtra(UPLOAD_IMAGE_MODE);

        // AVATAR, PHOTO, CERT_AVATAR and CERT_OTHER fill the first tip, while CERT_CARD, CERT_CODE
        // and CERT_WEI_CHAT fill the second; only CERT_AVATAR also shows the certificate example
        // layout.
        switch (uploadMode) {
            case AVATAR:
                title = "上传头像";
                tips1 = "如果照片露脸了，请选择照片后使用我们的打码功能进行打码";

                tipsView1.setVisibility(View.VISIBLE);

                exampleImageView.setImageResource(R.mipmap.upload_image_example);

                break;
            case PHOTO:
                title = "上传照片";
                tips1 = "如果照片露脸了，请选择照片后使用我们的打码功能进行打码";
                tipsView1.setVisibility(View.VISIBLE);
                exampleImageView.setImageResource(R.mipmap.upload_image_example);

                break;
            case CERT_AVATAR:
                title = "上传照片";
                tips1 = "请选择照片后使用我们的打码功能进行打码";
                tipsView1.setVisibility(View.VISIBLE);
                certExampleLayout.setVisibility(View.VISIBLE);

                exampleImageView.setImageResource(R.mipmap.upload_image_example);

                break;
            case CERT_CARD:
                title = "上传证件照片";
                tips2 = "你可以挡住个人信息，我们只需要核对照片的样子";
                tipsView2.setVisibility(View.VISIBLE);
                exampleImageView.setImageResource(R.mipmap.upload_card_example);
                break;

            case CERT_CODE:
                title = "上传手持用户编号照片";
                tips2 = "放心，这张照片只用于审核人员核对你的样子，不会公开";
                tipsView2.setVisibility(View.VISIBLE);
                exampleImageView.setImageResource(R.mipmap.upload_code_image_example);
                break;
            case CERT_WEI_CHAT:
                title = "上传朋友圈照片";
                tips2 = "请上传示例中的界面，能清晰地看到点赞和评论";
                tipsView2.setVisibility(View.VISIBLE);
                exampleImageView.setImageResource(R.mipmap.upload_cert_weichat_example);
                break;

            case CERT_OTHER:
                title = "上传照片";
                tips1 = "如果照片露脸了，请选择照片后使用我们的打码功能进行打码";
                tipsView1.setVisibility(View.VISIBLE);
                exampleImageView.setImageResource(R.mipmap.upload_image_example);
                break;
        }

        // Applied after the switch, so each mode only has to assign strings; a mode not listed
        // would leave the title and both tips empty.
        titleView.setText(title);
        tipsView1.setText(tips1);
        tipsView2.setText(tips2);

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_upload_image_cancel:
                finish();
                break;
            case R.id.tv_upload_image_album:
                // Only CERT_OTHER lets the album offer videos as well as images; every other mode
                // opens the image-only picker.
                if (uploadMode == EnumUploadImageMode.CERT_OTHER) {
                    pickImagesAndVideos();
                } else {
                    pickImages();
                }
                break;
            case R.id.tv_upload_image_pictures:
                // The pictures button goes to the single-image picker whatever the mode.
                pickSingleImage();
                break;

        }
    }
}
