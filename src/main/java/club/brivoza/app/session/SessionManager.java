package club.brivoza.app.session;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.R;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.common.manager.RedPointManager;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.ui.activity.UpdatePromptActivity;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ResultCallback;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.push.PushUtils;
import club.brivoza.app.session.captcha.CaptchaHelper;
import club.brivoza.app.session.model.entity.SBindPhoneVO;
import club.brivoza.app.session.model.entity.UserTokenVO;
import club.brivoza.app.session.model.request.BindPhoneParam;
import club.brivoza.app.session.model.request.BindQQParam;
import club.brivoza.app.session.model.request.BindWeiboParam;
import club.brivoza.app.session.model.request.CheckCodeParam;
import club.brivoza.app.session.model.request.GetSharePhoneSearchParam;
import club.brivoza.app.session.model.request.LoginParam;
import club.brivoza.app.session.model.request.ModifyPasswordParam;
import club.brivoza.app.session.model.request.OnePassParam;
import club.brivoza.app.session.model.request.PhoneBindInfoParam;
import club.brivoza.app.session.model.request.QQLoginParam;
import club.brivoza.app.session.model.request.RegisterParam;
import club.brivoza.app.session.model.request.UnBindPhoneParam;
import club.brivoza.app.session.model.request.UpdatePasswordParam;
import club.brivoza.app.session.model.request.WeChatBindParam;
import club.brivoza.app.session.model.request.WeChatLoginParam;
import club.brivoza.app.session.model.request.WeiboLoginParam;
import club.brivoza.app.session.model.result.BindInfoResult;
import club.brivoza.app.session.model.result.BindPhoneResult;
import club.brivoza.app.session.model.result.SPhoneAreaCodeListVO;
import club.brivoza.app.session.model.result.SSearchAreaCodeVO;
import club.brivoza.app.session.model.result.UserTokenResult;
import club.brivoza.app.session.ui.activity.AuthBindedActivity;
import club.brivoza.app.session.ui.activity.AuthCTActivity;
import club.brivoza.app.ui.activity.LoginAndRegGuideActivity;
import club.brivoza.app.ui.dialog.ChatDialogs;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.request.UpdatePhoneParam;
import club.brivoza.app.utils.ConfirmDialog;
import club.brivoza.app.utils.PreferenceUtils;
import club.brivoza.app.utils.UpdateChecker;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.TencentSSOClientNotInstalledException;

import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.NetCode;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.ch.base.net.params.BaseParam;
import com.ch.base.net.NetApiUtil;
import com.ch.base.net.APICallback;
import club.brivoza.app.common.AppConfig;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.Md5Utils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.custom.LoadingHelper;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.chui.ui.activity.BaseActivity;
import com.ch.okhttp.ApiProxyFactory;
import com.cmic.sso.sdk.AuthThemeConfig;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.mob.MobSDK;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.SmileyManager;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.CMLoginUiConfig;
import com.netease.nis.quicklogin.helper.CULoginUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.nis.quicklogin.utils.IConstants;
import com.sdk.mobile.manager.login.UiConfig;
import com.sdk.mobile.manager.login.views.LoginButton;
import com.sdk.mobile.manager.login.views.Logo;
import com.sdk.mobile.manager.login.views.NavigationBar;
import com.sdk.mobile.manager.login.views.OtherLogin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

public class SessionManager {
    /**
     * One proxy per SessionManager instance, created when the instance is built; only loginOnePass
     * uses it, and every other call goes through SessionComponent.getApi().
     */
    private OnePassLoginApi api = ApiProxyFactory.create(OnePassLoginApi.class);


    /**
     * Asks the server to send an SMS check code tagged "REGISTER"; validate is passed through
     * unchanged, and the caller's callback receives the raw result with no local handling.
     */
    public void sendRegisterCode(String areaCode, String phone, String validate, final ApiCallback<CommonResult> callback) {
        CheckCodeParam param = new CheckCodeParam();
        param.areaCode = areaCode;
        param.phone = phone;
        param.validate = validate;
        param.phoneCheckCodeType = "REGISTER";
        SessionComponent.getApi().checkCode(param, callback);
    }

    /**
     * Same request as sendRegisterCode, but tagged "RESET_PWD", so the code it sends pairs with
     * resetPassword.
     */
    public void sendResetPasswordCode(String areaCode, String phone, String validate, final ApiCallback<CommonResult> callback) {
        CheckCodeParam param = new CheckCodeParam();
        param.areaCode = areaCode;
        param.phone = phone;
        param.validate = validate;
        param.phoneCheckCodeType = "RESET_PWD";
        SessionComponent.getApi().checkCode(param, callback);
    }

    /**
     * General form where the caller picks the code type string; sendSmsCode delegates here, and an
     * unknown type is passed to the server as is.
     */
    public void sendCheckCode(String areaCode, String phone, String validate, String phoneCheckCodeType, final ApiCallback<CommonResult> callback) {
        CheckCodeParam param = new CheckCodeParam();
        param.areaCode = areaCode;
        param.phone = phone;
        param.validate = validate;
        param.phoneCheckCodeType = phoneCheckCodeType;
        SessionComponent.getApi().checkCode(param, callback);
    }

    /**
     * Builds the registration request with the MD5 of the password and the captcha session token
     * as mac. On success it stores the session, re-registers push and resets config before
     * notifying the caller. It calls saveUserSession directly rather than handleLoginResult, so
     * registration sets no logged-in preference and sends no login broadcast.
     */
    public void register(String deviceToken, String areaCode, String phone, String pwd, String code, final ApiCallback<UserTokenResult> callback) {
        RegisterParam param = new RegisterParam();
        param.areaCode = areaCode;
        param.phone = phone;
        // Every method here that sends a password hashes it the same way (MD5, lowercased hex), so
        // any change must be mirrored in login, resetPassword, bindPhone and changePassword.
        param.password = Md5Utils.md5(pwd).toLowerCase();
        param.checkcode = code;
        param.deviceToken = deviceToken;
        param.mac = CaptchaHelper.Companion.fetchSessionToken();
        // A null device token fails at once with local status 12345 and an empty message, and
        // nothing is sent. onFinish is not called on this path, so a loader that is dismissed only
        // in onFinish stays on screen.
        if (param.deviceToken == null) {
            callback.onFailed(new APIStatus(12345, ""));
            return;
        }
        SessionComponent.getApi().register(param, new ApiCallback<UserTokenResult>() {
            @Override
            public void onSuccess(UserTokenResult data) {
                // The session is saved before callback.onSuccess, so the token store and
                // BaseConfig.uid already hold the new account when the caller reacts.
                saveUserSession(data);
                PushUtils.loginRegistPush();
                ConfigComponent.getConfigController().reset();

                callback.onSuccess(data);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }

            @Override
            public void onFinish() {
                // Runs the base callback's own finish handling before forwarding, matching the
                // other wrapped callbacks in this class.
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    /**
     * Password login. Apart from sending username in place of phone, the request is built like
     * register's; success goes through handleLoginResult before the caller is told.
     */
    public void login(String deviceToken, String userName, String pwd, String areaCode, final SessionCallback<UserTokenResult> callback) {
        LoginParam param = new LoginParam();
        param.username = userName;
        param.areaCode = areaCode;
        param.password = Md5Utils.md5(pwd).toLowerCase();
        param.mac = CaptchaHelper.Companion.fetchSessionToken();
        param.deviceToken = deviceToken;
        // Same early failure as in register: status 12345, no request sent and no onFinish.
        if (param.deviceToken == null) {
            callback.onFailed(new APIStatus(12345, ""));
            return;
        }
        SessionComponent.getApi().login(param, new ApiCallback<UserTokenResult>() {
            @Override
            public void onSuccess(UserTokenResult data) {
                handleLoginResult(data);
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    /**
     * Shared post-login work for the password, WeChat, Weibo and QQ logins. If the profile is
     * finished and the account is not logged out, the user is refreshed with a do-nothing
     * callback. If the profile is unfinished, the cached user, chat time and stickers from any
     * earlier account are cleared instead. The logged-in flag, broadcast, config and push steps
     * then run in every case.
     */
    private void handleLoginResult(UserTokenResult data) {
        saveUserSession(data);
        // A finished profile with logout set skips both branches' work: no refresh and no cache
        // clearing.
        if (data.isFinished()) {
            if (!data.logout) {
                UserModule.sharedController().refreshUser(new ApiCallback<>());
            }
        } else {
            // 清理之前账户缓存的数据
            UserModule.sharedController().clearUser();
            NimUIKit.getSugarAppProvider().resetChatTime();
            SmileyManager.getInstance().cleanSticker();
        }
        // Persisted flag that marks this device as having completed a login.
        PreferenceUtils.putValue("SPKeys_SP_LOGGED_IN", true);

        // Lets other components react to the new session; it is sent after the token is saved, so
        // receivers can already read it.
        LocalBroadcasts.sendAction("SUGAR_SESSION_LOGIN_SUCCESS");
        //refresh config vo
        ConfigComponent.getConfigController().ensureConfig();
        //upload device token
        PushUtils.loginRegistPush();
        ConfigComponent.getConfigController().reset();
    }

    /**
     * Sets the process-wide uid, persists the token and tags the analytics user with the same id;
     * register and handleLoginResult both rely on these three steps together.
     */
    private void saveUserSession(UserTokenResult data) {
        BaseConfig.uid = data.id;
        UserTokenStore.saveToken(data);
        GrowingTracker.identifyUser(BaseConfig.uid);
    }

    /**
     * Sends the user on to the next screen from a token VO. A null VO does nothing; otherwise the
     * token is saved first in every branch. If the account is logged out, a reactivation prompt is
     * shown. If the profile is finished, the home flow opens and the activity closes. If the
     * profile is unfinished, the user goes to gender selection or profile editing.
     */
    public void routeByUserStatus(Activity activity, UserTokenVO userTokenVO) {
        if (userTokenVO == null) {
            return;
        }
        UserTokenStore.saveToken(userTokenVO);
        if (userTokenVO.logout) {
            // When the activity is null or already finishing, the prompt is dropped, but the token
            // saved above stays stored.
            if (activity != null && !activity.isFinishing()) {
                DialogUtils.showConfirmDialog(activity, "你的账号已注销。如果你想重回苏格，我们欢迎你重新激活。数据也可以恢复哦～", "取消", "我想激活", new Consumer<EnumConfirmDialogButton>() {
                    @Override
                    public void accept(EnumConfirmDialogButton dialogButton) throws Exception {
                        // Only the RIGHT button acts (it opens account activation); any other
                        // button just closes the dialog.
                        switch (dialogButton) {
                            case RIGHT:
                                SessionComponent.getNavigator().startActivateAccount(activity);
                                break;
                        }
                    }
                });
            }
        } else {
            if (userTokenVO.isFinished()) {
                ClubHost.currentFlow().startHome(activity);
                activity.finish();
            } else {
                // An empty or null gender opens the gender screen; otherwise the edit screen opens
                // with the female flag. For example "female" gives true, and "male" or any other
                // value gives false.
                if (TextUtils.isEmpty(userTokenVO.gender)) {
                    SessionComponent.getNavigator().startGender(activity, true);
                } else {
                    UserModule.sharedFlow().openEditUser(activity, userTokenVO.gender.equals("female"), true);
                }
                // The login/registration guide screen stays on the back stack under the profile
                // screens; any other launching activity is closed.
                if (!(activity instanceof LoginAndRegGuideActivity)) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Loads the stored token on each call. True only when a token VO exists and its token string
     * is non-empty, whatever the profile status; isInfoFinished checks the profile separately.
     */
    public boolean isLoggedIn() {
        UserTokenVO userTokenVO = UserTokenStore.loadToken();
        return userTokenVO != null && !TextUtils.isEmpty(userTokenVO.token);
    }

    public boolean isInfoFinished() {
        UserTokenVO userTokenVO = UserTokenStore.loadToken();
        // A missing token VO counts as not finished.
        return userTokenVO != null && userTokenVO.isFinished();
    }

    public UserTokenVO getUserToken() {
        return UserTokenStore.loadToken();
    }

    /**
     * Wipes every cache tied to the current account: config, red points, IM provider cache, user,
     * memo and coterie settings. The stored token and analytics id are cleared last. logout calls
     * this right after sending the delete-session request.
     */
    public void clearSessionData() {
        ConfigComponent.getConfigController().reset();
        RedPointManager.getInstance().reset();//清理重置小红点。

        //clear niemao cached information
        NimUIKit.getSugarAppProvider().cleanProviderCache();
        UserModule.sharedController().clearUser();
        UserModule.sharedController().clearMemo();
        MomentComponent.getMomentController().clearSettingCoterie();

        UserTokenStore.clearToken();
        GrowingTracker.resetUserId();
    }

    /**
     * Turns a failed login status into UI. A msgCode containing "auth.frozen" shows the
     * frozen-account dialog. One containing "phone.no.exists" offers registration when both phone
     * and areaCode are known. One exactly equal to "cversion.error" checks for an app update.
     * Anything else shows the server message as a toast.
     */
    public void handleLoginError(final Activity activity, final APIStatus status, final String phone, final String areaCode) {
        if (status != null && status.getMsgCode() != null) {
            if (status.getMsgCode().contains("auth.frozen")) {
                ChatDialogs.showUserFrozenDialog(activity, status.getMessage());
            } else if (status.getMsgCode().contains("phone.no.exists") && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(areaCode)) {
                // Touching outside does not close the dialog, so the user has to choose register
                // or cancel.
                ConfirmDialog dialog = ConfirmDialog.create(activity)
                        .setMessage("这个手机号码未注册，是否需要注册为新的账号？")
                        .setConfirmButton("立即注册", (v, s, d) -> {
                            //打开注册界面
                            SessionComponent.getNavigator().startMobileRegisterWithPhone(activity, phone, areaCode);
                            return true;
                        })
                        .setCancelButton("取消", (v, s, d) -> true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                VdsAgent.showDialog((Dialog) dialog);
            } else if (status.getMsgCode().equals("cversion.error")) {
                // The update lookup runs asynchronously. An available update opens the update
                // prompt with its info; a null info or no update shows the server's message
                // instead.
                UpdateChecker.fetchUpdateInfo(info -> {
                    if (info != null && info.getHasUpdate()) {
                        UpdatePromptActivity.Companion.start2(activity, info.getAppUpdateVO());
                    } else {
                        ToastUtils.showMessage(activity, status.getMessage());
                    }
                });
            } else {
                // Covers any msgCode not matched above, e.g. "auth.password.wrong" would land here
                // as a plain toast.
                ToastUtils.showShort(status.getMessage());
            }
        } else {
            ToastUtils.showShort(status.getMessage());
        }
    }


    /**
     * 用户微信登录
     */
    public void loginWithWeChat(String deviceToken, String code, final ApiCallback callback) {
        // Swaps a WeChat authorization code for a session. The code comes from the authorization
        // that launchWeChatLogin starts; success runs handleLoginResult before the caller's
        // onSuccess.
        WeChatLoginParam param = new WeChatLoginParam();
        param.deviceToken = deviceToken;
        param.mac = CaptchaHelper.Companion.fetchSessionToken();
        // The code is sent as received; this method does not check it.
        param.code = code;
        SessionComponent.getApi().loginWithWeChat(param, new ApiCallback<UserTokenResult>() {

            @Override
            public void onSuccess(UserTokenResult result) {
                handleLoginResult(result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    /**
     * 用户微信登录
     */
    public void launchWeChatLogin(Activity activity) {
        if (AppApplicationLike.wxapi == null) {
            ToastUtils.showShort("微信登录失败，请退出再试");
        } else if (!AppApplicationLike.wxapi.isWXAppInstalled()) {
            ToastUtils.showShortRes(R.string.ssdk_wechat_client_inavailable);
        } else {
            // send oauth request
            LoadingHelper.getInstance().show(activity);
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo is WeChat's OAuth scope for reading the user's basic profile.
            req.scope = "snsapi_userinfo";
            // The state string separates a login reply from a bind reply ("sugar_wx_bind"), so
            // whatever handles the response can route it to loginWithWeChat or bindWeChat.
            req.state = "sugar_wx_login";
            AppApplicationLike.wxapi.sendReq(req);
        }
    }

    /**
     * Same as launchWeChatLogin except for the state value, so the returned code is meant for
     * bindWeChat.
     */
    public void launchWeChatBind(Activity activity) {
        if (AppApplicationLike.wxapi == null) {
            ToastUtils.showShort("微信登录失败，请退出再试");
        } else if (!AppApplicationLike.wxapi.isWXAppInstalled()) {
            ToastUtils.showShortRes(R.string.ssdk_wechat_client_inavailable);
        } else {
            // send oauth request
            LoadingHelper.getInstance().show(activity);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "sugar_wx_bind";
            AppApplicationLike.wxapi.sendReq(req);
        }
    }


    /**
     * 微博登陆
     */
    public void loginWithWeibo(String deviceToken, final Context context, final SessionCallback<UserTokenResult> callback) {
        MobSDK.init(context);
        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        // Removing the account first makes the user authorize again, so the token read in
        // onComplete is always a fresh one.
        sinaWeibo.removeAccount(true);
        sinaWeibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Only action code 1 goes on to the server call; any other code reaching
                // onComplete is ignored, and the caller then gets no callback.
                if (i == 1) {
                    WeiboLoginParam param = new WeiboLoginParam();
                    param.deviceToken = deviceToken;
                    param.mac = CaptchaHelper.Companion.fetchSessionToken();
                    param.accessToken = platform.getDb().getToken();
                    // The device token is checked only after authorization has finished, so a null
                    // token still puts the user through the Weibo screen before failing with
                    // 12345.
                    if (param.deviceToken == null) {
                        callback.onFailed(new APIStatus(12345, ""));
                        return;
                    }
                    SessionComponent.getApi().loginWithWeibo(param, new ApiCallback<UserTokenResult>() {

                        @Override
                        public void onSuccess(UserTokenResult data) {
                            // A null result skips session handling and the caller's onSuccess, so
                            // the caller sees only onFinish.
                            if (data != null && data instanceof UserTokenResult) {
                                UserTokenStore.saveToken(data);
                                handleLoginResult(data);
                                callback.onSuccess(data);
                            }
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            callback.onFailed(status);
                        }

                        @Override
                        public void onFinish() {
                            callback.onFinish();
                        }
                    });
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // SDK errors and user cancellation are reported as local status -900 with a
                // readable message, never as a server status.
                callback.onFailed(new APIStatus(-900, "登录失败"));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                callback.onFailed(new APIStatus(-900, "已取消登录"));
            }
        });
        sinaWeibo.authorize();
    }

    /**
     * QQ登陆
     */
    public void loginWithQQ(String deviceToken, final Context context, final SessionCallback<UserTokenResult> callback) {
        MobSDK.init(context);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.removeAccount(true);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (i == 1) {
                    QQLoginParam param = new QQLoginParam();
                    param.deviceToken = deviceToken;
                    param.mac = CaptchaHelper.Companion.fetchSessionToken();
                    param.accessToken = platform.getDb().getToken();
                    // Nickname and openId are read from the platform database that the
                    // authorization just filled.
                    param.nickName = platform.getDb().getUserName();
                    param.openId = platform.getDb().getUserId();
                    if (param.deviceToken == null) {
                        callback.onFailed(new APIStatus(12345, ""));
                        return;
                    }
                    SessionComponent.getApi().loginWithQq(param, new ApiCallback<UserTokenResult>() {

                        @Override
                        public void onSuccess(UserTokenResult data) {
                            if (data != null && data instanceof UserTokenResult) {
                                UserTokenStore.saveToken(data);
                                handleLoginResult(data);
                                callback.onSuccess(data);
                            }
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            callback.onFailed(status);
                        }

                        @Override
                        public void onFinish() {
                            callback.onFinish();
                        }
                    });
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // A missing QQ client gets the dedicated "client unavailable" string; every other
                // SDK error becomes a generic login failure.
                if (throwable instanceof TencentSSOClientNotInstalledException) {
                    callback.onFailed(new APIStatus(-900, context.getResources().getString(R.string.ssdk_qq_client_inavailable)));
                } else {
                    callback.onFailed(new APIStatus(-900, "登录失败"));
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                callback.onFailed(new APIStatus(-900, "已取消登录"));
            }
        });
        qq.authorize();
    }


    /**
     * Looks up how a phone number is bound, passing the result straight to the caller; checkPhone
     * delegates here.
     */
    public void queryPhoneBindInfo(String areaCode, String phone, final ApiCallback<BindInfoResult> callback) {
        PhoneBindInfoParam param = new PhoneBindInfoParam();
        param.areaCode = areaCode;
        param.phone = phone;
        SessionComponent.getApi().queryPhoneBindInfo(param, callback);
    }

    /**
     * Resets a forgotten password with the SMS code from sendResetPasswordCode; the new password
     * is hashed as in register before the updatePassword call.
     */
    public void resetPassword(String areaCode, String phone, String password, String checkcode, final ApiCallback<CommonResult> callback) {
        UpdatePasswordParam param = new UpdatePasswordParam();
        param.areaCode = areaCode;
        param.phone = phone;
        param.checkcode = checkcode;
        param.password = Md5Utils.md5(password).toLowerCase();
        SessionComponent.getApi().updatePassword(param, callback);
    }

    /**
     * Binds a phone to the logged-in account with an SMS code and password. On success,
     * association, phone and bindPhoneToShow are copied into the cached user so screens update
     * without a refetch; this happens only when both the result and the cached user exist.
     */
    public void bindPhone(String areaCode, String phone, String password, String checkCode, boolean contactsPrivacy, final ApiCallback<BindPhoneResult> callback) {
        BindPhoneParam param = new BindPhoneParam();
        param.areaCode = areaCode;
        param.phone = phone;
        param.checkcode = checkCode;
        param.password = Md5Utils.md5(password).toLowerCase();
        param.contactsPrivacy = contactsPrivacy;
        SessionComponent.getApi().bindPhone(param, new ApiCallback<BindPhoneResult>() {

            @Override
            public void onSuccess(BindPhoneResult data) {
                if (data != null && UserModule.sharedController().getUser() != null) {
                    UserModule.sharedController().getUser().association = data.association;
                    UserModule.sharedController().getUser().phone = data.phone;
                    UserModule.sharedController().getUser().bindPhoneToShow = data.bindPhoneToShow;
                }
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    /**
     * token and accessToken are set only by onAuthSuccess and read by oneKeyBind and
     * bindPhoneWithToken; they stay null until a one-key authorization succeeds. mobileNumber
     * keeps the number from the last successful prefetch.
     */
    private String token = null;
    private String accessToken = null;
    private String mobileNumber = null;

    /**
     * Binds the phone authorized by one-key login, using the stored token and accessToken in place
     * of an SMS code. This method handles the whole result itself: success updates the cached
     * user, broadcasts and shows a toast, and known failures open AuthBindedActivity.
     */
    public void bindPhoneWithToken(final Context context, final boolean binding) {
        BindPhoneParam param = new BindPhoneParam();
        param.accessToken = accessToken;
        param.token = token;
        SessionComponent.getApi().bindPhone(param, new ApiCallback<BindPhoneResult>() {

            @Override
            public void onSuccess(BindPhoneResult data) {
                if (data != null && UserModule.sharedController().getUser() != null) {
                    UserModule.sharedController().getUser().association = data.association;
                    UserModule.sharedController().getUser().phone = data.phone;
                    UserModule.sharedController().getUser().bindPhoneToShow = data.bindPhoneToShow;
                }
                // Broadcast after the cached user is updated, so receivers read the new phone
                // state.
                LocalBroadcasts.sendAction("SUGAR_SESSION_NEW_BIND_SUCCESS");
                ToastUtils.showShort("绑定成功");
            }

            @Override
            public void onFailed(APIStatus status) {
                Intent intent = null;
                // A null msgCode is mapped to "" because a switch on a null String throws
                // NullPointerException; it then falls to the default toast.
                switch (status.getMsgCode() == null ? "" : status.getMsgCode()) {
                    case "pick.phone.fail":
                        ToastUtils.showShort("授权已超时");
                        break;
                    case "phone.binded.other":
                        // 已经绑其他手机号
                        intent = new Intent(context, AuthBindedActivity.class);
                        intent.putExtra("bindType", AuthBindedActivity.BindErrorType.BIND_OTHER.getValue());
                        break;
                    case "phone.binded.current":
                        // 已经绑当前手机号
                        intent = new Intent(context, AuthBindedActivity.class);
                        intent.putExtra("bindType", AuthBindedActivity.BindErrorType.BIND_SELF.getValue());
                        break;
                    default:
                        ToastUtils.showShort(status.getMessage());
                        break;
                }
                if (intent != null) {
                    // When binding is true, both "already bound" cases are relabeled FIRST_BIND.
                    // For example, "phone.binded.other" with binding=true opens AuthBindedActivity
                    // with FIRST_BIND rather than BIND_OTHER.
                    if (binding) {
                        intent.putExtra("bindType", AuthBindedActivity.BindErrorType.FIRST_BIND.getValue());
                    }
                    // The result screen starts before onFinish closes the current activity, so it
                    // is not lost when the caller finishes.
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so a calling activity always closes once
                // the request ends; a non-Activity context is left alone.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Unbinds the phone with an SMS code. On success only association and phone are copied into
     * the cached user; bindPhoneToShow is left as it was.
     */
    public void unbindPhone(String areaCode, String phone, String checkcode, final ApiCallback<BindPhoneResult> callback) {
        UnBindPhoneParam param = new UnBindPhoneParam();
        param.areaCode = areaCode;
        param.phone = phone;
        param.checkcode = checkcode;
        SessionComponent.getApi().unbindPhone(param, new ApiCallback<BindPhoneResult>() {

            @Override
            public void onSuccess(BindPhoneResult data) {
                if (data != null && UserModule.sharedController().getUser() != null) {
                    UserModule.sharedController().getUser().association = data.association;
                    UserModule.sharedController().getUser().phone = data.phone;
                }
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    /**
     * Reads binding info from checkBoundPhone with a raw callback; fetchBindAccountInfo and
     * checkToken call the same endpoint with different callback types.
     */
    public void fetchBaseInfo(ApiCallback callback) {
        BaseTokenParam param = new BaseTokenParam();
        SessionComponent.getApi().checkBoundPhone(param, callback);
    }

    /**
     * Both the old and the new password are hashed the same way, so the server receives two MD5
     * strings.
     */
    public void changePassword(String originPassword, String password, final ApiCallback callback) {
        ModifyPasswordParam param = new ModifyPasswordParam();
        param.originPassword = Md5Utils.md5(originPassword).toLowerCase();
        param.password = Md5Utils.md5(password).toLowerCase();
        SessionComponent.getApi().modifyPassword(param, callback);
    }

    /**
     * Binds WeChat with the code returned by the authorization launchWeChatBind started; on
     * success association and phone are copied into the cached user.
     */
    public void bindWeChat(String weChatCode, final ApiCallback callback) {
        WeChatBindParam param = new WeChatBindParam();
        param.code = weChatCode;
        SessionComponent.getApi().bindWeChat(param, new ApiCallback<BindPhoneResult>() {

            @Override
            public void onSuccess(BindPhoneResult data) {
                if (data != null && UserModule.sharedController().getUser() != null) {
                    UserModule.sharedController().getUser().association = data.association;
                    UserModule.sharedController().getUser().phone = data.phone;
                }
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    /**
     * 用户修改绑定的手机号码
     */
    public void updatePhone(String phone, String checkCode, String areaCode, final ApiCallback<BindPhoneResult> callback) {
        // Request for the change-phone endpoint; the four-argument bindPhone overload delegates
        // here, so it changes the number rather than calling the bindPhone endpoint.
        UpdatePhoneParam param = new UpdatePhoneParam();
        param.setPhone(phone);
        param.setCheckcode(checkCode);
        param.setAreaCode(areaCode);
        SessionComponent.getApi().updatePhone(param, callback);
    }


    /**
     * Binds Weibo to the current account using the same ShareSDK authorization as loginWithWeibo,
     * but with no device token and no session handling. The result goes straight to the caller,
     * and the cached user is not updated.
     */
    public void bindWeibo(final Context context, final ApiCallback<SBindPhoneVO> callback) {
        MobSDK.init(context);
        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaWeibo.removeAccount(true);
        sinaWeibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // As in the login flows, only action code 1 is acted on; other codes leave the
                // caller without a callback.
                if (i == 1) {
                    BindWeiboParam param = new BindWeiboParam();
                    param.accessToken = platform.getDb().getToken();
                    SessionComponent.getApi().bindWeibo(param, new ApiCallback<SBindPhoneVO>() {

                        @Override
                        public void onSuccess(SBindPhoneVO data) {
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            callback.onFailed(status);
                        }

                        @Override
                        public void onFinish() {
                            callback.onFinish();
                        }
                    });
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Reuses the login failure and cancel messages, so a failed bind shows the same
                // texts as a failed login.
                callback.onFailed(new APIStatus(-900, "登录失败"));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                callback.onFailed(new APIStatus(-900, "已取消登录"));
            }
        });
        sinaWeibo.authorize();
    }

    /**
     * QQ counterpart of bindWeibo; it also sends the QQ nickname and openId, and a missing QQ
     * client is reported with the generic failure message.
     */
    public void bindQQ(final Context context, final ApiCallback<SBindPhoneVO> callback) {
        MobSDK.init(context);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.removeAccount(true);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (i == 1) {
                    BindQQParam param = new BindQQParam();
                    param.accessToken = platform.getDb().getToken();
                    param.nickName = platform.getDb().getUserName();
                    param.openId = platform.getDb().getUserId();
                    SessionComponent.getApi().bindQq(param, new ApiCallback<SBindPhoneVO>() {

                        @Override
                        public void onSuccess(SBindPhoneVO data) {
                            callback.onSuccess(data);
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            callback.onFailed(status);
                        }

                        @Override
                        public void onFinish() {
                            callback.onFinish();
                        }
                    });
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                callback.onFailed(new APIStatus(-900, "登录失败"));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                callback.onFailed(new APIStatus(-900, "已取消登录"));
            }
        });
        qq.authorize();
    }

    /**
     * Sends only the base token param to the API's getWeiboBinding call and passes the result
     * through; the next three methods do the same for QQ, Apple and WeChat.
     */
    public void unbindWeibo(ApiCallback<SBindPhoneVO> callback) {
        BaseTokenParam param = new BaseTokenParam();
        SessionComponent.getApi().getWeiboBinding(param, callback);
    }

    public void unbindQQ(ApiCallback<SBindPhoneVO> callback) {
        BaseTokenParam param = new BaseTokenParam();
        SessionComponent.getApi().getQqBinding(param, callback);
    }

    public void unbindApple(ApiCallback<SBindPhoneVO> callback) {
        BaseTokenParam param = new BaseTokenParam();
        SessionComponent.getApi().getAppleBinding(param, callback);
    }

    public void unbindWeChat(ApiCallback<SBindPhoneVO> callback) {
        BaseTokenParam param = new BaseTokenParam();
        SessionComponent.getApi().getWeChatBinding(param, callback);
    }

    /*
     * The account-binding calls under the names the account screens use.
     */
    public void unbindWechat(ApiCallback<SBindPhoneVO> callback) {
        unbindWeChat(callback);
    }

    /**
     * Starts the WeChat bind authorization; the resulting code still has to be passed to
     * bindWeChat.
     */
    public void bindWechat(Activity activity) {
        launchWeChatBind(activity);
    }

    /**
     * Moves the account to a new phone number (the change-phone screen).
     */
    public void bindPhone(String phone, String checkCode, String areaCode, final ApiCallback<BindPhoneResult> callback) {
        updatePhone(phone, checkCode, areaCode, callback);
    }

    public void checkPhone(String areaCode, String phone, final ApiCallback<BindInfoResult> callback) {
        queryPhoneBindInfo(areaCode, phone, callback);
    }

    public void sendSmsCode(String areaCode, String phone, String validate, String phoneCheckCodeType, final ApiCallback<CommonResult> callback) {
        sendCheckCode(areaCode, phone, validate, phoneCheckCodeType, callback);
    }

    public void fetchBindAccountInfo(ApiCallback<SBindPhoneVO> callback) {
        BaseTokenParam param = new BaseTokenParam();
        // The raw cast turns off the generic check, so the SBindPhoneVO callback is not checked
        // against the type checkBoundPhone declares.
        SessionComponent.getApi().checkBoundPhone(param, (ApiCallback) callback);
    }

    public void checkToken(ApiCallback<CommonResult> callback) {
        BaseTokenParam param = new BaseTokenParam();
        // Same endpoint as fetchBaseInfo, typed here as CommonResult for callers that only need
        // success or failure.
        SessionComponent.getApi().checkBoundPhone(param, callback);
    }

//区域码

    public void fetchAreaCodeList(ApiCallback<SPhoneAreaCodeListVO> callback) {
        // Area codes come from the listSharedPhones call with only the base token param.
        BaseTokenParam param = new BaseTokenParam();
        SessionComponent.getApi().listSharedPhones(param, callback);
    }

    public void searchAreaCode(GetSharePhoneSearchParam param, ApiCallback<SSearchAreaCodeVO> callback) {
        // The caller builds the search param, and it is passed on unchanged.
        SessionComponent.getApi().searchSharedPhones(param, callback);
    }

    /***** 一键登录SDK相关 *****/

    /**
     * 一键登录接口
     */
    public void loginOnePass(String token, String accessToken, String mac, SessionCallback<UserTokenVO> callback) {
        // Argument order follows OnePassParam's constructor (accessToken, mac, token), which
        // differs from this method's parameter order. The call goes through the proxied api, and
        // the caller's SessionCallback gets the result with no local handling.
        OnePassParam param = new OnePassParam(accessToken, mac, token);
        api.requestOnePassToken(param, callback);
    }

    /**
     * 一键登录状态回调接口
     */
    public interface OneKeyCallback {
        void onAuthSuccess();

        void onPrefetchFailed();

        void onAuthFailed();

        void onAuthCancelled();
    }

    /**
     * quickLogin is created lazily by getQuickLogin and then reused. listener holds the current
     * run's callback; a new startQuickLogin replaces it, and firing any outcome sets it to null.
     */
    private QuickLogin quickLogin;
    private OneKeyCallback listener;

    /**
     * Sets up the SDK pages for two operator families: one through an AuthThemeConfig theme, the
     * other through a UiConfig with custom views. Both get login texts by default. In bind mode
     * (isLogin false) the theme gets bind texts and shifted offsets, and the UiConfig gets its own
     * logo, navigation bar, other-number link and button.
     */
    private void configureQuickLoginUi(Context context, QuickLogin quickLogin, boolean isLogin, boolean showNext) {
        AuthThemeConfig.Builder builder = new AuthThemeConfig.Builder()
                .setPrivacyState(true)
                .setNavColor(Color.WHITE)
                .setNavText("登录")
                .setNavTextColor(Color.parseColor("#474766"))
                .setNavReturnImgPath("ic_closepage")
                .setAuthNavTransparent(false)
                .setLogoImgPath("img_phonenumberbinding_illustration")
                .setLogoWidthDip(210)
                .setLogoHeightDip(165)
                .setLogoHidden(false)
                .setLogoOffsetY(74)
                .setLogoOffsetY_B(0)
                .setNumberColor(Color.parseColor("#323250"))
                .setNumberSize(22)
                .setNumFieldOffsetY(235)
                .setNumFieldOffsetY_B(0)
                .setSloganTextColor(Color.parseColor("#A0A0B2"))
                .setSloganOffsetY(290)
                .setSloganOffsetY_B(0)
                .setLogBtnText("本机号码登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath(null)
                .setLogBtnOffsetY(325)
                .setLogBtnOffsetY_B(0)
                .setSwitchAccTextColor(Color.parseColor("#007AFF"))
                .setSwitchAccHidden(false)
                .setSwitchOffsetY(375)
                .setSwitchOffsetY_B(0)
                .setClauseColor(Color.parseColor("#7A7A99"), Color.parseColor("#007AFF"))
                .setPrivacyOffsetY(0)
                .setPrivacyOffsetY_B(30);

        CMLoginUiConfig cmUiConfig = new CMLoginUiConfig();

        UiConfig uiConfig = new UiConfig();
        uiConfig.setShowProtocolBox(true);
        // In bind mode the number field, slogan, button and switch link each move down 42
        // (235→277, 290→332, 325→367, 375→417) to fit the taller logo, which grows from 165 to 247
        // high while its top moves from 74 to 44.
        if (!isLogin) {
            // 一键绑定页的文案和布局
            builder.setNavText("绑定手机号码");
            builder.setLogoImgPath("img_phonenumberbinding_illustration_text");
            builder.setLogoWidthDip(375);
            builder.setLogoOffsetY(44);
            builder.setLogoHeightDip(247);
            builder.setNumFieldOffsetY(277);
            builder.setSloganOffsetY(332);
            builder.setLogBtnText("本机号码一键绑定");
            builder.setLogBtnOffsetY(367);
            builder.setSwitchOffsetY(417);

            Logo logo = new Logo();
            logo.setShow(true);
            logo.setWidth(AppUtils.getDisplayWidth());
            logo.setHeight(AppUtils.dipToPx(247.0F));
            logo.setSrc(R.drawable.img_phonenumberbinding_illustration_text);

            NavigationBar navigationBar = new NavigationBar();
            navigationBar.setText("绑定手机号码");
            navigationBar.setBackgroundColor(Color.WHITE);
            navigationBar.setTextColor(Color.parseColor("#474766"));
            uiConfig.setNavigationBar(navigationBar);

            OtherLogin otherLogin = new OtherLogin("绑定其他手机号码", Color.parseColor("#007AFF"), false, true, 0);
            uiConfig.setOtherLogin(otherLogin);
            uiConfig.setLogo(logo);

            LoginButton loginBtn = new LoginButton();
            // Button width is the screen width minus 60 dip; for example, if dipToPx(60) gives 180
            // px, a 1080 px wide screen yields 900 px.
            loginBtn.setWidth(AppUtils.getDisplayWidth() - AppUtils.dipToPx(60.0F));
            loginBtn.setHeight(AppUtils.dipToPx(40.0F));
            loginBtn.setOffsetY(20);
            loginBtn.setText("本机号码一键绑定");
            uiConfig.setLoginButton(loginBtn);
        }
        cmUiConfig.setAuthThemeConfig(builder.build());
        CULoginUiConfig cuUiConfig = new CULoginUiConfig()
                .setUiConfig(uiConfig);

        // "Other number" fires the cancel outcome, closes the SDK page, and then opens the SMS
        // bind screen (carrying showNext) in bind mode or the normal login screen in login mode.
        cuUiConfig.setOtherLoginListener((view, handler) -> {
            SessionComponent.getSessionManager().onLoginCancelled();
            handler.finish();
            if (!isLogin) {
                SessionComponent.getNavigator().startBindMobile(context, showNext);
            } else {
                SessionComponent.getNavigator().startLogin(context);
            }
        });

        // The back view stores the current time under the bind-next-time key before cancelling, in
        // both login and bind modes.
        cuUiConfig.setCustomViewListener("oauth_back", (view, handler) -> {
            PreferenceUtils.putValue("SPKeys_SP_BIND_MOBILE_NEXT_TIME", System.currentTimeMillis());
            SessionComponent.getSessionManager().onLoginCancelled();
            handler.finish();
        });

        quickLogin.setCMLoginUiConfig(cmUiConfig);
        quickLogin.setCULoginUiConfig(cuUiConfig);
    }

    /**
     * 一键绑定手机号
     */
    public void oneKeyBind(BaseActivity activity) {
        // Sends the token and accessToken stored by onAuthSuccess with a fresh captcha session
        // token as mac, so it must run after a successful one-key authorization. Failures,
        // including onFailed, all go through handleOtherFailure.
        SessionComponent.getSessionManager().loginOnePass(token, accessToken, CaptchaHelper.Companion.fetchSessionToken(), new SessionCallback<UserTokenVO>() {

            @Override
            public void handleOtherFailure(APIStatus status) {
                // 12345 is the same local code this class uses when the device token is missing;
                // the user is asked to retry and a new session token is requested for the next
                // attempt.
                if (12345 == status.getCode()) {
                    ToastUtils.showLong("token获取失败，请稍后重试");
                    CaptchaHelper.Companion.fetchSessionToken();
                } else if (status.getCode() == NetCode.HttpStatus.NETWORK_ERROR) {
                    ToastUtils.showShort(BaseApplication.getAppContext().getString(R.string.net_erro));
                } else {
                    if ("pick.phone.fail".equals(status.getMsgCode())) {
                        ToastUtils.showShort("授权已超时");
                    } else if (status.getMsgCode() != null && status.getMsgCode().contains("auth.frozen")) {
                        final Dialog dialog = new Dialog(activity, R.style.Theme_clearIMDialog);
                        View main = LayoutInflater.from(activity).inflate(R.layout.dialog_background_user_forzen_msg, null);
                        TextView tv = main.findViewById(R.id.tv_forzen_desc);
                        tv.setText(status.getMessage());
                        main.findViewById(R.id.btn_ok).setOnClickListener(v -> {
                            dialog.dismiss();
                        });
                        main.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                            dialog.dismiss();
                        });
                        // Dismissing the frozen-account dialog by either button finishes the
                        // activity.
                        dialog.setOnDismissListener(dialog1 -> activity.finish());
                        dialog.setContentView(main);
                        dialog.show();
                        VdsAgent.showDialog(dialog);
                        // Returning here skips the finish at the end, so the activity stays open
                        // behind the dialog until the user answers it.
                        return;
                    } else if (status.getMsgCode() != null && status.getMsgCode().contains("phone.no.exists")) {
                        ConfirmDialog dialog = ConfirmDialog.create(activity)
                                .setMessage("这个手机号码未注册，是否需要注册为新的账号？")
                                .setConfirmButton("立即注册", (v, s, d) -> {
                                    //打开注册界面
                                    SessionComponent.getNavigator().startMobileRegister(activity);
                                    // Both register and cancel finish the activity, so this screen
                                    // is closed whatever the user picks.
                                    activity.finish();
                                    return true;
                                })
                                .setCancelButton("取消", (v, s, d) -> {
                                    activity.finish();
                                    return true;
                                });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        VdsAgent.showDialog((Dialog) dialog);
                        return;
                    } else {
                        ToastUtils.showShort(status.getMessage());
                    }

                }
                // Every failure not handled by a dialog finishes the activity right after its
                // toast.
                activity.finish();
            }


            @Override
            public void onSuccess(UserTokenVO data) {
                super.onSuccess(data);
                // A logged-out account gets the reactivation prompt. RIGHT opens activation and
                // finishes; MIDDLE and ONCANCEL only finish; the token is saved either way.
                if (data.logout) {
                    UserTokenStore.saveToken(data);
                    if (!activity.isFinishing()) {
                        DialogUtils.showConfirmDialog(activity, "你的账号已注销。如果你想重回苏格，我们欢迎你重新激活。数据也可以恢复哦～", "取消", "我想激活", new Consumer<EnumConfirmDialogButton>() {
                            @Override
                            public void accept(EnumConfirmDialogButton dialogButton) throws Exception {
                                switch (dialogButton) {
                                    case RIGHT:
                                        // 我也想要激活账号
                                        SessionComponent.getNavigator().startActivateAccount(activity);
                                        activity.finish();
                                        break;
                                    case MIDDLE:
                                    case ONCANCEL:
                                        //取消
                                        activity.finish();
                                        break;
                                }
                            }
                        });
                    }
                    return;
                }
                // Routing picks home or profile setup from the VO, and this screen is then closed
                // whichever route was taken.
                SessionComponent.getSessionManager().routeByUserStatus(activity, data);
                activity.finish();
            }

            @Override
            public void onFailed(APIStatus status) {
                handleOtherFailure(status);
            }
        });
    }

    /**
     * Shared start for one-key login and bind. The callback is stored first; then config is
     * loaded, and with ydPhoneToken off or on config failure the run ends in onAuthFailed.
     * Otherwise the UI is configured and the phone number is prefetched. One operator type opens
     * AuthCTActivity for its own confirmation, and every other type goes straight to the SDK's
     * onePass page.
     */
    private void startQuickLogin(Context context, OneKeyCallback callback, boolean showNext, boolean isLogin) {
        listener = callback;

        ConfigComponent.getConfigController().loadConfig(new ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO data) {
                if (data.ydPhoneToken) {
                    QuickLogin quickLogin = getQuickLogin(context);
                    // 一键登录和一键绑定的UI配置
                    configureQuickLoginUi(context, quickLogin, isLogin, showNext);
                    quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                        @Override
                        public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                            SessionManager.this.mobileNumber = mobileNumber;
                            // getQuickLogin returns the cached instance, so the operator type
                            // comes from the same SDK object that did the prefetch.
                            if (SessionComponent.getSessionManager().getQuickLogin(context).getOperatorType(context) == IConstants.OperatorType.TYPE_CT) {
                                // 表示当前是电信号码的
                                Intent intent = new Intent(context, AuthCTActivity.class);
                                intent.putExtra("mobile", mobileNumber);
                                intent.putExtra("showNext", showNext);
                                intent.putExtra("isBind", !isLogin);
                                // With a non-Activity context nothing is launched and listener
                                // stays set until a later run replaces it.
                                if (context instanceof Activity) {
                                    ((Activity) context).startActivityForResult(intent, 1);
                                }

                            } else {
                                quickLogin.onePass(new QuickLoginTokenListener() {
                                    @Override
                                    public void onGetTokenSuccess(String processId, String accessCode) {
                                        // The processId is stored as token and accessCode as
                                        // accessToken by onAuthSuccess.
                                        SessionComponent.getSessionManager().onAuthSuccess(processId, accessCode);
                                    }

                                    @Override
                                    public void onGetTokenError(String processId, String errorCode) {
                                        // 200020表示用户取消登录
                                        if (errorCode != null && errorCode.contains("200020")) {
                                            SessionComponent.getSessionManager().onLoginCancelled();
                                        } else {
                                            SessionComponent.getSessionManager().onQuickLoginError(processId, errorCode);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onGetMobileNumberError(String YDToken, String msg) {
                            if (listener != null) {
                                listener.onPrefetchFailed();
                                listener = null;
                            }
                        }
                    });
                } else {
                    SessionComponent.getSessionManager().onQuickLoginError(null, null);
                }
            }

            @Override
            public void onFailed() {
                SessionComponent.getSessionManager().onQuickLoginError(null, null);
            }
        });

    }


    /**
     * Logs the error code and fires onAuthFailed once; a later call with listener already cleared
     * only logs.
     */
    public void onQuickLoginError(String processId, String errorCode) {
        Log.e("sugar", "onGetTokenError " + errorCode);
        if (listener != null) {
            listener.onAuthFailed();
            listener = null;
        }
    }

    /**
     * Fires onAuthCancelled at most once per run; the other-number and back handlers in
     * configureQuickLoginUi also come through here.
     */
    public void onLoginCancelled() {
        if (listener != null) {
            listener.onAuthCancelled();
            listener = null;
        }
    }

    public void onAuthSuccess(String YDToken, String accessCode) {
        // Tokens are stored before the listener fires, so a listener that calls oneKeyBind or
        // bindPhoneWithToken at once already has them.
        this.accessToken = accessCode;
        this.token = YDToken;
        if (listener != null) {
            listener.onAuthSuccess();
            listener = null;
        }
    }

    /**
     * The instance is created on the first call with that call's context and reused afterwards;
     * later contexts are ignored.
     */
    public QuickLogin getQuickLogin(Context context) {
        if (quickLogin == null) {
            quickLogin = QuickLogin.getInstance(context, "YOUR_QUICKLOGIN_BUSINESS_ID");
        }
        return quickLogin;
    }

    /**
     * Login mode: isLogin is true and showNext is false, so the other-number link leads to the
     * normal login screen.
     */
    public void quickLogin(Context context, OneKeyCallback onLoginCallback) {
        startQuickLogin(context, onLoginCallback, false, true);
    }

    /**
     * Bind mode: mNextPage is passed as showNext to the SMS bind screen and to AuthCTActivity.
     */
    public void startOneKeyBind(Context context, boolean mNextPage, OneKeyCallback onLoginCallback) {
        startQuickLogin(context, onLoginCallback, mNextPage, false);
    }

    public void logout() {
        BaseTokenParam param = new BaseTokenParam();
        // The server is asked to delete the session, but nothing waits for its reply.
        SessionComponent.getApi().deleteSession(param, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult result) {
                super.onSuccess(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
        // Local data is cleared and the logout broadcast sent right after the request goes out,
        // whether or not the server call later succeeds.
        this.clearSessionData();
        LocalBroadcasts.sendAction("SUGAR_SESSION_LOGOUT");
    }

    /*
     * The same session endpoints as SessionApi, in the callback style SessionController uses
     * (SessionCreator hands this class out as its manager).
     */
    public void getCheckcode(CheckCodeParam param, APICallback callback) {
        // Each method in this group joins AppConfig.HOST_NAME with a fixed path and parses the
        // reply into the given result class. Nothing is hashed or saved here, so callers must pass
        // params already built, e.g. an MD5-hashed password.
        NetApiUtil.commonGet(AppConfig.HOST_NAME + "/api/auth/phone/checkcode", param, CommonResult.class, callback);
    }

    public void postAuthUserReg(RegisterParam param, APICallback callback) {
        // POST to the user endpoint for registration; the reply is parsed as UserTokenResult, but
        // unlike register no session is stored.
        NetApiUtil.commonPost(AppConfig.HOST_NAME + "/api/auth/user", param, UserTokenResult.class, callback);
    }

    public void postAuthSession(LoginParam param, APICallback callback) {
        // POST to the session endpoint for login; unlike login, handleLoginResult is not run on
        // the reply.
        NetApiUtil.commonPost(AppConfig.HOST_NAME + "/api/auth/user/session", param, UserTokenResult.class, callback);
    }

    public void postWxSession(BaseParam param, APICallback callback) {
        // WeChat login over POST; the param is the base type, so the caller adds the code fields.
        NetApiUtil.commonPost(AppConfig.HOST_NAME + "/api/third-party/wx-login", param, UserTokenResult.class, callback);
    }

    public void getPhoneBindinfo(PhoneBindInfoParam param, APICallback callback) {
        // GET version of the phone bind-info lookup that queryPhoneBindInfo performs through the
        // API.
        NetApiUtil.commonGet(AppConfig.HOST_NAME + "/api/auth/phone/bindinfo", param, BindInfoResult.class, callback);
    }

    public void putAuthPassword(UpdatePasswordParam param, APICallback callback) {
        // PUT to the password endpoint; the caller's param must already hold the hashed password,
        // as resetPassword builds it.
        NetApiUtil.commonPut(AppConfig.HOST_NAME + "/api/auth/user/password", param, CommonResult.class, callback);
    }
}
