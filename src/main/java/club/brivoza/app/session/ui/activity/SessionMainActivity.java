/*
 * Entry screen for sessions with three buttons for password login, registration and WeChat login,
 * dispatched from a single onClick by view id. Before it starts, WeChat login checks the shared
 * WeChat API object and whether the WeChat client is installed.
 */
package club.brivoza.app.session.ui.activity;

import android.os.Bundle;
import android.view.View;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.R;
import club.brivoza.app.session.SessionCreator;

import com.ch.base.utils.ToastUtils;

public class SessionMainActivity extends BaseSessionActivity implements View.OnClickListener {

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_session_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_reg).setOnClickListener(this);
        findViewById(R.id.btn_login_wechat).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                SessionCreator.getAppFlow().enterLogin(getActivity());
                break;
            case R.id.btn_reg:
                // Registration is entered with a fixed argument of 1.
                SessionCreator.getAppFlow().enterRegister(getActivity(), 1);
                break;
            case R.id.btn_login_wechat:
                doWeChatLogin();
                break;
        }
    }

    private void doWeChatLogin() {
        // A null shared API object or a missing WeChat client each end with a toast, and no
        // progress is shown.
        if (null == AppApplicationLike.wxapi) {
            ToastUtils.showShort("微信登录失败，请退出再试");
            return;
        }

        if (!AppApplicationLike.wxapi.isWXAppInstalled()) {
            ToastUtils.showShort("您还未安装微信客户端");
            return;
        }
        // Progress is shown here and is not hidden anywhere in this class.
        showProgress();
        SessionCreator.getAppController().weixinLogin();

    }
}
