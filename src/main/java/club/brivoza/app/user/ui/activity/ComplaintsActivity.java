/*
 * Collects and sends a complaint about a moment, a comment, a user, a user inside a group or a
 * group, chosen by an integer type in the launching Intent. initData reads that type and an id,
 * stores the id in the matching target field and sets the title, sometimes after an asynchronous
 * lookup. It then loads the reason list from the config controller as radio buttons whose tags
 * carry the reason values. Images are uploaded as they are picked, and only uploaded ones join
 * selectedImages. The submit action checks the inputs for the type, sends a group or general
 * complaint, and shows a dialog that closes the activity.
 */
package club.brivoza.app.user.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ResultCallback;
import club.brivoza.app.config.model.entity.SConfigTemplateVO;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.photo.ui.AliyunUploader;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.CCreatePicItem;
import club.brivoza.app.user.ui.view.ComplaintsImageItem;

import com.ch.base.BaseConfig;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.chui.widget.FlowLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.app.model.STeamItemVO;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is its own ComplaintsImageActionListener, so each image tile built in
 * refreshImageGrid reports add, click and delete back here.
 */
public class ComplaintsActivity extends AppBaseActivity implements ComplaintsImageItem.ComplaintsImageActionListener {

    /**
     * Intent key for the complaint type; initData reads it with a default of 1, so a launch
     * without it is treated as a moment complaint.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    /**
     * Intent key for a user id, read only for types 2 and 3 to look up the display name for the
     * title.
     */
    public static final String USERID = "USERID";
    public static final String ALIAS = "alias";

    /**
     * Doubles as the request code given to the album picker and as the position stamped on every
     * image tile; onAction only handles results carrying this code.
     */
    public static final int REQUEST_ADD = 1000;

    private FlowLayout imageContainer;
    private RadioGroup complaintRadioGroup;

    TextView tipText; //相关的提示文字
    private EditText descriptionInput;
    /**
     * Holds only images whose upload succeeded, so every entry has both a local path (furUrl) and
     * an uploaded URL (url); its size caps picking at five.
     */
    private ArrayList<CCreatePicItem> selectedImages = new ArrayList<>();

    private String extraId;
    /**
     * Reason value taken from the checked radio button's tag; submission is refused while it is
     * empty.
     */
    private String selectedReason;
    private int complaintTypeValue = 1;  //1 显摆，2 评论，3 用户，4 群内用户，5 群
    /**
     * Target ids: for a given type, initData sets at most one of userId, momentId, commentId and
     * groupId, and type 5 uses teamId instead; the others stay null when sent.
     */
    private String userId;
    private String groupId;
    private String momentId;
    private String teamId;
    private String commentId;

    /**
     * Fallback display name used in titles until a user lookup or the intent alias replaces it.
     */
    String targetName = "ta";

    /**
     * Starts the screen without expecting a result. The id goes under the literal key "EXTRA_ID",
     * which initData reads back with the same literal.
     */
    public static void newInstance(Context context, String id, String userId, String alias, int type) {
        Intent intent = new Intent(context, ComplaintsActivity.class);
        // A non-Activity context has no task to start into, so NEW_TASK is required there or
        // startActivity fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("EXTRA_ID", id);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(USERID, userId);
        intent.putExtra(ALIAS, alias);
        context.startActivity(intent);
    }

    /**
     * Variant for callers that want a result. Only a successful general complaint sets RESULT_OK;
     * the group path leaves the result unset.
     */
    public static void newInstance(Activity context, int requestCode, String id, String userId, String alias, int type) {
        Intent intent = new Intent(context, ComplaintsActivity.class);
        intent.putExtra("EXTRA_ID", id);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(USERID, userId);
        intent.putExtra(ALIAS, alias);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_complaints;
    }

    /**
     * Views are looked up in mRootView, and initData later writes to tipText, so this lookup has
     * to have run before it.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        imageContainer = mRootView.findViewById(R.id.fl_complaints_image);
        complaintRadioGroup = mRootView.findViewById(R.id.rg_complaints);
        descriptionInput = mRootView.findViewById(R.id.et_complaints_description);

        tipText = mRootView.findViewById(R.id.tv_complaints_txt);

    }

    @Override
    protected void initListener() {
        complaintRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                VdsAgent.onCheckedChanged(this, radioGroup, i);
                // The checked id is used to find the button again and read its tag. If no view
                // matches, the exception is swallowed and selectedReason keeps its earlier value.
                try {
                    if (findViewById(i).getTag() != null) {
                        selectedReason = (String) findViewById(i).getTag();
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Type rules, traced: type 3 with USERID "42" queries user 42 for the title, then stores
        // extraId as userId; type 2 queries too, but then clears userId so only commentId is sent.
        complaintTypeValue = getIntent().getIntExtra(EXTRA_TYPE, 1);
        extraId = getIntent().getStringExtra("EXTRA_ID");
        if (complaintTypeValue == 2 || complaintTypeValue == 3) {
            userId = getIntent().getStringExtra(USERID);
            if (!TextUtils.isEmpty(userId)) {
                showProgress();
                // Asynchronous: the title set further down runs first, using the default name, and
                // this callback overwrites it once the user's show name arrives.
                UserModule.sharedController().queryUserById("" + userId, new ApiCallback<BaseUserVO>() {
                    @Override
                    public void onSuccess(BaseUserVO o) {
                        super.onSuccess(o);
                        if (o != null) {
                            targetName = o.getShowName();
                            if (complaintTypeValue == 2) {
                                mSDKTitleBar.setTitle("举报" + targetName + "的评论");
                            } else {
                                mSDKTitleBar.setTitle("举报用户" + targetName);
                            }
                        }
                    }

                    @Override
                    public void onFailed(APIStatus v2Response) {
                        super.onFailed(v2Response);
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();
                    }
                });
            }
        } else if (complaintTypeValue == 4) { //群里举报用户
            // Type 4 resolves the name locally from group info keyed by extraId, picking the
            // member who is not the current user (BaseConfig.uid).
            GroupItemVO groupItemVO = NimUIKitImpl.getSugarAppProvider().getVestInfo(extraId);
            if (groupItemVO != null && groupItemVO.getOtherUser(BaseConfig.uid) != null) {
                targetName = groupItemVO.getOtherUser(BaseConfig.uid).getShowName();
                mSDKTitleBar.setTitle("举报" + targetName + "的评论");
            }
        } else if (complaintTypeValue == 2) {
            targetName = getIntent().getStringExtra(ALIAS);
        }
        // Second pass by type: stores extraId in the one field matching the type and sets the
        // default title and hint text.
        if (complaintTypeValue == 1) {
            momentId = extraId;
            mSDKTitleBar.setTitle("举报显摆");
            tipText.setText("补充详情描述，可帮助我们判断哦！（选填）");
        } else if (complaintTypeValue == 2) {
            commentId = extraId;
            // Cleared after the lookup above, which used it only for the title, so a comment
            // complaint carries commentId alone.
            userId = null;
            mSDKTitleBar.setTitle("举报" + targetName + "的评论");
            tipText.setText("补充详情描述，可帮助我们判断哦！（选填）");
        } else if (complaintTypeValue == 3) {
            userId = extraId;
            mSDKTitleBar.setTitle("举报用户" + targetName);
            tipText.setText(R.string.tv_complaints_tips);
        } else if (complaintTypeValue == 4) {
            groupId = extraId;
            mSDKTitleBar.setTitle("举报用户" + targetName);
            tipText.setText(R.string.tv_complaints_tips);
        } else if (complaintTypeValue == 5) { //群
            tipText.setText(R.string.tv_complaints_tips);
            teamId = extraId;
            showProgress();
            // The group title comes only from this lookup; on failure the error is shown and the
            // screen closes, because a group complaint needs a valid team.
            NimComponents.getNimController().getNormalTeam(teamId, new ApiCallback<STeamItemVO>() {

                @Override
                public void onSuccess(STeamItemVO o) {
                    hideProgress();
                    mSDKTitleBar.setTitle(String.format("举报%s群", o.name));
                }

                @Override
                public void onFailed(APIStatus v2Response) {
                    hideProgress();
                    ToastUtils.showShort(v2Response.getMessage());
                    finish();
                }
            });
        }
        // Reason buttons are built asynchronously after the type is known, because the list chosen
        // depends on complaintTypeValue.
        loadComplaintOptions();
        // Labels the title bar's right-hand item as submit; its click is handled in
        // onRightClicked.
        mSDKTitleBar.setRightLabel("提交", null, -1);
        mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));
        // Called with no images yet, so the grid shows just the add tile.
        refreshImageGrid();
    }


    private void loadComplaintOptions() {
        ConfigComponent.getConfigController().loadConfig(new club.brivoza.app.config.ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO o) {
                // Stays null for an unknown type or a null config, and then no reason buttons are
                // added, so nothing can be submitted.
                ArrayList<SConfigTemplateVO> templateVOS = null;
                if (o != null) {
                    if (complaintTypeValue == 1) {
                        templateVOS = o.momentComplains;
                    } else if (complaintTypeValue == 2) {
                        templateVOS = o.commentComplains;
                    } else if (complaintTypeValue == 3) {
                        templateVOS = o.userComplains;
                    } else if (complaintTypeValue == 4) {
                        templateVOS = o.userComplains;
                    } else if (complaintTypeValue == 5) { //群
                        templateVOS = o.teamComplains;
                    }
                }
                if (templateVOS != null) {
                    int index = 0;
                    for (SConfigTemplateVO item : templateVOS) {
                        // Each button shows the option's key as its label and carries its value as
                        // the tag that the checked-change listener copies into selectedReason.
                        RadioButton radioButton = new RadioButton(getActivity(), null, R.style.StyleCheckRadio);
                        radioButton.setText(item.key);
                        radioButton.setTag(item.value);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPx(50));
                        layoutParams.setMargins(0, AppUtils.dipToPx(1), 0, 0);
                        radioButton.setLayoutParams(layoutParams);
                        radioButton.setBackgroundColor(Color.WHITE);
                        radioButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        radioButton.setPadding(AppUtils.dipToPx(15), 0, AppUtils.dipToPx(15), 0);
                        radioButton.setTextColor(getResources().getColorStateList(R.color.color_check_complaints_radio));
                        Drawable drawable = getResources().getDrawable(R.drawable.selector_complaints_radio_check);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        radioButton.setCompoundDrawables(null, null, drawable, null);
                        // Ids come from resources named sg_id_0, sg_id_1, … in the fixed package
                        // "club.brivoza.app". There must be one such resource per option, because
                        // getIdentifier returns 0 when none exists and the checked-change listener
                        // looks buttons up by id.
                        radioButton.setId(getResources().getIdentifier("sg_id_" + (index), "id", "club.brivoza.app"));
                        radioButton.setClickable(true);
                        complaintRadioGroup.addView(radioButton);
                        index++;
                    }
                }
            }

            // A failed config load leaves the group empty, so no reason can be chosen and submit
            // keeps showing the select-reason toast.
            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onImageClick(int position, String url) {

    }

    /**
     * Finds the entry by local path; if two entries share a path, the later index is the one
     * removed. The grid is then rebuilt, which brings back the add tile below five images.
     */
    @Override
    public void onImageDel(int position, String url) {
        int selected = 0;
        for (int i = 0; i < selectedImages.size(); i++) {
            if (selectedImages.get(i).furUrl.equals(url)) {
                selected = i;
            }
        }
        selectedImages.remove(selected);
        refreshImageGrid();
    }

    /**
     * Opens a multi-select album with no camera and a limit of the free slots, e.g. 5 minus 2
     * existing images lets three more be picked.
     */
    @Override
    public void onImageAdd(int position) {
        Widget widget = com.yanzhenjie.album.api.widget.Widget.newDarkBuilder(getActivity())
                .title("图片")
                .statusBarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                .toolBarColor(getActivity().getResources().getColor(R.color.colorPrimary))
                .mediaItemCheckSelector(Color.WHITE, getActivity().getResources().getColor(R.color.colorPrimary))
                .build();
        Album.image(getActivity()).multipleChoice()
                .camera(false)
                .widget(widget)
                .requestCode(position)
                .columnCount(3)
                .selectCount(5 - selectedImages.size())
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, ArrayList<AlbumFile> result) {
                        switch (requestCode) {
                            case REQUEST_ADD: {
                                if (!result.isEmpty()) {
                                    // Progress is shown once for the whole batch, and every
                                    // upload's onFinish hides it, so it closes when the first
                                    // upload finishes.
                                    showProgress();
                                    for (int i = 0; i < result.size(); i++) {
                                        final CCreatePicItem picItem = new CCreatePicItem();
                                        picItem.furUrl = result.get(i).getPath();
                                        // Uploads run side by side, so images join the list in
                                        // completion order; a failed upload only shows a toast and
                                        // the image is dropped.
                                        AliyunUploader.Companion.uploadImage(getActivity(), EnumUploadAliyunType.REPORT, true, new File(picItem.furUrl), new ApiCallback<AliyunFileUrlResult>() {
                                            @Override
                                            public void onSuccess(AliyunFileUrlResult o) {
                                                // Only now is the item added, so selectedImages
                                                // never holds an image without its uploaded URL,
                                                // which the submit methods send.
                                                picItem.url = o.finalUrl;
                                                selectedImages.add(picItem);
                                                refreshImageGrid();
                                                super.onSuccess(o);
                                            }

                                            @Override
                                            public void onFailed(APIStatus v2Response) {
                                                ToastUtils.showShort(v2Response.getMessage());
                                                super.onFailed(v2Response);
                                            }

                                            @Override
                                            public void onFinish() {
                                                super.onFinish();
                                                hideProgress();
                                            }
                                        });
                                    }
                                }
                                break;
                            }
                        }
                    }
                })
                .start();
    }

    /**
     * Checks run in order: a reason is always required; types 3 and 4 also need a description or
     * at least one image; type 5 needs at least one image.
     */
    @Override
    public void onRightClicked() {
        super.onRightClicked();
        if (TextUtils.isEmpty(selectedReason)) {
            ToastUtils.showMessage(this, "请选择举报原因");
        } else {
            // The description is trimmed, so input made only of spaces counts as empty.
            if ((complaintTypeValue == 3 || complaintTypeValue == 4) && (TextUtils.isEmpty(descriptionInput.getText().toString().trim()) && selectedImages.size() == 0)) {

                ToastUtils.showMessage(this, "请填写描述或者上传图片证据哦");
            } else if (complaintTypeValue == 5 && selectedImages.size() == 0) {
                ToastUtils.showMessage(this, "请上传证据截图哦");
            } else {
                // Progress shown here is hidden in the chosen submit method's onFinish, which runs
                // after success or failure.
                showProgress();
                if (complaintTypeValue == 5) {
                    submitTeamComplaint();
                } else {
                    submitUserComplaint();
                }
            }
        }
    }

    /**
     * Rebuilds the grid from scratch each time: one tile per uploaded image, then the add tile
     * while fewer than five images exist, so five images means no add tile.
     */
    private void refreshImageGrid() {
        imageContainer.removeAllViews();
        if (selectedImages.size() > 0) {
            for (CCreatePicItem item : selectedImages) {
                ComplaintsImageItem imageItem = new ComplaintsImageItem(getActivity(), this);
                imageItem.setImage(item.furUrl);
                // Every tile gets REQUEST_ADD as its position, which onImageAdd passes to the
                // album as the request code it later checks.
                imageItem.setPosition(REQUEST_ADD);
                imageContainer.addView(imageItem);
            }
        }
        if (selectedImages.size() < 5) {
            ComplaintsImageItem imageItem = new ComplaintsImageItem(getActivity(), this);
            imageItem.showAddIcon(R.drawable.btn_add_photo);
            imageItem.setPosition(REQUEST_ADD);
            imageContainer.addView(imageItem);
        }
    }

    /**
     * Sends the uploaded URLs, the reason value, the trimmed description and teamId; success shows
     * the confirmation dialog, failure shows the server message and keeps the screen open.
     */
    private void submitTeamComplaint() {
        ArrayList<String> picUrls = new ArrayList<>();
        for (CCreatePicItem item : selectedImages) {
            picUrls.add(item.url);
        }
        String descriptionTxt = descriptionInput.getText().toString().trim();
        NimComponents.getNimController().complainTeam(picUrls, selectedReason, descriptionTxt, teamId, new ApiCallback<CommonResult>() {

            @Override
            public void onSuccess(CommonResult o) {
                super.onSuccess(o);
                showSubmittedDialog();
            }

            @Override
            public void onFailed(APIStatus v2Response) {
                super.onFailed(v2Response);
                ToastUtils.showShort(v2Response.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }

    /**
     * Sends all four target ids; the fields this type did not set go as null, so the one set field
     * names the target.
     */
    private void submitUserComplaint() {
        ArrayList<String> picUrls = new ArrayList<>();
        for (CCreatePicItem item : selectedImages) {
            picUrls.add(item.url);
        }
        String descriptionTxt = descriptionInput.getText().toString().trim();
        UserModule.sharedController().submitComplaint(picUrls, selectedReason, descriptionTxt, userId, momentId, commentId, groupId, new ApiCallback<CommonResult>() {

            @Override
            public void onSuccess(CommonResult o) {
                super.onSuccess(o);
                // Set before the dialog so a caller that used startActivityForResult gets
                // RESULT_OK once the dialog closes the screen.
                setResult(RESULT_OK);
                showSubmittedDialog();
            }

            @Override
            public void onFailed(APIStatus v2Response) {
                super.onFailed(v2Response);
                ToastUtils.showShort(v2Response.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }

    /**
     * The single button closes the activity, which also hides the keyboard through the finish
     * override.
     */
    private void showSubmittedDialog() {
        DialogUtils.showOneButtonDialog(getActivity(), "举报已提交", "感谢你的举报，我们会认真核实情况，维护SUGAR的社交环境。", "知道了", new Consumer<EnumConfirmDialogButton>() {
            @Override
            public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {
                finish();
            }
        });
    }

    /**
     * Every close path, including the dialog and a failed group lookup, runs through here.
     */
    @Override
    public void finish() {
        // Hide the soft keyboard if a focused view holds it
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token, so it is skipped when no view has focus or the focused view
        // is detached.
        if (imm.isActive()) {
            View v = this.getCurrentFocus();
            if (v != null && v.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        super.finish();

    }
}
