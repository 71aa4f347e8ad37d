/*
 * Runs the account flows: verification codes, phone registration and login, WeChat login, password
 * reset and logout. Each request is built as a param object and sent through the SessionManager
 * from SessionCreator.getAppManager(). Register, phone login and WeChat code login wrap the
 * caller's callback. On success, loginSuccess first stores the token, syncs the push token with
 * the user id and broadcasts SESSION_LOGIN_SUCCESS, and only then forwards the result. Login state
 * lives in UserEntityKeeper: isLogin and getUserToken read it, cleanLogin and logout wipe it, and
 * handleLoginSuccess picks the next screen from the token object.
 */
package club.brivoza.app.session;

import android.app.Activity;
import android.text.TextUtils;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.club.ClubCreator;
import club.brivoza.app.session.common.SessionActionConstants;
import club.brivoza.app.session.model.entity.UserTokenVO;
import club.brivoza.app.session.model.request.CheckCodeParam;
import club.brivoza.app.session.model.request.LoginParam;
import club.brivoza.app.session.model.request.PhoneBindInfoParam;
import club.brivoza.app.session.model.request.RegisterParam;
import club.brivoza.app.session.model.request.UpdatePasswordParam;
import club.brivoza.app.session.model.result.UserTokenResult;
import club.brivoza.app.session.model.result.WeChatLoginParam;
import club.brivoza.app.user.UserCreator;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.Md5Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * @used SessionController Controller层
 */
public class SessionController {

    public SessionController() {
    }

    /**
     * 注册验证码
     */
    public void getRegCheckcode(String areaCode, String phone, final APICallback callback) {
        CheckCodeParam checkCodeParam = new CheckCodeParam();
        checkCodeParam.areaCode = areaCode;
        checkCodeParam.phone = phone;
        // The type string tells the server which flow the code is for; getResetCheckcode differs
        // only by sending RESET_PWD instead.
        checkCodeParam.phoneCheckCodeType = "REGISTER";
        SessionCreator.getAppManager().getCheckcode(checkCodeParam, callback);
    }

    /**
     * 重置密码验证码
     */
    public void getResetCheckcode(String areaCode, String phone, final APICallback callback) {
        CheckCodeParam checkCodeParam = new CheckCodeParam();
        checkCodeParam.areaCode = areaCode;
        checkCodeParam.phone = phone;
        checkCodeParam.phoneCheckCodeType = "RESET_PWD";

        SessionCreator.getAppManager().getCheckcode(checkCodeParam, callback);
    }

    /**
     * 手机注册
     */
    public void postAuthUserReg(String areaCode, String phone, String password, String checkcode, final APICallback callback) {
        RegisterParam userParam = new RegisterParam();
        userParam.areaCode = areaCode;
        userParam.phone = phone;
        // Only the lowercased MD5 digest of the password is sent. Login and password change hash
        // the same way, so all three must stay in step or a password set in one flow will not
        // match in another.
        userParam.password = Md5Utils.md5(password).toLowerCase();
        userParam.checkcode = checkcode;

        SessionCreator.getAppManager().postAuthUserReg(userParam, new APICallback() {
            @Override
            public void onSuccess(Object data) {
                // The session is persisted before the caller's onSuccess runs, so the caller can
                // already rely on isLogin and getUserToken. The cast assumes the manager delivers
                // a UserTokenResult, which loginSuccess passes to writeAccessToken as the stored
                // token object.
                loginSuccess((UserTokenResult) data);
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(APIStatus errCode) {
                callback.onFailed(errCode);
            }
        });
    }

    /**
     * 手机登录
     */
    public void postAuthSession(String username, String password, final APICallback callback) {
        LoginParam loginParam = new LoginParam();
        loginParam.username = username;
        loginParam.password = Md5Utils.md5(password).toLowerCase();

        SessionCreator.getAppManager().postAuthSession(loginParam, new APICallback() {
            @Override
            public void onSuccess(Object data) {
                loginSuccess((UserTokenResult) data);
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(APIStatus errCode) {
                callback.onFailed(errCode);
            }
        });
    }

    /**
     * 登录成功
     * 保存用户缓存数据
     * 同步信鸽token
     */
    private void loginSuccess(UserTokenResult result) {
        //保存用户缓存数据
        UserEntityKeeper.writeAccessToken(result);
        //同步信鸽token
        UserCreator.getAppController().postXGToken(Integer.parseInt(result.id));
        //发送登录成功的广播
        LocalBroadcasts.sendLocalBroadcast(SessionActionConstants.SESSION_LOGIN_SUCCESS);
    }

    /**
     * 跳转至下一页
     */
    public void handleLoginSuccess(Activity activity, UserTokenVO userTokenVO) {
        // A null token does nothing and leaves the activity open. Otherwise a finished profile
        // goes to the club home and an unfinished one to gender entry; both paths finish the
        // current activity so Back does not return to it.
        if (userTokenVO != null) {
            if (userTokenVO.isFinished()) {
                ClubCreator.getAppFlow().startHome(activity);
                activity.finish();
            } else {
                SessionCreator.getAppFlow().enterGender(activity);
                activity.finish();
            }
        }
    }

    /**
     * 是否登录
     */
    public boolean isLogin() {
        UserTokenVO userTokenVO = UserEntityKeeper.readAccessToken();
        // Logged in means a token object with a non-empty token string. readAccessToken yields
        // null when nothing is stored, because Gson parses the empty default to null.
        if (userTokenVO == null || TextUtils.isEmpty(userTokenVO.token)) {
            return false;
        }
        return true;
    }

    /**
     * 获取保存的用户缓存数据
     */
    public UserTokenVO getUserToken() {
        return UserEntityKeeper.readAccessToken();
    }

    /**
     * Clears the user cache, then the stored session, without any broadcast; logout does the same
     * and then sends SESSION_LOGOUT.
     */
    public void cleanLogin() {
        //清除用户缓存数据
        UserCreator.getAppController().cleanCacheUser();
        //清除session等数据
        UserEntityKeeper.clear();
    }

    public void logout() {
        cleanLogin();
        //发送退出登录的通知
        LocalBroadcasts.sendLocalBroadcast(SessionActionConstants.SESSION_LOGOUT);
    }

    /**
     * 登录微信-获取回调code
     */
    public void postWeiXinCode(String code, final APICallback callback) {
        WeChatLoginParam weChatLoginParam = new WeChatLoginParam();
        weChatLoginParam.code = code;
        // Takes the authorization code from WeChat's callback; a successful response goes through
        // loginSuccess exactly like phone login.
        SessionCreator.getAppManager().postWxSession(weChatLoginParam, new APICallback() {
            @Override
            public void onSuccess(Object data) {
                loginSuccess((UserTokenResult) data);
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(APIStatus errCode) {
                callback.onFailed(errCode);
            }
        });
    }

    /**
     * 微信登录
     */
    public void weixinLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests the user-info scope, and WeChat returns the state string
        // unchanged in its response. AppApplicationLike.wxapi must already be set up before this
        // is called.
        req.scope = "snsapi_userinfo";
        req.state = "sugar_wx_login";
        AppApplicationLike.wxapi.sendReq(req);
    }

    /**
     * 获取手机绑定信息
     */
    public void getPhoneBindinfo(String areaCode, String phone, final APICallback callback) {
        PhoneBindInfoParam phoneBindInfoParam = new PhoneBindInfoParam();
        phoneBindInfoParam.areaCode = areaCode;
        phoneBindInfoParam.phone = phone;

        // The callback is passed straight through, so this lookup never changes the stored
        // session.
        SessionCreator.getAppManager().getPhoneBindinfo(phoneBindInfoParam, callback);
    }

    /**
     * 修改密码
     */
    public void putAuthPassword(String areaCode, String phone, String password, String checkcode, final APICallback callback) {
        UpdatePasswordParam passwordParam = new UpdatePasswordParam();
        passwordParam.areaCode = areaCode;
        passwordParam.phone = phone;
        passwordParam.checkcode = checkcode;
        // Hashed the same way as registration and login. The result goes straight to the caller's
        // callback and leaves the stored session untouched.
        passwordParam.password = Md5Utils.md5(password).toLowerCase();

        SessionCreator.getAppManager().putAuthPassword(passwordParam, callback);
    }
}
