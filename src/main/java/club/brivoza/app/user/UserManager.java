/*
 * Keeps the signed-in user's profile and a map of user memos in memory, and wraps the app's
 * user-related server calls behind one object. refreshUser fetches the own profile, reports it to
 * analytics, sends local broadcasts, caches it as currentUser, and then signs in to the IM SDK.
 * That sign-in first tries the session stored in AccountSession and otherwise goes through
 * loginIm, which fetches a fresh token. The fields imTokenLoading, imLoggedIn and imLoginListener
 * are shared state between these IM callbacks. The memo map is filled by loadMemo or reloadMemo
 * and read by getMemo. Most other methods fill one request param and hand it, with the caller's
 * callback, to UserModule's shared manager, to userApi, or to another module's controller.
 */
package club.brivoza.app.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.arrangement.model.entity.ChatTypeEnum;
import club.brivoza.app.base.net.params.BaseOffsetParam;
import club.brivoza.app.club.model.result.InterestFilterResult;
import club.brivoza.app.club.model.result.SearchClubResult;
import club.brivoza.app.club.model.result.SearchResult;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.tracking.ParamKeys;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.model.entity.SUserFirstLoginVO;
import club.brivoza.app.moment.model.request.PutVanishOptionParam;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.account.AccountSession;
import club.brivoza.app.nim.greet.GreetInitChecker;
import club.brivoza.app.nim.model.NimToken;
import club.brivoza.app.nim.model.result.SEmojiResult;
import club.brivoza.app.recommend.model.entity.SRecommendItemVO;
import club.brivoza.app.moment.model.result.OssParamsResult;
import club.brivoza.app.photo.ui.OssParamsApi;
import club.brivoza.app.user.listener.IMLoginListener;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.ContactDTO;
import club.brivoza.app.user.model.entity.ContactsInfo;
import club.brivoza.app.user.model.entity.EnumInterestStatus;
import club.brivoza.app.nim.provider.STabLinkConfig;
import club.brivoza.app.user.model.entity.MsgTip;
import club.brivoza.app.user.model.entity.SAndroidMsgTipsVO;
import club.brivoza.app.user.model.entity.SCanChatVO;
import club.brivoza.app.user.model.entity.SGioInfoVO;
import club.brivoza.app.user.model.entity.SMemoLabelVO;
import club.brivoza.app.user.model.entity.SMySweetVO;
import club.brivoza.app.user.model.entity.SUserFrozenVO;
import club.brivoza.app.user.model.entity.SUserLabelVO;
import club.brivoza.app.user.model.entity.SUserVO;
import club.brivoza.app.user.model.entity.CCreatePicItem;
import club.brivoza.app.user.model.request.BlackListParam;
import club.brivoza.app.user.model.request.CertParam;
import club.brivoza.app.user.model.request.CreateApplyViewParam;
import club.brivoza.app.user.model.request.CreateFurPicParam;
import club.brivoza.app.user.model.request.DeletePicParam;
import club.brivoza.app.user.model.request.DeleteUserLabelDeleteParam;
import club.brivoza.app.user.model.request.DeleteUserLabelTargetDeleteParam;
import club.brivoza.app.user.model.request.GetAdaptAndroidMsgtipsParam;
import club.brivoza.app.user.model.request.GetBlackCheckParam;
import club.brivoza.app.user.model.request.GetUserCanChatParam;
import club.brivoza.app.user.model.request.GetUserIdParam;
import club.brivoza.app.user.model.request.GetUserLabelMemoLabelsParam;
import club.brivoza.app.user.model.request.GetUserLoveParam;
import club.brivoza.app.user.model.request.GetUserParam;
import club.brivoza.app.user.model.request.InterestFilterParam;
import club.brivoza.app.user.model.request.InterestListParam;
import club.brivoza.app.user.model.request.InterestParam;
import club.brivoza.app.user.model.request.MsgClearAllParam;
import club.brivoza.app.user.model.request.MsgClearParam;
import club.brivoza.app.user.model.request.MsgListParam;
import club.brivoza.app.user.model.request.MsgUnreadParam;
import club.brivoza.app.user.model.request.OpBlackParam;
import club.brivoza.app.user.model.request.PostBegTruth;
import club.brivoza.app.user.model.request.PostCEnterChatVO;
import club.brivoza.app.user.model.request.PostComplainParam;
import club.brivoza.app.user.model.request.PostFeedbackParam;
import club.brivoza.app.user.model.request.PostImageComplainParam;
import club.brivoza.app.user.model.request.PutBehaviorRecordCommonParam;
import club.brivoza.app.user.model.request.PutFirePicParam;
import club.brivoza.app.user.model.request.PutImageOrder;
import club.brivoza.app.user.model.request.PutImagePraiseParam;
import club.brivoza.app.user.model.request.PutMsgSettingParam;
import club.brivoza.app.user.model.request.PutPhotoCompareParam;
import club.brivoza.app.user.model.request.PutUserLabelAddParam;
import club.brivoza.app.user.model.request.PutUserLabelMemoParam;
import club.brivoza.app.user.model.request.PutUserLabelRenameParam;
import club.brivoza.app.user.model.request.PutUserLabelTargetAddParam;
import club.brivoza.app.user.model.request.PutUserLabelUserAddParam;
import club.brivoza.app.user.model.request.PutUserSettingWaterParam;
import club.brivoza.app.user.model.request.RiskWordParam;
import club.brivoza.app.user.model.request.SLovePrivacyParam;
import club.brivoza.app.user.model.request.SUpdateSugarIdVO;
import club.brivoza.app.user.model.request.SearchClubMessageParam;
import club.brivoza.app.user.model.request.SearchClubUserParam;
import club.brivoza.app.user.model.request.SearchUserParam;
import club.brivoza.app.user.model.request.StealthToSBParam;
import club.brivoza.app.user.model.request.UpdateApplyViewParam;
import club.brivoza.app.user.model.request.UpdateAvChatPrivacyParam;
import club.brivoza.app.user.model.request.UpdateChatPrivacyParam;
import club.brivoza.app.user.model.request.UpdateIconParam;
import club.brivoza.app.user.model.request.UpdatePrivacyCoordinateParam;
import club.brivoza.app.user.model.request.UpdatePrivacyParam;
import club.brivoza.app.user.model.request.UpdateUserParam;
import club.brivoza.app.user.model.request.UploadContactParam;
import club.brivoza.app.user.model.request.UserInterestBatchParam;
import club.brivoza.app.user.model.request.XGTokenParam;
import club.brivoza.app.user.model.result.BegApplyListResult;
import club.brivoza.app.user.model.result.GetMemoResult;
import club.brivoza.app.user.model.result.GetMsgGroupUnreadResult;
import club.brivoza.app.user.model.result.InterestListResult;
import club.brivoza.app.user.model.result.InterestStatusResult;
import club.brivoza.app.user.model.result.MessageListResult;
import club.brivoza.app.user.model.result.MsgSettingListResult;
import club.brivoza.app.user.model.result.PrivacySettingResult;
import club.brivoza.app.user.model.result.SGroupCheckBlackVO;
import club.brivoza.app.user.model.result.SInterestLessVO;
import club.brivoza.app.user.model.result.SLovePrivacyResult;
import club.brivoza.app.user.model.result.SUnReadResult;
import club.brivoza.app.user.model.result.SUserBriefListVO;
import club.brivoza.app.user.model.result.SUserCodeVO;
import club.brivoza.app.user.model.result.SUserDenyVO;
import club.brivoza.app.user.model.result.SelfLoveResult;
import club.brivoza.app.user.model.result.StealthListResult;
import club.brivoza.app.user.model.result.UserImageListResult;
import club.brivoza.app.user.model.result.UserLabelListResult;
import club.brivoza.app.user.model.result.UserLabelTargetAddResult;
import club.brivoza.app.user.model.result.UserLoveResult;
import club.brivoza.app.usercenter.UserCenterProvider;
import club.brivoza.app.usercenter.model.result.ResultBageList;
import club.brivoza.app.usercenter.model.result.SCertNewVO;
import club.brivoza.app.usercenter.model.result.SPrivacyChatVO;
import club.brivoza.app.usercenter.model.result.SUserIconVO;
import club.brivoza.app.utils.DeviceInfoCollector;
import club.brivoza.app.utils.PhoneUtils;
import club.brivoza.app.utils.PreferenceUtils;
import club.brivoza.app.utils.UserStorage;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.ch.base.log.Logger2;
import com.ch.base.utils.Md5Utils;
import com.ch.okhttp.ApiProxyFactory;
import com.growingio.android.sdk.collection.GrowingIO;
import com.obvatra.nim.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.SmileyManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserManager {
    /**
     * Taken once when the object is built; the anonymous-album, search, cert and several other
     * calls go straight through this api object instead of UserModule.sharedManager().
     */
    private UserApi userApi = UserModule.getUserApi();
    /**
     * Null until refreshUser succeeds, and null again after clearUser; loadCurrentUser answers
     * from this field without a request whenever it is set.
     */
    private BaseUserVO currentUser;
    /**
     * Guards loginIm so that a second call made while a token fetch or IM login is still running
     * returns at once; the success, failure and exception paths of that work and a null token
     * result each set it back to false.
     */
    boolean imTokenLoading = false;
    /**
     * Becomes true only in an IM login success callback, on either the stored-session path or the
     * fresh-token path; clearUser sets it back to false.
     */
    private boolean imLoggedIn = false;
    /**
     * At most one listener is held; setImLoginListener replaces it, and it is told after each
     * successful IM login on either path.
     */
    IMLoginListener imLoginListener = null;
    /**
     * Maps a user id to its memo text. loadMemo and reloadMemo replace the whole map with the
     * query result, which the field type requires to be a HashMap<String, String>; getMemo and
     * clearMemo check it for null before use.
     */
    private HashMap<String, String> memoMap = new HashMap<>();

    /**
     * Returns the cached profile with no request, so it is null before the first successful
     * refreshUser and after clearUser.
     */
    public BaseUserVO getUser() {
        return currentUser;
    }

    /**
     * Answers from the cache when it can: onSuccess and then onFinish run synchronously on the
     * calling thread. When nothing is cached it falls through to refreshUser, which also fills the
     * cache and starts the IM sign-in.
     */
    public void loadCurrentUser(final ApiCallback<BaseUserVO> callback) {
        if (currentUser != null) {
            callback.onSuccess(currentUser);
            callback.onFinish();
        } else {
            refreshUser(callback);
        }
    }

    /**
     * Passing true always makes a request and replaces the cache; passing false makes a request
     * only when nothing is cached yet.
     */
    public void loadUser(boolean needUpdate, final ApiCallback<BaseUserVO> callback) {
        if (needUpdate) {
            refreshUser(callback);
        } else {
            loadCurrentUser(callback);
        }
    }

    /**
     * Reads the same field as getUser, with no request.
     */
    public BaseUserVO getUserInfo() {
        return currentUser;
    }

    /**
     * Only these two fields are reset here; the memo map and the IM session kept in AccountSession
     * stay as they are, so a later refreshUser for the same account can reuse that session.
     */
    public void clearUser() {
        currentUser = null;
        imLoggedIn = false;
    }

    /**
     * When original is null the icon value goes to param.icon. Otherwise the two swap: with icon
     * "a" and original "b", param.original becomes "a" and param.icon becomes "b". The gif and
     * video values are copied in either case.
     */
    public final void updateUserIcon(String icon, String original, String iconGif, String iconVideo, final ApiCallback<SUserIconVO>callback) {
        final UpdateIconParam param = new UpdateIconParam();
        if (original == null) {
            param.icon = icon;
        } else {
            param.original = icon;
            param.icon = original;
        }
        param.iconGif = iconGif;
        param.iconVideo = iconVideo;
        // Sends BROADCAST_UPDATED_USER_INFO before the caller's onSuccess, so open screens
        // refresh; failure and finish are passed straight through. The cached currentUser is not
        // changed here.
        UserModule.sharedManager().updateIcon(param, new ApiCallback<SUserIconVO>() {

            @Override
            public void onSuccess(SUserIconVO result) {
                LocalBroadcasts.sendAction(UserBroadcasts.BROADCAST_UPDATED_USER_INFO);
                callback.onSuccess(result);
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

    /**
     * Asks for the signed-in user with a bare token param. On success it updates analytics,
     * red-dot state, static moment flags and the stored salt, and then starts the IM sign-in for
     * the returned id.
     */
    public void refreshUser(final ApiCallback<BaseUserVO> callback) {
        BaseTokenParam param = new BaseTokenParam();
        UserModule.sharedManager().querySelfUser(param, new ApiCallback<BaseUserVO>() {

            @Override
            public void onSuccess(final BaseUserVO result) {
                // The profile goes to analytics before the caller sees it.
                GrowingTracker.reportUserProfile(result);
                // The caller's onSuccess runs before currentUser is assigned two lines below, so a
                // getUser call made inside that callback still returns the previous profile, or
                // null on the first load.
                callback.onSuccess(result);
                // The real-cert people variable is set to 是 or 否 from hasRealCert on each refresh.
                GrowingIO.getInstance().setPeopleVariable(ParamKeys.certificationReal, result.hasRealCert() ? "是" : "否");
                currentUser = result;
                // The real-cert red dot is due when the user lacks real cert, has sugar
                // permission, and the storage key has never been written. The check uses contains,
                // so a stored false still counts as written. The second flag reads a stored
                // boolean that defaults to false.
                boolean showRed_001 = !UserModule.sharedController().getUser().hasRealCert() && UserModule.sharedController().getUser().hasSugarPermission() && !UserStorage.INSTANCE.contains("SPKeys_SP_REAL_CERT_RED");
                boolean showRed_006 = UserStorage.INSTANCE.getOrDefault("SPKeys_SP_NEW_REG_USER_RED", false);
                if (showRed_001 || showRed_006) {
                    // One broadcast is sent whichever flag, or both, is set.
                    LocalBroadcasts.sendAction("Broadcast_MESSAGE_MY_RED");
                }
                // Copies the moment-fire denial flag and its message into static LocationConfig
                // fields, so other code can read them without holding the user object.
                LocationConfig.momentFireDenied = currentUser.momentFireDenied;
                LocationConfig.momentFireDeniedMsg = currentUser.momentFireDeniedMsg;
                LocalBroadcasts.sendAction(UserBroadcasts.BROADCAST_REFRESH_USER_DETAIL);
                // The salt is written only when the wallet detail and its salt are both present;
                // otherwise the salt stored earlier stays.
                if (result.walletDetail != null && result.walletDetail.getSalt() != null) {
                    PreferenceUtils.putValue("SPKeys_SP_SALT", result.walletDetail.getSalt());
                }
                // Reuse the stored IM session when it belongs to this user, otherwise fetch a new token
                if (!TextUtils.isEmpty(AccountSession.getToken()) && !TextUtils.isEmpty(AccountSession.getAccount()) && String.valueOf(result.id).equals(AccountSession.getAccount())) {
                    // Inside this branch all three checks have passed, so each logged condition
                    // prints false.
                    Logger2.warn("getImToken", "IM SP非空 条件1：" + TextUtils.isEmpty(AccountSession.getToken()) + " 条件2：" + TextUtils.isEmpty(AccountSession.getAccount()) + " 条件3：" + (String.valueOf(result.id).equals(AccountSession.getAccount()) ? false : true));
                    // Signs in with the stored account and token, with no token request;
                    // imTokenLoading is not touched on this path because loginIm is not involved.
                    NimUIKit.login(new LoginInfo(AccountSession.getAccount(), AccountSession.getToken()), new RequestCallback<LoginInfo>() {

                        @Override
                        public void onSuccess(LoginInfo param) {
                            Logger2.warn("getImToken", "IM SP非空 onSuccess" + param.getAccount());
                            // The account is recorded in DemoCache only on success, and before the
                            // flag and listener are updated.
                            DemoCache.setAccount(AccountSession.getAccount());
                            imLoggedIn = true;
                            if (imLoginListener != null) {
                                imLoginListener.onIMLoginSuccess();
                            }
                        }

                        @Override
                        public void onFailed(int code) {
                            Logger2.warn("getImToken", "IM SP非空 onFailed code：" + code);
                            // A rejected stored session falls back to loginIm, which fetches a new
                            // token for the same user id.
                            loginIm(result.id);
                        }

                        @Override
                        public void onException(Throwable exception) {
                            Logger2.warn("getImToken", "IM SP非空 onException throwable：" + exception.getMessage());
                            // An exception during the stored-session login takes the same fallback
                            // as a failure code.
                            loginIm(result.id);
                        }
                    });
                } else {
                    // Reached when the stored token or account is empty, or when the stored
                    // account is not this user's id.
                    Logger2.warn("getImToken", "IM SP数据为空");
                    loginIm(result.id);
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

    /**
     * The param is handed to DeviceInfoCollector before posting, and on success the same user-info
     * broadcast is sent. Neither this method nor updateUserDetail changes currentUser; refreshUser
     * is needed for that.
     */
    public void updateUser(UpdateUserParam param, final ApiCallback<SUserVO> callback) {
        DeviceInfoCollector.getInstance().fillUpdateParam(param);
        UserModule.sharedManager().postUser(param, new ApiCallback<SUserVO>() {

            @Override
            public void onSuccess(SUserVO result) {
                LocalBroadcasts.sendAction(UserBroadcasts.BROADCAST_UPDATED_USER_INFO);
                callback.onSuccess(result);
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

    /**
     * Same broadcast-then-callback flow as updateUser, but through the manager's updateUser call
     * and without the DeviceInfoCollector step.
     */
    public void updateUserDetail(UpdateUserParam param, final ApiCallback<SUserVO> callback) {
        UserModule.sharedManager().updateUser(param, new ApiCallback<SUserVO>() {

            @Override
            public void onSuccess(SUserVO result) {
                LocalBroadcasts.sendAction(UserBroadcasts.BROADCAST_UPDATED_USER_INFO);
                callback.onSuccess(result);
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

    /**
     * The wrapper only forwards each callback; it sends no broadcast and changes no state.
     */
    public void setFirePic(PutFirePicParam param, final ApiCallback<CommonResult> callback) {
        UserModule.sharedManager().fireImage(param, new ApiCallback<CommonResult>() {

            @Override
            public void onSuccess(CommonResult result) {
                callback.onSuccess(result);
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

    /**
     * Tells album screens through a local broadcast which photo changed; the id travels as the
     * EXTRA_PHOTO_ID extra.
     */
    public void sendUserBroadcast(String id) {
        Intent intent = new Intent(UserBroadcasts.BROADCAST_REFRESH_USER_ALBUM);
        intent.putExtra(UserBroadcasts.EXTRA_PHOTO_ID, id);
        LocalBroadcasts.sendIntent(intent);
    }

    /**
     * Goes through the shared manager's deleteImage; deleteImage further down goes through
     * userApi's anonymous-album delete instead.
     */
    public void deletePic(String albumId, final ApiCallback<CommonResult> callback) {
        DeletePicParam param = new DeletePicParam();
        param.id = albumId;
        UserModule.sharedManager().deleteImage(param, callback);
    }

    public void addInterest(String userId, final ApiCallback<InterestStatusResult> callback) {
        InterestParam param = new InterestParam();
        param.targetUserId = userId;
        UserModule.sharedManager().removeInterest(param, callback);
    }

    public void removeInterest(String userId, final ApiCallback<InterestStatusResult> callback) {
        InterestParam param = new InterestParam();
        param.targetUserId = userId;
        UserModule.sharedManager().addInterest(param, callback);
    }

    /**
     * getEnum is evaluated twice on the same string. A status of NO or BE_SINGLE is routed to the
     * controller's removeInterest, and any other status to its addInterest; both calls go through
     * UserModule.sharedController(), not through this object directly.
     */
    public void toggleInterest(String interestIds, String userId, final ApiCallback<InterestStatusResult> callback) {
        if (EnumInterestStatus.getEnum(interestIds) != EnumInterestStatus.NO && EnumInterestStatus.getEnum(interestIds) != EnumInterestStatus.BE_SINGLE) {
            UserModule.sharedController().addInterest(userId, callback);
        } else {
            UserModule.sharedController().removeInterest(userId, callback);
        }
    }

    /**
     * Pages by time. fansCert is set to true for cert users and left null, not false, otherwise.
     */
    public void getInterestList(long time, String interestStatusTab, String listOrderTab, boolean isCertUser, final ApiCallback<InterestListResult> callback) {
        InterestListParam param = new InterestListParam();
        param.time = time;
        param.interestTab = interestStatusTab;
        param.listOrder = listOrderTab;
        if (isCertUser) {
            param.fansCert = true;
        } else {
            // Null here means the cert filter is not set at all, as opposed to being set to false.
            param.fansCert = null;
        }
        UserModule.sharedManager().listInterests(param, callback);
    }

    /**
     * Returns the detail in the recommend-item shape, and leaves currentUser and the memo map
     * untouched.
     */
    public void getUserDetail(String userId, final ApiCallback<SRecommendItemVO> callback) {
        GetUserParam param = new GetUserParam();
        param.id = userId;
        UserModule.sharedManager().queryUserDetail(param, callback);
    }

    public void setImLoginListener(IMLoginListener imLoginListener) {
        this.imLoginListener = imLoginListener;
    }

    public boolean isImLoggedIn() {
        return imLoggedIn;
    }

    /**
     * Fetches an IM token and signs in with it under the given account. The imTokenLoading flag
     * makes overlapping calls collapse into the first one.
     */
    private void loginIm(final String account) {
        if (!imTokenLoading) {
            imTokenLoading = true;
            NimComponents.getNimController().getNimToken(new ApiCallback<NimToken>() {

                @Override
                public void onSuccess(final NimToken result) {
                    // The super calls keep whatever the base ApiCallback does before this code
                    // runs.
                    super.onSuccess(result);
                    // A successful request with no token body ends the attempt and frees the guard
                    // without signing in.
                    if (result != null) {
                        NimUIKit.login(new LoginInfo(account, result.token), new RequestCallback<LoginInfo>() {

                            @Override
                            public void onSuccess(LoginInfo param) {
                                Logger2.warn("getImToken", "IM SP为空 onSuccess" + param.getAccount());
                                // The session is saved only after the login succeeds, so the next
                                // refreshUser can take the stored-session path for this account.
                                AccountSession.saveSession(result.token, account);
                                imTokenLoading = false;
                                imLoggedIn = true;
                                if (imLoginListener != null) {
                                    imLoginListener.onIMLoginSuccess();
                                }
                            }

                            @Override
                            public void onFailed(int code) {
                                Logger2.warn("getImToken", "IM SP为空 onFailed code:" + code);
                                // A failed login frees the guard; nothing retries automatically,
                                // and a later refreshUser will try again.
                                imTokenLoading = false;
                            }

                            @Override
                            public void onException(Throwable exception) {
                                Logger2.warn("getImToken", "IM SP为空 onException throwable:" + exception.getMessage());
                                imTokenLoading = false;
                            }
                        });
                    } else {
                        imTokenLoading = false;
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    // A failed token request frees the guard.
                    imTokenLoading = false;
                }

                @Override
                public void onFinish() {
                    // onFinish does not touch the guard; each result path above sets it itself.
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Wraps a single id into the param's msgIds list, which must already exist on a new
     * MsgClearParam because add is called on it directly.
     */
    public void deleteMessage(String msgid, final ApiCallback<CommonResult> callback) {
        MsgClearParam param = new MsgClearParam();
        param.msgIds.add(msgid);
        UserModule.sharedManager().clearMessages(param, callback);
    }

    /**
     * Deletes a whole message group at once, unlike deleteMessage, which removes one id.
     */
    public void clearGroupMessages(String group, final ApiCallback<CommonResult> callback) {
        MsgClearAllParam param = new MsgClearAllParam();
        param.group = group;
        UserModule.sharedManager().deleteAllMessages(param, callback);
    }

    /**
     * Offset paging within one message group.
     */
    public void getMessageList(int offset, String group, final ApiCallback<MessageListResult> callback) {
        MsgListParam param = new MsgListParam();
        param.offset = offset;
        param.messageGroup = group;
        UserModule.sharedManager().listMessages(param, callback);
    }

    /**
     * The flag is sent as needDetail.
     */
    public void getUnreadMessages(boolean unreadMessage, final ApiCallback<SUnReadResult> callback) {
        MsgUnreadParam param = new MsgUnreadParam();
        param.needDetail = unreadMessage;
        UserModule.sharedManager().queryUnread(param, callback);
    }

    /**
     * Sends a PutMsgSettingParam with no fields set to the manager's markAllRead call.
     */
    public void updateMsgSetting(final ApiCallback<CommonResult> callback) {
        UserModule.sharedManager().markAllRead(new PutMsgSettingParam(), callback);
    }

    public void getMsgSettings(final ApiCallback<MsgSettingListResult> callback) {
        BaseTokenParam param = new BaseTokenParam();
        UserModule.sharedManager().queryMsgSetting(param, callback);
    }

    /**
     * Switches one message setting, picked by its id, on or off.
     */
    public void setMsgSetting(int id, boolean on, final ApiCallback<CommonResult> callback) {
        PutMsgSettingParam param = new PutMsgSettingParam();
        param.id = id;
        param.on = on;
        UserModule.sharedManager().saveMsgSetting(param, callback);
    }

    public void getPrivacySettings(final ApiCallback<PrivacySettingResult> callback) {
        BaseTokenParam param = new BaseTokenParam();
        UserModule.sharedManager().queryPrivacy(param, callback);
    }

    /**
     * Switches one privacy setting, picked by its id, on or off.
     */
    public void updatePrivacy(int id, boolean on, final ApiCallback<CommonResult> callback) {
        UpdatePrivacyParam param = new UpdatePrivacyParam();
        param.id = id;
        param.on = on;
        UserModule.sharedManager().submitPrivacy(param, callback);
    }

    /**
     * The first argument becomes the setting id and the second the coordinate privacy value; both
     * go to the same submitPrivacy call that updatePrivacy uses.
     */
    public void updatePrivacyCoordinate(String on, String value, final ApiCallback<CommonResult> callback) {
        UpdatePrivacyCoordinateParam param = new UpdatePrivacyCoordinateParam();
        param.id = on;
        param.coordinatePrivacy = value;
        UserModule.sharedManager().submitPrivacy(param, callback);
    }

    /**
     * Sends only contacts whose number passes the mobile check, each as a one-number ContactDTO,
     * plus a code hashed from the sent numbers. A contact with a null number throws at the replace
     * call.
     */
    public void uploadContacts(List<ContactsInfo> contactlist, final ApiCallback<PrivacySettingResult> callback) {
        UploadContactParam param = new UploadContactParam();
        param.contactItems = new ArrayList<>();
        String allphones = "";
        for (ContactsInfo info : contactlist) {
            // Spaces are removed only for the check; the stored and hashed number keeps them. For
            // example "1 2 3" is tested as "123" but sent and hashed as "1 2 3".
            if (PhoneUtils.isMobileNumber(info.number.replace(" ", ""))) {
                ContactDTO contact = new ContactDTO();
                contact.name = info.name;
                contact.phoneNumber = new ArrayList<>();
                contact.phoneNumber.add(info.number);
                param.contactItems.add(contact);
                // Numbers are joined in list order with no separator, so the same contacts in
                // another order give a different code.
                allphones += info.number;
            }
        }
        // The hash is lowercased, so the same numbers in the same order always give the same
        // uniqueCode string.
        param.uniqueCode = Md5Utils.md5(allphones).toLowerCase();
        UserModule.sharedManager().submitContacts(param, callback);
    }

    /**
     * Sets or clears stealth toward one user, depending on the flag.
     */
    public void setStealth(String userId, boolean stealth, final ApiCallback<CommonResult> callback) {
        StealthToSBParam param = new StealthToSBParam();
        param.stealth = stealth;
        param.userId = userId;
        UserModule.sharedManager().updateStealth(param, callback);
    }

    /**
     * Offset paging of the stealth list.
     */
    public void getStealthList(int offset, final ApiCallback<StealthListResult> callback) {
        UserModule.sharedManager().listStealthUsers(new BaseOffsetParam(offset), callback);
    }

    /**
     * Delegated to the user-center controller rather than to UserModule.
     */
    public void getCertInfo(final ApiCallback<SCertNewVO> callback) {
        UserCenterProvider.obtainController().fetchCertNew(callback);
    }

    /**
     * Also delegated to the user-center controller.
     */
    public void getBadgeList(final ApiCallback<ResultBageList> callback) {
        UserCenterProvider.obtainController().fetchBadges(callback);
    }

    public void checkIconUpdate(final ApiCallback<CommonResult> callback) {
        UserModule.sharedManager().checkIconUpdate(new BaseTokenParam(), callback);
    }

    /**
     * This call takes the user id as a long, while updateApplyView takes it as a String.
     */
    public void createApplyView(long userId, final ApiCallback<CommonResult> callback) {
        CreateApplyViewParam param = new CreateApplyViewParam();
        param.userId = userId;
        UserModule.sharedManager().createApplyView(param, callback);
    }

    /**
     * The type argument is sent as toState.
     */
    public void updateApplyView(String userId, String messageId, int type, final ApiCallback<CommonResult> callback) {
        UpdateApplyViewParam param = new UpdateApplyViewParam();
        param.userId = userId;
        param.messageId = messageId;
        param.toState = type;
        UserModule.sharedManager().submitApplyView(param, callback);
    }

    /**
     * Maps the arguments onto the complaint param: chatRoomId goes to sessionId and remark to
     * desc. The ids for targets that do not apply are sent as whatever the caller passed, null
     * included.
     */
    public void submitComplaint(ArrayList<String> url, String type, String remark, String userId, String momentId, String commentId, String chatRoomId, final ApiCallback<CommonResult> callback) {
        PostComplainParam param = new PostComplainParam();
        param.setImages(url);
        param.setType(type);
        param.userId = userId;
        param.momentId = momentId;
        param.commentId = commentId;
        param.sessionId = chatRoomId;
        param.desc = remark;
        UserModule.sharedManager().submitUserComplaint(param, callback);
    }

    /**
     * Praises or un-praises one image, depending on the flag.
     */
    public void praiseImage(String id, boolean isPraise, final ApiCallback<CommonResult> callback) {
        PutImagePraiseParam param = new PutImagePraiseParam();
        param.setId(id);
        param.setPraise(isPraise);
        UserModule.sharedManager().praiseImage(param, callback);
    }

    /**
     * The ids are sent in the given list order.
     */
    public void orderImages(ArrayList<String> imageIds, final ApiCallback<CommonResult> callback) {
        PutImageOrder param = new PutImageOrder();
        param.setIds(imageIds);
        UserModule.sharedManager().orderImage(param, callback);
    }

    /**
     * opType is sent exactly as given.
     */
    public void updateBlack(String opType, String targetId, final ApiCallback<CommonResult> callback) {
        OpBlackParam param = new OpBlackParam();
        param.opType = opType;
        param.targetId = targetId;
        UserModule.sharedManager().updateBlackUser(param, callback);
    }

    /**
     * Lists the user's own labels with a bare token param.
     */
    public void listUserLabels(final ApiCallback<UserLabelListResult> callback) {
        BaseTokenParam param = new BaseTokenParam();
        UserModule.sharedManager().listUserLabels(param, callback);
    }

    /**
     * Attaches the named labels to the target user.
     */
    public void addUserLabelToUser(String targetId, ArrayList<String> labelNames, final ApiCallback<UserLabelListResult> callback) {
        PutUserLabelUserAddParam param = new PutUserLabelUserAddParam();
        param.setTargetId(targetId);
        param.setLabelNames(labelNames);
        UserModule.sharedManager().addUserLabelToUser(param, callback);
    }

    /**
     * memo is sent as the memo name and memoDesc as the description. The local memo map is not
     * updated here; reloadMemo refreshes it.
     */
    public void saveLabelMemo(String targetId, String memoDesc, String memo, final ApiCallback<UserLabelListResult> callback) {
        PutUserLabelMemoParam param = new PutUserLabelMemoParam();
        param.setTargetId(targetId);
        param.setMemoname(memo);
        param.setDesc(memoDesc);
        UserModule.sharedManager().saveLabelMemo(param, callback);
    }

    /**
     * Empties the map in place without making a request, so getMemo returns "" until the next
     * load.
     */
    public void clearMemo() {
        if (memoMap != null) {
            memoMap.clear();
        }
    }

    /**
     * Replaces the map on success with no broadcast; on failure the previous map is kept.
     */
    public void loadMemo() {
        BaseTokenParam param = new BaseTokenParam();
        UserModule.sharedManager().queryLabelMemo(param, new ApiCallback<GetMemoResult>() {
            @Override
            public void onSuccess(GetMemoResult result) {
                memoMap = result;
            }
        });
    }

    /**
     * Starts three independent requests with no ordering between them: memos, the emoji sticker
     * list and first-login data.
     */
    public void loadSmileysAndFirstLogin() {
        loadMemo();
        NimComponents.getNimController().getEmojiList(new ApiCallback<SEmojiResult>() {
            @Override
            public void onSuccess(SEmojiResult result) {
                SmileyManager.getInstance().setSticker(result.emojis);
            }
        });
        // A failed first-login fetch marks the greet list as loaded; a successful one copies
        // finishGreetInit.
        ConfigComponent.getConfigController().fetchFirstLogin(new ApiCallback<SUserFirstLoginVO>() {
            @Override
            public void onSuccess(SUserFirstLoginVO result) {
                // A null result leaves the greet flag as it was.
                if (result != null) {
                    GreetInitChecker.getInstance().setGreetListLoaded(result.finishGreetInit);
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                GreetInitChecker.getInstance().setGreetListLoaded(true);
            }
        });
    }

    /**
     * Returns "" when the id is unknown or the map is null; a null value stored under a known id
     * is returned as null.
     */
    public String getMemo(String userId) {
        if (memoMap != null && memoMap.containsKey(userId)) {
            return memoMap.get(userId);
        }
        return "";
    }

    /**
     * Same request as loadMemo, but on success it also sends two broadcasts so that memo lists and
     * chat user info reload with the new names.
     */
    public void reloadMemo() {
        BaseTokenParam param = new BaseTokenParam();
        UserModule.sharedManager().queryLabelMemo(param, new ApiCallback<GetMemoResult>() {
            @Override
            public void onSuccess(GetMemoResult result) {
                memoMap = result;
                LocalBroadcasts.sendAction("Broadcast_UPDATE_MEMO_LIST");
                LocalBroadcasts.sendAction("BC_MESSAGE_USERINFO_RELOAD");
            }
        });
    }

    /**
     * Fetches the memo labels for one target user.
     */
    public void getUserLabelMemoLabels(String targetId, final ApiCallback<SMemoLabelVO> callback) {
        GetUserLabelMemoLabelsParam param = new GetUserLabelMemoLabelsParam();
        param.setTargetId(targetId);
        UserModule.sharedManager().queryMemoLabels(param, callback);
    }

    /**
     * Creates a new label with the given name.
     */
    public void addUserLabel(String labelName, final ApiCallback<SUserLabelVO> callback) {
        PutUserLabelAddParam param = new PutUserLabelAddParam();
        param.setName(labelName);
        UserModule.sharedManager().addUserLabel(param, callback);
    }

    /**
     * Deletes one label by its id.
     */
    public void deleteUserLabel(String id, final ApiCallback<CommonResult> callback) {
        DeleteUserLabelDeleteParam param = new DeleteUserLabelDeleteParam();
        param.setId(id);
        UserModule.sharedManager().deleteUserLabel(param, callback);
    }

    /**
     * Removes one target from one label.
     */
    public void deleteUserLabelTarget(String labelId, String targetId, final ApiCallback<CommonResult> callback) {
        DeleteUserLabelTargetDeleteParam param = new DeleteUserLabelTargetDeleteParam();
        param.setLabelId(labelId);
        param.setTargetId(targetId);
        UserModule.sharedManager().deleteUserLabelTarget(param, callback);
    }

    /**
     * Renames one label by its id.
     */
    public void renameUserLabel(String id, String labelName, final ApiCallback<SUserLabelVO> callback) {
        PutUserLabelRenameParam param = new PutUserLabelRenameParam();
        param.setId(id);
        param.setName(labelName);
        UserModule.sharedManager().renameUserLabel(param, callback);
    }

    /**
     * Adds several targets to one label.
     */
    public void addUserLabelTarget(String labelId, ArrayList<String> idList, final ApiCallback<UserLabelTargetAddResult> callback) {
        PutUserLabelTargetAddParam param = new PutUserLabelTargetAddParam();
        param.setLabelId(labelId);
        param.setTargetIds(idList);
        UserModule.sharedManager().addUserLabelTarget(param, callback);
    }

    /**
     * Time-paged black list through listBlackUsers.
     */
    public void listBlackUsers(long time, final ApiCallback<SUserBriefListVO> callback) {
        BlackListParam param = new BlackListParam();
        param.time = time;
        UserModule.sharedManager().listBlackUsers(param, callback);
    }

    /**
     * Builds the same param as listBlackUsers but sends it to the manager's listVanishUsers call.
     */
    public void listBlackUsersSince(long time, final ApiCallback<SUserBriefListVO> callback) {
        BlackListParam param = new BlackListParam();
        param.time = time;
        UserModule.sharedManager().listVanishUsers(param, callback);
    }

    /**
     * Same time param again, sent to listBlackAliases.
     */
    public void queryBlackAliases(long time, final ApiCallback<SUserBriefListVO> callback) {
        BlackListParam param = new BlackListParam();
        param.time = time;
        UserModule.sharedManager().listBlackAliases(param, callback);
    }

    /**
     * Reads the chat privacy settings.
     */
    public void queryChatPrivacy(final ApiCallback<SPrivacyChatVO> callback) {
        BaseTokenParam param = new BaseTokenParam();
        UserModule.sharedManager().queryChatPrivacy(param, callback);
    }

    /**
     * The id is fixed at 8 here, and the accept-all flag and the list are sent together.
     */
    public void updateChatPrivacyAll(boolean acceptAll, ArrayList<String> chatPrivacy, final ApiCallback<CommonResult> callback) {
        UpdateChatPrivacyParam param = new UpdateChatPrivacyParam();
        param.id = 8;
        param.chatPrivacy2 = chatPrivacy;
        param.chatAcceptAll = acceptAll;
        UserModule.sharedManager().savePrivacy(param, callback);
    }

    /**
     * The toggle string goes to chatPrivacy and boolAll to on; chatPrivacy2 and chatAcceptAll stay
     * unset.
     */
    public void updateChatPrivacy(int id, String toggle, boolean boolAll, final ApiCallback<CommonResult> callback) {
        UpdateChatPrivacyParam param = new UpdateChatPrivacyParam();
        param.on = boolAll;
        param.id = id;
        param.chatPrivacy = toggle;
        UserModule.sharedManager().savePrivacy(param, callback);
    }

    /**
     * The three values are passed to the param constructor in the order received, then saved
     * through the same savePrivacy call.
     */
    public void updateAvChatPrivacy(String on, String value, boolean onToggle, final ApiCallback<CommonResult> callback) {
        UpdateAvChatPrivacyParam param = new UpdateAvChatPrivacyParam(on, value, onToggle);
        UserModule.sharedManager().savePrivacy(param, callback);
    }

    /**
     * Contact and content are sent as given.
     */
    public void submitFeedback(String contact, String content, final ApiCallback<CommonResult> callback) {
        PostFeedbackParam param = new PostFeedbackParam();
        param.contact = contact;
        param.content = content;
        UserModule.sharedManager().submitFeedback(param, callback);
    }

    /**
     * Clears every message with a bare token param.
     */
    public void clearAllMessages(final ApiCallback<CommonResult> callback) {
        UserModule.sharedManager().clearAllMessages(new BaseTokenParam(), callback);
    }

    /**
     * Read-only query with a bare token param.
     */
    public void queryMySweet(final ApiCallback<SMySweetVO> callback) {
        UserModule.sharedManager().queryMySweet(new BaseTokenParam(), callback);
    }

    /**
     * The chat type enum is placed on the param as it is.
     */
    public void queryCanChat(String targetUserId, ChatTypeEnum chatType, final ApiCallback<SCanChatVO> callback) {
        GetUserCanChatParam param = new GetUserCanChatParam();
        param.userId = targetUserId;
        param.chatType = chatType;
        UserModule.sharedManager().queryCanChat(param, callback);
    }

    /**
     * The tips key is wrapped in its own param type; loadP2PTips calls this with a fixed key.
     */
    public void queryMsgTips(String tipsKey, final ApiCallback<SAndroidMsgTipsVO> callback) {
        UserModule.sharedManager().queryMsgTips(new GetAdaptAndroidMsgtipsParam(tipsKey), callback);
    }

    /**
     * The tip banner of a private chat: the server's first message tip under the "im_p2p" key (its
     * text, and its warning as the link title to its address), or null when there is none. The
     * tips are asked for on every call, whatever the flag.
     */
    public void loadP2PTips(boolean refresh, final ApiCallback<STabLinkConfig> callback) {
        queryMsgTips("im_p2p", new ApiCallback<SAndroidMsgTipsVO>() {
            @Override
            public void onSuccess(SAndroidMsgTipsVO data) {
                STabLinkConfig config = null;
                if (data != null && data.getTipList() != null && !data.getTipList().isEmpty()) {
                    MsgTip tip = data.getTipList().get(0);
                    config = new STabLinkConfig(0, tip.getTips(), tip.getWarn(), tip.getUrl());
                }
                callback.onSuccess(config);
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

    /**
     * Lists interests without a chat, using a bare token param.
     */
    public void listNoChatInterests(final ApiCallback<SInterestLessVO> callback) {
        UserModule.sharedManager().listNoChatInterests(new BaseTokenParam(), callback);
    }

    /**
     * The ids are wrapped in a batch param.
     */
    public void batchUpdateInterest(ArrayList<String> ids, final ApiCallback<CommonResult> callback) {
        UserModule.sharedManager().batchUpdateInterest(new UserInterestBatchParam(ids), callback);
    }

    /**
     * Private; recordChatBehavior is its only caller here.
     */
    private void recordBehavior(PutBehaviorRecordCommonParam param, final ApiCallback<CommonResult> callback) {
        UserModule.sharedManager().recordBehavior(param, callback);
    }

    /**
     * Records a "chat_to_user" behaviour. The greet type is set only when vest is false, so with
     * vest true and slider 2 no greet type is sent.
     */
    public void recordChatBehavior(String userId, boolean vest, int slider, final ApiCallback<CommonResult> callback) {
        PutBehaviorRecordCommonParam putBehaviorRecordCommonParam = new PutBehaviorRecordCommonParam("chat_to_user");
        putBehaviorRecordCommonParam.setTargetUserId(userId);
        putBehaviorRecordCommonParam.setVest(vest);
        if (!vest) {
            putBehaviorRecordCommonParam.setGreetType(slider);
        }
        recordBehavior(putBehaviorRecordCommonParam, callback);
    }

    /**
     * The token is sent through the manager's sendUmengToken call.
     */
    public void updateXgToken(String token, final ApiCallback<CommonResult> callback) {
        XGTokenParam param = new XGTokenParam();
        param.token = token;
        UserModule.sharedManager().sendUmengToken(param, callback);
    }

    /**
     * isClearAll true sends "delete" with the uid, and false sends "add".
     */
    public void setVanishOption(boolean isClearAll, String uid, final ApiCallback<CommonResult> callback) {
        if (isClearAll) {
            UserModule.sharedManager().setVanishOption(new PutVanishOptionParam("delete", uid), callback);
        } else {
            UserModule.sharedManager().setVanishOption(new PutVanishOptionParam("add", uid), callback);
        }
    }

    /**
     * where is sent as the from field and uid as targetId.
     */
    public void submitImRisk(String content, String uid, String where, final ApiCallback<CommonResult> callback) {
        RiskWordParam param = new RiskWordParam();
        param.content = content;
        param.targetId = uid;
        param.from = where;
        UserModule.sharedManager().submitImRisk(param, callback);
    }

    /**
     * Reads the signed-in user's own love result.
     */
    public void querySelfLoveResult(final ApiCallback<SelfLoveResult> callback) {
        BaseTokenParam param = new BaseTokenParam();
        UserModule.sharedManager().querySelfLoveResult(param, callback);
    }

    /**
     * Reads another user's love result, picked by target id.
     */
    public void queryUserLoveResult(String userId, final ApiCallback<UserLoveResult> callback) {
        GetUserLoveParam param = new GetUserLoveParam();
        param.targetId = userId;
        UserModule.sharedManager().queryUserLoveResult(param, callback);
    }

    /**
     * Sends the open flag as given.
     */
    public void saveLovePrivacy(boolean open, final ApiCallback<SLovePrivacyResult> callback) {
        SLovePrivacyParam param = new SLovePrivacyParam();
        param.open = open;
        UserModule.sharedManager().saveLovePrivacy(param, callback);
    }

    /**
     * Both the user id and the session id go into one check request.
     */
    public void checkBlackUser(String userId, String sessionId, final ApiCallback<SGroupCheckBlackVO> callback) {
        GetBlackCheckParam param = new GetBlackCheckParam();
        param.userId = userId;
        param.sessionId = sessionId;
        UserModule.sharedManager().checkBlackUser(param, callback);
    }

    /**
     * Read-only query with a bare token param.
     */
    public void queryDenyInfo(final ApiCallback<SUserDenyVO> callback) {
        BaseTokenParam param = new BaseTokenParam();
        UserModule.sharedManager().queryDenyInfo(param, callback);
    }

    /**
     * The id passed in is sent as imageId.
     */
    public void complainImage(String momentId, final ApiCallback<CommonResult> callback) {
        PostImageComplainParam param = new PostImageComplainParam();
        param.imageId = momentId;
        UserModule.sharedManager().complainImage(param, callback);
    }

    /**
     * Asks the server to enter a chat of the given type. Only after it succeeds does it write the
     * two tips and open the private chat; on failure nothing is written and no chat screen opens.
     */
    public void enterChat(final Activity activity, ChatTypeEnum type, final String userId, final String acceptTip, final String enterTip, final ApiCallback<CommonResult> callback) {
        PostCEnterChatVO param = new PostCEnterChatVO();
        param.chatType = type;
        param.userId = userId;
        ApiCallback<CommonResult> chatCallback = new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult result) {
                // The caller's onSuccess runs before the tips are written and before the chat
                // screen is opened.
                callback.onSuccess(result);
                // Keep the first tip in the local history; the second is sent silently and then removed locally
                if (!TextUtils.isEmpty(acceptTip) && !TextUtils.isEmpty(enterTip)) {
                    IMMessage acceptTipMessage = MessageBuilder.createTipMessage(userId, SessionTypeEnum.P2P);
                    acceptTipMessage.setContent(acceptTip);
                    CustomMessageConfig acceptTipConfig = new CustomMessageConfig();
                    // Push, roaming, self-sync and unread counting are all disabled, so the tip
                    // leaves no badge and no copy on other devices.
                    acceptTipConfig.enablePush = false;
                    acceptTipConfig.enableRoaming = false;
                    acceptTipConfig.enableSelfSync = false;
                    acceptTipConfig.enableUnreadCount = false;
                    acceptTipMessage.setConfig(acceptTipConfig);
                    // The tip is marked as successful so it does not show as pending; it is saved
                    // locally without being sent.
                    acceptTipMessage.setStatus(MsgStatusEnum.success);
                    NIMClient.getService(MsgService.class).saveMessageToLocal(acceptTipMessage, false);
                    IMMessage enterTipMessage = MessageBuilder.createTipMessage(userId, SessionTypeEnum.P2P);
                    enterTipMessage.setContent(enterTip);
                    CustomMessageConfig enterTipConfig = new CustomMessageConfig();
                    enterTipConfig.enablePush = false;
                    enterTipConfig.enableUnreadCount = false;
                    enterTipConfig.enableSelfSync = false;
                    enterTipConfig.enableRoaming = false;
                    enterTipMessage.setConfig(enterTipConfig);
                    // The enter tip is sent with the same options disabled, and its local copy is
                    // then deleted.
                    NIMClient.getService(MsgService.class).sendMessage(enterTipMessage, false);
                    NIMClient.getService(MsgService.class).deleteChattingHistory(enterTipMessage);
                }
                // The chat screen opens 100 ms later on the app handler, whether or not tips were
                // written; the activity is captured until then.
                AppApplicationLike.getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        NimComponents.getNimFlow().startPrivateChat(activity, userId, null);
                    }
                }, 100L);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        };
        UserModule.sharedManager().enterChat(param, chatCallback);
    }

    /**
     * Queries the frozen state of one user by id.
     */
    public void queryFrozen(String userId, final ApiCallback<SUserFrozenVO> callback) {
        GetUserIdParam param = new GetUserIdParam();
        param.userId = userId;
        UserModule.sharedManager().queryFrozen(param, callback);
    }

    /**
     * Reads another user's base profile; the result does not replace currentUser.
     */
    public void queryUserById(String userId, final ApiCallback<BaseUserVO> callback) {
        GetUserParam param = new GetUserParam();
        param.id = userId;
        UserModule.sharedManager().queryUserBase(param, callback);
    }

    /**
     * Anonymous albums go through userApi, unlike submitImage, which uses the shared manager.
     */
    public void createAlbum(CreateFurPicParam param, final ApiCallback<UserImageListResult> callback) {
        userApi.createAnonymousAlbum(param, callback);
    }

    /**
     * Uses the userApi anonymous-album delete, unlike deletePic.
     */
    public void deleteImage(String albumId, final ApiCallback<CommonResult> callback) {
        DeletePicParam param = new DeletePicParam();
        param.id = albumId;
        userApi.deleteAnonymousAlbum(param, callback);
    }

    /**
     * The id passed in is sent as imageId to the anonymous-album complaint call.
     */
    public void reportImage(String userId, final ApiCallback<CommonResult> callback) {
        PostImageComplainParam param = new PostImageComplainParam();
        param.imageId = userId;
        userApi.complainAnonymousAlbum(param, callback);
    }

    /**
     * Forwards the param unchanged to the anonymous-album fire call.
     */
    public void fireAlbum(PutFirePicParam param, final ApiCallback<CommonResult> callback) {
        userApi.fireAnonymousAlbum(param, callback);
    }

    /**
     * start is the offset for paging the results.
     */
    public void searchUsers(String key, int start, final ApiCallback<SearchResult> callback) {
        SearchUserParam param = new SearchUserParam();
        param.key = key;
        param.offset = start;
        userApi.searchInterestUsers(param, callback);
    }

    /**
     * The userId argument is sent as the ids field.
     */
    public void searchClubMessages(String key, int start, String userId, final ApiCallback<SearchResult> callback) {
        SearchClubMessageParam param = new SearchClubMessageParam();
        param.key = key;
        param.offset = start;
        param.ids = userId;
        userApi.searchMessageUsers(param, callback);
    }

    /**
     * type is sent alongside the key and the offset.
     */
    public void searchClubUsers(String key, int start, String type, final ApiCallback<SearchClubResult> callback) {
        SearchClubUserParam param = new SearchClubUserParam();
        param.key = key;
        param.offset = start;
        param.type = type;
        userApi.searchClubUsers(param, callback);
    }

    /**
     * The id string is sent as it is.
     */
    public void filterInterestIds(String ids, final ApiCallback<InterestFilterResult> callback) {
        InterestFilterParam param = new InterestFilterParam();
        param.ids = ids;
        userApi.filterInterestIds(param, callback);
    }

    /**
     * Read-only request with a bare token param.
     */
    public void getTempVisitCode(final ApiCallback<SUserCodeVO> callback) {
        BaseTokenParam param = new BaseTokenParam();
        userApi.getTempVisitCode(param, callback);
    }

    /**
     * The user id is sent as the id field.
     */
    public void submitBegTruth(String userId, final ApiCallback<CommonResult> callback) {
        PostBegTruth param = new PostBegTruth();
        param.id = userId;
        userApi.postBegTruth(param, callback);
    }

    /**
     * Offset paging of beg applies.
     */
    public void getBegApplyList(int offset, final ApiCallback<BegApplyListResult> callback) {
        userApi.getBegApplyList(new BaseOffsetParam(offset), callback);
    }

    /**
     * Reports wish status as 是 or 否 plus the wish hand-up count to analytics; there is no caller
     * callback, and a failed request changes nothing.
     */
    public void reportGioInfo() {
        userApi.getGioInfo(new ApiCallback<SGioInfoVO>() {
            @Override
            public void onSuccess(SGioInfoVO result) {
                GrowingTracker.setPeopleText("wish_status", result.getHasWish() ? "是" : "否");
                GrowingTracker.setPeopleNumber("wish_handup_amount", Integer.valueOf(result.getWishFollowCount()));
            }
        });
    }

    /**
     * The image id is wrapped in its own param.
     */
    public void putPhotoCompare(String imageId, final ApiCallback<CommonResult> callback) {
        userApi.putPhotoCompare(new PutPhotoCompareParam(imageId), callback);
    }

    /**
     * Goes through the shared manager's submitNewImage call, not the anonymous album.
     */
    public void submitImage(CreateFurPicParam param, final ApiCallback<UserImageListResult> callback) {
        UserModule.sharedManager().submitNewImage(param, callback);
    }

    /**
     * Reads unread counts per message group.
     */
    public void queryGroupUnread(final ApiCallback<GetMsgGroupUnreadResult> callback) {
        UserModule.sharedManager().queryGroupUnread(new BaseTokenParam(), callback);
    }

    /**
     * The setting string is wrapped in its own param.
     */
    public void updateWaterSetting(String setting, final ApiCallback<CommonResult> callback) {
        userApi.updateWaterSetting(new PutUserSettingWaterParam(setting), callback);
    }

    /**
     * The same VO type serves as the request body here.
     */
    public void updateSugarId(String sugarId, final ApiCallback<SUpdateSugarIdVO> callback) {
        userApi.updateSugarId(new SUpdateSugarIdVO(sugarId), callback);
    }

    /**
     * 头像上传凭证：服务器发放的上传参数（/api/oss/upload-params）
     */
    public void getQiNiuHeadToken(BaseTokenParam param, final APICallback callback) {
        // A new api proxy is created on each call. Only success and failure are passed on to the
        // caller; onFinish is not forwarded.
        ApiProxyFactory.create(OssParamsApi.class).requestOssParams(param, new ApiCallback<OssParamsResult>() {
            @Override
            public void onSuccess(OssParamsResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }
        });
    }

    /**
     * 提交认证资料：按 CertInputActivity 的分组（与 /api/cert/info 读回的字段相同）放入申请，
     * 本人照片 30000 的 url/furUrl 为 images/images2，证件 8104、手持验证码 8102、朋友圈截图 8101、补充 8103
     */
    public void submitCert(String desc, HashMap<Integer, ArrayList<CCreatePicItem>> picsByType, ApiCallback callback) {
        CertParam param = new CertParam();
        param.otherDesc = desc;
        // HashMap iteration order is not defined, so the order of the groups is not fixed, but
        // pictures within one group keep their list order. A null key throws when the switch
        // unboxes it.
        for (Map.Entry<Integer, ArrayList<CCreatePicItem>> group : picsByType.entrySet()) {
            for (CCreatePicItem pic : group.getValue()) {
                switch (group.getKey()) {
                    case 30000:
                        // Both lists get one entry per picture, so for two pictures images and
                        // images2 each hold two entries with matching positions.
                        param.images.add(pic.url);
                        param.images2.add(pic.furUrl);
                        break;
                    case 8104:
                        param.self1Images.add(pic.url);
                        break;
                    case 8102:
                        param.self2Images.add(pic.url);
                        break;
                    case 8101:
                        param.self3Images.add(pic.url);
                        break;
                    case 8103:
                        param.otherImages.add(pic.url);
                        break;
                    // Pictures under any other key are dropped without an error.
                    default:
                        break;
                }
            }
        }
        // The raw callback is passed straight through to the post.
        userApi.postCert(param, callback);
    }
}
