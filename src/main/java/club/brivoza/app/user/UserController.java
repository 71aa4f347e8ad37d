/*
 * Client-side operations for the current user: profile fetch and caching, profile create and
 * update, photo upload and management, follow and unfollow, messages, push registration and
 * instant-messaging login. Most methods fill a request parameter object and pass it to UserModule
 * with a typed callback made by bridge, which forwards results to the caller's untyped
 * APICallback. getUserInfo is the only place that fills cacheUser. After each successful fetch it
 * broadcasts a cache refresh and logs into the IM service, reusing stored credentials when they
 * belong to the same user and otherwise requesting a new token. Upload methods chain a file upload
 * to a follow-up API call.
 */
package club.brivoza.app.user;

import android.text.TextUtils;
import android.util.Log;

import club.brivoza.app.common.Constants;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.nim.NimCreator;
import club.brivoza.app.nim.config.preference.NimPreferences;
import club.brivoza.app.nim.model.NimToken;
import club.brivoza.app.photo.ui.AliyunUploader;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.SUserDetailVO;
import club.brivoza.app.user.model.entity.SUserVO;
import club.brivoza.app.user.model.request.BuildUserParam;
import club.brivoza.app.user.model.request.CreatePicParam;
import club.brivoza.app.user.model.request.DeletePicParam;
import club.brivoza.app.user.model.request.FinshUserParam;
import club.brivoza.app.user.model.request.GetUserParam;
import club.brivoza.app.user.model.request.InterestListParam;
import club.brivoza.app.user.model.request.InterestParam;
import club.brivoza.app.user.model.request.MsgListParam;
import club.brivoza.app.user.model.request.UpdatePicParam;
import club.brivoza.app.user.model.request.UpdateUserParam;
import club.brivoza.app.user.model.request.XGTokenParam;
import club.brivoza.app.user.model.result.InterestListResult;
import club.brivoza.app.user.model.result.InterestStatusResult;
import club.brivoza.app.user.model.result.MessageListResult;
import club.brivoza.app.user.model.result.UnReadResult;
import club.brivoza.app.user.model.result.UserImageListResult;

import com.ch.base.BaseApplication;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.obvatra.nim.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;

/**
 * 业务管理类
 */
public class UserController {

    /**
     * Last profile loaded by getUserInfo; null until the first success and again after
     * cleanCacheUser, which makes the next getCacheUser go back to the server.
     */
    private BaseUserVO cacheUser;

    // 获取缓存用户
    public void getCacheUser(APICallback callback) {
        // A cached user is delivered synchronously without a request; there is no expiry, so it
        // stays until it is cleared or replaced by another getUserInfo.
        if (cacheUser != null) {
            callback.onSuccess(cacheUser);
        } else {
            getUserInfo(callback);
        }
    }

    // 返回当前缓存用户
    public BaseUserVO peekCacheUser() {
        // Returns null when nothing is cached; it never triggers a fetch.
        return cacheUser;
    }

    // 清空当前用户
    public void cleanCacheUser() {
        cacheUser = null;
    }

    public void getUserInfo(APICallback callback) {
        BaseTokenParam param = new BaseTokenParam();
        // The result is requested as SUserVO and later cast to BaseUserVO, so that cast relies on
        // SUserVO being a BaseUserVO subtype.
        UserModule.sharedManager().querySelfUser(param, bridge(SUserVO.class, new APICallback() {
            @Override
            public void onSuccess(Object data) {
                // The caller's onSuccess runs before cacheUser is set and before the broadcast.
                // Reading peekCacheUser() inside that callback still gives the previous value.
                callback.onSuccess(data);

                BaseUserVO userInfo = (BaseUserVO) data;

                // 缓存
                cacheUser = userInfo;

                // The refresh broadcast is sent only after cacheUser is assigned, so a receiver
                // calling peekCacheUser sees the new user.
                LocalBroadcasts.sendAction(
                        UserActionConstants.BROADCAST_REFRESH_USER_CACHE);

                // Stored IM credentials are reused only when a token exists and the stored account
                // equals this user's id; for example, user id 1024 with stored account "1024" logs
                // in directly, while a different or empty stored account falls through to fetching
                // a fresh token for "1024".
                if (!TextUtils.isEmpty(NimPreferences.getUserToken()) && String.valueOf(userInfo.id)
                        .equals(NimPreferences.getUserAccount())) {
                    // IM登陆
                    NimUIKit.login(new LoginInfo(NimPreferences.getUserAccount(),
                                    NimPreferences.getUserToken()),
                            new RequestCallback<LoginInfo>() {
                                @Override
                                public void onSuccess(LoginInfo loginInfo) {
                                    // Only the account is recorded after a successful reuse,
                                    // because the stored token is already the one that was used.
                                    DemoCache.setAccount(NimPreferences.getUserAccount());
                                }

                                // A rejected or failing login with the stored token falls back to
                                // requesting a new token for the same account.
                                @Override
                                public void onFailed(int i) {
                                    // IM登陆
                                    getImToken(NimPreferences.getUserAccount());
                                }

                                @Override
                                public void onException(Throwable throwable) {
                                    // IM登陆
                                    getImToken(NimPreferences.getUserAccount());
                                }
                            });

                } else {
                    // IM登陆
                    String uid = userInfo.id + "";
                    getImToken(uid);
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                // Failures skip caching, the broadcast and the IM login.
                callback.onFailed(status);
            }
        }));
    }

    public void postBuildUser(String gender, String wx, APICallback callback) {
        BuildUserParam param = new BuildUserParam();
        param.wx = wx;
        param.gender = gender;
        // Every user created this way starts with the OPEN privacy status name; callers cannot
        // choose another.
        param.privacyStatus = Constants.PrivacyStatus.OPEN.getName();
        // Shares the postUser endpoint with postUser below, which sends only the gender.
        UserModule.sharedManager().postUser(param, bridge(SUserVO.class, callback));
    }

    public void updateUser(UpdateUserParam param,
                           APICallback callback) {
        UserModule.sharedManager()
                .updateUser(param,
                        bridge(SUserVO.class, new APICallback() {
                            @Override
                            public void onSuccess(Object data) {
                                // The update broadcast goes out before the caller's onSuccess, and
                                // cacheUser is not refreshed here, so it keeps the older profile
                                // until getUserInfo runs again.
                                LocalBroadcasts.sendAction(
                                        UserActionConstants.BROADCAST_UPDATED_USER_INFO);
                                callback.onSuccess(data);
                            }

                            @Override
                            public void onFailed(APIStatus status) {
                                callback.onFailed(status);
                            }
                        }));

    }

    public void postUser(String gender, APICallback callback) {
        FinshUserParam param = new FinshUserParam();
        param.gender = gender;
        UserModule.sharedManager().postUser(param, bridge(SUserVO.class, callback));
    }

    public void updateAvatar(String url, APICallback callback) {
        // Sets only the icon field and reuses updateUser, so an avatar change also sends the
        // update broadcast.
        UpdateUserParam param = new UpdateUserParam();
        param.icon = url;
        updateUser(param, callback);
    }

    /**
     * Two steps: upload the file as an avatar, then save the returned URL as the icon. Any
     * failure goes straight to callback.onFailed, and a finished upload is not undone if a later
     * step fails.
     */
    public void uploadHeadImage(final File file, final APICallback callback) {
        AliyunUploader.Companion.uploadFile(EnumUploadAliyunType.ICON, file, new ApiCallback<AliyunFileUrlResult>() {
            @Override
            public void onSuccess(AliyunFileUrlResult result) {
                // Goes through UserCreator's controller rather than this instance, so the update
                // is routed through whichever controller the creator currently returns.
                UserCreator.getAppController().updateAvatar(result.finalUrl, callback);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }
        });
    }

    /**
     * Same chain, but the file is uploaded as a photo and the URL is registered as a new picture.
     */
    public void uploadImage(final File file, final APICallback callback) {
        AliyunUploader.Companion.uploadFile(EnumUploadAliyunType.PHOTO, file, new ApiCallback<AliyunFileUrlResult>() {
            @Override
            public void onSuccess(AliyunFileUrlResult result) {
                CreatePicParam createPicParam = new CreatePicParam();
                // Only the single uploaded URL is added, and the reply is read as
                // UserImageListResult.
                createPicParam.addUrl(result.finalUrl);
                UserModule.sharedManager().submitNewImage(createPicParam, bridge(UserImageListResult.class, callback));
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }
        });
    }

    public void deleteImage(final int picId,
                            final APICallback callback) {
        DeletePicParam param = new DeletePicParam();
        // The numeric id is sent as its decimal string, so 42 becomes "42".
        param.id = String.valueOf(picId);
        UserModule.sharedManager().deleteImage(param, bridge(CommonResult.class, callback));
    }

    /**
     * Replaces an existing picture: uploads the new file as a photo, then points picture picId at
     * the returned URL.
     */
    public void putImage(final int picId, final File file, final APICallback callback) {
        AliyunUploader.Companion.uploadFile(EnumUploadAliyunType.PHOTO, file, new ApiCallback<AliyunFileUrlResult>() {
            @Override
            public void onSuccess(AliyunFileUrlResult result) {
                UpdatePicParam picParam = new UpdatePicParam();
                picParam.id = String.valueOf(picId);
                picParam.url = result.finalUrl;
                // This step goes through getUserApi rather than sharedManager, unlike the other
                // picture calls.
                UserModule.getUserApi().updateImage(picParam, bridge(CommonResult.class, callback));
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }
        });
    }

    public void deleteUserInterest(long targetUserId, APICallback callback) {
        InterestParam param = new InterestParam();
        param.targetUserId = String.valueOf(targetUserId);
        UserModule.sharedManager().removeInterest(param, bridge(InterestStatusResult.class, callback));
    }

    public void postUserInterest(long targetUserId, APICallback callback) {
        InterestParam param = new InterestParam();
        param.targetUserId = String.valueOf(targetUserId);
        UserModule.sharedManager().addInterest(param, bridge(InterestStatusResult.class, callback));
    }

    public void doLike(String interestStatus, long targetUserId, APICallback callback) {

        // Any status other than a case-insensitive "NO" unfollows: "no" or "No" follows the
        // target, while "YES" or null removes the interest.
        if ("NO".equalsIgnoreCase(interestStatus)) {
            // 关注
            UserCreator.getAppController().postUserInterest(targetUserId, callback);
        } else {
            // 取消关注
            UserCreator.getAppController().deleteUserInterest(targetUserId, callback);
        }

    }

    public void getUserInterest(int offset, String interestTab, APICallback callback) {
        InterestListParam param = new InterestListParam();
        // The offset argument is carried in the time field of the request.
        param.time = offset;
        param.interestTab = interestTab;
        UserModule.sharedManager().listInterests(param, bridge(InterestListResult.class, callback));
    }

    public void getUser(long userId, APICallback callback) {
        GetUserParam param = new GetUserParam();
        param.id = String.valueOf(userId);
        UserModule.sharedManager().queryUserDetail(param, bridge(SUserDetailVO.class, callback));
    }

    /**
     * Fetches a fresh IM token and logs in as uid; the credentials are saved to NimPreferences
     * only after that login succeeds, so the next getUserInfo can reuse them. A null token result
     * or a failed login leaves the stored credentials unchanged and reports nothing to any caller.
     */
    private void getImToken(final String uid) {
        NimCreator.getNimController()
                .getImToken(new APICallback() {
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        if (data != null) {
                            final NimToken nimToken = (NimToken) data;
                            Log.e("czh", "nimToken received");
                            NimUIKit.login(new LoginInfo(uid, nimToken.token),
                                    new RequestCallback<LoginInfo>() {
                                        @Override
                                        public void onSuccess(LoginInfo loginInfo) {
                                            NimPreferences.saveUser(nimToken.token, uid);
                                        }

                                        @Override
                                        public void onFailed(int i) {

                                        }

                                        @Override
                                        public void onException(Throwable throwable) {

                                        }
                                    });

                        }
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        super.onFailed(status);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 获取消息列表
     */
    public void getMsg(int offset, APICallback callback) {
        MsgListParam param = new MsgListParam();
        param.offset = offset;
        // Paging is by offset, and the request goes through getUserApi.
        UserModule.getUserApi().getMessages(param, bridge(MessageListResult.class, callback));
    }

    /**
     * 获取是否未读消息
     */
    public void getMsgUnread(APICallback callback) {
        BaseTokenParam param = new BaseTokenParam();
        UserModule.sharedManager().queryUnread(param, bridge(UnReadResult.class, callback));
    }

    /**
     * 更新信鸽token
     */
    public void postXGToken(int userId) {
        Log.e("czh", "XGPushManager registerPush userId:" + userId);
        // Registers this device for push with the user id as the account, so 77 becomes "77"; on
        // success the push token is sent to the server with a null callback, so its result is not
        // observed here.
        XGPushManager.registerPush(BaseApplication.getAppContext(), userId + "",
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object o, int i) {
                        Log.e("czh", "XGPushManager onSuccess :" + o);

                        XGTokenParam param = new XGTokenParam();
                        param.token = o.toString();

                        UserModule.sharedManager().sendUmengToken(param, null);

                    }

                    @Override
                    public void onFail(Object o, int i, String s) {
                        Log.e("czh", "XGPushManager onFail:" + o);
                        Log.e("czh", "XGPushManager onFail:" + i);
                        Log.e("czh", "XGPushManager onFail:" + s);
                        // A registration failure shows the library's message to the user, and no
                        // token is sent.
                        ToastUtils.showShort(s);
                    }
                });
    }

    // 判断用户是否认证
    public void checkUserCerted(final ICheckUserCerted callback) {
        // Reuses getCacheUser, so a cached user answers without a request, and only a failed fetch
        // yields false.
        UserCreator.getAppController().getCacheUser(new APICallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                BaseUserVO userVO = (BaseUserVO) data;
                callback.onResult(userVO.isCerted());
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                callback.onResult(false);
            }
        });
    }

    /**
     * Receives the certification flag from checkUserCerted; fetch failures also report false, so
     * false does not tell an uncertified user apart from an unknown one.
     */
    public interface ICheckUserCerted {
        void onResult(boolean isCerted);
    }

    public interface UserCallback {
        void success(BaseUserVO user);

        void error();

    }

    /**
     * Hands a typed API answer to an untyped callback (null stays null).
     */
    private static <T> ApiCallback<T> bridge(final Class<T> type, final APICallback callback) {
        if (callback == null) {
            return null;
        }
        // The wrapper reports type through resultClass and passes onSuccess and onFailed unchanged
        // to the untyped callback.
        return new ApiCallback<T>() {
            @Override
            public Class<?> resultClass() {
                return type;
            }

            @Override
            public void onSuccess(T data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }
        };
    }
}
