/*
 * Turns push and in-app message payloads into screen navigation. dispatchJump first reads the
 * payload's redirect type, which may open a screen at once or rewrite the action type. It then
 * either opens the screen for that type on the current activity or, when the app is not in the
 * running state, hands the entity to the welcome screen through an intent. routeJump sets the
 * action type from the message source before calling dispatchJump, and dispatchRedirect handles a
 * MessageRedirect directly without the running-state check. Tab switches go through openMainTab,
 * which stores the chosen tab, starts home and broadcasts the tab; several paths also set the
 * shared NewMsgFragment.pendingTab value before the message broadcast.
 */
package club.brivoza.app.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.arrangement.ArrangementModule;
import club.brivoza.app.arrangement.WishCardHelper;
import club.brivoza.app.arrangement.ui.activity.WishEditActivity;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.club.ui.fragment.NewMsgFragment;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.tracking.ParamKeys;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ResultCallback;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.moment.model.menum.EnumMomentPostType;
import club.brivoza.app.moment.ui.activity.MyMomentListActivity;
import club.brivoza.app.moment.ui.activity.JumpMomentCommentActivity;
import club.brivoza.app.moment.ui.activity.TopicMomentActivity;
import club.brivoza.app.moment.ui.activity.JumpMomentCommentDetailActivity;
import club.brivoza.app.moment.ui.activity.MomentDetailActivity;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.push.model.EnumJumpActionType;
import club.brivoza.app.push.model.EnumJumpFromType;
import club.brivoza.app.push.model.JumpActionEntity;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.MessageRedirect;
import club.brivoza.app.user.ui.activity.InterestMainActivity;
import club.brivoza.app.usercenter.UserCenterProvider;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import club.brivoza.app.usercenter.ui.activity.CertRealSuccessActivity;
import club.brivoza.app.usercenter.ui.activity.EditUserActivity;
import club.brivoza.app.wallet.WalletDialogs;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.custom.LoadingHelper;
import com.obvatra.nim.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.entity.MomentTopicEntity;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.orhanobut.hawk.Hawk;
import com.umeng.message.entity.UMessage;

/**
 * Holds only static members, so every call shares the same pendingLaunchJump flag and the same
 * NewMsgFragment and Hawk values that the methods write.
 */
public class PushJumpHandler {

    public static UMessage lastPushMessage;
    /**
     * Set to true only on the deferred path in dispatchJump, when the entity is handed to
     * WelcomeActivity; nothing in this class sets it back to false.
     */
    public static boolean pendingLaunchJump = false;

    /**
     * Overwrites entity.type from where the entity came from: an IM message source gives
     * MSG_CENTER_IM whatever the message count, and any other source gives MSG_CENTER_SYS. A
     * redirect on the entity can still change the type again inside dispatchJump, and the push
     * message argument is passed as null.
     */
    public static void routeJump(Context context, JumpActionEntity entity) {
        if (entity.from == EnumJumpFromType.IM_MSG) {
            if (entity.messages != null && entity.messages.size() <= 1) {
                entity.type = EnumJumpActionType.MSG_CENTER_IM;
            } else {
                entity.type = EnumJumpActionType.MSG_CENTER_IM;
            }
        } else {
            entity.type = EnumJumpActionType.MSG_CENTER_SYS;
        }

        dispatchJump(context, entity, null);
    }

    /**
     * Runs in two stages. First, a redirect type may open a screen at once or rewrite entity.type;
     * only the in-call case returns early, so the second stage still runs afterwards with whatever
     * type is then set. Second, the type is acted on in place or deferred to WelcomeActivity,
     * depending on the app state. A null entity is ignored.
     */
    public static void dispatchJump(Context context, JumpActionEntity entity, UMessage uMessage) {
        if (entity == null) return;


        if (entity.redirect != null && entity.redirect.type != null) {
            switch (entity.redirect.type) {
                case sys_message:
                    entity.type = EnumJumpActionType.MSG_CENTER_SYS;
                    break;
                case msg_chat:
                case msg_vest_chat:
                    // While AppApplicationLike.isAVChatOnResume is true the whole jump is dropped,
                    // including the second stage.
                    if (AppApplicationLike.isAVChatOnResume) return;
                    // IM消息+系统消息， 消息中心
                    if (entity.redirect.type.getValue().equals("msg_chat")) {
                        NewMsgFragment.pendingTab = 0;
                    } else {
                        NewMsgFragment.pendingTab = 1;
                    }
                    LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_MSG");
                    ClubHost.currentFlow().startMainTab(context, "消息");
                    break;
                // Both revive types select sub-tab 3 and go through openMainTab, which also stores
                // the tab in Hawk, unlike the chat cases above that call startMainTab directly.
                case revive_moment_pic:
                case revive_moment_pic_register:
                    //消息
                    NewMsgFragment.pendingTab = 3;
                    LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_MSG");
                    openMainTab(context, "消息", "");
                    break;
                // Only brings the app forward: type NONE makes the second stage start the main
                // screen with no specific target.
                case awake_app:
                    //唤醒 直接进入app，
                    entity.type = EnumJumpActionType.NONE;
                    break;
                // my_interest and my_wish only rewrite the type and leave opening the screen to
                // the second stage.
                case my_interest:
                    entity.type = EnumJumpActionType.MY_INTEREST;
                    break;
                case my_wish:
                    entity.type = EnumJumpActionType.MY_CARD;
                    break;
                case sg_route:
                    //我的
                    openMainTab(context, "我的", "");
                    break;
                case upload_image:
                    //1.切到我的
                    //2.显示上传头像
                    openMainTab(context, "我的", "");
                    LocalBroadcasts.sendAction("MY_UPLOAD_PHOTO");
                    break;
            }
        }

        // Jumps run in place only when mAppState equals APP_STATE_IS_RUNNING. Any other value stores the entity in an
        // intent for WelcomeActivity.
        if (AppApplicationLike.mAppState == AppApplicationLike.APP_STATE_IS_RUNNING) {
            // Prefers the passed context when it is an Activity, and otherwise falls back to the
            // last activity recorded by the application, because most targets below take an
            // Activity.
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (AppApplicationLike.lastActivity != null) {
                activity = AppApplicationLike.lastActivity;
            }
            // With no type or no activity, the type is forced to NONE and the main screen is
            // started from the original context, which may not be an Activity.
            if (entity.type == null || activity == null) {
                entity.type = EnumJumpActionType.NONE;
                ClubHost.currentFlow().startMainTabForJump(context, entity);
                return;
            }
            switch (entity.type) {
                case MSG_CENTER_IM:
                    //消息中心
                    // IM消息+系统消息， 消息中心
                    NewMsgFragment.pendingTab = -1;
                    LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_MSG");
                    ClubHost.currentFlow().startMainTab(activity, "消息");
                    break;
                case MSG_CENTER_SYS:
                    //系统消息
                    // 直接进入系统通知列表
                    NewMsgFragment.pendingTab = 3;
                    LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_MSG");
                    ClubHost.currentFlow().startMainTab(activity, "消息");
                    break;
                // Expects entity.messages to be non-null with at least one entry, and uses only
                // the first. A P2P session opens a chat with its session id, a Team session opens
                // the message tab, and other session types do nothing.
                case P2P_IM:
                    //普通单聊
                    IMMessage message = entity.messages.get(0);
                    if (message != null) {
                        switch (message.getSessionType()) {
                            case P2P:
                                SessionHelper.startP2PSession(activity, message.getSessionId());
                                break;
                            case Team:
                                ClubHost.currentFlow().startMainTab(activity, "消息");
                                break;
                        }
                    }
                    break;
                case SUGAR:
                    //sugar页面
                    openMainTab(activity, "SUGAR", null);
                    break;
                // The moment square cases all open the "显摆" main tab and differ only in the moment
                // sub-tab key carried by the broadcast.
                case MOMENT_SQUARE_NEARBY:
                    openMainTab(activity, "显摆", "tab_nearby");
                    break;
                case MOMENT_SQUARE_HOT:
                    openMainTab(activity, "显摆", "tab_hot");
                    break;
                case MOMENT_SQUARE_RECOMMEND:
                    openMainTab(activity, "显摆", "tab_recommend");
                    break;
                case MOMENT_SQUARE_NEWEST:
                    openMainTab(activity, "显摆", "tab_allWorld");
                    break;
                case MOMENT_TOPIC:
                    openMainTab(activity, "显摆", "tab_topic");
                    break;
                case MOMENT_INTEREST:
                    //关注tab
                    openMainTab(activity, "显摆", "tab_focus");
                    break;
                case INTERESTED_LIST:
                    //对我感兴趣的列表
                    InterestMainActivity.Companion.startWithTab(activity, "INTEREST_FOR_ME");
                    break;
                case INTEREST_LIST:
                    //我感兴趣的列表
                    InterestMainActivity.Companion.startWithTab(activity, "MY_INTEREST");
                    break;
                case MY_INTEREST:
                    //我感兴趣
                    UserModule.sharedFlow().openInterest(activity);
                    break;
                case MY_CARD:
                    //心愿
                    ArrangementModule.Companion.getNavigator().openMyCardWithContext(activity);
                    break;
                case CERT:
                    //认证中心
                    UserModule.sharedFlow().openCertCenter(activity);
                    break;
                case EDIT_INFO:
                    //编辑资料
                    EditUserActivity.newInstance(activity);
                    break;
                case USER_DETAIL:
                    //个人详情    id
                    UserModule.sharedFlow().openUserDetail(activity, entity.id, EnterPathEnum.other);
                    break;
                case MOMENT_MY:
                    //我的动态
                    MyMomentListActivity.Companion.launch(activity);
                    break;
                // Image, video and current-moment posts all make the same permission-check call,
                // with a null second argument, an empty list and false.
                case POST_MOMENT_IMAGE:
                    //发表图片动态
                    MomentComponent.getMomentFlow().checkPostPermission(activity, null, new java.util.ArrayList<>(), false);
                    break;
                case POST_MOMENT_VIDEO:
                    //发表视频动态
                    MomentComponent.getMomentFlow().checkPostPermission(activity, null, new java.util.ArrayList<>(), false);
                    break;
                case POST_MOMENT_CURRENT:
                    //发表此刻动态
                    MomentComponent.getMomentFlow().checkPostPermission(activity, null, new java.util.ArrayList<>(), false);
                    break;
                case POST_WISH:
                    //发表心愿
                    WishEditActivity.Companion.start(activity, false);
                    break;
                // MAIN_REDIRECT and NONE both pass the whole entity on to the host's main-screen
                // jump.
                case MAIN_REDIRECT:
                    //默认
                    ClubHost.currentFlow().startMainTabForJump(activity, entity);
                    break;
                case NONE:
                    //直接到首页
                    ClubHost.currentFlow().startMainTabForJump(activity, entity);
                    break;
                case MOMENT_DETAIL:
                    //动态详情 id
                    MomentDetailActivity.Companion.start(activity, entity.id, false, false);
                    break;
                // Reads "action" from entity.params, so params must be non-null here. Only the
                // exact value "upload_image" switches to "我的" and sends the photo broadcast; any
                // other or empty value just opens the "我的" tab.
                case USER_CENTER:
                    //我的
                    //upload_image
                    String action = entity.params.get("action");
                    if (!TextUtils.isEmpty(action) && action.equals("upload_image")) {
                        //1.切到我的
                        //2.显示上传头像
                        openMainTab(context, "我的", "");
                        LocalBroadcasts.sendAction("MY_UPLOAD_PHOTO");
                    } else {
                        ClubHost.currentFlow().startMainTab(activity, "我的");
                    }
                    break;
                // Reuses the action variable declared in the USER_CENTER case, which is in scope
                // across the switch but is assigned again here; a missing key passes null on.
                case SETTING:
                    //设置
                    action = entity.params.get("action");
                    UserCenterProvider.obtainFlow().openSettingsFor(activity, action);
                    break;
                // The activity is copied to a final local so the callback can capture it. The
                // real-cert screen opens only after the current user loads and lacks real
                // certification; a null or already certified user leads nowhere.
                case REAL_CERT:
                    //实人认证
                    final Activity certActivity = activity;
                    UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
                        @Override
                        public void onSuccess(BaseUserVO baseUserVO) {
                            if (baseUserVO != null && !baseUserVO.hasRealCert()) {
                                UserModule.sharedFlow().openCertReal(certActivity);

                            }
                        }
                    });
                    break;
                case CERTS_CENTER:
                    UserModule.sharedFlow().openCertCenter(activity);
                    break;
                case UPLOAD_AVATAR:
                    //引导上传头像页面
                    ClubHost.currentFlow().openAvatarPicker(activity);
                    break;
                // The "type" param is passed as the title argument and "groupName" as the group,
                // using the original context rather than the resolved activity.
                case SYSTEM_MESSAGE_GROUP:
                    //群消息对接 group
                    String group = entity.params.get("groupName");
                    String groupTitle = entity.params.get("type");
                    UserModule.sharedFlow().openSysMsg(context, groupTitle, group);
                    break;
                // An empty id does nothing. An id equal to BaseConfig.uid, ignoring case (e.g.
                // "AB12" against "ab12"), opens the own-love screen, and any other id opens it for
                // that user.
                case SHARE_LOVE:
                    if (!TextUtils.isEmpty(entity.id)) {
                        if (entity.id.equalsIgnoreCase(BaseConfig.uid)) {
                            UserModule.sharedFlow().openLoveForSelf(activity);
                        } else {
                            UserModule.sharedFlow().openLoveForOther(activity, entity.id);
                        }
                    }
                    break;
                case SHARE_TEAM:
                    //q群 id
                    if (!TextUtils.isEmpty(entity.id)) {
                        NimComponents.getNimFlow().openTeamDetail(activity, entity.id);
                    }
                    break;
                // Only the id is set on the new topic entity before it is handed on.
                case COTERIE:
                    MomentTopicEntity topic = new MomentTopicEntity();
                    topic.id = entity.id;
                    NimUIKit.getSugarAppProvider().jumpMomentTopic(activity, topic);
                    break;
                case ANDROID_SETTING:
                    AppUtils.openAppSettings(activity);
                    break;
                case WISH_FOLLOWERS:
                    WishCardHelper.INSTANCE.openHandsUpForMe(activity);
                    break;
                case WISH_HANDUPS:
                    WishCardHelper.INSTANCE.openMyHandsUp(activity);
                    break;
                case APPLY_TRUTH:
                    openMainTab(context, "我的", "");
                    break;
                case APPLY_TRUTH_RESPOND:
                    UserModule.sharedFlow().openUserDetail(activity, entity.id, EnterPathEnum.other);
                    break;
                case MESSAGE_P2P:
                    //切到消息tab,进入聊天列表聊事的tab
                    NewMsgFragment.pendingTab = 0;
                    LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_MSG");
                    ClubHost.currentFlow().startMainTab(activity, "消息");
                    break;


            }
        } else {
            // Marks that a jump is waiting and opens no target screen here. The entity travels as
            // the "EXTRA_JUMP_DATA" extra, so JumpActionEntity must be a type Intent.putExtra
            // accepts, such as Serializable or Parcelable.
            pendingLaunchJump = true;
            Intent intent = new Intent();
            intent.putExtra("EXTRA_JUMP_DATA", entity);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // as the launcher starts it: from the push handler's context, which is no Activity, a new task is needed
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, WelcomeActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * Acts on a MessageRedirect directly, with no app-state check and no fallback screen; a null
     * redirect or type, or a type not listed, does nothing. Many cases cast context to Activity,
     * so for those the caller must pass an Activity or the cast throws ClassCastException.
     */
    public static void dispatchRedirect(final Context context, MessageRedirect redirect) {
        if (redirect == null || redirect.type == null) return;

        switch (redirect.type) {
            case revive_moment_pic:
            case revive_moment_pic_register:
                //消息
                NewMsgFragment.pendingTab = 3;
                LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_MSG");
                openMainTab(context, "消息", "");
                break;
            case sg_route:
                //我的
                openMainTab(context, "我的", "");
                break;
            case upload_image:
                //1.切到我的
                //2.显示上传头像
                openMainTab(context, "我的", "");
                LocalBroadcasts.sendAction("MY_UPLOAD_PHOTO");
                break;
            case icon_success:
                //认证成功页面
                Intent successIntent = new Intent(context, CertRealSuccessActivity.class);
                context.startActivity(successIntent);
                break;
            // Passes an empty id, so openCustomerService always picks the gender-based account
            // from the config.
            case kefu:
                //糖果客服
                openCustomerService(context, "");
                break;
            case user_detail:
            case female_detail:
            case male_detail:        //这三种都是进入用户信息页面
                UserModule.sharedFlow().openUserDetail(context, redirect.userId, EnterPathEnum.other);
                break;
            case certification:
                //认证中心
                UserModule.sharedFlow().openCertCenter(context);
                break;
            case my_myb:
                // 我的MYB
                PayServiceHolder.getPayFlow().openSugarCenter(context);
                break;
            // redirect.tabNew becomes the moment sub-tab; a null or empty value leaves the sub-tab
            // extra out of the broadcast.
            case moment_home:
                //动态首页
                openMainTab(context, "显摆", redirect.tabNew);
                break;
            // With both a moment id and a comment id, the comment screen opens at that comment.
            // With only a moment id, the moment detail opens. Without a moment id, nothing
            // happens.
            case moment_detail:
                //动态详情
                if (!TextUtils.isEmpty(redirect.momentId) && !TextUtils.isEmpty(redirect.commentId)) {
                    JumpMomentCommentActivity.Companion.launch((Activity) context, redirect.momentId, false, redirect.commentId);
                } else {
                    if (!TextUtils.isEmpty(redirect.momentId))
                        MomentDetailActivity.Companion.start((Activity) context, redirect.momentId, false, false);
                }
                break;
            // All three ids must be non-null; unlike moment_detail, empty strings pass this check.
            case comment_detail:
                //跳到评论
                if (redirect.momentId != null && redirect.parentCommentId != null && redirect.commentId != null) {
                    JumpMomentCommentDetailActivity.Companion.start((Activity) context, redirect.momentId, redirect.parentCommentId, redirect.commentId);
                }
                break;
            case my_sweet:
                UserCenterProvider.obtainFlow().openMySweet((Activity) context);
                break;
            case recommend:
                openMainTab(context, "推荐", "");
                break;
            case arrange_home:
                //匿名
                openMainTab(context, "匿名", "");
                break;
            case privacy_detail:
                //隐私设置
                UserModule.sharedFlow().openStealthSetting(context, false);
                break;
            // The wallet page needs the user's phone, so it opens only after the current user
            // loads asynchronously, and the context cast happens inside the callback.
            case wallet_detail:
                //进入钱包
                UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
                    @Override
                    public void onSuccess(BaseUserVO baseUserVO) {
                        if (baseUserVO != null) {
                            WalletDialogs.openWalletPage((Activity) context, baseUserVO.phone);
                        }
                    }
                });

                break;
            case moment_coterie:
                //进入话题
                if (redirect.coterie != null) {
                    SMomentTabVO tab = redirect.coterie;
                    TopicMomentActivity.Companion.start((Activity) context, tab);
                }
                break;
            case imteam_detail:
                if (!TextUtils.isEmpty(redirect.targetId)) {
                    NimComponents.getNimFlow().openTeamDetail((Activity) context, redirect.targetId);
                }
                break;
            // Passes tabNew in the second position and title in the third, the positions the
            // SYSTEM_MESSAGE_GROUP case fills with its "type" and "groupName" params.
            case group_message:
                UserModule.sharedFlow().openSysMsg(context, redirect.tabNew, redirect.title);
                break;
            // Both wish types open the same hands-up-for-me screen.
            case wish_fire_warn:
            case wish_detail:
                WishCardHelper.INSTANCE.openHandsUpForMe((Activity) context);
                break;
        }
    }


    /**
     * Sends a local broadcast carrying the main tab name. The moment sub-tab extra is added only
     * when momentTab is non-empty, so null and "" both leave it out.
     */
    public static void broadcastEnterMainTab(String mainTab, String momentTab) {
        Intent intent = new Intent("Broadcast_ENTER_MAIN_TAB");
        intent.putExtra("Broadcast_ENTER_MAIN_TAB", mainTab);
        if (!TextUtils.isEmpty(momentTab)) {
            intent.putExtra("Broadcast_ENTER_MOMENT_TAB", momentTab);
        }
        LocalBroadcasts.sendIntent(intent);
    }

    /**
     * Saves the tab name in Hawk under "SPKeys_MSG_SELECT_TAB", starts home, then sends the tab
     * broadcast. The moment-entry event with enter path "push进入" is tracked only for the "显摆" tab,
     * and it is tracked for every caller of this method.
     */
    private static void openMainTab(Context context, String tab, String momentTab) {
        Hawk.put("SPKeys_MSG_SELECT_TAB", tab);
        ClubHost.currentFlow().startHome(context);
        broadcastEnterMainTab(tab, momentTab);
        if ("显摆".equals(tab)) {
            GrowingTracker.newEventBuilder(EventNames.MOMENT_ENTER)
                    .addProperty(ParamKeys.enterPath, "push进入").track2();
        }
    }

    /**
     * Shows a loading indicator, loads the current user, then loads the config. The indicator is
     * dismissed on every exit: config success, config failure, a null user and a failed user load.
     */
    private static void openCustomerService(final Context context, final String clientId) {
        LoadingHelper.getInstance().show(context);
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(final BaseUserVO baseUserVO) {
                if (baseUserVO != null) {
                    ConfigComponent.getConfigController().loadConfig(new ResultCallback<SConfigVO>() {
                        @Override
                        public void onSuccess(SConfigVO configVO) {
                            LoadingHelper.getInstance().dismiss(context);
                            // An explicit id other than "0" keeps the default name "糖果客服"; e.g.
                            // clientId "42" chats with "42" under that name. "" or "0" for a
                            // female user takes femaleClient and femaleClientName from the config.
                            String customerServiceId = clientId;
                            String clientName = "糖果客服";
                            // an empty or "0" id falls back to the configured service account for the user's gender
                            if (TextUtils.isEmpty(clientId) || "0".equals(clientId)) {
                                if (baseUserVO.isFemale()) {
                                    customerServiceId = configVO.femaleClient;
                                    clientName = configVO.femaleClientName;
                                } else {
                                    customerServiceId = configVO.maleClient;
                                    clientName = configVO.maleClientName;
                                }
                            }

                            // If the chosen id, whether from the caller or the config, is empty,
                            // no chat starts, though the indicator has already been dismissed.
                            if (!TextUtils.isEmpty(customerServiceId)) {
                                NimComponents.getNimFlow().startPrivateChat(context, customerServiceId, clientName);

                            }
                        }

                        @Override
                        public void onFailed() {
                            LoadingHelper.getInstance().dismiss(context);
                        }
                    });
                } else {
                    LoadingHelper.getInstance().dismiss(context);
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                // The failure status message is shown as a long toast before the indicator is
                // dismissed.
                super.onFailed(status);
                ToastUtils.showLong(status.getMessage());
                LoadingHelper.getInstance().dismiss(context);
            }
        });


    }

}
