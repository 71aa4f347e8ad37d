/*
 * Lets the user edit a remark name and a description for another user, whose id comes from the
 * launching intent, and shows that user's labels, which are edited on a separate screen.
 * loadRemarkData chains two requests, first the user's profile and then the memo-and-labels
 * record. It stores nickName, showName and memoLabel, which showRemarkInfo renders and
 * onRightClicked later compares against. Tapping the label row opens the label screen with
 * FROM_SET_REMARK_LABELS as the request code, and an OK result repeats both requests. The right
 * title-bar button saves only when something changed, and finish hides the soft keyboard before
 * closing.
 */
package club.brivoza.app.user.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.SMemoLabelVO;
import club.brivoza.app.user.model.entity.SUserLabelVO;
import club.brivoza.app.user.model.result.UserLabelListResult;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.regex.Pattern;

public class EditRemarksNameActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Request code handed to the label screen; onActivityResult matches it to decide that the
     * profile and labels must be fetched again.
     */
    public static final int FROM_SET_REMARK_LABELS = 7099; //从设置备注和标签页面 过来

    /**
     * Intent extra key for the id of the user whose remark is edited; newInstance sets it and
     * initData reads it.
     */
    public static final String REMARKS_USER_ID = "REMARKS_USER_ID";

    private String userId;
    /**
     * The user's own nickname from the profile. The typed remark is compared with it to detect a
     * change, and a remark equal to it is sent as an empty string.
     */
    private String nickName;
    /**
     * Name shown for the user, used to prefill the remark input.
     */
    private String showName;
    /**
     * Memo and labels from the last successful load. It stays null until both requests succeed,
     * and onRightClicked does nothing while it is null.
     */
    private SMemoLabelVO memoLabel;

    private RelativeLayout tagLayout;
    private TextView tagContentView;
    private TextView tagHintView;
    private EditText remarkInput;
    private EditText descriptionInput;

    /**
     * Starts this screen from the given activity for userId without asking for a result.
     */
    public static void newInstance(Activity call, String userId) {
        Intent intent = new Intent(call, EditRemarksNameActivity.class);
        intent.putExtra(REMARKS_USER_ID, userId);
        call.startActivity(intent);
    }


    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_edit_remarks_name;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tagLayout = (RelativeLayout) this.findViewById(R.id.rl_edit_remarks_name_tag);
        tagHintView = (TextView) this.findViewById(R.id.tv_edit_remarks_name_tag_hint);
        tagContentView = (TextView) this.findViewById(R.id.tv_edit_remarks_name_tag_content);
        remarkInput = (EditText) this.findViewById(R.id.et_edit_remarks_name);
        descriptionInput = (EditText) this.findViewById(R.id.et_edit_remarks_name_description);
    }

    @Override
    protected void initListener() {
        tagLayout.setOnClickListener(this);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        mSDKTitleBar.setTitle("设置备注及标签");
        mSDKTitleBar.setLeftLabel("取消", null, 0);
        mSDKTitleBar.setRightLabel("完成", null, 1);
        mSDKTitleBar.setLeftTextColor(Color.parseColor("#5856D6"));
        mSDKTitleBar.setRightTextColor(Color.parseColor("#5856D6"));

        // userId must be set before loadRemarkData runs, because both of its requests use it.
        userId = getIntent().getStringExtra(REMARKS_USER_ID);
        this.loadRemarkData();
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Opens the label screen with the current memoLabel, which is still null if loading
            // has not finished, and with FROM_SET_REMARK_LABELS as the request code.
            case R.id.rl_edit_remarks_name_tag:
                //设置标签
                UserModule.sharedFlow().openSetRemarkLabel(getActivity(), FROM_SET_REMARK_LABELS, userId, memoLabel);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRightClicked() {
        super.onRightClicked();
        // Until the memo has loaded, the done button neither saves nor closes the screen.
        if (memoLabel != null) {
            String description = this.descriptionInput.getText().toString();
            // The remark is trimmed and each newline becomes a space, so " A\nB " turns into "A
            // B".
            String nickName = Pattern.compile("\\n").matcher(this.remarkInput.getText().toString().trim()).replaceAll(" "); //过滤掉换行符

            boolean isUpChange = false;
            // With no stored memo, a change means a non-empty description or a non-blank remark
            // that differs from the nickname. For example, a remark equal to the nickname with an
            // empty description counts as unchanged, and the screen just closes.
            if (memoLabel.getMemo() == null &&
                    (!TextUtils.isEmpty(description) || (!TextUtils.isEmpty(nickName.trim()) && !nickName.equals(this.nickName)))) {
                isUpChange = true;
            }

            // With a stored memo, any difference from its memo name or its description counts as a
            // change.
            if (memoLabel.getMemo() != null &&
                    (!nickName.equals(memoLabel.getMemo().getMemoName()) || !description.equals(memoLabel.getMemo().getDesc()))) {
                isUpChange = true;
            }

            // This runs after both change checks, so turning the remark into an empty string here
            // does not affect isUpChange.
            if (nickName.equals(this.nickName)) {
                nickName = "";
            }

            if (isUpChange) {
                showProgress();
                // On success, reloadMemo is called on the shared controller and the screen closes.
                // On failure the server message is toasted and the screen stays open. onFinish
                // hides the progress either way.
                UserModule.sharedController().saveLabelMemo(userId, description, nickName, new ApiCallback<UserLabelListResult>() {
                    @Override
                    public void onSuccess(UserLabelListResult result) {
                        super.onSuccess(result);
                        UserModule.sharedController().reloadMemo();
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
            } else {
                finish();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and only the label request code triggers a
        // reload.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case FROM_SET_REMARK_LABELS:
                loadRemarkData();
                break;
            default:
                break;
        }
    }

    /**
     * The memo-and-labels request is issued only inside the profile's onSuccess, so memoLabel is
     * never set before nickName and showName. Failures of either request only call super, and
     * showRemarkInfo runs only after both succeed.
     */
    private void loadRemarkData() {
        showProgress();
        UserModule.sharedController().queryUserById(userId, new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO result) {
                super.onSuccess(result);
                BaseUserVO userVO = result;
                nickName = userVO.getNickName();
                showName = userVO.getShowName();
                UserModule.sharedController().getUserLabelMemoLabels(userId, new ApiCallback<SMemoLabelVO>() {
                    @Override
                    public void onSuccess(SMemoLabelVO result) {
                        super.onSuccess(result);
                        memoLabel = result;
                        showRemarkInfo();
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
     * The remark input is prefilled with showName whether or not a memo exists; the description is
     * filled only from an existing memo.
     */
    private void showRemarkInfo() {
        if (memoLabel.getMemo() != null) {
            remarkInput.setText(showName);
            descriptionInput.setText(memoLabel.getMemo().getDesc());
        } else {
            remarkInput.setText(showName);
        }

        // Label names are joined with commas and no trailing separator, so ["A","B","C"] shows as
        // "A,B,C" in place of the hint. Null or empty labels show the hint instead.
        if (memoLabel.getLabels() != null && !memoLabel.getLabels().isEmpty()) {
            tagHintView.setVisibility(View.GONE);
            // Each visibility change is also reported to the GrowingIO VdsAgent, mirroring the
            // setVisibility call before it.
            VdsAgent.onSetViewVisibility(tagHintView, View.GONE);
            tagContentView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tagContentView, View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < memoLabel.getLabels().size(); i++) {
                SUserLabelVO label = memoLabel.getLabels().get(i);
                sb.append(label.getLabelName());
                if (i != memoLabel.getLabels().size() - 1) {
                    sb.append(",");
                }
            }
            tagContentView.setText(sb);
        } else {
            if (memoLabel == null) {
                Log.d("yy", "sMemoLabelVO==null");
            } else if (memoLabel.getLabels() == null) {
                Log.d("yy", "sMemoLabelVO.getLabels()==null");
            } else {
                Log.d("yy", "sMemoLabelVO.getLabels().size()==" + memoLabel.getLabels().size());
            }
            tagContentView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tagContentView, View.GONE);
            tagHintView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tagHintView, View.VISIBLE);
        }

    }

    /**
     * Overridden so that every close path, including both done-button paths, first hides the soft
     * keyboard of the focused view. It is skipped when no view has focus or the focused view has
     * no window token.
     */
    @Override
    public void finish() {
        // 收起软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        super.finish();
    }

}
