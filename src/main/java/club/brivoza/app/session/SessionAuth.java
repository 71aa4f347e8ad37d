/*
 * Handles the app's session work: SMS check codes, phone registration, password login, WeChat,
 * Weibo and QQ login, binding and unbinding phone and third-party accounts, routing after login,
 * and logout. Each network operation builds a request param and hands it to the SessionApi from
 * SessionComponents. Most operations wrap the caller's ApiCallback so local state is updated
 * before onSuccess, onError and onFinish are passed on. Successful logins store the token through
 * saveUserToken, which also sets BaseConfig.uid. They then refresh or clear the cached user
 * depending on whether registration finished, broadcast LOGIN_SUCCESS and refresh remote config.
 * Weibo and QQ first get an access token through ShareSDK authorization and only then call the
 * server, while logout clears the user, memo, moment and token state that isLoggedIn reads back.
 */
package club.brivoza.app.session;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import club.brivoza.app.club.ClubComponent;
import club.brivoza.app.club.ClubNavigator;
import club.brivoza.app.config.ConfigCenter;
import club.brivoza.app.moment.MomentModuleHolder;
import club.brivoza.app.session.broadcast.SessionBroadcast;
import club.brivoza.app.session.model.entity.SBindPhoneVO;
import club.brivoza.app.session.model.entity.UserTokenVO;
import club.brivoza.app.session.model.request.BindPhoneParam;
import club.brivoza.app.session.model.request.BindQQParam;
import club.brivoza.app.session.model.request.BindWeiboParam;
import club.brivoza.app.session.model.request.CheckCodeParam;
import club.brivoza.app.session.model.request.LoginParam;
import club.brivoza.app.session.model.request.PhoneBindInfoParam;
import club.brivoza.app.session.model.request.QQLoginParam;
import club.brivoza.app.session.model.request.RegisterParam;
import club.brivoza.app.session.model.request.UnBindPhoneParam;
import club.brivoza.app.session.model.request.WeChatBindParam;
import club.brivoza.app.session.model.request.WeChatLoginParam;
import club.brivoza.app.session.model.request.WeiboLoginParam;
import club.brivoza.app.session.model.result.BindPhoneResult;
import club.brivoza.app.session.model.result.UserTokenResult;
import club.brivoza.app.session.ui.activity.SessionMainActivity;
import club.brivoza.app.user.UserModule;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.utils.Md5Utils;
import com.ch.base.utils.ToastUtils;
import com.mob.MobSDK;
import com.netease.nim.uikit.business.session.emoji.SmileyManager;

import java.util.HashMap;

/**
 * Instance methods can be reached through SessionComponents.getSessionController(), while the
 * static helpers are called directly on the class.
 */
public final class SessionAuth {

    /**
     * 发送短信验证码
     * 
     * @param phone
     * @param type
     * @param callback
     */
    public static void sendCheckCode(String areaCode, String phone,String type, ApiCallback callback) {
        // The area code, phone and check-code type string go to the server unchanged, and the
        // caller's callback is passed straight through, so no local state changes here.
        CheckCodeParam param = new CheckCodeParam();
        param.areaCode = areaCode;
        param.phone = phone;
        param.phoneCheckCodeType = type;
        SessionComponents.getSessionManager().checkCode(param, callback);
    }

    /**
     * 注册
     * 
     * @param phone
     * @param password
     * @param checkcode
     * @param callback
     */
    public final void register(String areaCode, String phone, String password, String checkcode,
            final ApiCallback callback) {
        // Registration sends the phone with its area code, the MD5 of the password and the SMS
        // check code; the plain password is never placed in the param.
        RegisterParam param = new RegisterParam();
        param.areaCode = areaCode;
        param.phone = phone;
        // Lowercasing fixes the case of the hex digest; login and bindPhone hash the same way, so
        // all three send the same form for the same password.
        param.password = Md5Utils.md5(password).toLowerCase();
        param.checkcode = checkcode;

        SessionComponents.getSessionManager().register(param, new ApiCallback() {

            @Override
            public void onSuccess(Object data) {
                // The result must be a non-null UserTokenResult, because saveUserToken reads its
                // id. Unlike login, registration only stores the token: there is no LOGIN_SUCCESS
                // broadcast, no user refresh and no config refresh here.
                UserTokenResult userToken = (UserTokenResult) data;
                // 保存 token 信息
                saveUserToken(userToken);

                callback.onSuccess(data);
            }

            @Override
            public void onError(ApiResponse apiResponse) {
                callback.onError(apiResponse);
            }

            @Override
            public void onFinish() {
                // The base ApiCallback's onFinish runs before the caller's onFinish, the same
                // order the other wrappers use.
                super.onFinish();
                callback.onFinish();
            }
        });


    }

    /**
     * 登录
     * 
     * @param phone
     * @param password
     * @param callback
     */
    public final void login(String phone, String password, final ApiCallback callback) {
        LoginParam param = new LoginParam();
        // For login the phone number is sent as the username field, and no area code is included.
        param.username = phone;
        param.password = Md5Utils.md5(password).toLowerCase();

        SessionComponents.getSessionManager().login(param, new ApiCallback() {

            @Override
            public void onSuccess(Object data) {
                // After success the steps run in a fixed order: store the token, update or clear
                // the cached user, broadcast, refresh config, and only then notify the caller.
                UserTokenResult userToken = (UserTokenResult) data;

                // 保存 token 信息
                saveUserToken(userToken);

                // 登录之后如果是未完成注册流程的,需要先清空用户信息,走完注册流程
                if (userToken.isFinished()) {
                    UserModule.sharedController().refreshUser(new ApiCallback());
                } else {
                    UserModule.sharedController().clearUser();
                    // 未完成注册流程，清空用户软存储贴纸信息
                    SmileyManager.getInstance().cleanSticker();
                }

                // 发送广播
                LocalBroadcastHelper.sendAction(SessionBroadcast.LOGIN_SUCCESS);

                // Remote config is refreshed after each successful login, once the new token has
                // been stored.
                ConfigCenter.getConfigController().refresh();


                callback.onSuccess(data);
            }

            @Override
            public void onError(ApiResponse apiResponse) {
                callback.onError(apiResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    /**
     * 保存 token 信息
     */
    private static void saveUserToken(UserTokenResult userToken) {
        // 保存 token 信息
        BaseConfig.uid = userToken.id;
        // Every login path goes through here. BaseConfig.uid takes the token id first, then
        // the token is persisted.
        UserTokenStore.saveToken(userToken);
    }

    /**
     * 登录之后需要做的路由跳转
     * 
     * @param activity
     * @param userToken
     */
    public static void routeAfterLogin(Activity activity, UserTokenVO userToken) {
        // A null token does nothing: the activity is neither finished nor redirected.
        if (userToken != null) {
            // Routing has three outcomes. A frozen account sees a toast and the activity closes. A
            // finished account goes to the club main tab. An unfinished account continues at the
            // gender step of registration.
            if (userToken.isForzen()) {
                ToastUtils.showShort("你的帐号已被冻结");
                activity.finish();
            } else {
                if (userToken.isFinished()) {
                    ClubComponent.getClubFlow();
                    ClubNavigator.openMainTab(activity);
                    activity.finish();
                }  else {
                    SessionComponents.getSessionFlow().startGender(activity, false);
                    // The gender step is opened on top of the current activity.
                    // SessionMainActivity stays on the back stack, while any other starting
                    // activity is finished.
                    if (!(activity instanceof SessionMainActivity)) activity.finish();
                }
            }
        }
    }

    /**
     * 检测用户是否登录
     * 
     * @return
     */
    public static boolean isLoggedIn() {

        // Login state is read from storage on every call. It is true only when a stored token
        // exists and its token string is non-empty, so a cleared store or an empty token both
        // count as logged out.
        UserTokenVO userToken = UserTokenStore.loadToken();
        return userToken != null && !TextUtils.isEmpty(userToken.token);
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // 1: 清除 用户信息
        UserModule.sharedController().clearUser();
        // User info, memo and moment settings are cleared first and the token last, so isLoggedIn
        // still reports true until the final step has run.
        UserModule.sharedController().clearMemo();

        // 2: 重置动态模块状态
        MomentModuleHolder.getMomentController().clearSettingCoterie();

        // 3: 清除token信息
        UserTokenStore.clearToken();
    }

    /**
     * 用户退出登录并且发送退出登录广播
     */
    public static void logoutAndBroadcast() {
        // The LOGOUT broadcast goes out only after all local state has been cleared, so receivers
        // already see the cleared user and token.
        logout();
        LocalBroadcastHelper.sendAction(SessionBroadcast.LOGOUT);
    }




    /**
     * 微信登录
     * 
     * @param code
     * @param callback
     */
    public final void loginWeChat(String code, final ApiCallback callback) {
        // This follows the same sequence as login: the server exchanges the WeChat code for a
        // UserTokenResult, which is stored before the user, broadcast and config steps run.
        WeChatLoginParam param = new WeChatLoginParam();
        // SessionApi.loginWithWeChat appends this code to the request URL.
        param.code = code;

        SessionComponents.getSessionManager().loginWithWeChat(param, new ApiCallback() {
            public void onSuccess(Object data) {
                UserTokenResult userToken = (UserTokenResult) data;

                // 保存 token 信息
                saveUserToken(userToken);

                // 登录之后如果是未完成注册流程的,需要先清空用户信息,走完注册流程
                if (userToken.isFinished()) {
                    UserModule.sharedController().refreshUser(new ApiCallback());
                } else {
                    UserModule.sharedController().clearUser();
                    // 未完成注册流程，清空用户软存储贴纸信息
                    SmileyManager.getInstance().cleanSticker();
                }

                // 发送广播
                LocalBroadcastHelper.sendAction(SessionBroadcast.LOGIN_SUCCESS);

                ConfigCenter.getConfigController().refresh();

                callback.onSuccess(data);
            }

            public void onError(ApiResponse apiResponse) {
                callback.onError(apiResponse);
            }

            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    /**
     * 新浪微博登录
     * 
     * @param context
     * @param callback
     */
    public final void loginWeibo(Context context, final ApiCallback callback) {
        // 初始化SDK
        MobSDK.init(context);

        // 获取授权帐号
        Platform mPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
        // 移除授权
        mPlatform.removeAccount(true);
        // 回调监听
        mPlatform.setPlatformActionListener(new PlatformActionListener() {

            // Only a completed authorization (ACTION_AUTHORIZING) leads to the server call. Any
            // other completed action is ignored, and the caller's callback receives no call at
            // all.
            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                // 授权成功
                if (arg1 == Platform.ACTION_AUTHORIZING) {
                    // 封装参数
                    WeiboLoginParam param = new WeiboLoginParam();
                    // The access token is read from the platform's local db, which ShareSDK fills
                    // during authorize(); Weibo login sends only this token.
                    param.accessToken = arg0.getDb().getToken();

                    SessionComponents.getSessionManager().loginWithWeibo(param, new ApiCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            // 获取用户信息
                            if (data != null && data instanceof UserTokenResult) {
                                // If the data is null or not a UserTokenResult, nothing is stored
                                // and the caller receives no onSuccess, only the onFinish that
                                // follows.
                                UserTokenResult userToken = (UserTokenResult) data;
                                // 保存 token 信息
                                UserTokenStore.saveToken(userToken);

                                saveUserToken(userToken);

                                // 登录之后如果是未完成注册流程的,需要先清空用户信息,走完注册流程
                                if (userToken.isFinished()) {
                                    UserModule.sharedController().refreshUser(new ApiCallback());
                                } else {
                                    UserModule.sharedController().clearUser();
                                    // 未完成注册流程，清空用户软存储贴纸信息
                                    SmileyManager.getInstance().cleanSticker();
                                }

                                // 发送广播
                                LocalBroadcastHelper.sendAction(SessionBroadcast.LOGIN_SUCCESS);

                                ConfigCenter.getConfigController().refresh();

                                callback.onSuccess(data);
                            }
                        }

                        @Override
                        public void onError(ApiResponse apiResponse) {
                            callback.onError(apiResponse);
                        }

                        @Override
                        public void onFinish() {
                            callback.onFinish();
                        }
                    });
                }
            }

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // ShareSDK authorization failures are reported through onError with code -900 and
                // a message naming the platform and stage. No onFinish follows on this path.
                callback.onError(new ApiResponse(-900, "weibo login onError"));
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                // Cancelled authorization reaches the caller as an error, with the same -900 code
                // and a separate message.
                callback.onError(new ApiResponse(-900, "weibo login onCancel"));
            }
        });

        // 授权
        mPlatform.authorize();
    }

    /**
     * QQ登录
     * 
     * @param context
     * @param callback
     */
    public final void loginQQ(Context context, final ApiCallback callback) {
        // 初始化SDK
        MobSDK.init(context);

        // 获取授权帐号
        Platform mPlatform = ShareSDK.getPlatform(QQ.NAME);
        // 移除授权
        mPlatform.removeAccount(true);
        // 回调监听
        mPlatform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                // 授权成功
                if (arg1 == Platform.ACTION_AUTHORIZING) {
                    // 封装参数
                    QQLoginParam param = new QQLoginParam();
                    // QQ login sends three values from the platform db: the access token, the user
                    // name as nickName and the user id as openId.
                    param.accessToken = arg0.getDb().getToken();
                    param.nickName = arg0.getDb().getUserName();
                    param.openId = arg0.getDb().getUserId();

                    // The server response is handled the same way as in loginWeibo: the token is
                    // stored, the user is refreshed or cleared, then the broadcast and config
                    // refresh run.
                    SessionComponents.getSessionManager().loginWithQq(param, new ApiCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            // 获取用户信息
                            if (data != null && data instanceof UserTokenResult) {
                                UserTokenResult userToken = (UserTokenResult) data;
                                // 保存 token 信息
                                UserTokenStore.saveToken(userToken);

                                saveUserToken(userToken);

                                // 登录之后如果是未完成注册流程的,需要先清空用户信息,走完注册流程
                                if (userToken.isFinished()) {
                                    UserModule.sharedController().refreshUser(new ApiCallback());
                                } else {
                                    UserModule.sharedController().clearUser();
                                    // 未完成注册流程，清空用户软存储贴纸信息
                                    SmileyManager.getInstance().cleanSticker();
                                }

                                // 发送广播
                                LocalBroadcastHelper.sendAction(SessionBroadcast.LOGIN_SUCCESS);

                                ConfigCenter.getConfigController().refresh();

                                callback.onSuccess(data);
                            }
                        }

                        @Override
                        public void onError(ApiResponse apiResponse) {
                            callback.onError(apiResponse);
                        }

                        @Override
                        public void onFinish() {
                            callback.onFinish();
                        }
                    });
                }
            }

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // QQ authorization failure and cancel map to -900 errors in the same way as Weibo,
                // again with no onFinish.
                callback.onError(new ApiResponse(-900, "qq login onError"));
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                callback.onError(new ApiResponse(-900, "qq login onCancel"));
            }
        });

        // 授权
        mPlatform.authorize();
    }

    /**
     * 获取手机号绑定情况
     *
     * @param callback
     */
    public static void fetchPhoneBindInfo(String areaCode, String phone, final ApiCallback callback) {
        // Asks whether the phone is already bound; the callback is passed through untouched and no
        // cached state changes.
        PhoneBindInfoParam param = new PhoneBindInfoParam();
        param.areaCode = areaCode;
        param.phone = phone;

        SessionComponents.getSessionManager().queryPhoneBindInfo(param, callback);
    }

    /**
     * 绑定手机号
     *
     * @param phone
     * @param password
     * @param checkcode
     * @param callback
     */
    public final void bindPhone(String areaCode, String phone, String password, String checkcode,
            final ApiCallback callback) {
        BindPhoneParam param = new BindPhoneParam();
        param.areaCode = areaCode;
        param.phone = phone;
        param.checkcode = checkcode;
        // The password is hashed the same way as in register and login before it is sent.
        param.password = Md5Utils.md5(password).toLowerCase();

        SessionComponents.getSessionManager().bindPhone(param, new ApiCallback() {

            @Override
            public void onSuccess(Object data) {
                // If both the result and the cached user info exist, association, wxName and phone
                // are copied from the result, so readers of UserModule see the new binding without
                // a refresh. Otherwise the data is only passed on.
                BindPhoneResult bindPhoneResult = (BindPhoneResult) data;

                if (bindPhoneResult != null && UserModule.sharedController().getUserInfo() != null) {
                    UserModule.sharedController().getUserInfo().association = bindPhoneResult.association;
                    UserModule.sharedController().getUserInfo().wxName = bindPhoneResult.wxName;
                    UserModule.sharedController().getUserInfo().phone = bindPhoneResult.phone;
                }

                callback.onSuccess(data);
            }

            @Override
            public void onError(ApiResponse apiResponse) {
                callback.onError(apiResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    /**
     * 解绑手机号
     * 
     * @param phone
     * @param checkcode
     * @param callback
     */
    public final void unbindPhone( String areaCode, String phone, String checkcode, final ApiCallback callback) {
        // Unbinding needs the phone, its area code and an SMS check code, but no password.
        UnBindPhoneParam param = new UnBindPhoneParam();
        param.areaCode = areaCode;
        param.phone = phone;
        param.checkcode = checkcode;

        SessionComponents.getSessionManager().unbindPhone(param, new ApiCallback() {

            @Override
            public void onSuccess(Object data) {
                // The response is read as a BindPhoneResult and copied into the cached user info
                // as in bindPhone, so the cached phone becomes whatever value the server returns.
                BindPhoneResult bindPhoneResult = (BindPhoneResult) data;

                if (bindPhoneResult != null && UserModule.sharedController().getUserInfo() != null) {
                    UserModule.sharedController().getUserInfo().association = bindPhoneResult.association;
                    UserModule.sharedController().getUserInfo().wxName = bindPhoneResult.wxName;
                    UserModule.sharedController().getUserInfo().phone = bindPhoneResult.phone;
                }

                callback.onSuccess(data);
            }

            @Override
            public void onError(ApiResponse apiResponse) {
                callback.onError(apiResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }

    /**
     * 绑定微信
     *
     * @param callback
     */
    public final void bindWeChat(String code, final ApiCallback callback) {
        // Binding WeChat sends the authorization code. The response has the BindPhoneResult shape,
        // so the same three cached fields are updated.
        WeChatBindParam param = new WeChatBindParam();
        param.code = code;

        SessionComponents.getSessionManager().bindWeChat(param, new ApiCallback() {

            @Override
            public void onSuccess(Object data) {
                BindPhoneResult bindPhoneResult = (BindPhoneResult) data;

                if (bindPhoneResult != null && UserModule.sharedController().getUserInfo() != null) {
                    UserModule.sharedController().getUserInfo().association = bindPhoneResult.association;
                    UserModule.sharedController().getUserInfo().wxName = bindPhoneResult.wxName;
                    UserModule.sharedController().getUserInfo().phone = bindPhoneResult.phone;
                }

                callback.onSuccess(data);
            }

            @Override
            public void onError(ApiResponse apiResponse) {
                callback.onError(apiResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
        });
    }


    /**
     * 新浪微博绑定
     *
     * @param context
     * @param callback
     */
    public final void bindWeibo(Context context, final ApiCallback<SBindPhoneVO> callback) {
        // 初始化SDK
        MobSDK.init(context);

        // 获取授权帐号
        Platform mPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
        // 移除授权
        mPlatform.removeAccount(true);
        // 回调监听
        mPlatform.setPlatformActionListener(new PlatformActionListener() {

            // This reuses the Weibo authorization flow of loginWeibo, but the server result is
            // passed on as an SBindPhoneVO without touching the stored token or the cached user.
            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                // 授权成功
                if (arg1 == Platform.ACTION_AUTHORIZING) {
                    // 封装参数
                    BindWeiboParam param = new BindWeiboParam();
                    param.accessToken = arg0.getDb().getToken();

                    SessionComponents.getSessionManager().bindWeibo(param, new ApiCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            // A null result reaches the caller as null, while a result of any
                            // other type fails the cast.
                            SBindPhoneVO result = (SBindPhoneVO) data;
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(ApiResponse apiResponse) {
                            callback.onError(apiResponse);
                        }

                        @Override
                        public void onFinish() {
                            callback.onFinish();
                        }
                    });
                }
            }

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // Authorization failure and cancel use the same -900 code and the same messages as
                // loginWeibo.
                callback.onError(new ApiResponse(-900, "weibo login onError"));
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                callback.onError(new ApiResponse(-900, "weibo login onCancel"));
            }
        });

        // 授权
        mPlatform.authorize();
    }

    /**
     * QQ绑定
     *
     * @param context
     * @param callback
     */
    public final void bindQQ(Context context, final ApiCallback<SBindPhoneVO> callback) {
        // 初始化SDK
        MobSDK.init(context);

        // 获取授权帐号
        Platform mPlatform = ShareSDK.getPlatform(QQ.NAME);
        // 移除授权
        mPlatform.removeAccount(true);
        // 回调监听
        mPlatform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                // 授权成功
                if (arg1 == Platform.ACTION_AUTHORIZING) {
                    // 封装参数
                    BindQQParam param = new BindQQParam();
                    // QQ binding sends the same three values as loginQQ: the token, nickName and
                    // openId.
                    param.accessToken = arg0.getDb().getToken();
                    param.nickName = arg0.getDb().getUserName();
                    param.openId = arg0.getDb().getUserId();

                    SessionComponents.getSessionManager().bindQq(param, new ApiCallback() {

                        @Override
                        public void onSuccess(Object data) {
                            // As in bindWeibo, no local state is updated; the typed callback
                            // receives the cast result.
                            SBindPhoneVO result = (SBindPhoneVO) data;
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(ApiResponse apiResponse) {
                            callback.onError(apiResponse);
                        }

                        @Override
                        public void onFinish() {
                            callback.onFinish();
                        }
                    });
                }
            }

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                callback.onError(new ApiResponse(-900, "qq login onError"));
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                callback.onError(new ApiResponse(-900, "qq login onCancel"));
            }
        });

        // 授权
        mPlatform.authorize();
    }

}
