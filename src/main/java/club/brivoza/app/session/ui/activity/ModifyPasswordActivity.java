/*
 * Changes the account password from the old and new values typed on the screen. onNextClick leads
 * to submitNewPassword, which checks that both fields are non-empty and calls the session
 * manager's changePassword. Success shows a toast and closes the screen, while failure shows the
 * server message and keeps it open. onForgetPasswordClick opens FindPasswordActivity and closes
 * this screen.
 */
package club.brivoza.app.session.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.session.SessionComponent;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;

public class ModifyPasswordActivity extends AppBaseActivity {

    //原密码
    EditText oldPasswordEdit;
    //新密码
    EditText newPasswordEdit;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        this.oldPasswordEdit = (EditText) mRootView.findViewById(R.id.tv_pwd_old);
        this.newPasswordEdit = (EditText) mRootView.findViewById(R.id.tv_pwd_new);
    }

    /**
     * Ignores the view and runs submitNewPassword.
     */
    final void onNextClick(View v) {
        // 修改密码
        submitNewPassword();

    }

    @Override
    protected void initListener() {
        // Each button gets its own listener object, constructed with this activity.
        mRootView.findViewById(R.id.btn_next).setOnClickListener(new ModifyPasswordFirstClickListener(this));
        mRootView.findViewById(R.id.btn_forget_password).setOnClickListener(new ModifyPasswordSecondClickListener(this));
    }

    final void onForgetPasswordClick(View v) {
        // Opens the find-password screen with hideThirdLoginIcons set to true, then finishes this
        // one so back does not return here.
        Intent intent = new Intent(getActivity(), FindPasswordActivity.class);
        intent.putExtra("hideThirdLoginIcons", true);
        getActivity().startActivity(intent);
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("修改密码");
        }
    }

    private void submitNewPassword() {
        String oldPwd = this.oldPasswordEdit.getText().toString();
        String newPwd = this.newPasswordEdit.getText().toString();
        // Only emptiness is checked, old password first, and no length rule is applied to the new
        // password.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showShort("请输入原来的密码");
            return;
        } else if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showShort("请输入你的新密码");
            return;
        }
        showProgress();
        // Progress shown above is hidden in both callbacks; on success the screen closes after the
        // toast.
        SessionComponent.getSessionManager().changePassword(oldPwd, newPwd, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult data) {
                super.onSuccess(data);
                ToastUtils.showShort("密码修改成功");
                hideProgress();
                finish();
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort(status.getMessage());
                hideProgress();
            }
        });
    }
}
