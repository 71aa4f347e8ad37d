/*
 * Shows the signed-in user's profile for editing and saves the changes back in one request.
 * loadUserInfo fetches the user, and showUserInfo fills the views and seeds updateParam.school2
 * with a deep copy of the school data. After that, the picker dialogs, the child screens (labels,
 * base info, schools) and the free-text fields all write into the shared updateParam, and also
 * into user where later screens read it back. saveUserInfo fills in the typed fields, throttles
 * repeated taps and hands updateParam to submitUpdate. The option lists and the index fields come
 * from the config controller, and the index fields let each dialog reopen on the last chosen row.
 * initView must run before initListener, which reads the layout fields it assigns.
 */
package club.brivoza.app.usercenter.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.select.SelectDialog;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.tracking.ParamKeys;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ResultCallback;
import club.brivoza.app.config.model.entity.SConfigTemplateVO;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.photo.ui.AvatarActionsKt;
import club.brivoza.app.ui.view.BaseFlowLabel;
import club.brivoza.app.ui.view.FemaleMyLabel;
import club.brivoza.app.ui.view.MaleMyLabel;
import club.brivoza.app.user.UserBroadcasts;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.CUpdateFemaleVO;
import club.brivoza.app.user.model.entity.SUserVO;
import club.brivoza.app.user.model.request.UpdateUserParam;
import club.brivoza.app.user.ui.activity.MyTagActivity;
import club.brivoza.app.user.utils.ZodiacUtil;
import club.brivoza.app.usercenter.model.entity.UserSchool;
import club.brivoza.app.usercenter.model.entity.UserSchoolDetail;
import club.brivoza.app.utils.ConfirmDialog;
import club.brivoza.app.utils.DialogUtils;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.UrlUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zyyoona7.picker.OptionsPickerView;
import com.zyyoona7.wheel.WheelView;

import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 完善资料
 */
public class EditUserActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Request code passed to SchoolEditActivity for the college, high-school and junior-school
     * rows; onActivityResult matches it and routes the returned detail by its type.
     */
    public static final int REQUEST_CODE_SCHOOL = 2333;

    /**
     * Taken when the activity object is built; saveUserInfo subtracts it from the save moment to
     * report editing time in seconds, e.g. 12,345 ms becomes "12.3" with the "#.#" pattern.
     */
    private Long startTime = System.currentTimeMillis();

    /**
     * Sends no extras: all data shown here is fetched by loadUserInfo, not passed in.
     */
    public static void newInstance(Context context) {
        Intent intent = new Intent(context, EditUserActivity.class);
        context.startActivity(intent);
    }

    /**
     * Latest user from loadCurrentUser; null until the first successful load, and handlers check
     * it before writing into it. onBackPressed compares updateParam.school2 against its school2 to
     * detect unsaved school edits.
     */
    BaseUserVO user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_user_info_male_4000;
    }

    @Override
    protected String[] provideBroadcastActions() {
        // Both actions lead to a full reload, so changes made on other screens appear here while
        // this one stays open.
        return new String[]{UserBroadcasts.BROADCAST_UPDATED_USER_INFO, "Broadcast_LOVE_UPDATE"};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        if (UserBroadcasts.BROADCAST_UPDATED_USER_INFO.equals(action) || "Broadcast_LOVE_UPDATE".equals(action)) {
            // Reloading runs showUserInfo again, and copySchool then replaces any pending school
            // edits in updateParam.school2 with the server copy; other updateParam fields are
            // kept.
            loadUserInfo();
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initView(Bundle savedInstanceState) {
        // Cached so later methods avoid repeated lookups; initListener attaches listeners to
        // campusLayout, seniorLayout, juniorLayout, avatarView and the EditTexts, so these must be
        // assigned first.
        loveView = mRootView.findViewById(R.id.tv_love);
        heightView = mRootView.findViewById(R.id.tv_height);
        weightView = mRootView.findViewById(R.id.tv_weight);
        emotionView = mRootView.findViewById(R.id.tv_emotion);
        labelsFlow = mRootView.findViewById(R.id.tfl_my_labels);
        schoolLayout = mRootView.findViewById(R.id.ll_user_info_school);
        campusView = mRootView.findViewById(R.id.tv_campus);
        majorView = mRootView.findViewById(R.id.tv_major);
        seniorView = mRootView.findViewById(R.id.tv_school_hight);
        juniorView = mRootView.findViewById(R.id.tv_school_middle);
        primaryEdit = mRootView.findViewById(R.id.tv_school_primary);
        campusLayout = mRootView.findViewById(R.id.ll_campus);
        seniorLayout = mRootView.findViewById(R.id.ll_school_hight);
        juniorLayout = mRootView.findViewById(R.id.ll_school_middle);
        primaryLayout = mRootView.findViewById(R.id.ll_school_primary);
        careerEdit = mRootView.findViewById(R.id.tv_career);
        activeLocationEdit = mRootView.findViewById(R.id.tv_activeLocation);
        bustView = mRootView.findViewById(R.id.tv_bust);
        heightLayout = mRootView.findViewById(R.id.ll_edit_info_height);  //修改身高
        weightLayout = mRootView.findViewById(R.id.ll_edit_info_weight);  //修改体重
        bustLayout = mRootView.findViewById(R.id.ll_edit_info_bust);      //修改胸围

        headerLayout = mRootView.findViewById(R.id.cr_user_info_header);
        genderIcon = mRootView.findViewById(R.id.iv_gender);
        wishGenderLayout = mRootView.findViewById(R.id.lay_wish_gender);
        constellationView = mRootView.findViewById(R.id.tv_constellation);
        ageView = mRootView.findViewById(R.id.tv_age);
        // The nickname view's id comes from a different module's R class than the other ids here.
        nicknameView = mRootView.findViewById(com.obvatra.nim.R.id.tv_nickname);
        avatarView = mRootView.findViewById(R.id.iv_avatar);
        mindRelationView = mRootView.findViewById(R.id.tv_mindRelation);
        wantLabelsFlow = mRootView.findViewById(R.id.tfl_want_labels);
        loveLayout = mRootView.findViewById(R.id.lay_love);
        saveButton = mRootView.findViewById(R.id.btn_submit);
        loveView = mRootView.findViewById(R.id.tv_love);
    }


    @Override
    protected void initListener() {

        // Every view registered in this method with this listener is dispatched by id inside
        // onClick.
        mRootView.findViewById(R.id.tv_height).setOnClickListener(this);//改变身高
        mRootView.findViewById(R.id.tv_weight).setOnClickListener(this);//改变体重
        mRootView.findViewById(R.id.tv_emotion).setOnClickListener(this);
        mRootView.findViewById(R.id.lay_want_labels).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_submit).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_saveChange).setOnClickListener(this);

        mRootView.findViewById(R.id.lay_my_labels).setOnClickListener(this);
        //修改胸围事件的监听
        mRootView.findViewById(R.id.tv_bust).setOnClickListener(this);
        mRootView.findViewById(R.id.lay_love).setOnClickListener(this);
        mRootView.findViewById(R.id.cr_user_info_header).setOnClickListener(this);
        //学校的监听
        campusLayout.setOnClickListener(this);
        seniorLayout.setOnClickListener(this);
        juniorLayout.setOnClickListener(this);
        //监听头像
        avatarView.setOnClickListener(this);
        //输入框按下时埋点
        activeLocationEdit.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    GrowingTracker.newEventBuilder(EventNames.meInfoEditLocation).track2();
                    break;
                default:
                    break;
            }
            return false;
        });
        primaryEdit.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    GrowingTracker.newEventBuilder(EventNames.meInfoEditPrimaryschool).track2();
                    break;
                default:
                    break;
            }
            return false;
        });
        careerEdit.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    GrowingTracker.newEventBuilder(EventNames.meInfoEditWork).track2();
                    break;
                default:
                    break;
            }
            return false;
        });

    }

    /**
     * Copied from user.isFemale() on each load; it chooses the emotion option list and the label
     * style. It stays false until the first load succeeds.
     */
    boolean female = false;
    /**
     * 资料更新提交接口参数
     */
    UpdateUserParam updateParam = new UpdateUserParam();


    @Override
    protected void initData(Bundle savedInstanceState) {
        // The first loadUserInfo call, and with it all the data on screen, happens only inside
        // this branch.
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("编辑资料");
            Button saveButton = mRootView.findViewById(R.id.btn_submit);
            saveButton.setText("保存");

            View view = mRootView.findViewById(R.id.tv_user_info_optional);
            view.setVisibility(View.VISIBLE);
            loveLayout.setVisibility(View.VISIBLE);

            schoolLayout.setVisibility(View.VISIBLE);

            // The progress indicator is hidden again in loadUserInfo's onFinish, which runs on
            // success and on failure.
            showProgress();
            loadUserInfo();
        }

    }


    @Override
    public void onLeftClicked() {
        // The title-bar back button goes through the same unsaved-changes check as the system back
        // key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // With no user loaded there is nothing to compare against, so the screen closes straight
        // away.
        if (user == null) {
            super.onLeftClicked();
        } else if (updateParam.isEmpty() && updateParam.school2.equals(user.school2)) {//不需要更新任何内容


            // school2 is checked by equality because copySchool seeds it with a deep copy of the
            // loaded user's school2; any school edit makes the two differ.
            super.onLeftClicked();
        } else {//需要更新

            // "按错了" (pressed by mistake) keeps the user on the screen, while "离开" (leave) finishes
            // the activity and discards the edits.
            ConfirmDialog dialog = ConfirmDialog.create(getActivity())
                    .setTitleText("你还没保存修改哦，确定离开吗？")
                    .setConfirmButton("按错了", (dialog1, buttonView, buttonText) -> true)
                    .setCancelButton("离开", (dialog12, buttonView, buttonText) -> {
                        finish();
                        return true;
                    });
            dialog.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch writes the returned value into both updateParam, so it is submitted, and
        // user, so later dialogs and reopened tag screens see it; then it redraws the affected
        // views.
        switch (requestCode) {
            case MyTagActivity.REQ_LABEL_MYSELF:
                if (resultCode == Activity.RESULT_OK) {
                    if (user == null) {
                        showToast("数据异常，请稍候重试");
                    } else {
                        // 更新数据
                        ArrayList<String> labels = (ArrayList<String>) data.getSerializableExtra("RESULT_DATA");
                        // The same list object is stored in both places and then drawn.
                        updateParam.labels = labels;
                        if (user != null) {
                            user.labels = labels;
                        }
                        showLabels(female, labels);
                    }
                }
                break;
            case MyTagActivity.REQ_LABEL_WANT:
                if (resultCode == Activity.RESULT_OK) {
                    if (user == null) {
                        showToast("数据异常，请稍候重试");
                    } else {
                        // 更新数据
                        ArrayList<String> labels = (ArrayList<String>) data.getSerializableExtra("RESULT_DATA");
                        // Wanted labels are drawn by showWantLabels, which uses the opposite label
                        // style from the user's own labels.
                        user.wantLabels = labels;
                        updateParam.wantLabels = labels;
                        showWantLabels(female, labels);
                    }
                }
                break;
            // Only a non-empty birthday or nickname in the returned param is applied; an empty
            // field leaves the current value untouched.
            case EditUserBaseInfoActivity.REQ_BASE_INFO:
                if (resultCode == Activity.RESULT_OK) {
                    if (user == null) {
                        showToast("数据异常，请稍候重试");
                    } else {
                        // 更新数据
                        UpdateUserParam param = (UpdateUserParam) data.getSerializableExtra("RESULT_DATA");
                        if (!TextUtils.isEmpty(param.birthday)) {
                            updateParam.birthday = param.birthday;
                            if (user != null) {
                                user.birthday = param.birthday;
                            }

                            // The sign text is derived from the new birthday, and the icon is
                            // looked up by that text. A result of 0 means no icon, so the drawable
                            // is cleared instead of keeping the previous sign's icon.
                            constellationView.setText(ZodiacUtil.getZodiacSign(updateParam.birthday == null ? "" : updateParam.birthday));
                            int iconRes = ZodiacUtil.getZodiacIcon(constellationView.getText().toString());
                            if (iconRes != 0) {
                                Drawable drawable = ContextCompat.getDrawable(getActivity(),iconRes);
                                constellationView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            } else {
                                constellationView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            }

                            // Age is recomputed from the parsed birthday and shown as a bare
                            // number, the same form showUserInfo produces by stripping the "岁"
                            // suffix.
                            Date birthday = ZodiacUtil.parseDate(updateParam.birthday);
                            int age = ZodiacUtil.getAge(birthday);

                            ageView.setText(age + "");
                        }

                        if (!TextUtils.isEmpty(param.nickName)) {
                            updateParam.nickName = param.nickName;
                            if (user != null) {
                                user.nickName = param.nickName;
                            }
                            if (nicknameView != null) {
                                nicknameView.setText(param.nickName);
                            }
                        }

                    }
                }
                break;
            case REQUEST_CODE_SCHOOL:
                // Only RESULT_OK is handled; any other result code leaves the school data as it
                // was.
                switch (resultCode) {
                    case RESULT_OK:
                        //更新学校信息
                        if (user != null) {

                            // The extra must be present, non-null and a UserSchoolDetail before
                            // the cast; otherwise nothing changes and the views are not refreshed.
                            if(data.hasExtra("SCHOOL")&&user!=null&&data.getSerializableExtra("SCHOOL")!=null&&data.getSerializableExtra("SCHOOL") instanceof UserSchoolDetail){

                                UserSchoolDetail school = (UserSchoolDetail) data.getSerializableExtra("SCHOOL");
                                // The type picks the slot: 0 campus, 1 senior, 2 junior, 3
                                // primary, matching the setType calls in onClick. A null or other
                                // type changes nothing. Each setter is skipped when the result
                                // equals the current slot value.
                                if (school.getType() != null) {
                                    switch (school.getType()) {
                                        case 0:
                                            if(!school.equals(updateParam.school2.getCampus())){
                                                updateParam.school2.setCampus(school);
                                            }
                                            break;
                                        case 1:
                                            if(!school.equals(updateParam.school2.getSenior())){
                                                updateParam.school2.setSenior(school);
                                            }
                                            break;
                                        case 2:
                                            if(!school.equals(updateParam.school2.getJunior())){
                                                updateParam.school2.setJunior(school);
                                            }
                                            break;
                                        case 3:
                                            if(!school.equals(updateParam.school2.getPrimary())){
                                                updateParam.school2.setPrimary(school);
                                            }
                                            break;
                                    }
                                }
                                refreshSchoolViews();
                            }


                        }
                        break;
                }


                break;
            default:
                // Request codes not handled here go to the base activity.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Used for the first load and for each broadcast reload. On failure, user keeps its
        // previous value, which is still null if the first load fails.
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }

            @Override
            public void onSuccess(BaseUserVO userInfo) {
                super.onSuccess(userInfo);
                user = userInfo;
                // female is cached before showUserInfo because that method's config callback reads
                // the field, not the parameter.
                female = user.isFemale();
                showUserInfo(user);

                // The bust section is prepared only for female users.
                if(user.isFemale()){
                    updateBustSection(user);//更新胸围信息
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
            }
        });
    }

    /**
     * 胸围部分的显示与选中项初始化
     * @param user
     */
    private void updateBustSection(BaseUserVO user) {

        if (user.isFemale()) {
            bustLayout.setVisibility(View.VISIBLE);
        }else{
            bustLayout.setVisibility(View.GONE);
        }

        /**
         * 数据显示处理
         */
        if (user.bustType != null) {
            // The index lookup runs only when a bust type is saved, since both lists are matched
            // against saved values.
            bustView.setText(user.getFullBust());

            ConfigComponent.getConfigController().loadConfig(new club.brivoza.app.config.ResultCallback<SConfigVO>() {
                @Override
                public void onSuccess(SConfigVO result) {
                    if (result != null) {
                        List<Integer> bustSizeList =  new ArrayList<>();
                        // The order 101, 100, then the config sizes mirrors the picker's first
                        // column ("", "不显示", sizes), so position i means the same entry in both.
                        // Example: config sizes [70, 75, 80] and saved size 75 give [101, 100, 70,
                        // 75, 80], so the index is 3.
                        bustSizeList.add(101);//注意顺序
                        bustSizeList.add(100);
                        bustSizeList.addAll(result.bustSize);

                        // There is no break, so if a size appears twice the last match sets the
                        // index.
                        for (int i = 0; i < bustSizeList.size(); i++) {
                            if(user.bustSize == bustSizeList.get(i).intValue()){
                                bustSizeIndex = i;
                            }
                        }
                        // Type index is found by equality against the config's type list; with
                        // duplicates the last match wins.
                        for (int i = 0; i < result.bustType.size(); i++) {
                            if(user.bustType.equals(result.bustType.get(i))){
                                bustTypeIndex = i;
                            }
                        }

                    }
                }

                @Override
                public void onFailed() {

                }
            });

        } else {
            // With no saved type, updateParam gets size 100 and type "A", and the indexes point at
            // row 1 ("不显示") and the first type, matching that default.
            updateParam.female = new CUpdateFemaleVO();
            updateParam.female.bustSize = 100;
            updateParam.female.bustType = "A";
            bustSizeIndex = 1;
            bustTypeIndex = 0;
        }
    }


    @Override
    public void onClick(View v) {
        if (user == null) {
            ToastUtils.showShort("数据错误，请重试");
        }
        switch (v.getId()) {
            case R.id.tv_height://身高
                GrowingTracker.newEventBuilder(EventNames.meInfoEditTall).track2();
                showHeightDialog();
                break;
            case R.id.tv_weight://体重
                GrowingTracker.newEventBuilder(EventNames.meInfoEditWeight).track2();
                showWeightDialog();
                break;
            case R.id.tv_emotion://感情状态
                GrowingTracker.newEventBuilder(EventNames.meInfoEditEmotional).track2();
                showEmotionPickerDialog();
                break;
            case R.id.lay_want_labels:
                GrowingTracker.newEventBuilder(EventNames.meInfoEditMylike).track2();

                // The third argument is 1 for wanted labels and 0 for the user's own labels, as in
                // the lay_my_labels case and the label tap handlers.
                UserModule.sharedFlow().openMyTag(getActivity(), user, 1, false);
                break;
            // Both the submit and the save-change buttons run the same throttled save.
            case R.id.btn_saveChange://保存修改
            case R.id.btn_submit://保存
                saveUserInfo();
                break;
            case R.id.cr_user_info_header://编辑基本资料

                if (user == null) {
                    showToast("数据异常，请稍候重试");
                } else {
                    GrowingTracker.newEventBuilder(EventNames.meInfoEditBase).track2();

                    // onActivityResult handles EditUserBaseInfoActivity.REQ_BASE_INFO by reading
                    // the returned birthday and nickname.
                    EditUserBaseInfoActivity.Companion.launch(this, user);
                }
                break;
            case R.id.iv_avatar:

                GrowingTracker.newEventBuilder(EventNames.meInfoEditHead).track2();

                // The avatar preview receives the current user object, which may still be null if
                // loading has not finished.
                AvatarActionsKt.openAvatarPreview(this, avatarView, true, user, true );
                break;

            case R.id.tv_bust:

                GrowingTracker.newEventBuilder(EventNames.meInfoEditBust).track2();

                // The config is requested every time the picker opens; if it fails, or the result
                // is null, no picker appears.
                ConfigComponent.getConfigController().loadConfig(new club.brivoza.app.config.ResultCallback<SConfigVO>() {
                    @Override
                    public void onSuccess(SConfigVO result) {

                        if (result != null) {

                            // The first column starts with "" and "不显示", then the config sizes as
                            // text, in the same order as the list in updateBustSection, so
                            // bustSizeIndex carries over between the two.
                            List<String> bustSizeList = new ArrayList<>();
                            List<List<String>> bustTypeList = new ArrayList<>();
                            bustSizeList.add("");
                            bustSizeList.add("不显示");



                            for (int i = 0; i < result.bustSize.size(); i++) {
                                bustSizeList.add("" + (result.bustSize.get(i)));
                            }
                            // Every size row gets the same config type list as its second column,
                            // so the type choice does not depend on the chosen size.
                            for (int i = 0; i < bustSizeList.size(); i++) {
                                bustTypeList.add(result.bustType);
                            }

                            // No third column is given; the picker opens on the stored size and
                            // type indexes.
                            DialogUtils.showOptionsPicker(mActivity, "胸围大小", bustSizeList, bustTypeList, null, bustSizeIndex, bustTypeIndex, 0, new OptionsPickerView.OnOptionsSelectedListener<String>() {
                                @Override
                                public void onOptionsSelected(int options1, String option1, int options2, String option2, int options3, String option3) {
                                    // Maps the first column back to a number: the empty entry
                                    // becomes 101, "不显示" becomes 100, and any other text is
                                    // parsed, e.g. "75" becomes 75. The chosen type and both
                                    // positions are always kept.
                                    if (TextUtils.isEmpty(option1)) {

                                        selectedBustSize = 101;
                                    } else if (option1.equals("不显示")) {

                                        selectedBustSize = 100;
                                    } else {

                                        selectedBustSize = Integer.valueOf(option1);
                                    }
                                    selectedBustType = option2;

                                    bustSizeIndex = options1;
                                    bustTypeIndex = options2;
                                }
                            }, new Consumer<EnumConfirmDialogButton>() {
                                @Override
                                public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {
                                    // On confirm, a new CUpdateFemaleVO replaces any earlier one.
                                    // The text follows the size code: 100 shows "不显示", 101 shows
                                    // only the type (e.g. "B"), and otherwise size and type are
                                    // joined, e.g. 75 and "B" give "75B".
                                    updateParam.female = new CUpdateFemaleVO();
                                    updateParam.female.bustSize = selectedBustSize;
                                    updateParam.female.bustType = selectedBustType;

                                    // 更新数据
                                    if (selectedBustSize == 100) {
                                        bustView.setText("不显示");
                                    } else if (selectedBustSize == 101) {
                                        bustView.setText(selectedBustType);
                                    } else {
                                        bustView.setText(selectedBustSize + selectedBustType);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });

                break;
            case R.id.tv_mindRelation://情感关系

                SelectDialog.getInstance().show(getActivity(), data -> {

                    // The readable name is shown, and the key goes into the update.
                    mindRelationView.setText(data.name);
                    updateParam.mindRelation = data.key;
                });
                break;
            case R.id.lay_love://爱情观

                GrowingTracker.newEventBuilder(EventNames.meInfoEditLoveconcept).track2();

                // Nothing happens without love info. If the test is done, its result page opens;
                // otherwise the test page opens.
                if (user == null || user.loveInfo == null) return;
                if (user.loveInfo.loveTested) {//看结果
                    UserModule.sharedFlow().openLoveForSelf(getActivity());
                } else {//去测试
                    UserModule.sharedFlow().openLoveShareWeb(getActivity());
                }
                break;
            case R.id.lay_my_labels:

                GrowingTracker.newEventBuilder(EventNames.meInfoEditMytab).track2();

                // 修改我的标签
                UserModule.sharedFlow().openMyTag(getActivity(), user, 0, false);

                break;
            case R.id.ll_campus:

                GrowingTracker.newEventBuilder(EventNames.meInfoEditCollege).track2();

                //我的大学
                UserSchoolDetail school0 = updateParam.school2.getSchool(0);
                school0.setType(0);

                SchoolEditActivity.Companion.startForResult(getActivity(),REQUEST_CODE_SCHOOL,school0);

                break;
            case R.id.ll_school_hight:

                GrowingTracker.newEventBuilder(EventNames.meInfoEditHighschool).track2();

                /**
                 * 编辑高中
                 */

                UserSchoolDetail school1 = updateParam.school2.getSchool(1);
                school1.setType(1);
                SchoolEditActivity.Companion.startForResult(getActivity(),REQUEST_CODE_SCHOOL,school1);

                break;
            case R.id.ll_school_middle:


                GrowingTracker.newEventBuilder(EventNames.meInfoEditJuniorschool).track2();

                /**
                 * 编辑初中
                 */
                UserSchoolDetail school2 = updateParam.school2.getSchool(2);
                school2.setType(2);
                SchoolEditActivity.Companion.startForResult(getActivity(),REQUEST_CODE_SCHOOL,school2);

                break;
        }
    }

    /**
     * 展示标签
     */
    private void showLabels(boolean female, ArrayList<String> labels) {
        // A null or empty list shows the hint view and hides the flow layout; otherwise the flow
        // is refilled from the list.
        if (labels == null || labels.isEmpty()) {
            View view = findViewById(R.id.tv_my_labels);
            view.setVisibility(View.VISIBLE);
            View flowView = findViewById(R.id.tfl_my_labels);
            flowView.setVisibility(View.GONE);
        } else {
            View view = findViewById(R.id.tv_my_labels);
            view.setVisibility(View.GONE);

            View flowView = findViewById(R.id.tfl_my_labels);
            flowView.setVisibility(View.VISIBLE);
            // 展示标签
            labelsFlow.setAdapter(new TagAdapter<String>(labels) {
                @Override
                public View getView(FlowLayout parent, int position, String o) {
                    BaseFlowLabel label;
                    // Own labels use the female style for female users and the male style for
                    // everyone else.
                    if (female) {
                        label = new FemaleMyLabel(getActivity());

                    } else {
                        label = new MaleMyLabel(getActivity());
                    }
                    label.setLabelText(o);
                    return label;
                }
            });
            // Tapping any tag reopens the own-label editor; returning false leaves the tap to the
            // flow layout's usual handling.
            labelsFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    UserModule.sharedFlow().openMyTag(getActivity(), user, 0, false);
                    return false;
                }
            });
        }
    }

    /**
     * Same as showLabels, but the row is always made visible and the label styles are swapped: a
     * female user's wanted labels use MaleMyLabel.
     */
    private void showWantLabels(boolean female, ArrayList<String> labels) {


        View wantLabelsLayout = findViewById(R.id.lay_want_labels);
        wantLabelsLayout.setVisibility(View.VISIBLE);

        if (labels == null || labels.isEmpty()) {

            View view = findViewById(R.id.hint_my_wantLabels);
            view.setVisibility(View.VISIBLE);
            View flowView = findViewById(R.id.tfl_want_labels);
            flowView.setVisibility(View.GONE);
        } else {
            View view = findViewById(R.id.hint_my_wantLabels);
            view.setVisibility(View.GONE);

            View flowView = findViewById(R.id.tfl_want_labels);
            flowView.setVisibility(View.VISIBLE);
            // 展示标签
            wantLabelsFlow.setAdapter(new TagAdapter<String>(labels) {
                @Override
                public View getView(FlowLayout parent, int position, String o) {
                    BaseFlowLabel label;
                    if (female) {
                        label = new MaleMyLabel(getActivity());

                    } else {
                        label = new FemaleMyLabel(getActivity());
                    }
                    label.setLabelText(o);
                    return label;
                }
            });
            wantLabelsFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    UserModule.sharedFlow().openMyTag(getActivity(), user, 1, false);
                    return false;
                }
            });
        }
    }


    /**
     * Height, weight, emotion and career are set only when present, so a missing value leaves the
     * view's current text in place.
     */
    private void showUserInfo(BaseUserVO user) {
        if (user == null) return;

        if (user.height != null) {
            heightView.setText(user.getHeight());
        }

        if (user.weight != null) {
            weightView.setText(user.getWeight());
        }

        if (user.emotionStatus != null) {
            emotionView.setText(user.emotionStatus);
        }

        // Label rows use the user's own isFemale value, which is the same value cached in female
        // by the load callback.
        showLabels(user.isFemale(), user.labels);

        showWantLabels(user.isFemale(), user.wantLabels);

        if (user.career != null) {
            careerEdit.setText(user.career);
        }

        if (user.isFemale()) {
            //性别
            genderIcon.setImageResource(R.drawable.ic_gender_female_8px);
            wishGenderLayout.setBackgroundResource(R.drawable.shape_bg_ff97ab_round_size_15dp);
        } else {
            genderIcon.setImageResource(R.drawable.ic_gender_male_8px);
            wishGenderLayout.setBackgroundResource(R.drawable.shape_bg_80bdff_round_size_15dp);

        }

        wishGenderLayout.setVisibility(View.VISIBLE);

        //星座
        if (ZodiacUtil.getZodiacIcon(user.constellation) != 0) {
            Drawable drawable = ContextCompat.getDrawable(getActivity(),ZodiacUtil.getZodiacIcon(user.constellation));
            constellationView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            constellationView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        constellationView.setText(user.constellation);
        // The age string is shown without its "岁" suffix, e.g. "24岁" becomes "24".
        ageView.setText(user.age.replace("岁", ""));
        nicknameView.setText(user.getNickName());
        activeLocationEdit.setText(user.activeLocation);

        // A non-empty animated iconGif is preferred over the static icon; img_myavatar is the
        // fallback image.
        avatarView.loadAvatar(R.drawable.img_myavatar, TextUtils.isEmpty(user.iconGif)?user.icon:user.iconGif, false);

        //学校信息
        copySchool(user.school2);
        refreshSchoolViews();
        //小学只能手动填写，单独显示
        if (user.school2 != null) {
            // The primary school goes into an editable field and is written the same way
            // saveUserInfo builds oldPrimary ("不显示" when secret, else the name), so untouched text
            // compares equal at save time.
            UserSchoolDetail school = user.school2.getPrimary();
            if (school != null) {
                primaryEdit.setText(school.isSecret() ? "不显示" : school.getName());
            }
        }
        if (user.loveInfo != null) {
            loveLayout.setVisibility(View.VISIBLE);
            String loveDesc;
            // Tested and public shows the result name; tested but private adds "（不公开）" (not
            // public); untested shows "爱情观未知" (unknown).
            if (user.loveInfo.loveTested) {
                loveDesc = user.loveInfo.open ? user.loveInfo.lovePointName : user.loveInfo.lovePointName + "（不公开）";
            } else {
                loveDesc = "爱情观未知";
            }
            loveView.setText(loveDesc);
        } else {
            loveLayout.setVisibility(View.GONE);
        }

        // Sets the starting rows for the emotion, weight and height dialogs from the stored
        // values. Emotion stops at its first match and stays -1 if none matches; weight and height
        // keep the last match and stay at 0 if none does. Stored values are compared with each
        // option's key, the text that is displayed.
        ConfigComponent.getConfigController().loadConfig(new club.brivoza.app.config.ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO result) {
                if (result != null) {
                    List<SConfigTemplateVO> emotionStatus = new ArrayList<>();
                    emotionStatus.addAll(female ? result.femaleEmotionStatus : result.maleEmotionStatus);
                    /**
                     * 初始化列表项
                     */
                    if (user != null) {
                        if (female) {
                            for (int i = 0; i < result.femaleEmotionStatus.size(); i++) {
                                if (TextUtils.equals(user.emotionStatus, result.femaleEmotionStatus.get(i).key)) {
                                    emotionIndex = i;
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < result.maleEmotionStatus.size(); i++) {
                                if (TextUtils.equals(user.emotionStatus, result.maleEmotionStatus.get(i).key)) {
                                    emotionIndex = i;
                                    break;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(user.weight)) {
                            for (int i = 0; i < result.weight.size(); i++) {
                                if (user.weight.equals(result.weight.get(i).key)) {
                                    weightIndex = i;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(user.height)) {
                            for (int i = 0; i < result.height.size(); i++) {
                                if (user.height.equals(result.height.get(i).key)) {
                                    heightIndex = i;
                                }
                            }
                        }


                    }

                }
            }

            @Override
            public void onFailed() {

            }
        });
    }


    /**
     * The deep copy lets edits to updateParam.school2 leave user.school2 unchanged, which
     * onBackPressed needs for its comparison. A null school keeps the previous value.
     */
    private void copySchool(UserSchool school) {
        if (school != null) {
            updateParam.school2 = school.deepCopy();
        }
    }

    /**
     * 临时变量，每次编辑状态改变时都将数据复制进临时变量，点击确定后再赋值给updateParam
     */
    SConfigTemplateVO selectedEmotion;
    SConfigTemplateVO selectedWeight;
    SConfigTemplateVO selectedHeight;
    /**
     * Uses the same codes as the picker: 100 for "不显示", 101 for the empty first entry, otherwise
     * the size number.
     */
    int selectedBustSize;
    String selectedBustType;

    /**
     * Starting at 0, the first save always passes the two-second check.
     */
    long lastSaveTime = 0;

    /**
     * 页面更新部分
     */
    TextView heightView;
    TextView weightView;
    TextView emotionView;
    TextView bustView;
    TextView mindRelationView;
    TextView loveView;
    EditText careerEdit;
    EditText activeLocationEdit;

    TextView campusView;//我的大学
    TextView majorView;//我的专业
    TextView seniorView;//我的高中
    TextView juniorView;//我的初中
    EditText primaryEdit;//我的小学

    TextView ageView;
    TextView nicknameView;
    LinearLayout schoolLayout;

    LinearLayout campusLayout;
    LinearLayout seniorLayout;
    LinearLayout juniorLayout;
    LinearLayout primaryLayout;

    TagFlowLayout labelsFlow;
    TagFlowLayout wantLabelsFlow;

    LinearLayout heightLayout;
    LinearLayout weightLayout;
    LinearLayout bustLayout;

    ConstraintLayout headerLayout;
    ImageView genderIcon;
    LinearLayout wishGenderLayout;
    TextView constellationView;
    HeadImageView avatarView;
    Button saveButton;
    protected View loveLayout;

    /**
     * 当前数据下标
     */
    int emotionIndex = -1;
    int weightIndex = 0;
    int heightIndex = 0;
    int bustSizeIndex = 1;
    int bustTypeIndex = 0;

    /**
     * 保存资料，两次保存间隔不少于2秒
     */
    private void saveUserInfo() {

        // Taps within 2000 ms of the last attempt are ignored silently, e.g. attempts at 1,000 and
        // 2,500 ms drop the second. The time is stored before validation, so a rejected attempt
        // also starts the window.
        final long now = System.currentTimeMillis();
        if (now - lastSaveTime < 2000) return;
        lastSaveTime = now;

        // The emotion status is required and is checked through the displayed text.
        if (TextUtils.isEmpty(emotionView.getText().toString())) {
            ToastUtils.showShort("请选择感情状态");
            return;
        }

        // 当前填写的小学
        String primary = primaryEdit.getText().toString().trim();

        // The typed primary school is trimmed and has its line breaks replaced before it is
        // compared or sent.
        String newPrimary = UrlUtils.replaceLineBreaks(primary);

        // 已保存的小学
        String oldPrimary = user == null || user.school2 == null || user.school2.getPrimary() == null ? null : (user.school2.getPrimary().isSecret() ? "不显示" : user.school2.getPrimary().getName());


        // The button stays disabled until submitUpdate's onFinish enables it again; a second
        // showProgress call follows below.
        saveButton.setClickable(false);
        showProgress();
        // Any exception while building the tracking events is swallowed, so logging can never stop
        // the save.
        try {
            long endTime = System.currentTimeMillis();
            // Milliseconds are turned into seconds with one decimal, e.g. 8,040 ms gives "8".
            double timeInterval = (double) (endTime - startTime) / 1000;
            DecimalFormat df = new DecimalFormat("#.#");
            String time = df.format(timeInterval);
            GrowingTracker.newEventBuilder(EventNames.meInfoEditSaveTaketime).addProperty(ParamKeys.takeTime, time).track2();
            // Each property is "是" (yes) or "否" (no): a field counts as no when it is empty or
            // reads "不显示".
            GrowingTracker.newEventBuilder(EventNames.meInfoEditSave)
                    .addProperty(ParamKeys.infoTall, heightView.getText().toString().equals("不显示") ? "否" : "是")
                    .addProperty(ParamKeys.infoWeight, weightView.getText().toString().equals("不显示") ? "否" : "是")
                    .addProperty(ParamKeys.infoBust, bustView.getText().toString().equals("不显示") ? "否" : "是")
                    .addProperty(ParamKeys.infoLocation, activeLocationEdit.getText().toString().length() == 0 ? "否" : "是")
                    .addProperty(ParamKeys.infoPrimarySchool, primaryEdit.getText().toString().length() == 0 ? "否" : "是")
                    .addProperty(ParamKeys.infoHighSchool, seniorView.getText().toString().length() == 0 ? "否" : "是")
                    .addProperty(ParamKeys.infoCollege, campusView.getText().toString().length() == 0 ? "否" : "是")
                    .addProperty(ParamKeys.infoWork, careerEdit.getText().toString().length() == 0 ? "否" : "是")
                    .addProperty(ParamKeys.infoMyTab, user.wantLabels != null && user.wantLabels.size() > 0 ? "是" : "否")
                    .addProperty(ParamKeys.infoMyLike, user.labels != null && user.labels.size() > 0 ? "是" : "否")
                    .track2();
        } catch (Exception e) {

        }


        showProgress();

        // Location and career are always taken from their fields at save time, trimmed and with
        // line breaks replaced, not only when edited.
        updateParam.activeLocation = UrlUtils.replaceLineBreaks(activeLocationEdit.getText().toString().trim());
        updateParam.career = UrlUtils.replaceLineBreaks(careerEdit.getText().toString().trim());

        // All three paths end in submitUpdate. Empty text replaces the primary slot with a new
        // type-3 detail; changed text replaces it with a named detail; unchanged text leaves the
        // copied value.
        if (TextUtils.isEmpty(newPrimary)) {//清除小学信息

            updateParam.school2.setPrimary(new UserSchoolDetail(3));
            submitUpdate();
        } else {

            // E.g. a saved secret primary school displays "不显示", and oldPrimary is also "不显示", so
            // leaving the field alone keeps the stored entry.
            if (!newPrimary.equals(oldPrimary)) {//如果发生了变化则更新
                UserSchoolDetail primaryDetail = new UserSchoolDetail();
                primaryDetail.setType(3);
                primaryDetail.setName(newPrimary);

                updateParam.school2.setPrimary(primaryDetail);
                submitUpdate();
            } else {
                submitUpdate();
            }
        }
    }

    /**
     * Sends the whole updateParam. onFinish enables the save button and hides progress after
     * either outcome; success closes the screen.
     */
    private void submitUpdate() {
        ApiCallback<SUserVO> callback = new ApiCallback<SUserVO>() {

            @Override
            public void onFinish() {
                super.onFinish();
                saveButton.setClickable(true);
                hideProgress();
            }

            @Override
            public void onSuccess(SUserVO result) {
                super.onSuccess(result);
                ToastUtils.showShort("保存成功");
                GrowingTracker.newEventBuilder(EventNames.meInfoEditSaveSuccess).track2();

                finish();
            }

            @Override
            public void onFailed(APIStatus req) {
                super.onFailed(req);
                //如果是badword，则弹窗提示
                if ("badword".equals(req.getMsgCode())) {
                    ConfirmDialog dialog = ConfirmDialog.create(getActivity())
                            .setTitleText("保存失败")
                            .setMessage(req.getMessage())
                            .setConfirmButton("好的", (dialog1, buttonView, buttonText) -> true);
                    dialog.show();

                } else {
                    ToastUtils.showShort(req.getMessage());
                }
                GrowingTracker.newEventBuilder(EventNames.meInfoEditSaveError).addProperty(ParamKeys.errorMessage, req.getMessage()).track2();
            }
        };

        UserModule.sharedController().updateUser(updateParam, callback);
    }

    /**
     * 显示身高选择框
     */
    private void showHeightDialog() {
        // The wheel lists the config heights and opens at heightIndex. Scrolling records the item
        // and its position, and confirm shows the item's key while sending its value.
        ConfigComponent.getConfigController().loadConfig(new club.brivoza.app.config.ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO result) {
                if (result != null) {
                    List<SConfigTemplateVO> data = new ArrayList<>();

                    data.addAll(result.height);


                    DialogUtils.showWheelDialog(mActivity, "身高", data, heightIndex, new WheelView.OnItemSelectedListener<SConfigTemplateVO>() {
                        @Override
                        public void onItemSelected(WheelView<SConfigTemplateVO> wheelView, SConfigTemplateVO item, int position) {
                            selectedHeight = item;
                            heightIndex = position;
                        }

                    }, new Consumer<EnumConfirmDialogButton>() {
                        @Override
                        public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {

                            heightView.setText(selectedHeight.key);
                            updateParam.height = selectedHeight.value;
                        }
                    });
                }
            }

            @Override
            public void onFailed() {

            }
        });


    }

    private void showEmotionPickerDialog() {
        ConfigComponent.getConfigController().loadConfig(new club.brivoza.app.config.ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO result) {
                if (result != null) {
                    List<SConfigTemplateVO> data = new ArrayList<>();
                    ArrayList<String> data1 = new ArrayList<>();

                    // Picks the emotion list by gender; a null or empty list leaves the dialog
                    // with no rows.
                    if (female) {
                        if (result.femaleEmotionStatus != null && result.femaleEmotionStatus.size() > 0) {

                            data.addAll(result.femaleEmotionStatus);
                        }
                    } else {
                        if (result.maleEmotionStatus != null && result.maleEmotionStatus.size() > 0) {
                            data.addAll(result.maleEmotionStatus);
                        }
                    }
                    if (data != null && data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            data1.add(data.get(i).key);
                        }
                        // "取消" (cancel) is added as the last row only when there are options;
                        // choosing it returns with nothing changed.
                        data1.add("取消");
                    }
                    DialogUtils.showListDialog(mActivity, "感情状态", null, data1, 1, emotionIndex, new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            if (s.equals("取消")) {
                                return;
                            }
                            emotionView.setText(s);
                            // The chosen text is matched back to a config entry by key, first
                            // match, to get the value to send and the index to reopen on.
                            if (female) {
                                for (int i = 0; i < result.femaleEmotionStatus.size(); i++) {
                                    if (result.femaleEmotionStatus.get(i).key.equals(s)) {
                                        selectedEmotion = result.femaleEmotionStatus.get(i);
                                        emotionIndex = i;
                                        updateParam.emotionStatus = selectedEmotion.value;
                                        break;
                                    }
                                }
                            } else {
                                for (int i = 0; i < result.maleEmotionStatus.size(); i++) {
                                    if (result.maleEmotionStatus.get(i).key.equals(s)) {
                                        selectedEmotion = result.maleEmotionStatus.get(i);
                                        emotionIndex = i;
                                        updateParam.emotionStatus = selectedEmotion.value;
                                        break;
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed() {

            }
        });


    }


    /**
     * Works like showHeightDialog, but over the config weights, using weightIndex and
     * updateParam.weight.
     */
    private void showWeightDialog() {
        ConfigComponent.getConfigController().loadConfig(new club.brivoza.app.config.ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO result) {
                if (result != null) {
                    List<SConfigTemplateVO> data = new ArrayList<>();

                    data.addAll(result.weight);

                    DialogUtils.showWheelDialog(mActivity, "体重", data, weightIndex, new WheelView.OnItemSelectedListener<SConfigTemplateVO>() {
                        @Override
                        public void onItemSelected(WheelView<SConfigTemplateVO> wheelView, SConfigTemplateVO item, int position) {
                            selectedWeight = item;
                            weightIndex = position;
                        }

                    }, new Consumer<EnumConfirmDialogButton>() {
                        @Override
                        public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {

                            weightView.setText(selectedWeight.key);
                            updateParam.weight = selectedWeight.value;
                        }
                    });
                }
            }

            @Override
            public void onFailed() {

            }
        });

    }

    /**
     * Texts are cleared first, so a null school2 leaves the rows empty. The primary school is not
     * drawn here; showUserInfo fills it separately.
     */
    private void refreshSchoolViews() {
        UserSchool school = updateParam.school2;

        campusView.setText("");
        majorView.setVisibility(View.GONE);
        seniorView.setText("");
        juniorView.setText("");


        if (school != null) {
            //我的大学
            UserSchoolDetail school0 = school.getCampus();
            campusView.setText(formatSchool(school0));

            // The major, prefixed "专业：", is shown only for a college that is not secret and has a
            // non-empty major.
            if (!school0.isSecret() && !TextUtils.isEmpty(school0.getMajor())) {
                majorView.setText(String.format("专业：%s", school0.getMajor()));
                majorView.setVisibility(View.VISIBLE);
            } else {
                majorView.setVisibility(View.GONE);
            }

            //我的高中
            UserSchoolDetail school1 = school.getSenior();
            seniorView.setText(formatSchool(school1));

            //我的初中
            UserSchoolDetail school2 = school.getJunior();
            juniorView.setText(formatSchool(school2));
        }
    }


    /**
     * A null name gives "". A secret school shows "不显示". The year suffix is added only when both
     * years are set and not both 0, with an end year of -1 shown as "至今" (until now). Example:
     * name N, 2015 and -1 give "N（2015-至今）"; 2012 and 2015 give "N（2012-2015）".
     */
    private String formatSchool(UserSchoolDetail school0) {
        if (school0.getName() == null) {
            return "";
        }
        String yearDesc = "";
        if (school0.getBeginYear() != null && school0.getEndYear() != null && !(school0.getBeginYear() == 0 && school0.getEndYear() == 0)) {
            yearDesc = String.format("（%s-%s）", school0.getBeginYear(), school0.getEndYear() == -1?"至今":school0.getEndYear());
        }
        return school0.isSecret() ? "不显示" : school0.getName() + yearDesc;

    }

}
