package club.brivoza.app.user.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.SMemoLabelVO;
import club.brivoza.app.user.model.entity.SUserLabelVO;
import club.brivoza.app.user.model.result.UserLabelListResult;
import club.brivoza.app.user.ui.view.RemarkTagLabel;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.widget.FlowLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * Edits the memo labels for one user. Label views in selectTagFlow follow selectedLabels by index,
 * with the text input always the last child. Checkbox views in hasTagFlow follow userLabels by
 * index. removeLabel relies on both orders.
 */
public class SetRemarkLabelActivity extends AppBaseActivity {
    public static final String REMARKS_LABLE_DATA = "REMARKS_LABLE_DATA";

    public static final String REMARKS_LABLE_USER_ID = "REMARKS_USER_ID";

    private FlowLayout selectTagFlow;
    private RemarkTagLabel labelInput;
    private LinearLayout hasTagLayout;
    private FlowLayout hasTagFlow;

    private ArrayList<SUserLabelVO> userLabels = new ArrayList<>();
    private ArrayList<SUserLabelVO> initialLabels = new ArrayList<>();
    private ArrayList<SUserLabelVO> selectedLabels = new ArrayList<>();

    private String userId = "";

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_set_remark_tag;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        hasTagLayout = (LinearLayout) findViewById(R.id.ll_set_remark_tag_has_tag);
        hasTagFlow = (FlowLayout) findViewById(R.id.fl_set_remark_tag_has_tag);
        selectTagFlow = (FlowLayout) findViewById(R.id.fl_set_remark_tag_select_tag);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mSDKTitleBar.setTitle("设置标签");
        mSDKTitleBar.setLeftLabel("取消", null, 0);
        mSDKTitleBar.setRightLabel("完成", null, 1);
        mSDKTitleBar.setLeftTextColor(Color.parseColor("#5856D6"));
        mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));
        SMemoLabelVO memoLabelVO = (SMemoLabelVO) getIntent().getSerializableExtra(REMARKS_LABLE_DATA);
        userId = getIntent().getStringExtra(REMARKS_LABLE_USER_ID);
        // The input must be in selectTagFlow before the initial labels are added, so that addLabel
        // can place each label ahead of it.
        setupLabelInput();
        // Initial labels are both remembered and selected. initialLabels lets an emptied selection
        // still be sent on save.
        if (memoLabelVO != null && memoLabelVO.getLabels() != null) {
            for (SUserLabelVO label : memoLabelVO.getLabels()) {
                initialLabels.add(label);
                addLabel(label);
            }
        }

        selectTagFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Tapping the selected row focuses the input and opens the keyboard.
                labelInput.getEditLabel().setFocusable(true);
                labelInput.getEditLabel().setFocusableInTouchMode(true);
                labelInput.getEditLabel().requestFocus();
                AppUtils.showSoftInput(getActivity(), labelInput.getEditLabel(), true);
            }
        });

        showProgress();
        UserModule
                .sharedController()
                .listUserLabels(new ApiCallback<UserLabelListResult>() {
                    @Override
                    public void onSuccess(UserLabelListResult result) {
                        onLabelsLoaded((UserLabelListResult) result);
                    }

                    public void onLabelsLoaded(UserLabelListResult result) {
                        super.onSuccess(result);
                        if (result != null) {
                            // A null result keeps the empty list, and the checkbox row stays
                            // hidden.
                            userLabels = result;
                        }
                        if (!userLabels.isEmpty()) {
                            hasTagLayout.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(hasTagLayout, View.VISIBLE);
                        }
                        refreshLabels();
                    }

                    @Override
                    public void onFailed(APIStatus result) {
                        super.onFailed(result);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideProgress();
                    }
                });

    }

    @Override
    public void onRightClicked() {
        super.onRightClicked();
        //完成
        showProgress();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<SUserLabelVO> tmpList = new ArrayList<>();
        tmpList.addAll(selectedLabels);
        //没有标签
        if (selectedLabels.size() == 0 && initialLabels.size() == 0 && TextUtils.isEmpty(labelInput.getEditLabelText())) {
            // Closes without a request only when nothing is selected, nothing was there initially
            // and the input is empty. If initial labels were all removed, an empty list is still
            // sent.
            finish();
        } else {
            for (int i = 0; i < tmpList.size(); i++) {
                data.add(tmpList.get(i).getLabelName());
            }
            //如果不是空的就添加在尾部
            if (!TextUtils.isEmpty(labelInput.getEditLabelText())) {
                // Text left in the input is saved as the last label even if Done was never
                // pressed. It is not trimmed here.
                data.add(labelInput.getEditLabelText());
            }
            AppUtils.hideSoftInput(getActivity(), mRootView, false);
            UserModule.sharedController()
                    .addUserLabelToUser(userId, data, new ApiCallback<UserLabelListResult>() {
                        @Override
                        public void onSuccess(UserLabelListResult result) {
                            onLabelsSaved((UserLabelListResult) result);
                        }

                        public void onLabelsSaved(UserLabelListResult result) {
                            super.onSuccess(result);
                            // RESULT_OK is set only after the server accepts the list. On failure
                            // the screen stays open and the message is shown.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailed(APIStatus result) {
                            super.onFailed(result);
                            ToastUtils.showShort(result.getMessage());
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            hideProgress();
                        }
                    });
        }
    }

    private void setupLabelInput() {
        labelInput = new RemarkTagLabel(this);
        labelInput.showEditLabel();
        labelInput.setEditLabelActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    //Done
                    case EditorInfo.IME_ACTION_DONE:
                        //Send
                    case EditorInfo.IME_ACTION_SEND:
                        // Whitespace-only input is rejected, but an accepted label keeps its
                        // untrimmed text.
                        if (TextUtils.isEmpty(v.getText().toString().trim())) {
                            showToast("请输入内容");
                        } else {
                            SUserLabelVO vo = new SUserLabelVO();
                            vo.setLabelName(v.getText().toString());
                            addLabel(vo);
                            v.setText("");
                        }
                        break;
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
        selectTagFlow.addView(labelInput);
    }

    /**
     * 刷新所有选中和未选中标签
     */
    private void refreshLabels() {
        hasTagFlow.removeAllViews();
        for (final SUserLabelVO label : userLabels) {
            final RemarkTagLabel labelView = new RemarkTagLabel(this);
            labelView.showCheckBoxLabel();
            labelView.setCBLabelClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (labelView.isLabelChecked()) {
                        addLabel(label);
                    } else {
                        removeLabel(labelView.getCheckBoxText());
                    }
                }
            });
            labelView.setLabelText(label.getLabelName());
            // A checkbox starts checked only when selectedLabels holds an element equal to this
            // label under SUserLabelVO.equals.
            if (selectedLabels.contains(label)) {
                labelView.setLabelChecked(true);
            }
            hasTagFlow.addView(labelView);
        }
    }

    /**
     * 删除一个标签
     *
     * @param lableName 标签名
     */
    private void removeLabel(String lableName) {
        //删除选中的标签
        for (int i = 0; i < selectedLabels.size(); i++) {
            // Only the first selected label with this name is removed. Its view index equals its
            // list index because addLabel keeps the two aligned.
            if (selectedLabels.get(i).getLabelName().equals(lableName)) {
                selectTagFlow.removeViewAt(i);
                break;
            }

        }

        // Unchecks the matching checkbox by its position in userLabels, which is the child order
        // refreshLabels built. A typed name that is not in userLabels skips this step.
        for (int i = 0; i < userLabels.size(); i++) {
            if (userLabels.get(i).getLabelName().equals(lableName)) {
                RemarkTagLabel item = (RemarkTagLabel) hasTagFlow.getChildAt(i);
                item.setLabelChecked(false);
                break;
            }
        }

        // Runs last because the first loop needs the label's index in selectedLabels. The break
        // ends iteration right after the removal, before the for-each iterator advances again.
        for (SUserLabelVO selectedLabel : selectedLabels) {
            if (selectedLabel.getLabelName().equals(lableName)) {
                selectedLabels.remove(selectedLabel);
                break;
            }

        }
    }

    /**
     * Appends to selectedLabels and inserts the view just before the last child. This keeps the
     * input at the end, so view index i matches selectedLabels index i. When only the input is
     * present (one child), index 0 is also the slot before it.
     */
    private void addLabel(final SUserLabelVO label) {
        selectedLabels.add(label);
        final RemarkTagLabel labelView = new RemarkTagLabel(this);
        labelView.showTextLabel();
        labelView.setLabelText(label.getLabelName());
        labelView.setTVLabelOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                removeLabel(labelView.getCheckBoxText());
            }
        });

        if (selectTagFlow.getChildCount() > 1) {
            selectTagFlow.addView(labelView, selectTagFlow.getChildCount() - 1);
        } else {
            selectTagFlow.addView(labelView, 0);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

}
