/*
 * Edits the user profile returned by getUserInfo: it loads the user, fills the form and records
 * each change in one UpdateUserParam, so that only edited fields are sent. Pickers and text
 * watchers update the shown text and also write into that param. Saving checks the shown fields in
 * a fixed order, with extra checks for female users, and sends the param only when it holds
 * changes. A user-info-updated broadcast reloads the form, and leaving with pending changes asks
 * for confirmation first.
 */
package club.brivoza.app.user.ui.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.select.BustSelect;
import club.brivoza.app.common.select.DomainsSelect;
import club.brivoza.app.common.select.FemaleEmotionSelect;
import club.brivoza.app.common.select.HeightSelect;
import club.brivoza.app.common.select.MaleEmotionSelect;
import club.brivoza.app.common.select.MindRelationSelect;
import club.brivoza.app.common.select.WeightSelect;
import club.brivoza.app.common.select.model.SelectData;
import club.brivoza.app.config.model.entity.SDomainVo;
import club.brivoza.app.ui.view.BaseFlowLabel;
import club.brivoza.app.ui.view.FemaleMyLabel;
import club.brivoza.app.ui.view.MaleMyLabel;
import club.brivoza.app.user.UserActionConstants;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.model.entity.CUpdateFemaleVO;
import club.brivoza.app.user.model.entity.SUserVO;
import club.brivoza.app.user.model.request.UpdateUserParam;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.CustomDialogBuilder;
import com.ch.chui.widget.FlowLayout;

import java.util.ArrayList;

/**
 * @功能描述 : 编辑用户资料，此Activity继承实现了 女用户 编辑修改
 */
public class MaleUserActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Built once in initView and shown again on each birthday tap; a selection writes the birthday
     * into both the label and updateUserParam.
     */
    DatePickerDialog datePickerDialog;
    /**
     * Birthday parts. mMonth is 0 at setup, and after a selection it holds the 1-based month that
     * onDateSet computes.
     */
    protected int mYear;
    protected int mMonth;
    protected int mDay;

    /**
     * Profile from the last successful load. It is null until then, which the emotion picker and
     * both text watchers check for.
     */
    SUserVO mUser;
    TextView tv_city;
    TextView tv_birthday;  // 生日
    TextView tv_height;
    TextView tv_weight;
    TextView tv_maleEmotion;
    FlowLayout my_labels;
    /**
     * School and career are free-text boxes tracked by the watchers in initListener; every other
     * field is filled through a picker.
     */
    EditText tv_school;
    EditText tv_career;
    TextView tv_bust;
    TextView tv_mindRelation;
    FlowLayout my_wantLabels;

    /**
     * Collects only the changes the user makes. The school and career watchers set their field
     * back to null to mark it unchanged, and isEmpty on this object decides both the leave prompt
     * and whether save sends anything.
     */
    UpdateUserParam updateUserParam = new UpdateUserParam();

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_user_info_male;
    }

    @Override
    protected String[] provideBroadcastActions() {
        // Same action that PreviewActivity broadcasts after a successful upload, so the form
        // reloads when profile data changes elsewhere.
        return new String[]{UserActionConstants.BROADCAST_UPDATED_USER_INFO};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // A reload calls requestData without showProgress; its onFinish still calls hideProgress.
        if (UserActionConstants.BROADCAST_UPDATED_USER_INFO.equals(action)) {
            // 用户信息有更新,重新请求数据
            requestData();
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_city = mRootView.findViewById(R.id.tv_city);
        tv_birthday = mRootView.findViewById(R.id.tv_birthday);
        tv_height = mRootView.findViewById(R.id.tv_height);
        tv_weight = mRootView.findViewById(R.id.tv_weight);
        tv_maleEmotion = mRootView.findViewById(R.id.tv_maleEmotion);
        my_labels = mRootView.findViewById(R.id.my_labels);
        tv_school = mRootView.findViewById(R.id.tv_school);
        tv_career = mRootView.findViewById(R.id.tv_career);
        tv_bust = mRootView.findViewById(R.id.tv_bust);
        tv_mindRelation = mRootView.findViewById(R.id.tv_mindRelation);
        my_wantLabels = mRootView.findViewById(R.id.my_wantLabels);


        // 设置生日起始日
        mYear = 1990;
        mMonth = 0;
        mDay = 1;
        // The dialog opens on the mYear, mMonth, mDay values set just above. DatePicker months are
        // 0-based, so 1990, 0, 1 opens on January 1, 1990.
        datePickerDialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        mYear = year;
                        // Converted to 1-based for display and for the request. Picking March 5,
                        // 2000 arrives as month 2 and yields 2000年3月5日 and the unpadded birthday
                        // 2000-3-5.
                        mMonth = month + 1;
                        mDay = day;
                        tv_birthday.setText(mYear + "年" + mMonth + "月" + mDay + "日");
                        updateUserParam.birthday = mYear + "-" + mMonth + "-" + mDay;
                    }
                },
                mYear, mMonth, mDay);
    }

    @Override
    protected void initListener() {
        // These rows and the save button all go to onClick below, which switches on the view id.
        mRootView.findViewById(R.id.tv_city).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_birthday).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_height).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_weight).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_maleEmotion).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_my_labels).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_save).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_my_wantLabels).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_bust).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_mindRelation).setOnClickListener(this);
        tv_school.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = tv_school.getText().toString();
                // Text equal to the loaded school, ignoring case, resets the field to null so it
                // is not sent, while any text before a load counts as a change. mUser is assigned
                // before initUserViews fills this box, so that filling matches and leaves the
                // field null.
                if (mUser == null || !input.equalsIgnoreCase(mUser.school)) {
                    updateUserParam.school = input;
                } else {
                    updateUserParam.school = null;
                }
            }
        });
        tv_career.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = tv_career.getText().toString();
                // Same rule as school: a match with the loaded career, ignoring case, clears the
                // pending value; anything else records it.
                if (mUser == null || !input.equalsIgnoreCase(mUser.career)) {
                    updateUserParam.career = input;
                } else {
                    updateUserParam.career = null;
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("编辑资料");
        }

        // The progress shown here is hidden in requestData's onFinish, after a success or a
        // failure.
        showProgress();
        requestData();
    }

    @Override
    public void onLeftClicked() {
        // Pending edits bring up a confirm dialog: cancel only dismisses it, and confirm finishes
        // without saving. With no edits the base back handling runs.
        if (updateUserParam != null && !updateUserParam.isEmpty()) {
            CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(getActivity());
            dialogBuilder.title("提示");
            dialogBuilder.text("你还没保存修改哦，确定离开吗？");
            dialogBuilder.rightBtn("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialogBuilder.midBtn("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            dialogBuilder.build().show();
        } else {
            super.onLeftClicked();
        }
    }

    /**
     * 请求用户数据
     */
    private void requestData() {
        // The result arrives asynchronously. mUser must be set before initUserViews, because that
        // method reads mUser, not its parameter, for label style, wanted labels and relation.
        UserCreator.getAppController().getUserInfo(new APICallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                mUser = (SUserVO) data;
                initUserViews(mUser);

                // Only female users get the bust row made visible; this method never shows it for
                // male users.
                if (mUser.isFemale()) {
                    // 女用户
                    initFemaleUserViews(mUser);
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }

    /**
     * 初始化 女用户 特有的UI
     */
    private void initFemaleUserViews(SUserVO mUser) {
        findViewById(R.id.ll_bust).setVisibility(View.VISIBLE);
        // Bust text is set only when a type is stored, so otherwise the label stays empty and save
        // then stops a female user at the bust check.
        if (mUser.bustType != null) {
            tv_bust.setText(mUser.getFullBust());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.ll_my_labels:
                // 我的标签
                UserCreator.getAppFlow().enterMyTag(getActivity(), mUser, 0);
                break;
            case R.id.ll_my_wantLabels:
                // 男用户，女用户想要标签都进这里
                UserCreator.getAppFlow().enterMyTag(getActivity(), mUser, 1);
                break;
            case R.id.tv_birthday:
                // The isShowing check keeps a repeated tap from showing the already open dialog
                // again.
                if (datePickerDialog != null && !datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                }
                break;
            case R.id.tv_bust:
                BustSelect.getInstance().show(getActivity(), new BustSelect.OnSelectListener() {
                    @Override
                    public void onSelected(int bustSize, String bustType) {
                        // Each pick replaces the whole female sub-object. A size of 100 shows the
                        // fixed text 保密, 101 shows only the type, and any other size is joined
                        // with the type; for example, 85 and B give 85B.
                        updateUserParam.female = new CUpdateFemaleVO();
                        updateUserParam.female.bustSize = bustSize;
                        updateUserParam.female.bustType = bustType;
                        if (bustSize == 100) {
                            tv_bust.setText("保密");
                        } else if (bustSize == 101) {
                            tv_bust.setText(bustType);
                        } else {
                            tv_bust.setText(bustSize + bustType);
                        }
                    }
                });
                break;
            case R.id.tv_city:
                DomainsSelect domainsSelect = new DomainsSelect(getActivity());
                // Up to four cities can be picked. A null or empty result leaves the previous
                // cities untouched. Otherwise the list is cleared and rebuilt, and the names are
                // joined with a trailing space, so picks A and B show as "A B ".
                domainsSelect.setMaxCount(4);
                domainsSelect.show(new DomainsSelect.DataSelectedCallback() {
                    @Override
                    public void dataSelected(ArrayList<SDomainVo> list) {
                        if (list != null && !list.isEmpty()) {
                            if (updateUserParam.cities == null) {
                                updateUserParam.cities = new ArrayList<>();
                            }
                            updateUserParam.cities.clear();
                            String cityNames = "";
                            for (SDomainVo domain : list) {
                                updateUserParam.cities.add(domain.toCity());
                                cityNames += domain.name + " ";
                            }
                            tv_city.setText(cityNames);
                        }
                    }
                });
                break;
            case R.id.tv_height:
                HeightSelect.getInstance().show(getActivity(), new HeightSelect.OnSelectListener() {
                    @Override
                    public void onSelected(SelectData data) {
                        // Height, weight, emotion and relation pickers all show the picked name
                        // and send its key.
                        tv_height.setText(data.name);
                        updateUserParam.height = data.key;
                    }
                });
                break;
            case R.id.tv_weight:
                WeightSelect.getInstance().show(getActivity(), new WeightSelect.OnSelectListener() {
                    @Override
                    public void onSelected(SelectData data) {
                        tv_weight.setText(data.name);
                        updateUserParam.weight = data.key;
                    }
                });
                break;
            case R.id.tv_maleEmotion:
                // Gender decides which emotion list opens, so taps before the profile has loaded
                // do nothing.
                if (mUser == null) {
                    break;
                }
                if (mUser.isFemale()) {
                    FemaleEmotionSelect.getInstance().show(getActivity(), new FemaleEmotionSelect.OnSelectListener() {
                        @Override
                        public void onSelected(SelectData data) {
                            tv_maleEmotion.setText(data.name);
                            updateUserParam.emotionStatus = data.key;
                        }
                    });
                } else {
                    MaleEmotionSelect.getInstance().show(getActivity(), new MaleEmotionSelect.OnSelectListener() {
                        @Override
                        public void onSelected(SelectData data) {
                            tv_maleEmotion.setText(data.name);
                            updateUserParam.emotionStatus = data.key;
                        }
                    });
                }
                break;
            case R.id.tv_mindRelation:
                MindRelationSelect.getInstance().show(getActivity(), new MindRelationSelect.OnSelectListener() {
                    @Override
                    public void onSelected(SelectData data) {
                        tv_mindRelation.setText(data.name);
                        updateUserParam.mindRelation = data.key;
                    }
                });
                break;
        }
    }

    private void initUserViews(SUserVO userVO) {
        // labels里的标签都是我的标签
        my_labels.removeAllViews();
        if (userVO != null) {
            if (userVO.city != null) {
                tv_city.setText(userVO.getCitysName());
            }
            if (userVO.birthday != null) {
                tv_birthday.setText(userVO.birthday);
            }
            if (userVO.height != null) {
                tv_height.setText(userVO.getHeight());
            }
            if (userVO.weight != null) {
                tv_weight.setText(userVO.getWeight());
            }
            if (userVO.emotionStatus != null) {
                tv_maleEmotion.setText(userVO.emotionStatus);
            }
            if (userVO.labels != null) {
                for (String l : userVO.labels) {
                    BaseFlowLabel myLabel;
                    // Own labels use a gender-specific view, while the wanted labels below always
                    // use MaleMyLabel.
                    if (mUser.isFemale()) {
                        // 女用户
                        myLabel = new FemaleMyLabel(getActivity());
                    } else {
                        myLabel = new MaleMyLabel(getActivity());
                    }
                    myLabel.setLabelText(l);
                    my_labels.addView(myLabel);
                }
            }

            if (userVO.career != null) {
                tv_career.setText(userVO.career);
            }
            if (userVO.school != null) {
                tv_school.setText(userVO.school);
            }

            // The wanted-labels header names the opposite sex. The wanted-labels and relation rows
            // are made visible for every loaded user, whatever the gender.
            if (userVO.isFemale()) {
                // 女用户 想要男士
                ((TextView) findViewById(R.id.tv_my_wantLabels)).setText("想要男士");
            } else {
                // 男用户 想要女士
                ((TextView) findViewById(R.id.tv_my_wantLabels)).setText("想要女士");
            }
            findViewById(R.id.ll_my_wantLabels).setVisibility(View.VISIBLE);
            // Cleared before refilling, for the same reason as my_labels.
            my_wantLabels.removeAllViews();
            if (mUser.wantLabels != null) {
                for (String l : mUser.wantLabels) {
                    MaleMyLabel myLabel = new MaleMyLabel(getActivity());
                    myLabel.setLabelText(l);
                    my_wantLabels.addView(myLabel);
                }
            }

            // 寻找关系
            findViewById(R.id.ll_mindRelation).setVisibility(View.VISIBLE);
            if (mUser.mindRelation != null) {
                ((TextView) findViewById(R.id.tv_mindRelation)).setText(mUser.mindRelation);
            }

        }
    }

    private void save() {
        // Validation reads the shown text and label counts rather than updateUserParam, so values
        // filled from the loaded profile pass without being edited. The first empty field shows
        // its toast and stops the save.
        if (TextUtils.isEmpty(tv_city.getText().toString())) {
            ToastUtils.showShort("请选择城市");
        } else if (TextUtils.isEmpty(tv_birthday.getText().toString())) {
            ToastUtils.showShort("请填写生日");
        } else if (TextUtils.isEmpty(tv_height.getText().toString())) {
            ToastUtils.showShort("请选择身高");
        } else if (TextUtils.isEmpty(tv_weight.getText().toString())) {
            ToastUtils.showShort("请选择体重");
        } else if (TextUtils.isEmpty(tv_maleEmotion.getText().toString())) {
            ToastUtils.showShort("请选择感情状态");
        } else if (my_labels.getChildCount() <= 0) {
            ToastUtils.showShort("请选择我的标签");
        } else {
            // 男用户 女用户 都相同的信息填写完成

            // 判断女用户
            if (mUser.isFemale()) {
                // Female users must also have a bust, at least one wanted label and a relation.
                // mUser is non-null here, because my_labels is filled only in initUserViews, so
                // the label check above passes only after a load.
                if (TextUtils.isEmpty(tv_bust.getText().toString())) {
                    ToastUtils.showShort("请选择胸围");
                    return;
                }
                if (my_wantLabels.getChildCount() <= 0) {
                    // 提示用户填写
                    ToastUtils.showShort("请选择想要男士");
                    return;
                }

                if (TextUtils.isEmpty(tv_mindRelation.getText().toString())) {
                    // 提示用户填写
                    ToastUtils.showShort("请选择寻求关系");
                    return;
                }
            }

            // With no recorded changes, nothing is sent and the screen stays open with no message.
            // A success toasts and closes the screen, while a failure shows the server message and
            // keeps the edits.
            if (!updateUserParam.isEmpty()) {
                showProgress();
                UserCreator.getAppController().updateUser(updateUserParam, new APICallback() {
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        ToastUtils.showShort("保存成功");
                        finish();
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
        }
    }
}
