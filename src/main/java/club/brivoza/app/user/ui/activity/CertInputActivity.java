/*
 * Collects the photos a user submits for identity certification: pictures of themselves, proof by
 * at least one of three ways, and, for users who are not female, extra pictures with a text
 * description. initData first loads the current user and then the saved cert info. It turns each
 * image list into CCreatePicItem entries in picsByType and binds each group to a FlowLayout in
 * flowLayoutsByType. Adding a picture goes through UploadImageSelectActivity and comes back in
 * onActivityResult, keyed by the TYPE_ constant that served as the request code; refreshImages
 * then rebuilds that group's views. onRightClicked validates the groups and sends them, with the
 * description, through submitCert.
 */
package club.brivoza.app.user.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.EnumUploadImageMode;
import club.brivoza.app.common.ui.activity.UploadImageSelectActivity;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.photo.ui.AliyunUploader;
import club.brivoza.app.photo.ui.PhotoProcessActivity;
import club.brivoza.app.user.UserApi;
import club.brivoza.app.user.UserBroadcastKeys;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.CCreatePicItem;
import club.brivoza.app.user.model.result.CertResult;
import club.brivoza.app.user.ui.view.CertImageItem;
import club.brivoza.app.user.ui.view.CertUploadItem;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.CommonDialog;
import com.ch.chui.widget.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 认证资料填写
 */
public class CertInputActivity extends AppBaseActivity implements View.OnClickListener, CertImageItem.CertImageActionListener {

    // request codes, also used as keys for the picture groups
    private static final int TYPE_MINE = 30000;
    /**
     * onImageAdd maps each key to its own upload mode. onRightClicked counts CARD, CODE and
     * WEI_CHAT as the three proof ways and needs at least one of them to hold a picture.
     */
    private static final int TYPE_WEI_CHAT = 8101;
    private static final int TYPE_CODE = 8102;
    private static final int TYPE_OTHER = 8103;
    private static final int TYPE_CARD = 8104;

    /**
     * Must be checked before submitting. Tapping the tv_pics_promise label toggles it through
     * onClick.
     */
    private CheckBox promiseCheckBox;
    EditText otherDescEdit;
    BaseUserVO user;

    /**
     * Pictures per group, keyed by TYPE_ constant. A group has no entry until cert info or a first
     * pick creates its list, so every reader checks for null first. The whole map is handed to
     * submitCert.
     */
    HashMap<Integer, ArrayList<CCreatePicItem>> picsByType = new HashMap<>();
    /**
     * Filled only inside the cert-info callback. Until then, refreshImages finds no layout and
     * does nothing.
     */
    HashMap<Integer, FlowLayout> flowLayoutsByType = new HashMap<>();

    FlowLayout otherFlowLayout;

    /**
     * Stays null if the server returns no cert info; all groups then start empty and the handheld
     * code keeps its fallback value.
     */
    CertResult certResult;

    String wxClient = "";

    CertUploadItem idCardUpload;
    CertUploadItem handheldUpload;
    CertUploadItem momentsUpload;

    @Override
    protected final int provideLayoutResId() {
        return R.layout.activity_cert_input;
    }

    @Override
    protected final void initView(Bundle savedInstanceState) {

        promiseCheckBox = findViewById(R.id.cb_pics_promise);
        otherDescEdit = findViewById(R.id.cert_other_desc);

    }

    @Override
    protected final void initListener() {
        findViewById(R.id.tv_pics_promise).setOnClickListener(this);
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        // Hidden again in the onFinish callbacks below.
        showProgress();

        // The user is loaded before the cert info is requested, because the cert handling reads
        // user.id for the fallback code and user.isFemale() to decide whether the extra section is
        // shown.
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess2(BaseUserVO response) {
                super.onSuccess2(response);
                user = response;

                UserModule.sharedController();
                ApiCallback<CertResult> certCallback = new ApiCallback<CertResult>() {
                    @Override
                    public void onSuccess2(CertResult response) {
                        super.onSuccess2(response);

                        certResult = response;

                        if (certResult != null) {
                            // images and images2 are paired by index. For example, images [a, b]
                            // with images2 [A] give the items (a, A) and (b, "null").
                            if (certResult.images != null) {
                                ArrayList<CCreatePicItem> list = new ArrayList<>();
                                for (int i = 0; i < certResult.images.size(); i++) {
                                    CCreatePicItem pic = new CCreatePicItem();
                                    pic.url = certResult.images.get(i);
                                    if (certResult.images2 != null) {
                                        if (i < certResult.images2.size()) {
                                            pic.furUrl = certResult.images2.get(i);
                                        } else {
                                            // The text "null" is a marker, not a Java null.
                                            // onImageDel treats it like an empty furUrl and
                                            // matches that item by url instead.
                                            pic.furUrl = "null";
                                        }
                                    } else {
                                        pic.furUrl = "null";
                                    }
                                    list.add(pic);
                                }
                                picsByType.put(TYPE_MINE, list);
                            }

                            // Each proof group stores the same address in url and furUrl, so
                            // onImageDel can match these items by either field.
                            if (certResult.self1Images != null) {
                                ArrayList<CCreatePicItem> list = new ArrayList<>();
                                for (String url : certResult.self1Images) {
                                    CCreatePicItem pic = new CCreatePicItem();
                                    pic.furUrl = url;
                                    pic.url = url;
                                    list.add(pic);
                                }
                                picsByType.put(TYPE_CARD, list);
                            }

                            if (certResult.self2Images != null) {
                                ArrayList<CCreatePicItem> list = new ArrayList<>();
                                for (String url : certResult.self2Images) {
                                    CCreatePicItem pic = new CCreatePicItem();
                                    pic.furUrl = url;
                                    pic.url = url;
                                    list.add(pic);
                                }
                                picsByType.put(TYPE_CODE, list);
                            }

                            if (certResult.self3Images != null) {
                                ArrayList<CCreatePicItem> list = new ArrayList<>();
                                for (String url : certResult.self3Images) {
                                    CCreatePicItem pic = new CCreatePicItem();
                                    pic.furUrl = url;
                                    pic.url = url;
                                    list.add(pic);
                                }
                                picsByType.put(TYPE_WEI_CHAT, list);
                            }

                            if (certResult.otherImages != null) {
                                ArrayList<CCreatePicItem> list = new ArrayList<>();
                                for (String url : certResult.otherImages) {
                                    CCreatePicItem pic = new CCreatePicItem();
                                    pic.furUrl = url;
                                    pic.url = url;
                                    list.add(pic);
                                }
                                picsByType.put(TYPE_OTHER, list);
                            }

                            // A server value replaces whatever is in the description box. If it is
                            // absent, the box is left as it is.
                            if (certResult.otherDesc != null) {
                                otherDescEdit.setText(certResult.otherDesc);
                            }
                        }

                        if (certResult != null) {
                            wxClient = certResult.wxclient;
                        }

                        String code = "SUGAR" + user.id;
                        // Matches the rule in onRightClicked: only users who are not female see
                        // the extra section and face its description check.
                        if (!user.isFemale()) {
                            // 男生认证
                            findViewById(R.id.ll_cert_other).setVisibility(View.VISIBLE);
                        }

                        TextView textView = findViewById(R.id.tv_cert_male_other);
                        String html = getResources().getString(R.string.cert_male_other);
                        // The flags overload of Html.fromHtml exists from API 24 (N). Older
                        // devices use the single-argument form.
                        textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                                : Html.fromHtml(html));

                        otherFlowLayout = findViewById(R.id.fl_cert_other);
                        idCardUpload = findViewById(R.id.cert_upload_1);
                        handheldUpload = findViewById(R.id.cert_upload_2);
                        momentsUpload = findViewById(R.id.cert_upload_3);

                        // This value appears inside the handheld instructions, so it must be set
                        // before setDescription runs below.
                        if (certResult != null)
                            code = certResult.code;
                        idCardUpload.setTitle("方式一", "证件照片");
                        idCardUpload.setDescription("请上传身份证或驾驶证等证件照片，把姓名等个人隐私信息遮住，只露出证件上的个人相片即可。");
                        // Only the first proof way starts expanded.
                        idCardUpload.expand();

                        handheldUpload.setTitle("方式二", "手持用户编号照片");
                        handheldUpload.setDescription("请拿一张纸写上验证码【" + code + "】，并手持这张纸与自己合照，要求能看到正脸。");

                        momentsUpload.setTitle("方式三", "朋友圈截图");
                        momentsUpload.setDescription("请提供带有你正脸照片的朋友圈详情的截图，要求最少有3个赞和3条评论。");

                        // mine
                        flowLayoutsByType.put(TYPE_MINE, (FlowLayout) findViewById(R.id.fl_cert_myself));
                        // idCard
                        flowLayoutsByType.put(TYPE_CARD, idCardUpload.getFlowLayout());
                        // code
                        flowLayoutsByType.put(TYPE_CODE, handheldUpload.getFlowLayout());
                        // wei chat
                        flowLayoutsByType.put(TYPE_WEI_CHAT, momentsUpload.getFlowLayout());
                        // other
                        flowLayoutsByType.put(TYPE_OTHER, otherFlowLayout);

                        // Runs after both maps are filled, so each group gets its layout. An empty
                        // group still shows an add placeholder.
                        refreshImages(TYPE_MINE);
                        refreshImages(TYPE_CARD);
                        refreshImages(TYPE_CODE);
                        refreshImages(TYPE_WEI_CHAT);
                        refreshImages(TYPE_OTHER);
                    }

                    @Override
                    public void onError(ApiResponse error) {
                        super.onError(error);
                        ToastUtils.showShort(error.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();
                    }
                };
                BaseTokenParam param = new BaseTokenParam();
                UserModule.getUserApi().getCertInfo(param, certCallback);
            }

            // Without a user the page cannot build its codes or checks, so it closes. A failed
            // cert-info request only shows a toast and leaves the page with empty groups.
            @Override
            public void onError(ApiResponse error) {
                super.onError(error);
                ToastUtils.showShort(error.getMessage());
                finish();
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Own photos take two round trips. The picker first returns REQUEST_URL, which
                // opens PhotoProcessActivity. That activity then returns RESULT_DATA with the
                // finished item, and only then is the item added.
                case TYPE_MINE:
                    if (data.hasExtra("RESULT_DATA")) {
                        CCreatePicItem ccp = (CCreatePicItem) data.getSerializableExtra("RESULT_DATA");
                        // Items for which isSame() is true get the same "null" marker, so
                        // onImageDel later matches them by url.
                        if (ccp.isSame()) {
                            ccp.furUrl = "null";
                        }

                        if (picsByType.get(requestCode) == null)
                            picsByType.put(requestCode, new ArrayList<CCreatePicItem>());
                        picsByType.get(requestCode).add(ccp);
                        refreshImages(requestCode);
                    } else if (data.hasExtra("REQUEST_URL")) {
                        String path = data.getStringExtra("REQUEST_URL");

                        // Reusing the same request code sends the processed result back into this
                        // TYPE_MINE case.
                        Intent intent = new Intent(this, PhotoProcessActivity.class);
                        intent.putExtra("EXTRA_TYPE", 2);
                        intent.setData(Uri.fromFile(new File(path)));

                        startActivityForResult(intent, requestCode);
                    }
                    break;
                // Proof and extra pictures skip processing. The local file is uploaded first, and
                // the item is added only after the upload succeeds, with the returned finalUrl in
                // both fields.
                case TYPE_CARD:
                case TYPE_CODE:
                case TYPE_WEI_CHAT:
                case TYPE_OTHER:
                    if (data.hasExtra("REQUEST_URL")) {
                        String path = data.getStringExtra("REQUEST_URL");
                        showProgress();
                        AliyunUploader.Companion.uploadImage(this, EnumUploadAliyunType.CERTS, false, new File(path), new ApiCallback<AliyunFileUrlResult>() {
                            @Override
                            public void onSuccess2(AliyunFileUrlResult response) {
                                // Creates the list on first use, since the group may have had no
                                // server images.
                                if (picsByType.get(requestCode) == null)
                                    picsByType.put(requestCode, new ArrayList<CCreatePicItem>());

                                CCreatePicItem pic = new CCreatePicItem();
                                pic.url = response.finalUrl;
                                pic.furUrl = response.finalUrl;
                                picsByType.get(requestCode).add(pic);
                                refreshImages(requestCode);

                                super.onSuccess2(response);
                            }

                            @Override
                            public void onError(ApiResponse error) {
                                super.onError(error);
                                // On a failed upload nothing is added, and onFinish still hides
                                // the progress.
                                ToastUtils.showShort("图片上传失败");
                            }

                            @Override
                            public void onFinish() {
                                hideProgress();
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
        // Forwarded for every request code and result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void initSDKTitleBar() {
        super.initSDKTitleBar();

        // Sets "提交" as the right label and "取消" as the left label. Both use the same text colour.
        mSDKTitleBar.setRightLabel("提交", null, 1);
        mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));
        mSDKTitleBar.setTitle("填写认证资料");
        mSDKTitleBar.setLeftLabel("取消", null, 0);
        mSDKTitleBar.setLeftTextColor(Color.parseColor("#5856D6"));
    }

    @Override
    public final void onLeftClicked() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("你还没提交认证资料，确定离开吗？离开后还可以再次回来提交");
        dialog.setNegativeButton("继续填写", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定离开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.create().show();
    }

    @Override
    public final void onRightClicked() {
        super.onRightClicked();

        if (!promiseCheckBox.isChecked()) {
            ToastUtils.showShort("请勾选《不照骗承诺》");
            ((TextView) findViewById(R.id.tv_pics_promise)).setTextColor(Color.parseColor("#ff2d55"));
            return;
        }

        if (picsByType.get(TYPE_MINE) == null || picsByType.get(TYPE_MINE).size() <= 0) {
            ToastUtils.showShort("请上传你的照片哦");
            return;
        }

        // Counts the non-empty proof groups. For example, one ID picture and two moments
        // screenshots give num 2; with no proof pictures it stays 0 and the submit is rejected.
        int num = 0;

        if (picsByType.get(TYPE_CARD) != null && !picsByType.get(TYPE_CARD).isEmpty())
            num++;
        if (picsByType.get(TYPE_CODE) != null && !picsByType.get(TYPE_CODE).isEmpty())
            num++;
        if (picsByType.get(TYPE_WEI_CHAT) != null && !picsByType.get(TYPE_WEI_CHAT).isEmpty())
            num++;
        if (num <= 0) {
            ToastUtils.showShort("请补充照片是本人的证明哦");
            return;
        }

        String desc = otherDescEdit.getText().toString();

        // Extra pictures and a description must both be present or both be absent. For example, a
        // description "x" with no extra pictures is rejected, and so are extra pictures with an
        // empty box.
        if (!user.isFemale()) {
            if (picsByType.get(TYPE_OTHER) != null && !picsByType.get(TYPE_OTHER).isEmpty()) {
                if (TextUtils.isEmpty(desc)) {
                    ToastUtils.showShort("补充信息缺少描述");
                    return;
                }
            }
            if (!TextUtils.isEmpty(desc)) {
                if (picsByType.get(TYPE_OTHER) == null || picsByType.get(TYPE_OTHER).isEmpty()) {
                    ToastUtils.showShort("请为补充信息上传认证照片");
                    return;
                }
            }
        }

        showProgress();
        // The description is sent as typed, even an empty string. On success, ACTION_CERT_CHANGE
        // is broadcast before the page closes so that listeners can reload cert state.
        UserModule.sharedController().submitCert(desc, picsByType, new ApiCallback() {
            @Override
            public void onSuccess2(Object response) {
                super.onSuccess2(response);
                ToastUtils.showShort("提交成功");
                LocalBroadcastHelper.sendAction(UserBroadcastKeys.ACTION_CERT_CHANGE);
                finish();
            }

            @Override
            public void onError(ApiResponse error) {
                super.onError(error);
                ToastUtils.showShort(error.getMessage());
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    /**
     * Rebuilds one group from scratch. Every view is removed, one CertImageItem is added per
     * picture, and each view is tagged with the group key so its callbacks come back to the right
     * group.
     */
    final void refreshImages(int mode) {
        if (flowLayoutsByType.get(mode) != null) {
            flowLayoutsByType.get(mode).setVisibility(View.VISIBLE);

            flowLayoutsByType.get(mode).removeAllViews();
            ArrayList<CCreatePicItem> list = picsByType.get(mode);
            if (list != null) {
                for (CCreatePicItem item : list) {
                    CertImageItem imageItem = new CertImageItem(this, this);
                    imageItem.setImage(item.getDispalyUrl());
                    imageItem.setPosition(mode);
                    flowLayoutsByType.get(mode).addView(imageItem);
                }
            }

            // Adds a placeholder while the group holds fewer than 3 pictures. For example, 2
            // pictures give 3 views, while 3 pictures give 3 views and no placeholder.
            if (list == null || list.size() < 3) {
                CertImageItem imageItem = new CertImageItem(this, this);
                imageItem.showAddPlaceholder();
                imageItem.setPosition(mode);
                flowLayoutsByType.get(mode).addView(imageItem);
            }
        }
    }

    @Override
    public final void onImageDel(int mode, String url, int type) {

        int i;
        int index = 0;
        for (i = 0; i < picsByType.get(mode).size(); i++) {
            if (!TextUtils.isEmpty(picsByType.get(mode).get(i).furUrl) && !"null".equalsIgnoreCase(picsByType.get(mode).get(i).furUrl)) {
                if (picsByType.get(mode).get(i).furUrl.equals(url)) {
                    index = i;
                }
            } else {
                if (picsByType.get(mode).get(i).url.equals(url)) {
                    index = i;
                }
            }
        }
        picsByType.get(mode).remove(index);

        // Redraws the group so the add placeholder comes back once it drops below 3 pictures.
        refreshImages(mode);
    }

    @Override
    public final void onImageAdd(int mode) {
        switch (mode) {
            case TYPE_MINE:
                UploadImageSelectActivity.start(this, mode, EnumUploadImageMode.CERT_AVATAR);
                break;
            case TYPE_CARD:
                UploadImageSelectActivity.start(this, mode, EnumUploadImageMode.CERT_CARD);
                break;
            case TYPE_CODE:
                UploadImageSelectActivity.start(this, mode, EnumUploadImageMode.CERT_CODE);
                break;
            case TYPE_WEI_CHAT:
                UploadImageSelectActivity.start(this, mode, EnumUploadImageMode.CERT_WEI_CHAT);
                break;
            case TYPE_OTHER:
                // Extra pictures use the general photo mode rather than a CERT_ mode.
                UploadImageSelectActivity.start(this, mode, EnumUploadImageMode.PHOTO);
                break;
            default:
                break;
        }
    }

    /**
     * Tapping a picture does nothing on this page.
     */
    @Override
    public void onImageClick(int mode, String url) {
    }

    @Override
    public void onVedioImageClick(int mode, String url) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pics_promise:
                if (promiseCheckBox.isChecked()) {
                    promiseCheckBox.setChecked(false);
                } else {
                    promiseCheckBox.setChecked(true);
                }
                break;
            default:
                break;
        }
    }
}
