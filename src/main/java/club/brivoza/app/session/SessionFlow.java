/*
 * Starts the session screens. Each method builds an explicit Intent from the given activity to one
 * screen and starts it without finishing the caller. Closing the source screen is left to callers
 * such as SessionController.handleLoginSuccess.
 */
package club.brivoza.app.session;

import android.app.Activity;
import android.content.Intent;

import club.brivoza.app.common.Constants;
import club.brivoza.app.session.ui.activity.BindWechatActivity;
import club.brivoza.app.session.ui.activity.GenderActivity;
import club.brivoza.app.session.ui.activity.LoginActivity;
import club.brivoza.app.session.ui.activity.MobileRegisterActivity;
import club.brivoza.app.session.ui.activity.ModifyPasswordActivity;
import club.brivoza.app.session.ui.activity.SessionMainActivity;

/**
 * @used SessionFlow Flow层
 */
public class SessionFlow {

    public SessionFlow() {
    }

    /**
     * 进入首页
     */
    public void enterMainSession(Activity activity) {
        Intent intent = new Intent(activity, SessionMainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 进入登录界面
     */
    public void enterLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 进入修改密码界面
     */
    public void enterPassword(Activity activity) {
        Intent intent = new Intent(activity, ModifyPasswordActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 进入手机注册界面
     */
    public void enterRegister(Activity activity, int type) {
        Intent intent = new Intent(activity, MobileRegisterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 进入性别填写界面
     */
    public void enterGender(Activity activity) {
        Intent intent = new Intent(activity, GenderActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 进入微信绑定界面
     */
    public void enterBindWechat(Activity activity, Constants.Gender gender) {
        Intent intent = new Intent(activity, BindWechatActivity.class);
        // The gender is passed as its getName() string under BindWechatActivity.INTENT_GENDER, so
        // the receiving screen gets a name rather than the enum; a null gender throws here before
        // anything starts.
        intent.putExtra(BindWechatActivity.INTENT_GENDER, gender.getName());
        activity.startActivity(intent);
    }

}
