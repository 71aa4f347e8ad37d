/*
 * Lets a user fill in or edit a profile and sends only the changed values to the server. The
 * profile covers birthday, height, weight, emotional status, bust, mind relation, school, career
 * and two label sets. loadUserInfo fetches the current user and fills the views from it. Text
 * watchers and selector callbacks then write each change into the shared updateParam, and
 * saveUserInfo checks the required fields and submits it. The EXTRA_FROM intent flag switches
 * between a registration mode and a plain edit mode: registration hides the nickname and secondary
 * sections, always asks before leaving and opens the main tab after saving. An updated-user-info
 * broadcast reloads the user and refills the views.
 */
package club.brivoza.app.user.ui.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.club.ClubComponent;
import club.brivoza.app.club.ClubNavigator;
import club.brivoza.app.common.AnalyticsEvents;
import club.brivoza.app.common.select.BustSelect;
import club.brivoza.app.common.select.FemaleEmotionSelect;
import club.brivoza.app.common.select.HeightSelect;
import club.brivoza.app.common.select.MaleEmotionSelect;
import club.brivoza.app.common.select.MindRelationSelect;
import club.brivoza.app.common.select.SelectHelper;
import club.brivoza.app.common.select.model.SelectData;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.session.SessionManager;
import club.brivoza.app.session.UserTokenStore;
import club.brivoza.app.session.broadcast.SessionBroadcast;
import club.brivoza.app.session.model.entity.UserTokenVO;
import club.brivoza.app.ui.view.BaseFlowLabel;
import club.brivoza.app.ui.view.FemaleMyLabel;
import club.brivoza.app.ui.view.MaleMyLabel;
import club.brivoza.app.user.UserBroadcastKeys;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.UserNavigator;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.CUpdateFemaleVO;
import club.brivoza.app.user.model.entity.SUserVO;
import club.brivoza.app.user.model.request.UpdateUserParam;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogBuilder;
import com.ch.chui.widget.FlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditUserActivity extends AppBaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult matches to decide whether the returned tags replace the
     * user's own labels or the wanted labels.
     */
    private static final int ActivityResult_Label_MyLabel = 20000;
    private static final int ActivityResult_Label_MyWantLabel = 20001;
    EditText nicknameEdit;
    TextView birthdayText;
    TextView heightText;
    TextView weightText;
    TextView emotionText;
    TextView bustText;
    TextView mindRelationText;
    EditText schoolEdit;
    EditText careerEdit;
    FlowLayout labelsLayout;
    FlowLayout wantLabelsLayout;
    DatePickerDialog birthdayDialog;
    LinearLayout secondaryInfoLayout;
    LinearLayout heightLayout;
    LinearLayout weightLayout;
    LinearLayout bustLayout;
    /**
     * Last user loaded by loadUserInfo. It is null until the first load succeeds, and while it is
     * null the text watchers treat any text as an edit.
     */
    BaseUserVO user;
    protected View nicknameLayout;
    protected View nicknameTipsView;
    /**
     * Filled from the calendar in initData; currentYear is read later by the age check in
     * onDateSet.
     */
    protected int currentYear;
    protected int currentMonth;
    /**
     * Birthday parts. birthMonth starts 0-based (0 is January) because it seeds the dialog, but
     * onDateSet stores it 1-based for display and the request.
     */
    protected int birthYear;
    protected int birthMonth;
    protected int birthDay;
    /**
     * Read from EXTRA_FROM in initData; it selects registration behaviour for the layout, back
     * handling, analytics, the update call and what happens after saving.
     */
    boolean fromRegister = false;
    String sex = "";
    /**
     * Gender of the loaded user. It picks the emotion option list and the label styles used when
     * tags come back from the tag screen.
     */
    boolean female = false;
    /**
     * Collects the edits to send. Fields left null are not changed, and saveUserInfo and
     * onBackPressed both ask it whether anything is pending.
     */
    UpdateUserParam updateParam = new UpdateUserParam();

    /**
     * Opens the screen, passing the mode flag and a "female" or "male" string that initData reads
     * back under the same extra keys.
     */
    public static void start(Context context, boolean female, boolean fromRegister) {
        Intent intent = new Intent(context, EditUserActivity.class);
        intent.putExtra("EXTRA_FROM", fromRegister);
        intent.putExtra("EXTRA_SEX", female ? "female" : "male");
        context.startActivity(intent);
    }

    @Override
    protected final String[] provideBroadcastActions() {
        return new String[]{
                UserBroadcastKeys.ACTION_UPDATED_USER_INFO
        };
    }

    /**
     * Reloading here refills every view from the server copy, so text typed but not yet saved is
     * overwritten.
     */
    @Override
    protected final void onReceiveBroadcast(String action, Intent intent) {
        if (UserBroadcastKeys.ACTION_UPDATED_USER_INFO.equals(action)) {
            loadUserInfo();
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected final void initView(Bundle savedInstanceState) {
        nicknameLayout = mRootView.findViewById(R.id.ll_nickname);
        nicknameTipsView = mRootView.findViewById(R.id.tv_nickname_tips);
        nicknameEdit = mRootView.findViewById(R.id.tv_nickname);
        birthdayText = mRootView.findViewById(R.id.tv_birthday);
        heightText = mRootView.findViewById(R.id.tv_height);
        weightText = mRootView.findViewById(R.id.tv_weight);
        emotionText = mRootView.findViewById(R.id.tv_maleEmotion);
        labelsLayout = mRootView.findViewById(R.id.my_labels);
        schoolEdit = mRootView.findViewById(R.id.tv_school);
        careerEdit = mRootView.findViewById(R.id.tv_career);
        bustText = mRootView.findViewById(R.id.tv_bust);
        heightLayout = mRootView.findViewById(R.id.ll_edit_info_height);
        weightLayout = mRootView.findViewById(R.id.ll_edit_info_weight);
        bustLayout = mRootView.findViewById(R.id.ll_edit_info_bust);
        mindRelationText = mRootView.findViewById(R.id.tv_mindRelation);
        wantLabelsLayout = mRootView.findViewById(R.id.my_wantLabels);
        secondaryInfoLayout = mRootView.findViewById(R.id.ll_edit_info_secondary);
        // The default dialog date is 1 January 1990, since the dialog takes a 0-based month;
        // loadUserInfo later moves the dialog to the stored birthday.
        birthYear = 1990;
        birthMonth = 0;
        birthDay = 1;
        birthdayDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (birthYear > currentYear - 13) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("年龄不能小于13岁哦");
                        }
                    });
                    return;
                }
                // The picked values replace the defaults only after the age check above passes;
                // otherwise the label and request keep their previous values.
                birthYear = year;
                // DatePicker months are 0-based, so March arrives as 2 and is stored as 3.
                birthMonth = month + 1;
                birthDay = dayOfMonth;
                birthdayText.setText(birthYear + "年" + birthMonth + "月" + birthDay + "日");
                // Each part is zero-padded to two digits for the request. For example, 1995, March
                // 5 becomes "1995-03-05", while the label reads 1995年3月5日 without padding.
                String m = birthMonth > 9 ? "" + birthMonth : "0" + birthMonth;
                String day = birthDay > 9 ? "" + birthDay : "0" + birthDay;
                updateParam.birthday = birthYear + "-" + m + "-" + day;
            }
        }, birthYear, birthMonth, birthDay);
    }

    @Override
    protected final void initListener() {
        mRootView.findViewById(R.id.tv_birthday).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_height).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_weight).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_maleEmotion).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_my_labels).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_save).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_finish).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_my_wantLabels).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_bust).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_mindRelation).setOnClickListener(this);
        // Each watcher sets its field to null when the text matches the loaded value, ignoring
        // case. Because loadUserInfo assigns user before calling setText, refilling the views does
        // not count as an edit, and neither does typing the old value back. Any other text,
        // including an empty one, is queued.
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String nickname = nicknameEdit.getText().toString();
                if (user != null && nickname.equalsIgnoreCase(user.getNickName())) {
                    updateParam.nickName = null;
                } else {
                    updateParam.nickName = nickname;
                }
            }
        });
        // Same rule as the nickname watcher, compared against user.school.
        schoolEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String school = schoolEdit.getText().toString();
                if (user != null && school.equalsIgnoreCase(user.school)) {
                    updateParam.school = null;
                } else {
                    updateParam.school = school;
                }
            }
        });

        // Same rule again, compared against user.career.
        careerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String career = careerEdit.getText().toString();
                if (user != null && career.equalsIgnoreCase(user.career)) {
                    updateParam.career = null;
                } else {
                    updateParam.career = career;
                }
            }
        });
    }

    @Override
    protected final void initData(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // currentMonth is kept 1-based; currentYear feeds both the picker's upper limit and the
        // check in onDateSet.
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        DatePicker datePicker = birthdayDialog.getDatePicker();
        // Latest selectable birthday: end of the year 13 years ago
        Calendar maxCal = Calendar.getInstance();
        maxCal.set(currentYear - 13, 11, 31);
        datePicker.setMaxDate(maxCal.getTimeInMillis());
        // These are the extras written by start; without EXTRA_FROM the screen runs in edit mode.
        fromRegister = getIntent().getBooleanExtra("EXTRA_FROM", false);
        sex = getIntent().getStringExtra("EXTRA_SEX");
        // The per-mode view setup below runs only when the base class provides a title bar.
        if (hasSDKTitleBar()) {
            if (fromRegister) {
                mSDKTitleBar.setTitle("完善资料");
                mRootView.findViewById(R.id.btn_save).setVisibility(View.GONE);
                mRootView.findViewById(R.id.btn_finish).setVisibility(View.VISIBLE);
                // In registration, the gender chosen before this screen is sent with the first
                // update, and loadUserInfo also forces it onto the loaded user.
                updateParam.gender = sex;
                nicknameLayout.setVisibility(View.GONE);
                nicknameTipsView.setVisibility(View.GONE);
                secondaryInfoLayout.setVisibility(View.GONE);
                mRootView.findViewById(R.id.label_tips).setVisibility(View.VISIBLE);
                AnalyticsEvents.trackEvent(this, AnalyticsEvents.LOGON_INFO);
            } else {
                mSDKTitleBar.setTitle("编辑资料");
                ((Button) mRootView.findViewById(R.id.btn_save)).setText("保存");
                mRootView.findViewById(R.id.tv_user_info_optional).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.tv_user_info_required).setVisibility(View.VISIBLE);
                nicknameLayout.setVisibility(View.VISIBLE);
                nicknameTipsView.setVisibility(View.VISIBLE);
                secondaryInfoLayout.setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.label_tips).setVisibility(View.GONE);
            }
        }
        // The progress shown here is hidden in loadUserInfo's onFinish, after either success or
        // error.
        showProgress();
        loadUserInfo();
    }

    @Override
    public final void onBackPressed() {
        // Registration always asks before leaving. Edit mode asks only when updateParam holds
        // unsaved changes and otherwise goes back directly.
        if (fromRegister) {
            final DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle("提示");
            dialogBuilder.setMessage("你还没保存修改哦，确定离开吗？");
            dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirming closes the screen and drops the pending updateParam without
                    // sending it.
                    EditUserActivity.this.finish();
                }
            });
            dialogBuilder.create().show();
        } else if (updateParam == null || updateParam.isEmpty()) {
            super.onBackPressed();
        } else {
            final DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle("提示");
            dialogBuilder.setMessage("你还没保存修改哦，确定离开吗？");
            dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    EditUserActivity.this.finish();
                }
            });
            dialogBuilder.create().show();
        }
    }

    @Override
    protected final int provideLayoutResId() {
        // The same layout serves both genders; rows that depend on gender or mode are shown or
        // hidden at runtime.
        return R.layout.activity_user_info_male;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tag screen returns the chosen tags as a serialized ArrayList under RESULT_DATA. The
        // list replaces the user's copy, so a later openMyTag starts from it, and it is also
        // queued in updateParam and redrawn.
        if (resultCode == RESULT_OK) {
            ArrayList<String> tagList = (ArrayList<String>) data.getSerializableExtra("RESULT_DATA");
            if (requestCode == ActivityResult_Label_MyLabel) {
                user.labels = tagList;
                updateParam.labels = tagList;
                refreshLabels(female, tagList);
            }
            if (requestCode == ActivityResult_Label_MyWantLabel) {
                user.wantLabels = tagList;
                updateParam.wantLabels = tagList;
                refreshWantLabels(female, tagList);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the current user and fills each view from it. It is called from initData and again
     * on every user-info broadcast.
     */
    private void loadUserInfo() {
        UserModule.sharedController().loadCurrentUser(new ApiCallback() {
            @Override
            public void onSuccess2(Object result) {
                BaseUserVO baseUserVO = (BaseUserVO) result;
                super.onSuccess2(baseUserVO);
                // user is assigned before any setText, so the text watchers compare against the
                // fresh values and leave those param fields null.
                user = baseUserVO;
                // In registration, the gender from the intent takes precedence over the server
                // value, so female, the bust row and the label styles follow the choice just made.
                if (fromRegister) {
                    user.gender = sex;
                }
                female = user.isFemale();
                if (baseUserVO != null) {
                    TextView myWantLabelsHint = (TextView) findViewById(R.id.tv_my_wantLabels);
                    myWantLabelsHint.setText("喜欢对象");
                    nicknameEdit.setText(baseUserVO.getNickName());
                    if (baseUserVO.birthday != null) {
                        birthdayText.setText(baseUserVO.birthday);
                    }
                    if (baseUserVO.height != null) {
                        heightText.setText(baseUserVO.getHeight());
                    }
                    if (baseUserVO.weight != null) {
                        weightText.setText(baseUserVO.getWeight());
                    }
                    if (baseUserVO.emotionStatus != null) {
                        emotionText.setText(baseUserVO.emotionStatus);
                    }
                    // Both label sets are redrawn from the server lists; saveUserInfo later counts
                    // the chips these calls create.
                    refreshLabels(baseUserVO.isFemale(), baseUserVO.labels);
                    refreshWantLabels(baseUserVO.isFemale(), baseUserVO.wantLabels);
                    if (baseUserVO.career != null) {
                        careerEdit.setText(baseUserVO.career);
                    }
                    if (baseUserVO.school != null) {
                        schoolEdit.setText(baseUserVO.school);
                    }
                    // The mind relation row is shown on every load, whatever the gender or mode.
                    findViewById(R.id.ll_mindRelation).setVisibility(View.VISIBLE);
                    if (user.mindRelation != null) {
                        TextView mindRelationText = findViewById(R.id.tv_mindRelation);
                        mindRelationText.setText(user.mindRelation);
                    }

                }
                // For a female user with no stored bust type, a default of size 100 and type "A"
                // is queued. This makes updateParam non-empty, so edit mode asks before leaving
                // even with no user changes. Size 100 is the size the bust selector shows with its
                // fixed text.
                if (user.isFemale()) {
                    if (baseUserVO.isFemale()) {
                        bustLayout.setVisibility(View.VISIBLE);
                    } else {
                        bustLayout.setVisibility(View.GONE);
                    }
                    if (baseUserVO.bustType != null) {
                        bustText.setText(baseUserVO.getFullBust());
                    } else {
                        updateParam.female = new CUpdateFemaleVO();
                        updateParam.female.bustSize = 100;
                        updateParam.female.bustType = "A";
                    }
                }
                // The stored birthday is parsed with the display pattern to position the dialog.
                // The finally block then moves the dialog either to the parsed date or to the
                // fallback set in the catch.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                Date date = null;
                Calendar calendar = Calendar.getInstance();
                try {
                    date = formatter.parse(user.birthday);
                } catch (Exception e) {
                    // Date's year argument is counted from 1900
                    date = new Date(90, 0, 1);
                } finally {
                    calendar.setTime(date);
                    birthdayDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This hides the progress shown by initData; reloads triggered by the broadcast
                // show none, but still call hide.
                hideProgress();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // btn_finish has no break, so it logs the registration save event and then falls through
        // to the same save as btn_save.
        switch (view.getId()) {
            case R.id.btn_finish:
                AnalyticsEvents.trackEvent(this, AnalyticsEvents.LOGON_SAVE);
            case R.id.btn_save:
                saveUserInfo();
                return;
            case R.id.tv_birthday:
                // The isShowing guard stops repeated taps from showing the dialog again while it
                // is already open.
                if (birthdayDialog != null && !birthdayDialog.isShowing()) {
                    birthdayDialog.show();
                }
                break;
            case R.id.tv_maleEmotion:
                // Female and male users get different emotion option lists. Both store the
                // option's key in the request and its name in the view.
                if (female) {
                    FemaleEmotionSelect.getInstance().show(EditUserActivity.this, new FemaleEmotionSelect.OnSelectListener() {
                        @Override
                        public void onSelected(SelectData selectData) {
                            emotionText.setText(selectData.name);
                            updateParam.emotionStatus = selectData.key;
                        }
                    });
                } else {
                    MaleEmotionSelect.getInstance().show(EditUserActivity.this, new MaleEmotionSelect.OnSelectListener() {
                        @Override
                        public void onSelected(SelectData selectData) {
                            emotionText.setText(selectData.name);
                            updateParam.emotionStatus = selectData.key;
                        }
                    });
                }
                break;
            case R.id.tv_height:
                HeightSelect.getInstance().show(EditUserActivity.this, new HeightSelect.OnSelectListener() {
                    @Override
                    public void onSelected(SelectData selectData) {
                        heightText.setText(selectData.name);
                        updateParam.height = selectData.key;
                    }
                });
                break;
            case R.id.tv_bust:
                BustSelect.getInstance().show(this, new BustSelect.OnSelectListener() {
                    @Override
                    public void onSelected(int bustSize, String bustType) {
                        // A new CUpdateFemaleVO replaces any earlier choice, including the default
                        // queued by loadUserInfo. Sizes 100 and 101 are special: 100 shows a fixed
                        // text and 101 shows only the type. Any other size shows size plus type,
                        // so 85 and "B" give "85B".
                        updateParam.female = new CUpdateFemaleVO();
                        updateParam.female.bustSize = bustSize;
                        updateParam.female.bustType = bustType;
                        if (bustSize == 100) {
                            bustText.setText("保密");
                        } else if (bustSize == 101) {
                            bustText.setText(bustType);
                        } else {
                            bustText.setText(bustSize + bustType);
                        }
                    }
                });
                break;
            case R.id.ll_my_labels:
                                // Opens the tag editor with the current user. The third argument
                                // is 0 here for the user's own labels and 1 below for wanted
                                // labels, and the registration flag is passed through.
                                UserModule.sharedFlow().openMyTag(EditUserActivity.this, user, 0, fromRegister);
                break;
            case R.id.ll_my_wantLabels:
                                UserModule.sharedFlow().openMyTag(EditUserActivity.this, user, 1, fromRegister);
                break;
            case R.id.tv_weight:
                // Weight uses the generic SelectHelper, whose callback is onSelect rather than
                // onSelected.
                SelectHelper.getInstance().show(EditUserActivity.this, new SelectHelper.OnSelectListener() {
                    @Override
                    public void onSelect(SelectData selectData) {
                        weightText.setText(selectData.name);
                        updateParam.weight = selectData.key;
                    }
                });
                break;
            case R.id.tv_mindRelation:
                MindRelationSelect.getInstance().show(EditUserActivity.this, new MindRelationSelect.OnSelectListener() {
                    @Override
                    public void onSelected(SelectData selectData) {
                        mindRelationText.setText(selectData.name);
                        updateParam.mindRelation = selectData.key;
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Rebuilds the own-labels flow from scratch, choosing each chip's style by the user's gender.
     * A null or empty list shows the hint instead and leaves the flow with no children, which
     * saveUserInfo treats as not filled in.
     */
    private void refreshLabels(boolean isFemale, ArrayList<String> labelList) {
        labelsLayout.removeAllViews();
        if (labelList == null || labelList.isEmpty()) {
            findViewById(R.id.tv_my_labels).setVisibility(View.VISIBLE);
            findViewById(R.id.my_labels).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.tv_my_labels).setVisibility(View.GONE);
        findViewById(R.id.my_labels).setVisibility(View.VISIBLE);
        for (String text : labelList) {
            BaseFlowLabel label;
            if (isFemale) {
                label = new FemaleMyLabel(this);
            } else {
                label = new MaleMyLabel(this);
            }
            label.setLabelText(text);
            labelsLayout.addView(label);
        }
    }

    /**
     * Works like refreshLabels, but styles each wanted label with the opposite gender's chip: a
     * female user sees MaleMyLabel views. It also always makes the wanted-labels row visible.
     */
    private void refreshWantLabels(boolean isFemale, ArrayList<String> labelList) {
        findViewById(R.id.ll_my_wantLabels).setVisibility(View.VISIBLE);
        wantLabelsLayout.removeAllViews();
        if (labelList == null || labelList.isEmpty()) {
            findViewById(R.id.hint_my_wantLabels).setVisibility(View.VISIBLE);
            findViewById(R.id.my_wantLabels).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.hint_my_wantLabels).setVisibility(View.GONE);
        findViewById(R.id.my_wantLabels).setVisibility(View.VISIBLE);
        for (String text : labelList) {
            BaseFlowLabel label;
            if (isFemale) {
                label = new MaleMyLabel(this);
            } else {
                label = new FemaleMyLabel(this);
            }
            label.setLabelText(text);
            wantLabelsLayout.addView(label);
        }

    }

    /**
     * Checks the required fields in order: birthday, emotion, own labels, wanted labels. It stops
     * at the first missing one with a toast, and in registration also logs an analytics event for
     * it. The label checks count the drawn chips rather than reading user.
     */
    private void saveUserInfo() {
        if (TextUtils.isEmpty(birthdayText.getText().toString())) {
            if (fromRegister) {
                AnalyticsEvents.trackEvent(this, AnalyticsEvents.LOGON_SAVE_BIRTH);
            }
            ToastUtils.showShort("请填写生日");
        } else if (TextUtils.isEmpty(emotionText.getText().toString())) {
            if (fromRegister) {
                AnalyticsEvents.trackEvent(this, AnalyticsEvents.LOGON_SAVE_RELATION);
            }
            ToastUtils.showShort("请选择感情状态");
        } else if (labelsLayout.getChildCount() <= 0) {
            if (fromRegister) {
                AnalyticsEvents.trackEvent(this, AnalyticsEvents.LOGON_SAVE_MINE);
            }
            ToastUtils.showShort("请选择我的标签");
        } else if (wantLabelsLayout.getChildCount() <= 0) {
            if (fromRegister) {
                AnalyticsEvents.trackEvent(this, AnalyticsEvents.LOGON_SAVE_LIKE);
            }
            ToastUtils.showShort("请选择喜欢对象");
        } else {
            // If nothing changed, the screen closes without a request.
            if (updateParam.isEmpty()) {
                finish();
                return;
            }
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess2(Object result) {
                    super.onSuccess2(result);
                    ToastUtils.showShort("保存成功");
                    // In registration, the stored token takes the server's gender and
                    // registerStatus, then the main tab opens and REG_FINISH is broadcast. Edit
                    // mode just closes.
                    if (fromRegister) {
                        if (result != null) {
                            SUserVO resultUser = (SUserVO) result;
                            UserTokenVO userTokenVO = SessionComponent.getSessionManager().getUserToken();
                            userTokenVO.gender = resultUser.gender;
                            userTokenVO.registerStatus = resultUser.registerStatus;
                            UserTokenStore.saveToken(userTokenVO);
                        }
                        ClubComponent.getClubFlow();
                        ClubNavigator.openMainTab(EditUserActivity.this);
                        LocalBroadcastHelper.sendAction(SessionBroadcast.REG_FINISH);
                    }
                    finish();
                }

                @Override
                public void onError(ApiResponse response) {
                    super.onError(response);
                    // A message containing both of these words is shown in a dialog that closes
                    // the screen when dismissed. Any other error only shows a toast and leaves the
                    // screen open to retry.
                    if (response.getMessage().contains("每天") && response.getMessage().contains("标签")) {
                        DialogBuilder dialogBuilder = new DialogBuilder(EditUserActivity.this);
                        dialogBuilder.setTitle("保存失败");
                        dialogBuilder.setMessage(response.getMessage());
                        dialogBuilder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialogBuilder.create().show();
                    } else {
                        ToastUtils.showShort(response.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideProgress();
                }
            };
            // The progress shown here is hidden by the callback's onFinish once the update
            // returns.
            showProgress();
            // Registration and edit mode use different update calls with the same param and
            // callback.
            if (fromRegister) {
                UserModule.sharedController().updateUser(updateParam, callback);
            } else {
                UserModule.sharedController().updateUserDetail(updateParam, callback);
            }
        }
    }
}
