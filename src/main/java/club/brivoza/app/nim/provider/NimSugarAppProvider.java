/*
 * Adapts the chat UI kit to this app by overriding the default provider's hooks for send checks,
 * the custom-service bot, profile routing, team actions, reporting, burn-after-reading images,
 * greet lists and tracking. Most hooks forward to the app's user, config, pay, moment and IM
 * controllers and answer later through ApiCallback or NimCallback instead of returning a value.
 * The inherited caches (mTeamMap for alias sessions, mNormalTeamMap for normal teams, sg_from for
 * my team alias) are filled by getVestList, addVestInfo, initTeamSessions, loadTeamItem and
 * updateTeamAlias, and read back by addImSession, hasTeamAlias and wapperTeamItemMessage. The
 * arrangement fields are shared by requestImArrange, handleMsgSend, handleMsgIncoming and
 * getNetcallHeartbeat. initTeamCache must finish its greet-list paging before it loads team
 * sessions, and only then sets the init flag and broadcasts that everything is ready.
 */
package club.brivoza.app.nim.provider;

import club.brivoza.app.common.EventConstants;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.arrangement.ArrangementModule;
import club.brivoza.app.base.net.model.result.BooleanResult;
import club.brivoza.app.club.ui.SearchNewActivity;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.StatisEvents;
import club.brivoza.app.common.fireimage.SGBurnImageActivity;
import club.brivoza.app.common.manager.LocalMessageSaver;
import club.brivoza.app.common.manager.RedPointManager;
import club.brivoza.app.common.model.result.AppUpdateInfo;
import club.brivoza.app.common.tracking.EventBuilder;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.tracking.ParamKeys;
import club.brivoza.app.common.ui.activity.LocationSearchActivity;
import club.brivoza.app.common.ui.activity.TransActivity;
import club.brivoza.app.common.ui.activity.UpdatePromptActivity;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ResultCallback;
import club.brivoza.app.config.model.entity.ImBadWordStatusBean;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.config.model.result.RiskWordResult;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.ui.activity.MomentDetailActivity;
import club.brivoza.app.moment.ui.activity.TopicMomentActivity;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.moment.ui.activity.ForwardToUser;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.fire.FirePostActivity;
import club.brivoza.app.nim.model.entity.ImGreetListVO;
import club.brivoza.app.nim.model.param.EmojiParam;
import club.brivoza.app.nim.model.param.ImFireCreateParam;
import club.brivoza.app.nim.model.param.QuestionParam;
import club.brivoza.app.nim.model.result.ChatSessionListResult;
import club.brivoza.app.nim.model.result.GroupItemResult;
import club.brivoza.app.nim.model.result.ImArrangeResult;
import club.brivoza.app.nim.model.result.KfQuestionAnswerResult;
import club.brivoza.app.nim.model.result.SKfQuestionResult;
import club.brivoza.app.nim.model.result.STeamChatStateVO;
import club.brivoza.app.nim.teamavatar.TeamAvatarGenerator;
import club.brivoza.app.nim.ui.activity.IMPlayVideoActivity;
import club.brivoza.app.nim.ui.activity.SmileyEditActivity;
import club.brivoza.app.nim.ui.activity.TeamAitActivity;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.model.entity.SugarPayParam;
import club.brivoza.app.pay.model.result.SMybInfoVO;
import club.brivoza.app.push.PushJumpHandler;
import club.brivoza.app.photo.ui.AliyunUploader;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.ui.activity.LoginAndRegGuideActivity;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.result.SGroupCheckBlackVO;
import club.brivoza.app.user.model.result.SUserDenyVO;
import club.brivoza.app.user.ui.dialog.UserLimitDialogs;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import club.brivoza.app.utils.DialogUtils;
import club.brivoza.app.utils.ImageCacheHelper;
import club.brivoza.app.utils.SystemInfo;
import club.brivoza.app.utils.DateUtils;
import club.brivoza.app.utils.UpdateChecker;
import club.brivoza.app.utils.UserStorage;

import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.log.Logger2;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.CommonUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.custom.LoadingHelper;
import com.ch.chui.dialog.ConfirmDialogHelper;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.webview.WebHelper;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.obvatra.nim.session.action.SnapChatAction;
import com.obvatra.nim.session.action.TruthCardAction;
import com.obvatra.nim.session.extension.CandyAttachment;
import com.obvatra.nim.session.extension.CustomAttachment;
import com.obvatra.nim.session.extension.CustomAttachmentType;
import com.obvatra.nim.session.extension.EventTipsAttachment;
import com.obvatra.nim.session.extension.FireImageAttachment;
import com.obvatra.nim.session.extension.NotifierMsgAttachemt;
import com.obvatra.nim.session.extension.RedPacketAttachment;
import com.obvatra.nim.session.extension.RedPacketTipAttachment;
import com.obvatra.nim.session.extension.ShareMomentAttachment;
import com.obvatra.nim.session.extension.SnapChatAttachment;
import com.obvatra.nim.session.extension.TeamInviteAttachment;
import com.obvatra.nim.session.extension.TipMsgAttachemt;
import com.obvatra.nim.session.extension.TruthCardAttachment;
import com.obvatra.nim.session.extension.VoiceCallAttachment;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.callback.NimCallback;
import com.netease.nim.uikit.app.callback.SGFireImagePostCallback;
import com.netease.nim.uikit.app.callback.SGFireImageWatchCallback;
import com.netease.nim.uikit.app.model.BaseNotifierMsg;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.app.model.GroupUserVO;
import com.netease.nim.uikit.app.model.ImArrangeVO;
import com.netease.nim.uikit.app.model.SGFireImageItem;
import com.netease.nim.uikit.app.model.SGNotifierMsg;
import com.netease.nim.uikit.app.model.SGTeamUserItem;
import com.netease.nim.uikit.app.model.SNetcallInfoResult;
import com.netease.nim.uikit.app.model.STeamItemVO;
import com.netease.nim.uikit.app.model.TeamExtInfo;
import com.netease.nim.uikit.app.model.entity.ForwardDataEntity;
import com.netease.nim.uikit.app.model.entity.MomentTopicEntity;
import com.netease.nim.uikit.app.model.result.ChatSessionResult;
import com.netease.nim.uikit.app.model.result.TeamListResult;
import com.netease.nim.uikit.app.model.result.VestListResult;
import com.netease.nim.uikit.business.ait.AitConstants;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.ImageAction;
import com.netease.nim.uikit.business.session.actions.LocationAction;
import com.netease.nim.uikit.business.session.actions.VideoAction;
import com.netease.nim.uikit.business.session.emoji.SmileyManager;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.util.log.GrowingIMCount;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.provider.DefaultSugarAppProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.orhanobut.hawk.Hawk;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides from the default provider; hooks not overridden here keep the base behavior, and
 * several overrides below hand unhandled cases back to super.
 */
public class NimSugarAppProvider extends DefaultSugarAppProvider {
    /**
     * Last arrangement result from the server for the team session in use; there is one slot, not
     * one per session. requestImArrange, handleMsgSend and getNetcallHeartbeat replace it, and
     * cleanImArrange sets it to null.
     */
    private ImArrangeVO imArrange;
    /**
     * Normal team loaded last by loadTeamItem; updateTeamAlias edits its myUserItem in place and
     * uses its teamId as the sg_from key.
     */
    private STeamItemVO teamItem;
    /**
     * Starts true and is recomputed as status == 0 from each arrangement response; while false,
     * handleMsgIncoming and getNetcallHeartbeat skip their arrangement lookups. Only a later
     * response with status 0 sets it back to true.
     */
    private boolean arrangeAllowed = true;
    /**
     * Reset for every new message view; set after the first successful arrangement post for a
     * sessionType 3 alias team, so handleMsgSend posts that arrangement at most once per opened
     * view.
     */
    private boolean vestArrangeChecked = false;
    /**
     * Guards getBlackCheck: while a request is in flight, later calls are dropped without calling
     * their callback; onFinish clears it.
     */
    boolean blackCheckRunning = false;

    /**
     * Runs the inherited initDraft as soon as the provider is built, before any hook is called.
     */
    public NimSugarAppProvider() {
        initDraft();
    }

    /**
     * Sends the save-media tracking event with the photo path property fixed to "IM" and the
     * caller's media type.
     */
    @Override
    public void gioSaveMedia(String mediaType) {
        GrowingTracker.newEventBuilder(EventConstants.SAVE_MEDIA).addProperty(ParamKeys.photoPath, "IM").addProperty(ParamKeys.photoType, mediaType).track2();
    }

    /**
     * Clears the per-view arrangement flag so handleMsgSend can post the alias-team arrangement
     * again in the newly opened session.
     */
    @Override
    public void onMessageViewCreated(String sessionId, SessionTypeEnum sessionTypeEnum) {
        vestArrangeChecked = false;
    }

    @Override
    public String getMessageShowName(String uid) {
        // Prefers the user's memo (remark) for the uid and falls back to the raw uid when the memo
        // is null or empty, so the result is never empty for a non-empty uid.
        String name = UserModule.sharedController().getMemo(uid);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return uid;
    }

    @Override
    public boolean isAllowSendMessage(IMMessage msg) {
        // sensitive word check
        ArrayList<String> wordList = ConfigComponent.getConfigController().getBadImWords();
        // Red packet, red packet tip and truth card attachments skip both the bad-word filter and
        // the base rule, so they can always be sent.
        boolean ignore = msg.getAttachment() != null && (msg.getAttachment() instanceof RedPacketAttachment || msg.getAttachment() instanceof RedPacketTipAttachment || msg.getAttachment() instanceof TruthCardAttachment);
        if (ignore) {
            return true;
        }
        // Match is a case-insensitive substring test on the text content: with the word "abc", the
        // content "xABCy" is blocked. A null or empty word list, or null content, skips straight
        // to the base rule.
        if (wordList != null && wordList.size() > 0) {
            if (msg.getContent() != null) {
                for (String word : wordList) {
                    if (msg.getContent().toLowerCase().contains(word.toLowerCase())) {
                        return false;
                    }
                }
            }
        }
        // Only messages that contain no listed word reach the base class check.
        return super.isAllowSendMessage(msg);
    }

    /**
     * Decides asynchronously whether the account is the service account; the answer only arrives
     * through callback.onDataSuccess.
     */
    @Override
    public void checkIsCustomService(String account, NimCallback callback) {
        // The config is loaded on every call; an account counts as custom service when it equals
        // either the male or the female client id from the config, ignoring case.
        ConfigComponent.getConfigController().loadConfig(new ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO result) {
                // A null config result leaves the callback uncalled, while a failed load answers
                // false.
                if (result != null) {
                    if (account.equalsIgnoreCase(result.maleClient) || account.equalsIgnoreCase(result.femaleClient)) {
                        callback.onDataSuccess(true);
                    } else {
                        callback.onDataSuccess(false);
                    }
                }
            }

            @Override
            public void onFailed() {
                callback.onDataSuccess(false);
            }
        });
    }

    /**
     * Shows the service bot's list of questions as if the service account had sent it, but only
     * for a matching service account.
     */
    @Override
    public void performCustomService(String account, MessageListPanelEx panel) {
        ConfigComponent.getConfigController().loadConfig(new ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO result) {
                if (result != null) {
                    if (account.equalsIgnoreCase(result.maleClient) || account.equalsIgnoreCase(result.femaleClient)) {
                        BaseTokenParam param = new BaseTokenParam();
                        // A second request, made only after the config confirms the account,
                        // fetches the title and question list.
                        NimComponents.getNimManager().listChatQuestions(param, new ApiCallback<SKfQuestionResult>() {
                            @Override
                            public void onSuccess(SKfQuestionResult data) {
                                if (data != null) {
                                    // The message body is the title followed by each question on
                                    // its own line: title "T" with questions "a" and "b" gives
                                    // "T\na\nb".
                                    String content = data.title;
                                    for (String question : data.questions) {
                                        content += "\n" + question;
                                    }
                                    IMMessage msg = MessageBuilder.createTextMessage(account + "", SessionTypeEnum.P2P, content);
                                    // Push and unread count are both off, so this locally built
                                    // prompt does not raise a notification or a badge.
                                    CustomMessageConfig config = new CustomMessageConfig();
                                    config.enablePush = false;
                                    config.enableUnreadCount = false;
                                    msg.setConfig(config);
                                    // Marked as successfully received from the service account so
                                    // the list draws it on the incoming side.
                                    msg.setStatus(MsgStatusEnum.success);
                                    msg.setDirect(MsgDirectionEnum.In);
                                    msg.setFromAccount(account);
                                    // The local "islocal" flag tags the message as built on the
                                    // device rather than delivered by the server.
                                    Map<String, Object> local = new HashMap<>();
                                    local.put("islocal", true);
                                    msg.setLocalExtension(local);
                                    // Saved to local history without notifying observers; it is
                                    // added to the open list through onMsgSend only when the save
                                    // succeeds and a panel was given. With a null panel, as from
                                    // sendCustomServiceMessage, it is only stored.
                                    NIMClient.getService(MsgService.class).saveMessageToLocal(msg, false).setCallback(new RequestCallbackWrapper<Void>() {
                                        @Override
                                        public void onResult(int i, Void aVoid, Throwable throwable) {
                                            if (i == ResponseCode.RES_SUCCESS && panel != null) {
                                                panel.onMsgSend(msg);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }

            // A failed config load does nothing, so no prompt appears.
            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Left empty, so capture events for fire sessions are not acted on here.
     */
    @Override
    public void putBehaviorCaptureFire(String sessionId, Activity activity) {
    }

    /**
     * Returns the GPS flag unchanged, so a true result means a location request was just started
     * for the activity.
     */
    @Override
    public boolean showFireDeniedDialog(Activity activity) {
        if (LocationConfig.gpsEnabled) {
            MomentHelper.INSTANCE.requestLocation(activity);
        }

        return LocationConfig.gpsEnabled;
    }

    @Override
    public void jumpMomentDetail(Context context, String momentId) {
        // The context must be an Activity; any other Context fails the cast.
        MomentDetailActivity.start((Activity) context, momentId, false, false);
    }

    /**
     * Builds, but does not send, the receipt for an opened red packet; the caller is expected to
     * send the returned message.
     */
    @Override
    public IMMessage onRedPacketOpen(String sendPacketId, String sessionId, String redPacketId, SessionTypeEnum sessionTypeEnum) {
        // The receipt links the sender's packet id, the opener (the current account) and the
        // packet id, with isGetDone marking the packet as taken.
        RedPacketTipAttachment attachment = new RedPacketTipAttachment();
        attachment.sendPacketId = sendPacketId;
        attachment.openPacketId = NimUIKit.getAccount();
        attachment.redPacketId = redPacketId;
        attachment.isGetDone = true;
        // Unread count is off so a receipt does not show up as a new unread message.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        return MessageBuilder.createCustomMessage(sessionId, sessionTypeEnum, "红包回执", attachment, config);
    }

    /**
     * Alias members of a team may not open the normal profile; the session's alias type decides
     * whether the tap is refused or opens an anonymous card.
     */
    @Override
    public void enterUserProfile(Context context, IMMessage imMessage, boolean isInTeam, int flag) {
        // Only team sessions the user is in get alias handling; P2P sessions, or a team the user
        // has left, go straight to the normal profile.
        if (imMessage.getSessionType() == SessionTypeEnum.Team && isInTeam) {
            GroupItemVO groupItem = NimUIKit.getSugarAppProvider().getVestInfo(imMessage.getSessionId());
            if (groupItem != null) {
                GroupUserVO groupUser = groupItem.getUserById(imMessage.getFromAccount());
                if (groupUser != null) {
                    // sessionType 1 and 5 refuse alias members with a toast; 2 and 3 open the
                    // anonymous card using the member's show name. For example sessionType 3 with
                    // an alias sender opens the card and stops.
                    if (groupItem.sessionType == 1) {
                        if (groupUser.isAlias()) {
                            ToastUtils.showShort("显摆马甲不能查看详情");
                            return;
                        }
                    } else if (groupItem.sessionType == 5) {
                        if (groupUser.isAlias()) {
                            ToastUtils.showShort("群聊马甲不能查看详情");
                            return;
                        }
                    } else if (groupItem.sessionType == 2 || groupItem.sessionType == 3) {
                        // Same alias test as the branches above, but this one opens a card instead
                        // of refusing.
                        if (groupUser.isAlias()) {
                            ArrangementModule.Companion.getNavigator().openAnonymousCardForTarget((Activity) context, imMessage.getFromAccount(), null, null, groupUser.getShowName());
                            return;
                        }
                    }
                }
            }
        }
        // Reached for P2P, for non-alias senders, when no alias info or member is cached, and for
        // any other sessionType.
        UserModule.sharedFlow().openUserDetailWithType(context, imMessage.getFromAccount(), flag, EnterPathEnum.other);
    }

    @Override
    public void enterSmileyEdit() {
        // Started from the application context, which is not an Activity, so
        // FLAG_ACTIVITY_NEW_TASK is required to launch.
        Intent intent = new Intent(BaseApplication.getAppContext(), SmileyEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getAppContext().startActivity(intent);
    }

    @Override
    public void enterEditRemarksName(Context context, String uid) {
        UserModule.sharedFlow().openEditRemarksName(context, uid);
    }

    /**
     * Adds an emoji to the user's own set in two server steps: first ask whether it already
     * exists, then add it.
     */
    @Override
    public void addToMySmiley(final String emoji) {
        EmojiParam param = new EmojiParam();
        param.emoji = emoji;
        NimComponents.getNimManager().hasEmoji(param, new ApiCallback<BooleanResult>() {
            @Override
            public void onSuccess(BooleanResult data) {
                // Only an explicit false from the server adds the emoji; a null response falls
                // into the already-added toast instead.
                if (data != null && !data.result) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(emoji);
                    NimComponents.getNimController().addEmojis(list, new ApiCallback<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult data) {
                            ToastUtils.showShort("已添加");
                            // The local sticker list is updated only after the server accepted the
                            // add, keeping both sides in step.
                            SmileyManager.getInstance().addSticker(emoji);
                        }

                        @Override
                        public void onFailed(APIStatus error) {
                            ToastUtils.showShort(error.getMessage());
                        }
                    });
                } else {
                    ToastUtils.showShort("你已添加过该表情");
                }
            }

            @Override
            public void onFailed(APIStatus error) {
                ToastUtils.showShort(error.getMessage());
            }
        });
    }

    /**
     * Sends a question to the service bot and records both sides of the exchange locally.
     */
    @Override
    public void sendCustomServiceMessage(String customSessionId, String question, NimCallback callback) {
        QuestionParam param = new QuestionParam();
        param.question = question;
        NimComponents.getNimManager().getChatAnswer(param, new ApiCallback<KfQuestionAnswerResult>() {
            @Override
            public void onSuccess(KfQuestionAnswerResult data) {
                // The question is saved as an outgoing local message only once the server
                // answered; a failed request leaves no trace of it.
                LocalMessageSaver.saveOutgoingMessage(customSessionId, question);
                if (data != null) {
                    // The answer is stored as an incoming message with its action and highlight
                    // data, and the callback receives the chat value from the reply.
                    LocalMessageSaver.saveIncomingMessage(customSessionId, data.answer, data.action, data.highLight);
                    callback.onDataSuccess(data.chat);
                } else {
                    // With no answer, the question list is shown again through
                    // performCustomService with a null panel, and the callback is not called.
                    performCustomService(customSessionId, null);
                }
            }

            @Override
            public void onFailed(APIStatus error) {
                // Failure answers null instead of calling an error path.
                callback.onDataSuccess(null);
            }
        });
    }

    @Override
    public IMMessage sendMyInfoToCustomService(String customSessionId, String phone) {
        // Builds, but does not send, a text message describing the device and account for the
        // service session.
        String content = "";
        content += "机型：" + SystemInfo.getDeviceModel() + "\n";
        content += "系统版本：" + SystemInfo.getOsVersion() + "\n";
        String province = LocationConfig.province;
        String city = LocationConfig.city;
        // Province and city are joined with no separator between them.
        content += "所在地区：" + province + city + "\n";
        // The app version and build number are joined with an underscore.
        content += "APP版本：" + LocationConfig.appVersion + "_" + LocationConfig.buildNumber + "\n";
        content += "ID：" + BaseConfig.uid;
        // The phone line is appended only when a phone is given, so the message has six lines with
        // it and five without.
        if (!TextUtils.isEmpty(phone)) {
            content += "\nTag：" + phone;
        }
        return MessageBuilder.createTextMessage(customSessionId, SessionTypeEnum.P2P, content);
    }

    @Override
    public boolean checkUserBindPhone(Context context, String tips) {
        // Returns at once: false when the cached user has no bound phone (after showing the bind
        // prompt), true when bound. Without a cached user the base rule decides.
        BaseUserVO user = UserModule.sharedController().getUser();
        if (user != null) {
            if (!user.isBindPhone()) {
                ConfirmDialogHelper.showConfirmDialog(context, "为保障你的资金安全，请先绑定手机号码", "取消", "马上绑定", new Consumer<EnumConfirmDialogButton>() {
                    @Override
                    public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {
                        // Only the right-hand button opens phone binding; any other button just
                        // closes the dialog.
                        switch (enumConfirmDialogButton) {
                            case RIGHT:
                                SessionComponent.getNavigator().startBindMobile(context, false);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            return user.isBindPhone();
        }
        return super.checkUserBindPhone(context, tips);
    }

    /**
     * Records a chat behavior for the other party, with the flag telling alias team sessions apart
     * from P2P ones.
     */
    @Override
    public void upChatEvent(String sessionId, SessionTypeEnum sessionTypeEnum, int position, ApiCallback<CommonResult> callback) {
        // Team sessions are recorded only when they are alias sessions with another cached member,
        // whose id is sent with the team flag true. Normal teams record nothing and never call the
        // callback.
        if (sessionTypeEnum == SessionTypeEnum.Team) {
            if (NimUIKit.getSugarAppProvider().isInVestList(sessionId)) {
                GroupItemVO item = NimUIKit.getSugarAppProvider().getVestInfo(sessionId);
                if (item != null && item.getOtherUser(BaseConfig.uid) != null) {
                    UserModule.sharedController().recordChatBehavior(item.getOtherUser(BaseConfig.uid).id, true, position, callback);
                }
            }
        } else {
            // Every non-team session type passes the session id itself as the user id, with the
            // team flag false.
            UserModule.sharedController().recordChatBehavior(sessionId, false, position, callback);
        }

    }

    @Override
    public void openBrowser(Context context, String url) {
        WebHelper.openUrl(context, url);
    }

    @Override
    public void showTruthCardDialog(Context context, BaseAction action) {
        // After the user confirms, the right button asks the server to create the group for the
        // action's account; other buttons do nothing.
        ConfirmDialogHelper.showConfirmDialog(context, "将发送你的真实账号给对方，确定吗？", "取消", "确定发送", new Consumer<EnumConfirmDialogButton>() {
            @Override
            public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {
                switch (enumConfirmDialogButton) {
                    case RIGHT:
                        NimComponents.getNimController().createImGroup(action.getAccount(), new ApiCallback<CommonResult>() {
                            @Override
                            public void onSuccess(CommonResult data) {
                                super.onSuccess(data);
                                // On success the current user is reloaded only so the tracking
                                // event can carry the user's sex.
                                UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
                                    @Override
                                    public void onSuccess(BaseUserVO data) {
                                        if (data != null) {
                                            StatisEvents.create().setUserSex(data.isFemale()).report(context, StatisEvents.imMaskoff);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(APIStatus error) {
                                super.onFailed(error);
                                if (error != null) {
                                    ToastUtils.showShort(error.getMessage());
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void playVideo(Context ctx, IMMessage message, boolean isProxy) {
        IMPlayVideoActivity.Companion.start(ctx, message, isProxy);
    }

    /**
     * Submits at most one risk report for content that contains any server-provided risk word.
     */
    @Override
    public void riskIMContent(String sessionId, String content, String type) {
        // Both the session id and the content must be non-empty, otherwise no risk words are
        // fetched.
        if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(content)) {
            ConfigComponent.getConfigController().fetchRiskWords(new ResultCallback<RiskWordResult>() {
                @Override
                public void onSuccess(RiskWordResult result) {
                    for (String word : result) {
                        // Blank words (only whitespace) are skipped; the match is a
                        // case-insensitive substring test.
                        if (word.trim().length() > 0) {
                            if (content.toLowerCase().contains(word.toLowerCase())) {
                                // The report outcome is not acted on; both callbacks only call the
                                // base implementation.
                                UserModule.sharedController().submitImRisk(content, sessionId, type, new ApiCallback<CommonResult>() {
                                    @Override
                                    public void onSuccess(CommonResult data) {
                                        super.onSuccess(data);
                                    }

                                    @Override
                                    public void onFailed(APIStatus error) {
                                        super.onFailed(error);
                                    }
                                });
                                // Stops at the first matching word so one message yields a single
                                // report: with the words "x" and "y" both present in the content,
                                // only "x" is reported.
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * Team red points go out only for teamType 1 and 2, each with its own action; other values
     * send nothing.
     */
    @Override
    public void sendNewImRedPoint(SessionTypeEnum sessionTypeEnum, int teamType) {
        if (sessionTypeEnum == SessionTypeEnum.Team) {
            if (teamType == 1) {
                LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_IM_MASK");
            } else if (teamType == 2) {
                LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_IM_TEAM");
            }
        } else if (sessionTypeEnum == SessionTypeEnum.P2P) {
            // P2P sessions broadcast their own action whatever teamType is; session types other
            // than Team and P2P broadcast nothing.
            LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_IM_P2P");
        }
    }

    /**
     * Requests only the session ids not yet cached as alias or normal teams and caches the alias
     * items that come back.
     */
    @Override
    public void getVestList(ArrayList<String> ids, ApiCallback<VestListResult> callback) {
        // A null id list is treated as empty, and cached ids are dropped, so only unknown sessions
        // reach the server.
        ArrayList<String> targetIds = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                if (!mTeamMap.containsKey(id) && !mNormalTeamMap.containsKey(id)) {
                    targetIds.add(id);
                }
            }
        }
        NimComponents.getNimController().getChatSessionList(targetIds, new ApiCallback<ChatSessionListResult>() {

            @Override
            public void onSuccess(ChatSessionListResult data) {
                VestListResult result = new VestListResult();
                // The result holds only the freshly fetched alias items, not those that were
                // already cached.
                if (data != null && data.vestItems != null) {
                    result.addAll(data.vestItems);
                    for (GroupItemVO item : data.vestItems) {
                        // The containsKey check keeps mTeamIds free of duplicates when an item
                        // arrives that is already cached.
                        if (!mTeamMap.containsKey(item.sessionId)) {
                            mTeamIds.add(item.sessionId);
                            mTeamMap.put(item.sessionId, item);
                            GrowingIMCount.checkCountMap();
                        }
                    }
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(APIStatus error) {
                // The server error is replaced by null before it reaches the caller.
                callback.onFailed(null);
            }
        });
    }

    /**
     * Same filtering as getVestList, but returns the normal team items without adding them to any
     * cache.
     */
    @Override
    public void getTeamList(ArrayList<String> ids, ApiCallback<TeamListResult> callback) {
        ArrayList<String> targetIds = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                if (!mTeamMap.containsKey(id) && !mNormalTeamMap.containsKey(id)) {
                    targetIds.add(id);
                }
            }
        }
        NimComponents.getNimController().getChatSessionList(targetIds, new ApiCallback<ChatSessionListResult>() {
            @Override
            public void onSuccess(ChatSessionListResult data) {
                TeamListResult result = new TeamListResult();
                // items is always a non-null list, possibly empty when the server sends no team
                // items.
                result.items = new ArrayList<>();
                if (data != null && data.teamItems != null) {
                    result.items.addAll(data.teamItems);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(APIStatus error) {
                callback.onFailed(error);
            }
        });
    }

    /**
     * Answers from the alias cache when it can, otherwise fetches the session and caches it.
     */
    @Override
    public void addVestInfo(final String sessionId, final ApiCallback<GroupItemVO> callback) {
        // A cache hit calls the callback synchronously on the calling thread.
        if (mTeamMap.get(sessionId) != null) {
            callback.onSuccess(mTeamMap.get(sessionId));
        } else {
            NimComponents.getNimController().getVestInfo(sessionId, new ApiCallback<GroupItemResult>() {
                @Override
                public void onSuccess(GroupItemResult data) {
                    if (data != null) {
                        // A null server result is passed on to the callback without being cached.
                        if (!mTeamMap.containsKey(sessionId)) {
                            mTeamIds.add(sessionId);
                            mTeamMap.put(sessionId, data);
                            GrowingIMCount.checkCountMap();
                        }
                    }
                    callback.onSuccess(data);
                }

                @Override
                public void onFailed(APIStatus error) {
                    callback.onFailed(error);
                }
            });
        }
    }

    /**
     * Adjusts the truth card action in place according to the alias session type and whether the
     * current user is an alias there.
     */
    @Override
    public void handleTruthCardAction(String sessionId, ArrayList<BaseAction> actions) {
        GroupItemVO vestItem = NimUIKit.getSugarAppProvider().getVestInfo(sessionId);
        // sessionType here is 1 by default and becomes 0 only for alias sessions of server type 2.
        int sessionType = 1;
        boolean isAlias = false;
        if (vestItem != null) {
            if (vestItem.sessionType == 2) {
                sessionType = 0;
            }
            GroupUserVO me = vestItem.getUserById(NimUIKit.getAccount());
            if (me != null && me.isAlias()) {
                isAlias = true;
            }
        }
        BaseAction delete = null;
        // Every truth card action is enabled exactly when the current user is an alias; one is
        // picked for removal only when alias info exists, and with several the last one wins.
        for (BaseAction action : actions) {
            if (action instanceof TruthCardAction) {
                if (vestItem != null) {
                    delete = action;
                }
                ((TruthCardAction) action).setEnable(isAlias);
            }
        }
        // The picked action is removed for type-2 sessions or when the user is not an alias.
        // Example: server type 3 with the user an alias keeps it enabled, type 2 always removes
        // it, and no alias info keeps it but disabled.
        if (delete != null) {
            if (sessionType == 0 || !isAlias) {
                actions.remove(delete);
            }
        }
    }

    /**
     * Fetches the arrangement for the session and updates the shared arrangement state before
     * handing the result to the caller.
     */
    @Override
    public void requestImArrange(String sessionId, final ApiCallback<ImArrangeVO> callback) {
        NimComponents.getNimController().getImArrangeBySession(sessionId, new ApiCallback<ImArrangeResult>() {

            @Override
            public void onSuccess(ImArrangeResult data) {
                imArrange = data;
                // A status of 0 means the arrangement is still open; any other status turns
                // arrangeAllowed off for later incoming messages and heartbeats.
                arrangeAllowed = imArrange.status == 0;
                callback.onSuccess(imArrange);
            }

            @Override
            public void onFailed(APIStatus error) {
                callback.onFailed(error);
            }
        });
    }

    /**
     * After a team message is sent, posts the session's arrangement, either for an open
     * arrangement or once per view for sessionType 3 alias teams.
     */
    @Override
    public void handleMsgSend(String sessionId, SessionTypeEnum sessionTypeEnum) {
        if (sessionTypeEnum == SessionTypeEnum.Team) {
            // An open arrangement (status 0) is posted on every team send; the response replaces
            // imArrange and asks screens to reload team info.
            if (imArrange != null && imArrange.status == 0) {
                NimComponents.getNimController().postSessionArrange(sessionId, new ApiCallback<ImArrangeResult>() {
                    @Override
                    public void onSuccess(ImArrangeResult data) {
                        imArrange = data;
                        LocalBroadcasts.sendAction("BC_RELOAD_TEAMINFO");
                    }
                });
            } else if (!vestArrangeChecked) {
                // Otherwise only sessionType 3 alias teams post, and the result is ignored except
                // for setting the once-per-view flag.
                if (NimUIKit.getSugarAppProvider().isInVestList(sessionId)) {
                    GroupItemVO item = NimUIKit.getSugarAppProvider().getVestInfo(sessionId);
                    if (item != null && item.sessionType == 3) {
                        NimComponents.getNimController().postSessionArrange(sessionId, new ApiCallback<ImArrangeResult>() {
                            @Override
                            public void onSuccess(ImArrangeResult data) {
                                vestArrangeChecked = true;
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * On incoming team messages while arrangements are allowed, checks whether the team is a match
     * session and refreshes its arrangement.
     */
    @Override
    public void handleMsgIncoming(IMMessage message) {
        if (message.getSessionType() == SessionTypeEnum.Team && arrangeAllowed) {
            final Team team = NimUIKit.getTeamProvider().getTeamById(message.getSessionId());
            // The team's server extension is JSON that Gson maps onto TeamExtInfo; teams without
            // an extension are skipped.
            if (team != null && team.getExtServer() != null) {
                try {
                    Gson gson = new Gson();
                    TeamExtInfo extInfo = gson.fromJson(team.getExtServer(), TeamExtInfo.class);
                    // Any parse or lookup exception is caught and dropped, so a malformed
                    // extension leaves the arrangement state unchanged.
                    if (extInfo.isMatchSession()) {
                        requestImArrange(message.getSessionId(), new ApiCallback<ImArrangeVO>() {
                            @Override
                            public void onSuccess(ImArrangeVO data) {
                                // Team info is reloaded only when the refreshed arrangement is no
                                // longer open.
                                if (data != null && data.status != 0) {
                                    LocalBroadcasts.sendAction("BC_RELOAD_TEAMINFO");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void addSessionDown(String sessionId) {
        // The extra key is the same string as the action, and its value is the session id.
        Intent intent = new Intent("Broadcast_IM_P2P_DOWN");
        intent.putExtra("Broadcast_IM_P2P_DOWN", sessionId);
        LocalBroadcasts.sendIntent(intent);
    }

    @Override
    public void jumpLoveForOther(Context context, String uid) {
        // Compares ignoring case with the current uid, so the current user's own id opens the self
        // page.
        if (BaseConfig.uid.equalsIgnoreCase(uid)) {
            UserModule.sharedFlow().openLoveForSelf(context);
        } else {
            UserModule.sharedFlow().openLoveForOther(context, uid);
        }
    }

    /**
     * Asks the server whether the target is on the from-user's block list, allowing one request at
     * a time.
     */
    @Override
    public void getBlackCheck(String from, String target, final NimCallback callback) {
        if (!blackCheckRunning) {
            blackCheckRunning = true;
            UserModule.sharedController().checkBlackUser(from, target, new ApiCallback<SGroupCheckBlackVO>() {

                @Override
                public void onSuccess(SGroupCheckBlackVO data) {
                    if (data != null) {
                        // The callback receives targetInBlack only when data is non-null; a
                        // failure shows a toast and never calls the callback.
                        callback.onDataSuccess(data.targetInBlack);
                    }
                }

                @Override
                public void onFailed(APIStatus error) {
                    ToastUtils.showShort(error.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Cleared in onFinish so success and failure both release the guard.
                    blackCheckRunning = false;
                }
            });
        }
    }

    @Override
    public void cleanImArrange() {
        // Only the cached arrangement is dropped; arrangeAllowed keeps its last value.
        imArrange = null;
    }

    @Override
    public void enterMainActivityTab(String flag, String tabName) {
        PushJumpHandler.broadcastEnterMainTab(flag, tabName);
    }

    @Override
    public void checkUpdate(Context context) {
        // Non-Activity contexts are ignored because the prompt screen needs an Activity to start
        // from.
        if (context instanceof Activity) {
            UpdateChecker.fetchUpdateInfo((AppUpdateInfo updateInfo) -> {
                if (updateInfo.getHasUpdate()) {
                    UpdatePromptActivity.Companion.start2((Activity) context, updateInfo.getAppUpdateVO());
                }
            });
        }
    }

    /**
     * Reports the other party in a chat with a screenshot of the current screen, once per session
     * as remembered in Hawk.
     */
    @Override
    public void reportIMUser(Activity activity, IMMessage msg) {
        // The Hawk entry keyed by the session id remembers whether this session was already
        // reported.
        ImBadWordStatusBean statusBean = (ImBadWordStatusBean) Hawk.get(msg.getSessionId());
        if (statusBean != null && statusBean.isReport()) {
            ToastUtils.showShort("已经举报过了");
            return;
        }

        try {
            LoadingHelper.getInstance().show(activity);
            //下面这句话必须有，否则获取不到图片
            activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
            // Takes the window's decor view drawing cache as the screenshot bitmap.
            Bitmap bitmap = activity.getWindow().getDecorView().getDrawingCache();
            // A fixed file name under external storage, overwritten by each report; if the file
            // cannot be written, the exception is caught below and the loading view is closed.
            String path = Environment.getExternalStorageDirectory() + "/sugar/report.png";
            File imgFile = new File(path);
            FileOutputStream fos = new FileOutputStream(imgFile);
            // The finally block closes the stream even when compress or flush throws.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            ArrayList<String> imgUrlList = new ArrayList<>();
            // The uploaded image URL is collected into the list the complaint request needs.
            AliyunUploader.Companion.uploadImage(activity, EnumUploadAliyunType.REPORT, true, imgFile, new ApiCallback<AliyunFileUrlResult>() {
                @Override
                public void onSuccess(AliyunFileUrlResult data) {
                    super.onSuccess(data);
                    imgUrlList.add(data.finalUrl);
                    // P2P sessions pass the session id in the target-user slot, team sessions pass
                    // it in the later session slot, and the other slot gets null.
                    UserModule.sharedController().submitComplaint(imgUrlList, "user_chat_harass", "通过聊天对我进行骚扰", msg.getSessionType() == SessionTypeEnum.P2P ? msg.getSessionId() : null, null, null, msg.getSessionType() == SessionTypeEnum.P2P ? null : msg.getSessionId(), new ApiCallback<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult data) {
                            super.onSuccess(data);
                            // After a successful complaint the report flag is stored, creating a
                            // new status bean when none was saved before.
                            if (statusBean == null) {
                                ImBadWordStatusBean newBean = new ImBadWordStatusBean();
                                newBean.setReport(true);
                                Hawk.put(msg.getSessionId(), newBean);
                            } else {
                                statusBean.setReport(true);
                                Hawk.put(msg.getSessionId(), statusBean);
                            }
                            ToastUtils.showShort("举报成功");
                        }

                        @Override
                        public void onFailed(APIStatus error) {
                            super.onFailed(error);
                            ToastUtils.showShort(error.getMessage());
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The loading view is closed in onFinish after the complaint call, and
                            // in onFailed when the upload itself fails.
                            LoadingHelper.getInstance().dismiss(activity);
                        }
                    });
                }

                @Override
                public void onFailed(APIStatus error) {
                    LoadingHelper.getInstance().dismiss(activity);
                    ToastUtils.showShort(error.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (Exception e) {
            // Any exception while capturing or writing the screenshot closes the loading view, so
            // it does not stay on screen.
            e.printStackTrace();
            LoadingHelper.getInstance().dismiss(activity);
        }
    }

    @Override
    public void sendLocalBroadcastShowAVChatIcon() {
        // Broadcasts the general IM refresh action, which is the only effect of this hook here.
        LocalBroadcasts.sendAction("Broadcast_IM_REFRESH");
    }

    @Override
    public void loadBlurImage(Activity activity, String url, ImageView imageView) {
        ImageCacheHelper.loadImage(activity, url, imageView);
    }

    /**
     * Left empty, so no refuse dialog is shown by this provider.
     */
    @Override
    public void showRefuseDialog(Context context) {

    }

    /**
     * Builds and sends a voice call record as a custom message in the given session.
     */
    @Override
    public void sendVoiceMessage(String account, SessionTypeEnum sessionType, String value, String duration) {
        // The call type and duration are passed through as strings into the attachment.
        VoiceCallAttachment attachment = new VoiceCallAttachment();
        attachment.type = value;
        attachment.time = duration;
        CustomMessageConfig config = new CustomMessageConfig();
        // Push is off so the call record does not notify the other side again.
        config.enablePush = false;
        IMMessage message = MessageBuilder.createCustomMessage(account, sessionType, attachment);
        message.setConfig(config);
        NIMClient.getService(MsgService.class).sendMessage(message, true);
        GrowingIMCount.GIOmessage(message, false);
    }

    @Override
    public void putNetcallCreate(String sessionId, String type, int duration, ApiCallback<SNetcallInfoResult> callback) {
        NimComponents.getNimController().createNetcall(sessionId, type, duration, callback);
    }

    @Override
    public void getNetcallLoad(String sessionId, ApiCallback<SNetcallInfoResult> callback) {
        NimComponents.getNimController().getNetcallInfo(sessionId, callback);
    }

    /**
     * Only the call id is sent, converted to a string; the session id is not used.
     */
    @Override
    public void delNetcallPxpired(String sessionId, long callId, ApiCallback<CommonResult> callback) {
        NimComponents.getNimController().cancelNetcall(String.valueOf(callId), callback);
    }

    /**
     * Reports the call heartbeat, then uses it as a chance to refresh the arrangement of a match
     * session.
     */
    @Override
    public void getNetcallHeartbeat(String callId, String sessionId, ApiCallback<CommonResult> callback) {
        // Each heartbeat reports a duration of 0 for the call id.
        NimComponents.getNimController().reportNetcallDuration(callId, 0, callback);
        // Same match-session test as handleMsgIncoming, skipped when there is no session id or
        // arrangements are not allowed.
        if (!TextUtils.isEmpty(sessionId) && arrangeAllowed) {
            final Team team = NimUIKit.getTeamProvider().getTeamById(sessionId);
            if (team != null && team.getExtServer() != null) {
                try {
                    Gson gson = new Gson();
                    TeamExtInfo extInfo = gson.fromJson(team.getExtServer(), TeamExtInfo.class);
                    if (extInfo.isMatchSession()) {
                        NimComponents.getNimController().getImArrangeBySession(sessionId, new ApiCallback<ImArrangeResult>() {
                            @Override
                            public void onSuccess(ImArrangeResult data) {
                                // An open arrangement (status 0) is followed by handleMsgSend on
                                // the UI kit's provider, as if a team message had just been sent.
                                imArrange = data;
                                arrangeAllowed = imArrange.status == 0;
                                if (arrangeAllowed) {
                                    NimUIKit.getSugarAppProvider().handleMsgSend(sessionId, SessionTypeEnum.Team);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean shouldUpdateMessageList(IMMessage msg) {
        // Voice call and team invite attachments always refresh the message list; everything else
        // follows the base rule.
        if (msg.getAttachment() != null) {
            if (msg.getAttachment() instanceof VoiceCallAttachment) {
                return true;
            } else if (msg.getAttachment() instanceof TeamInviteAttachment) {
                return true;
            }
        }
        return super.shouldUpdateMessageList(msg);
    }

    @Override
    public boolean isTopRun() {
        return AppApplicationLike.isRunTop;
    }

    @Override
    public void flowTransActivity(Context context) {
        Intent intent = new Intent(context, TransActivity.class);
        // NEW_TASK allows a non-Activity context, and SINGLE_TOP keeps a second copy from stacking
        // if the screen is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void putClean(String sessionId) {
        // The single session id is wrapped in a list for the batch clean call; the callback
        // overrides nothing.
        ArrayList<String> sessionIds = new ArrayList<>();
        sessionIds.add(sessionId);
        NimComponents.getNimController().cleanSessions(sessionIds, new ApiCallback<CommonResult>() {

        });
    }

    @Override
    public void appIsShowAVChat(boolean flag) {
        AppApplicationLike.isShowAVChat = flag;
    }

    @Override
    public void isNeedShowAVChat(boolean flag) {
        AppApplicationLike.isNeedShowAVChat = flag;
    }

    @Override
    public boolean isAVChating() {
        return AVChatKit.isAVChat;
    }

    @Override
    public void enterTeamSetting(Context context, String teamId) {
        NimComponents.getNimFlow().openTeamSetting((Activity) context, teamId);
    }

    /**
     * Loads a normal team and keeps sg_from in step with whether the current user has a team alias
     * there.
     */
    @Override
    public void loadTeamItem(final String teamId, final ApiCallback<STeamItemVO> callback) {
        NimComponents.getNimController().getNormalTeam(teamId, new ApiCallback<STeamItemVO>() {
            @Override
            public void onSuccess(STeamItemVO data) {
                teamItem = data;
                if (teamItem.meHasVest()) {
                    sg_from.put(teamItem.teamId, teamItem.myUserItem.toMap());
                } else {
                    sg_from.remove(teamId);
                }
                callback.onSuccess(data);
            }

            // On failure both the cached team item and its sg_from entry are cleared before the
            // error is passed on.
            @Override
            public void onFailed(APIStatus error) {
                teamItem = null;
                sg_from.remove(teamId);
                callback.onFailed(error);
            }
        });
    }

    /**
     * Stamps the message with my team alias through the remote extension, or strips that stamp.
     */
    @Override
    public void wapperTeamItemMessage(String sessionId, IMMessage msg) {
        if (isNormalTeam(sessionId)) {
            if (getNormalTeam(sessionId).meHasVest()) {
                Map<String, Object> remote = msg.getRemoteExtension();
                if (remote == null) {
                    remote = new HashMap<>();
                }
                remote.put("sg_from", getNormalTeam(sessionId).myUserItem.toMap());
                msg.setRemoteExtension(remote);
                return;
            }
        }
        // Every other case removes the sg_from key, so a message never carries an alias it should
        // not.
        Map<String, Object> remote = msg.getRemoteExtension();
        CommonUtils.removeKey(remote, "sg_from");
        msg.setRemoteExtension(remote);
    }

    /**
     * Applies a changed alias name and icon to the cached team item and updates sg_from.
     */
    @Override
    public void updateTeamAlias(String alias, String iconUrl) {
        if (teamItem != null && teamItem.myUserItem != null) {
            teamItem.myUserItem.alias = alias;
            teamItem.myUserItem.aliasIcon = iconUrl;
        }
        // An empty name or icon removes the team's alias entry; for example the name "A" with an
        // empty icon removes it.
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(iconUrl)) {
            if (teamItem != null) {
                sg_from.remove(teamItem.teamId);
            }
        } else {
            if (teamItem != null && teamItem.myUserItem != null && teamItem.meHasVest()) {
                sg_from.put(teamItem.teamId, teamItem.myUserItem.toMap());
            }
        }
    }

    @Override
    public List<BaseAction> handleTeamActions(Team team, List<BaseAction> actions) {
        // Team session types 4 and -1 keep only image, video, snap chat and location actions, in
        // their original order; other types return the list unchanged.
        if (TeamHelper.getTeamSessionType(team) == 4 || TeamHelper.getTeamSessionType(team) == -1) {
            ArrayList<BaseAction> newActions = new ArrayList<>();
            for (BaseAction action : actions) {
                if (action instanceof ImageAction) {
                    newActions.add(action);
                } else if (action instanceof VideoAction) {
                    newActions.add(action);
                } else if (action instanceof SnapChatAction) {
                    newActions.add(action);
                } else if (action instanceof LocationAction) {
                    newActions.add(action);
                }
            }
            // A new list is returned, so the caller's list is left as it was.
            actions = newActions;
        }
        return actions;
    }

    @Override
    public boolean hasTeamAlias(String teamId) {
        // True only when the team id has a non-null alias entry.
        return sg_from != null && sg_from.containsKey(teamId) && sg_from.get(teamId) != null;
    }

    /**
     * Handles team custom notifications by saving an optional tip locally and asking screens to
     * update the team.
     */
    @Override
    public void onTeamNotifierMsg(CustomNotification data) {
        if (!TextUtils.isEmpty(data.getContent())) {
            // The notification content is JSON that Gson maps onto SGNotifierMsg; empty content is
            // ignored.
            SGNotifierMsg notifierMsg = new Gson().fromJson(data.getContent(), SGNotifierMsg.class);
            if (notifierMsg != null) {
                // Only notiType 1 messages that ask for it produce a local tip message.
                if (notifierMsg.notiType == 1) {
                    if (notifierMsg.needSendTipMsg()) {
                        //保存在local 消息记录
                        IMMessage tipMessage = MessageBuilder.createCustomMessage(data.getSessionId(), data.getSessionType(), new NotifierMsgAttachemt(data.getContent()));
                        tipMessage.setStatus(MsgStatusEnum.success);
                        // The tip counts as no unread, sends no push and shows no nickname in
                        // push.
                        CustomMessageConfig config = new CustomMessageConfig();
                        config.enableUnreadCount = false;
                        config.enablePush = false;
                        config.enablePushNick = false;
                        tipMessage.setConfig(config);
                        // Saved with the notification's own time so the tip sorts where the event
                        // happened, and observers are notified.
                        NIMClient.getService(MsgService.class).saveMessageToLocalEx(tipMessage, true, data.getTime());
                    }
                }
                // Every parsed notification, whatever its type, broadcasts a team update carrying
                // the session id.
                Intent intent = new Intent("BC_UPDATE_TEAM");
                intent.putExtra("BC_UPDATE_TEAM", data.getSessionId());
                LocalBroadcasts.sendIntent(intent);
            }
        }
    }

    /**
     * Handles P2P custom notifications; the only case acted on is the greet deletion notice.
     */
    @Override
    public void onP2PotifierMsg(CustomNotification data) {
        if (!TextUtils.isEmpty(data.getContent())) {
            Logger2.warn("dev", "onP2PotifierMsg:" + data.getContent());
            BaseNotifierMsg notifierMsg = new Gson().fromJson(data.getContent(), BaseNotifierMsg.class);
            // Only notiType 2 with the value "greet_del" is handled; other types and values are
            // ignored.
            if (notifierMsg.notiType == 2) {
                if (notifierMsg.notiValue != null) {
                    switch (notifierMsg.notiValue) {
                        case "greet_del":
                            if (!TextUtils.isEmpty(notifierMsg.notiTips)) {
                                IMMessage msg = MessageBuilder.createTipMessage(data.getSessionId(), data.getSessionType());
                                msg.setContent(notifierMsg.notiTips);
                                msg.setStatus(MsgStatusEnum.success);
                                // Unread count, push, push nickname, history, roaming and self
                                // sync are all off, so the tip stays on this device only.
                                CustomMessageConfig config = new CustomMessageConfig();
                                config.enableUnreadCount = false;
                                config.enablePush = false;
                                config.enablePushNick = false;
                                config.enableHistory = false;
                                config.enableRoaming = false;
                                config.enableSelfSync = false;
                                msg.setConfig(config);
                                // Saved one second after the new tip's own creation time, with
                                // observers notified.
                                NIMClient.getService(MsgService.class).saveMessageToLocalEx(msg, true, msg.getTime() + 1000);
                            }
                            // Marks the greet session as answered, even when no tip text was
                            // given; passing false keeps replyGreetSession from recording a chat
                            // behavior.
                            NimUIKit.getSugarAppProvider().replyGreetSession(data.getSessionId(), false);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void enterUserDetail(Context context, String account) {
        UserModule.sharedFlow().openUserDetail(context, account, EnterPathEnum.other);
    }

    @Override
    public String getMemoName(String uid) {
        return UserModule.sharedController().getMemo(uid);
    }

    @Override
    public boolean recentShowNick(RecentContact data) {
        // Notifier attachments and messages from the current user never show the nickname; other
        // messages in normal teams always do.
        if (data != null) {
            if (data.getAttachment() instanceof NotifierMsgAttachemt) {
                return false;
            } else if (BaseConfig.uid != null && BaseConfig.uid.equalsIgnoreCase(data.getFromAccount())) {
                return false;
            } else {
                if (NimUIKit.getSugarAppProvider().isNormalTeam(data.getContactId())) {
                    return true;
                }
            }
        }
        // Null contacts and every other case fall back to the base rule.
        return super.recentShowNick(data);
    }

    @Override
    public void addImSession(final String sessionId, final ApiCallback<ChatSessionResult> callback) {
        // The normal team cache is checked before the alias cache, and each hit answers
        // synchronously with only that one field filled.
        if (mNormalTeamMap.containsKey(sessionId)) {
            ChatSessionResult result = new ChatSessionResult();
            result.teamItem = mNormalTeamMap.get(sessionId);
            callback.onSuccess(result);
        } else if (mTeamMap.containsKey(sessionId)) {
            ChatSessionResult result = new ChatSessionResult();
            result.vestItem = mTeamMap.get(sessionId);
            callback.onSuccess(result);
        } else {
            // A miss in both caches goes to the server with the caller's own callback.
            NimComponents.getNimController().getChatSession(sessionId, callback);
        }
    }

    /**
     * Once the cache was built, answers true at once; otherwise starts greet-list paging, which
     * then loads the team sessions.
     */
    @Override
    public synchronized void initTeamCache(final ArrayList<String> ids, final NimCallback callback) {
        if (isTeamIdsInit) {
            callback.onDataSuccess(isTeamIdsInit);
        } else {
            // The greet ids are cleared first so pages from an earlier run are not mixed in.
            mGreetIds.clear();
            loadGreetPage(0, ids, callback);
        }
    }

    /**
     * Loads greet pages one after another; each response's offset is where the next page starts.
     */
    private void loadGreetPage(int from, final ArrayList<String> ids, final NimCallback callback) {
        NimComponents.getNimController().getGreetList(from, new ApiCallback<ImGreetListVO>() {
            @Override
            public void onSuccess(ImGreetListVO greetListVO) {
                if (greetListVO != null) {
                    // A non-negative offset means more pages remain; for example offsets 20, then
                    // 40, then -1 make three requests before sessions load.
                    if (greetListVO.offset >= 0) {
                        if (greetListVO.uids != null) {
                            for (String uid : greetListVO.uids) {
                                mGreetIds.add(uid);
                            }
                        }
                        loadGreetPage(greetListVO.offset, ids, callback);
                    } else {
                        if (greetListVO.uids != null) {
                            for (String uid : greetListVO.uids) {
                                mGreetIds.add(uid);
                            }
                        }
                        // The last page (negative offset) adds its uids and moves on to the
                        // session load.
                        initTeamSessions(ids, callback);
                    }
                } else {
                    // A null page or a failed request still moves on to the session load, so
                    // initialization does not stall on the greet list.
                    initTeamSessions(ids, callback);
                }
            }

            @Override
            public void onFailed(APIStatus error) {
                ToastUtils.showShort(error.getMessage());
                initTeamSessions(ids, callback);
            }
        });
    }

    /**
     * Loads team and alias sessions for the ids, fills both caches, then marks the cache as built
     * and broadcasts that loading is done.
     */
    private void initTeamSessions(final ArrayList<String> ids, final NimCallback callback) {
        // Pending undo message ids that belong to greet users reset the greet flag in Hawk, and
        // the pending list is dropped after one pass.
        if (mUndoMsgIds != null && !mUndoMsgIds.isEmpty()) {
            for (String id : mUndoMsgIds) {
                if (mGreetIds.contains(id)) {
                    Hawk.put(SP_GREET_CLOST, false);
                }
            }
            mUndoMsgIds = null;
        }
        // Normal team items go through the UI kit provider's putNormalTeam, and alias items into
        // mTeamMap and mTeamIds without duplicates.
        NimComponents.getNimController().getChatSessionList(ids, new ApiCallback<ChatSessionListResult>() {
            @Override
            public void onSuccess(ChatSessionListResult data) {
                if (data != null) {
                    if (data.teamItems != null) {
                        for (STeamItemVO item : data.teamItems) {
                            NimUIKit.getSugarAppProvider().putNormalTeam(item);
                        }
                    }
                    if (data.vestItems != null) {
                        for (GroupItemVO item : data.vestItems) {
                            if (!mTeamMap.containsKey(item.sessionId)) {
                                mTeamIds.add(item.sessionId);
                                mTeamMap.put(item.sessionId, item);
                                GrowingIMCount.checkCountMap();
                            }
                        }
                    }
                }
                // The flag is set, the callback answered and the broadcast sent only after a
                // successful load, in that order.
                isTeamIdsInit = true;
                callback.onDataSuccess(isTeamIdsInit);
                LocalBroadcasts.sendAction("BC_ALL_INIT");
            }

            // On failure the flag stays false and the callback is not called, so a later
            // initTeamCache starts again.
            @Override
            public void onFailed(APIStatus error) {
                super.onFailed(error);
            }
        });
    }

    @Override
    public void showTeamAit(Activity activity, String teamId) {
        Intent intent = new Intent(activity, TeamAitActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        // The picked member comes back through onActivityResult with the @-mention request code.
        activity.startActivityForResult(intent, AitConstants.REQUEST_CODE);
    }

    /**
     * Opens candy payment using the product settings from the config; nothing opens when the
     * config or its candy product is missing.
     */
    @Override
    public void showSugarPay(Activity activity, String sessionId, String targetUid, String name, int channel, int productType) {
        ConfigComponent.getConfigController().loadConfig(new ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO data) {
                if (data != null && data.imCandyProduct != null) {
                    SugarPayParam param = new SugarPayParam();
                    // The product id is turned into a string by concatenating it with an empty
                    // string.
                    param.productId = "" + data.imCandyProduct.productId;
                    param.productCount = data.imCandyProduct.productCount;
                    param.targetUserId = targetUid;
                    param.sessionId = sessionId;
                    param.costCandys = data.imCandyProduct.costCandys;
                    param.name = name;
                    PayServiceHolder.getPayFlow().openSugarPay(activity, param, channel, productType);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void showTeamDetail(Activity activity, String sessionId) {
        NimComponents.getNimFlow().openTeamDetail(activity, sessionId);
    }

    @Override
    public boolean isCandyMessage(IMMessage message) {
        // Only candy attachments count; a null attachment gives false.
        return message.getAttachment() instanceof CandyAttachment;
    }

    @Override
    public void showFirePost(Context context, String sessionId, SGFireImagePostCallback callback) {
        Intent intent = new Intent(context, FirePostActivity.class);
        // The callback is passed through a static field of the activity, since it cannot travel in
        // the Intent; it must be set before the activity starts.
        FirePostActivity.callback = callback;
        intent.putExtra("EXTRA_ID", sessionId);
        context.startActivity(intent);
    }

    @Override
    public void watchFireImage(Context context, SGFireImageItem fireImageItem, final SGFireImageWatchCallback fireImageCallback) {
        Activity activity = (Activity) context;
        // A single-item list opened at position 0, with the callback passed the same static way
        // and a zoom-in enter animation.
        ArrayList<SGFireImageItem> items = new ArrayList<>();
        items.add(fireImageItem);
        SGBurnImageActivity.fireImageCallback = fireImageCallback;
        Intent intent = new Intent(activity, SGBurnImageActivity.class);
        intent.putExtra("EXTRA_DATA", items);
        intent.putExtra("EXTRA_POSITION", 0);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.zoom_enter, 0);
    }

    /**
     * Uploads a picked image and then registers it on the server as a burn-after-reading image for
     * the session.
     */
    @Override
    public void fireImagePicked(final Context context, final String sessionId, File file, final SGFireImagePostCallback callback) {
        LoadingHelper.getInstance().show(context);
        final String path = file.getPath();
        AliyunUploader.Companion.uploadImage(context, EnumUploadAliyunType.IM_FIRE, true, new File(path), new ApiCallback<AliyunFileUrlResult>() {
            @Override
            public void onSuccess(AliyunFileUrlResult data) {
                // Width and height are read from the local file after the upload, at index 0 and 1
                // of the returned array.
                Integer[] size = GlideImageLoader.INSTANCE.readImageSize(path);
                ImFireCreateParam param = new ImFireCreateParam();
                param.imageHeight = (double) size[1];
                param.imageWidth = (double) size[0];
                param.sessionId = sessionId;
                // type is always 0 for images sent this way.
                param.type = 0;
                param.url = data.finalUrl;
                NimComponents.getNimController().createFireImage(param, new ApiCallback<SGFireImageItem>() {
                    @Override
                    public void onSuccess(SGFireImageItem data) {
                        // The loading view is closed on every outcome, but the post callback runs
                        // only when creation succeeds.
                        LoadingHelper.getInstance().dismiss(context);
                        callback.onFireImagePostSuccess(data);
                    }

                    @Override
                    public void onFailed(APIStatus error) {
                        LoadingHelper.getInstance().dismiss(context);
                        ToastUtils.showShort(error.getMessage());
                    }
                });
            }

            @Override
            public void onFailed(APIStatus error) {
                LoadingHelper.getInstance().dismiss(context);
                ToastUtils.showShort(error.getMessage());
            }
        });
    }

    /**
     * Writes a local tip with the mute end time when the current user is muted; a denyImTillTime
     * of 0 or less adds nothing.
     */
    @Override
    public void sendDenyImTillMsg(IMMessage message) {
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO data) {
                if (data.denyImTillTime > 0) {
                    // The end time is formatted with precision 5 of DateUtils.
                    String tip = "你已被系统禁言，解除时间：" + DateUtils.formatDateByPrecision(data.denyImTillTime, 5);
                    IMMessage msg = MessageBuilder.createTipMessage(message.getSessionId(), message.getSessionType());
                    msg.setContent(tip);
                    msg.setStatus(MsgStatusEnum.success);
                    // No push and no unread, so the tip is only visible in the open session.
                    CustomMessageConfig config = new CustomMessageConfig();
                    config.enablePush = false;
                    config.enableUnreadCount = false;
                    msg.setConfig(config);
                    NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);
                }
            }
        });
    }

    @Override
    public boolean isSelf(String uid) {
        // The one-element array lets the anonymous callback write the value that the method then
        // returns.
        final boolean[] isSelf = {false};
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO data) {
                super.onSuccess(data);
                if (uid.equals(data.id)) {
                    isSelf[0] = true;
                } else {
                    isSelf[0] = false;
                }
            }
        });

        return isSelf[0];
    }

    /**
     * Fetches fresh mute info when the given flag disagrees with the cached user's mute state.
     */
    @Override
    public void updateUserInfo(final String allowActivity) {
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(final BaseUserVO data) {
                super.onSuccess(data);
                // The query runs for "true" with no mute time, or "false" with a mute time; for
                // example "true" with denyImTillTime 0 queries. Any other string never queries.
                if ((allowActivity.equals("true") && data.denyImTillTime <= 0) || (allowActivity.equals("false") && data.denyImTillTime > 0)) {
                    UserModule.sharedController().queryDenyInfo(new ApiCallback<SUserDenyVO>() {
                        @Override
                        public void onSuccess(SUserDenyVO denyInfo) {
                            super.onSuccess(denyInfo);
                            if (denyInfo != null) {
                                // The fresh end times are written into the loaded user object in
                                // place.
                                data.denyImTillTime = denyInfo.denyImTillTime;
                                data.denyMomentTillTime = denyInfo.denyMomentTillTime;
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public boolean isMute() {
        // Same one-element array pattern as isSelf, with false as the initial value.
        final boolean[] isMute = {false};
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(final BaseUserVO data) {
                super.onSuccess(data);
                if (data != null && data.denyImTillTime > 0) {
                    isMute[0] = true;
                }
            }
        });
        return isMute[0];
    }

    @Override
    public String muteStr() {
        // Starts with the plain muted text and switches to the text with the end time when the
        // loaded user is muted.
        String[] muteText = {"你已被系统禁言"};
        UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(final BaseUserVO data) {
                super.onSuccess(data);
                if (data != null && data.denyImTillTime > 0) {
                    muteText[0] = "你已被系统禁言，解除时间：" + DateUtils.formatDateByPrecision(data.denyImTillTime, 5);
                }
            }
        });
        return muteText[0];
    }

    /**
     * Loads the candy balance and copies it, as a string, onto the current user object.
     */
    @Override
    public void updateCandy() {
        PayServiceHolder.getPayController().loadMybInfo(new ApiCallback<SMybInfoVO>() {
            @Override
            public void onSuccess(SMybInfoVO data) {
                super.onSuccess(data);
                if (data != null) {
                    UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
                        @Override
                        public void onSuccess(BaseUserVO user) {
                            super.onSuccess(user);
                            if (user != null) {
                                user.myb = data.candies + "";
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a titled option list for a tapped team member: private chat (as alias or real name),
     * view profile for non-alias users, and cancel.
     */
    @Override
    public void showVestSelectDialog(final Context context, final IMMessage imMessage, SGTeamUserItem userItem) {
        final String account = imMessage.getFromAccount();
        String nickName = null;
        String header = null;
        if (userItem != null) {
            nickName = userItem.alias;
            header = userItem.aliasIcon;
        }

        final String alias = nickName;
        final String aliasIcon = header;

        // Options are added in a fixed order: private chat first, profile second when present,
        // cancel last.
        ArrayList<String> nameList = new ArrayList<>();
        boolean isFemale;
        String title;
        if (userItem != null) {
            // gender must be non-null; any value other than "female" uses the male wording.
            isFemale = userItem.gender.equals("female");
            nameList.add(NimUIKit.getSugarAppProvider().hasTeamAlias(imMessage.getSessionId()) ? (isFemale ? "用马甲跟她私聊" : "用马甲跟他私聊") : (isFemale ? "用实名跟她私聊" : "用实名跟他私聊"));
            // The profile option and the real-name title are used only when the member is not an
            // alias.
            if (!userItem.isAlias()) {
                nameList.add(isFemale ? "查看她的资料" : "查看他的资料");
                title = "这是一个实名用户，你是要？";
            } else {
                title = "这是一个匿名马甲，你是要？";
            }
            nameList.add("取消");
        } else {
            UserService service = NIMClient.getService(UserService.class);
            // Without a member item, gender comes from the IM user info and the sender is treated
            // as a real-name user.
            NimUserInfo user = service.getUserInfo(imMessage.getFromAccount());
            isFemale = false;
            if (user != null) {
                isFemale = user.getGenderEnum() == GenderEnum.FEMALE;
            }
            nameList.add(NimUIKit.getSugarAppProvider().hasTeamAlias(imMessage.getSessionId()) ? (isFemale ? "用马甲跟她私聊" : "用马甲跟他私聊") : (isFemale ? "用实名跟她私聊" : "用实名跟他私聊"));
            nameList.add(isFemale ? "查看她的资料" : "查看他的资料");
            nameList.add("取消");
            title = "这是一个实名用户，你是要？";
        }
        // Tapping your own message only shows a toast, and no dialog opens.
        if (account.equals(NimUIKit.getAccount())) {
            ToastUtils.showShort("这是你的马甲");
        } else {
            final boolean finalIsFemale = isFemale;
            // The lambda compares the picked label against the same strings built above, so the
            // label text and the switch cases must stay identical.
            DialogUtils.showTitledList(context, title, nameList, new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    switch (s) {
                        case "用实名跟他私聊":
                        case "用实名跟她私聊":
                        case "用马甲跟他私聊":
                        case "用马甲跟她私聊":
                            // Non-Activity contexts skip the phone check; Activities need a bound
                            // phone before the chat state request is sent.
                            if (!(context instanceof Activity) || UserLimitDialogs.INSTANCE.isPhoneBound((Activity) context)) {
                                LoadingHelper.getInstance().show(context);
                                NimComponents.getNimController().getTeamUserState(account, imMessage.getSessionId(), new ApiCallback<STeamChatStateVO>() {
                                    @Override
                                    public void onSuccess(STeamChatStateVO data) {
                                        super.onSuccess(data);
                                        // For state 0 the loading view stays up because
                                        // createTeamVest closes it in onFinish; any other state,
                                        // or null data, closes it here.
                                        if (data == null || data.state != 0) {
                                            LoadingHelper.getInstance().dismiss(context);
                                        }
                                        if (data != null) {
                                            // States 1 to 4 each show their own toast; any other
                                            // state only closes the loading view.
                                            switch (data.state) {
                                                case 0:
                                                    // Creates the private alias chat with the member's
                                                    // alias name and icon, which are null when no member
                                                    // item was given.
                                                    NimComponents.getNimController().createTeamVest(account, imMessage.getSessionId(), alias, aliasIcon, new ApiCallback<GroupItemResult>() {
                                                        @Override
                                                        public void onSuccess(GroupItemResult data) {
                                                            super.onSuccess(data);
                                                            if (data != null) {
                                                                if (data.sessionId != null) {
                                                                    // The team chat opens only when the server returned
                                                                    // a session id.
                                                                    NimComponents.getNimFlow().startTeamChat(context, data.sessionId);
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailed(APIStatus error) {
                                                            super.onFailed(error);
                                                            if (error != null) {
                                                                ToastUtils.showShort(error.getMessage());
                                                            }
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            super.onFinish();
                                                            LoadingHelper.getInstance().dismiss(context);
                                                        }
                                                    });
                                                    break;
                                                case 1:
                                                    ToastUtils.showShort("对方APP版本太低");
                                                    break;
                                                case 2:
                                                    ToastUtils.showShort("自己拉黑了对方");
                                                    break;
                                                case 3:
                                                    ToastUtils.showShort("对方拉黑了我");
                                                    break;
                                                case 4:
                                                    ToastUtils.showShort("未认证不能私聊");
                                                    break;
                                            }
                                        }
                                    }

                                    // With an Activity, the failure opens the chat permission
                                    // dialog with the member's gender; otherwise it falls back to
                                    // a toast.
                                    @Override
                                    public void onFailed(APIStatus error) {
                                        super.onFailed(error);
                                        LoadingHelper.getInstance().dismiss(context);
                                        if (error != null) {
                                            if (context instanceof Activity) {
                                                NimComponents.getNimController().showChatPermissionDialog((Activity) context, error, finalIsFemale, true);
                                            } else {
                                                ToastUtils.showShort(error.getMessage());
                                            }
                                        }
                                    }
                                });
                            }
                            break;
                        case "查看他的资料":
                        case "查看她的资料":
                            // Both profile labels go through the session listener's avatar-click
                            // handler with flag 2.
                            NimUIKitImpl.getSessionListener().onAvatarClicked(context, imMessage, 2);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void startForwardToUser(Activity activity, int requestCode, IMMessage message) {
        ForwardToUser.Companion.start(activity, requestCode, message);
    }

    /**
     * Reads the forward result from the returned Intent; a null Intent defers to the base class.
     */
    @Override
    public ForwardDataEntity getForwardData(Intent intent) {
        ForwardDataEntity forwardData;
        if (intent != null) {
            forwardData = new ForwardDataEntity();
            // The selected ids come from "RES_DATA" and the session type from "RES_SESSION_TYPE".
            forwardData.selected = intent.getStringArrayListExtra("RES_DATA");
            forwardData.sessionTypeEnum = (SessionTypeEnum) intent.getSerializableExtra("RES_SESSION_TYPE");
        } else {
            forwardData = super.getForwardData(intent);
        }
        return forwardData;
    }

    /**
     * Clears recents on the server according to type, then always runs the base cleanup.
     */
    @Override
    public void cleanRecents(ArrayList<String> ids, int type) {
        // Type 1 cleans all given sessions, type 2 deletes only the first id, type 3 cleans chat
        // users; other types do no server call.
        if (ids.size() > 0) {
            if (type == 1) {
                NimComponents.getNimController().cleanSessions(ids, new ApiCallback<CommonResult>() {
                    @Override
                    public void onSuccess(CommonResult data) {
                        super.onSuccess(data);
                    }
                });
            } else if (type == 2) {
                if (!ids.isEmpty()) {
                    NimComponents.getNimController().delSession(ids.get(0), new ApiCallback<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult data) {
                            super.onSuccess(data);
                        }
                    });
                }
            } else if (type == 3) {
                NimComponents.getNimController().cleanChatUsers(ids, new ApiCallback<CommonResult>() {
                    @Override
                    public void onSuccess(CommonResult data) {
                        super.onSuccess(data);
                    }
                });
            }
        }
        // The base cleanup runs even when the list is empty or the type is unknown.
        super.cleanRecents(ids, type);
    }

    @Override
    public void logoutDialogOK(Activity activity) {
        // The login guide starts before the logout broadcast is sent.
        LoginAndRegGuideActivity.Companion.start(activity);
        LocalBroadcasts.sendAction("SUGAR_SESSION_LOGOUT");
    }

    @Override
    public void startLocationSearch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LocationSearchActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void showSelectDialog(Context context, String title, String msg, ArrayList<String> content, int checkFlag, int iconRes, final Consumer<String> consumer) {
        DialogUtils.showListDialog(context, title, msg, content, checkFlag, iconRes, consumer);
    }

    @Override
    public void showCommonConfirmDialogOneButton(Context context, String title, String content, String button, final Consumer<EnumConfirmDialogButton> consumer) {
        ConfirmDialogHelper.showOneButtonDialog(context, title, content, button, consumer);
    }

    @Override
    public void deleteRecentContact(RecentContact recentContact, boolean nimInner) {
        // The base removal runs first, then all red points are told to refresh.
        super.deleteRecentContact(recentContact, nimInner);
        LocalBroadcasts.sendAction("Broadcast_MESSAGE_REFRESH_ALL_POINT");
    }

    /**
     * Prepares messages restored from recovery, then makes sure the session has a recent contact
     * entry.
     */
    @Override
    public void messageListRecoveryFinish(final Container container, QueryDirectionEnum direction, List<IMMessage> result) {
        for (IMMessage imMessage : result) {
            // Outgoing messages the other side has not read become success, incoming ones become
            // read, and outgoing ones already read keep their status.
            if (imMessage.getDirect() == MsgDirectionEnum.Out && !imMessage.isRemoteRead()) {
                imMessage.setStatus(MsgStatusEnum.success);
            } else if (imMessage.getDirect() == MsgDirectionEnum.In) {
                imMessage.setStatus(MsgStatusEnum.read);
            }
            // A missing local extension is created so the recovery flags can be added.
            Map<String, Object> local = imMessage.getLocalExtension();
            if (local == null) {
                local = new HashMap<>();
            }
            if (imMessage.getMsgType() == MsgTypeEnum.custom) {
                if (imMessage.getAttachment() != null) {
                    // Snap chat and fire image attachments get the local fired flag.
                    if (imMessage.getAttachment() instanceof SnapChatAttachment || imMessage.getAttachment() instanceof FireImageAttachment) {
                        local.put("isLoaclFired", true);
                    }
                }
            }
            local.put("isRecovery", true);
            imMessage.setLocalExtension(local);
            // Both the message and its status are saved back to local storage.
            NIMClient.getService(MsgService.class).updateIMMessage(imMessage);
            NIMClient.getService(MsgService.class).updateIMMessageStatus(imMessage);
        }
        // The recent-contact check runs only for a non-empty result.
        if (result != null && !result.isEmpty()) {
            NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                @Override
                public void onResult(int i, List<RecentContact> recentContacts, Throwable throwable) {
                    if (recentContacts != null) {
                        boolean exists = false;
                        for (RecentContact c : recentContacts) {
                            // The container's account is compared ignoring case with each recent
                            // contact id.
                            if (c.getContactId().equalsIgnoreCase(container.account)) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            // A missing recent contact is rebuilt from the last restored message.
                            IMMessage msg = result.isEmpty() ? null : result.get(result.size() - 1);
                            if (msg != null) {
                                NIMClient.getService(MsgService.class).updateRecentByMessage(msg, true);
                            } else {
                                NIMClient.getService(MsgService.class).createEmptyRecentContact(container.account, container.sessionType, 0, System.currentTimeMillis(), true);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void doTeamIcon(Context context, STeamItemVO item) {
        // Builds a team avatar only when the item asks for one: 200 by 200 with no gap, using the
        // team's icon URLs.
        if (item.needTeamIcon()) {
            TeamAvatarGenerator generator = new TeamAvatarGenerator(context);
            generator.setSize(200, 200);
            generator.setTeam(item);
            generator.setCount(R.drawable.avatar);
            generator.setGap(0);
            generator.getSource().setPictureUrls(item.icons);
            generator.loadImages();
        }
    }

    @Override
    public void filterActions(ArrayList<BaseAction> actions) {
        // With fire hidden, only the first snap chat action is removed; any others stay.
        if (BaseConfig.hideFire) {
            int position = -1;
            if (actions != null) {
                for (int i = 0, size = actions.size(); i < size; i++) {
                    BaseAction action = actions.get(i);
                    if (action instanceof SnapChatAction) {
                        position = i;
                        break;
                    }
                }
            }
            if (position >= 0) {
                actions.remove(position);
            }
        }
    }

    @Override
    public boolean hasCountMsg(IMMessage message) {
        // Vest moment shares and red packet tip, tip, event tip and notifier attachments do not
        // count.
        if (message.getAttachment() != null) {
            if (message.getAttachment() instanceof ShareMomentAttachment && "vest".equals(((ShareMomentAttachment) message.getAttachment()).from)) {
                return false;
            }
            if (message.getAttachment() instanceof RedPacketTipAttachment || message.getAttachment() instanceof TipMsgAttachemt || message.getAttachment() instanceof EventTipsAttachment || message.getAttachment() instanceof NotifierMsgAttachemt) {
                return false;
            }
        }
        // Any other message, including those without an attachment, counts.
        return true;
    }

    @Override
    public void onRecentUnreadChanged(String type, SessionTypeEnum sessionTypeEnum, int imSessionType, int unread) {
        // P2P unread counts always update; team unread counts update only for imSessionType 1.
        if (sessionTypeEnum == SessionTypeEnum.P2P) {
            RedPointManager.getInstance().updateP2pUnread(type, unread);
        } else {
            if (imSessionType == 1) {
                RedPointManager.getInstance().updateTeamUnread(type, unread);
            }
        }
    }

    /**
     * Opens a moment topic: a null topic shows a toast, a topic with an id is fetched from the
     * server, and one without an id is opened from its own fields.
     */
    @Override
    public void jumpMomentTopic(Context context, final MomentTopicEntity topicEntity) {
        if (topicEntity == null) {
            ToastUtils.showMessage(context, "话题信息丢失");
        } else if (!TextUtils.isEmpty(topicEntity.id)) {
            // The loading view closes in onFinish, which here does not call the base onFinish.
            LoadingHelper.getInstance().show(context);
            MomentComponent.getMomentController().getCoterieTab(topicEntity.id, new ApiCallback<SMomentTabVO>() {
                @Override
                public void onSuccess(SMomentTabVO data) {
                    if (data != null) {
                        TopicMomentActivity.Companion.start((Activity) context, data);
                    } else {
                        ToastUtils.showShort("获取话题详情失败，请重试");
                    }
                }

                @Override
                public void onFailed(APIStatus error) {
                    super.onFailed(error);
                    ToastUtils.showShort(error.getMessage());
                }

                @Override
                public void onFinish() {
                    LoadingHelper.getInstance().dismiss(context);
                }
            });
        } else {
            // Without an id, the tab is built locally from the entity's name, icon and recommend
            // flag.
            SMomentTabVO item = new SMomentTabVO();
            item.id = topicEntity.id;
            item.name = topicEntity.name;
            item.setIcon(topicEntity.icon);
            item.setCmsRecommend(topicEntity.cmsRecommend);
            TopicMomentActivity.Companion.start((Activity) context, item);
        }
    }

    /**
     * Tracks an IM chat event with a chat type; only P2P, alias team and normal team sessions send
     * it.
     */
    @Override
    public void trackIM(String sessionId, SessionTypeEnum sessionTypeEnum) {
        EventBuilder builder = GrowingTracker.newEventBuilder(EventConstants.IM_CHAT);
        builder.addProperty("from_id", BaseConfig.uid);
        if (sessionTypeEnum == SessionTypeEnum.P2P) {
            builder.addProperty("chat_type", "私聊");
            builder.addProperty("session_id", sessionId).track2();
        } else if (sessionTypeEnum == SessionTypeEnum.Team) {
            GroupItemVO vestInfo = NimUIKit.getSugarAppProvider().getVestInfo(sessionId);
            // A team session counts as alias only when it is in the vest list and has cached info;
            // otherwise it counts as a normal team if known as one.
            if (isInVestList(sessionId) && vestInfo != null) {
                builder.addProperty("chat_type", "马甲");
                builder.addProperty("session_id", sessionId).track2();
            } else if (isNormalTeam(sessionId)) {
                builder.addProperty("chat_type", "群聊");
                builder.addProperty("session_id", sessionId).track2();
            }
        }
    }

    @Override
    public void startSearchActivity(Activity activity, String sessionIds, int type) {
        // The session ids string goes under "ids" and the type under "source".
        Intent intent=new Intent(activity, SearchNewActivity.class);
        intent.putExtra("ids",sessionIds);
        intent.putExtra("source",type);
        activity.startActivity(intent);
    }

    @Override
    public void startWelcomeActivity(Context context) {
        // MAIN and LAUNCHER make the intent look like a launcher start of the welcome screen.
        Intent intent = new Intent(context,WelcomeActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(intent);
    }

    @Override
    public void onP2PCreate(View v, boolean doDao) {
        // The tip bar starts hidden and shows only once the server config answers with status 0.
        View lay = v.findViewById(R.id.lay_p2p_tip);
        View close = v.findViewById(R.id.close_p2p_tip);
        TextView tv = v.findViewById(R.id.tv_p2p_tip);
        TextView btn = v.findViewById(R.id.btn_p2p_tip);
        lay.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(lay, View.GONE);
        // The tips request runs only when seven days have passed since the last close, as recorded
        // under the close-time key.
        if (lay != null && tv != null && btn != null && UserStorage.INSTANCE.isExpired("SP_LAST_CLOSE_TIPS_TIME_IM_P2P", 7L)) {
            close.setOnClickListener(new PhotoPromptClickListener(lay));
            UserModule.sharedController().loadP2PTips(doDao, new MomentPromptCallback.Stub() {
                @Override
                public void setBanner(final STabLinkConfig tbc) {
                    // The tip text is replaced only when the server sends one; otherwise the
                    // layout's text stays.
                    if (tbc != null && tbc.getStatus() == 0) {
                        if (!TextUtils.isEmpty(tbc.getTips())) {
                            tv.setText(tbc.getTips());
                        }
                        // An empty link title hides the button; a title with a URL makes it close
                        // the bar and open the link.
                        if (TextUtils.isEmpty(tbc.getLinkTitle())) {
                            btn.setVisibility(View.GONE);
                        } else {
                            btn.setVisibility(View.VISIBLE);
                            btn.setText(tbc.getLinkTitle());
                            if (!TextUtils.isEmpty(tbc.getLinkUrl())) {
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideP2PTip(lay, v);
                                        WebHelper.openUrl(v.getContext(), tbc.getLinkUrl());
                                    }
                                });
                            }
                        }
                        lay.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    // hides the P2P tip bar and remembers when it was closed
    static final void hideP2PTip(View lay, View clicked) {
        lay.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(lay, View.GONE);
        // The saved close time is what the seven-day expiry check reads before the bar is shown
        // again.
        UserStorage.INSTANCE.put("SP_LAST_CLOSE_TIPS_TIME_IM_P2P", System.currentTimeMillis());
    }

    @Override
    public boolean ignoreMessageForGreet(IMMessage message) {
        // Custom event tip and notifier messages are ignored for greet handling; the cast assumes
        // every custom attachment is a CustomAttachment.
        if (message != null && message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() != null) {
            switch (((CustomAttachment) message.getAttachment()).getType()) {
                case CustomAttachmentType.EventTip:
                case CustomAttachmentType.NotifierMsg:
                    return true;
            }
        }
        return super.ignoreMessageForGreet(message);
    }

    @Override
    public void reloadGreetList(final NimCallback callback) {
        // The greet ids are cleared first, then all pages are reloaded from offset 0.
        mGreetIds.clear();
        loadGreetList(0, callback);
    }

    /**
     * Pages through the greet list, adding each page's uids to mGreetIds, and answers with the
     * shared set itself.
     */
    private void loadGreetList(int offset, final NimCallback callback) {
        NimComponents.getNimController().getGreetList(offset, new ApiCallback<ImGreetListVO>() {
            @Override
            public void onSuccess(ImGreetListVO greetListVO) {
                if (greetListVO != null) {
                    if (greetListVO.uids != null && greetListVO.uids.size() > 0) {
                        mGreetIds.addAll(greetListVO.uids);
                    }
                    // Paging stops only when the offset is exactly -1; any other value, even
                    // negative, requests another page.
                    if (greetListVO.offset != -1) {
                        loadGreetList(greetListVO.offset, callback);
                    } else {
                        callback.onDataSuccess(mGreetIds);
                    }
                } else {
                    callback.onDataSuccess(mGreetIds);
                }
            }

            // A failure still answers with the ids gathered so far.
            @Override
            public void onFailed(APIStatus error) {
                super.onFailed(error);
                callback.onDataSuccess(mGreetIds);
            }
        });
    }

    @Override
    public int getUserInfoIconRes(NimUserInfo user) {
        // Reads the "cert" value from the user's extension map, with "none" as the default.
        if (user != null) {
            String cert = CommonUtils.getValue(user.getExtensionMap(), "cert", "none");
            switch (cert) {
                case "real_cert":
                    return R.drawable.ic_facedistinguish;
                case "sugar_cert":
                    return R.drawable.ic_certifiedbadge;
                case "icon_cert":
                    return R.drawable.ic_realpersonbadge;
                case "uncert":
                    return R.drawable.ic_uncertificated;
            }
        }
        // Null users and any cert value other than the four listed give 0, meaning no icon.
        return 0;
    }

    /**
     * Collects the contact count of each recent list and sends one tracking event once all four
     * counts are in.
     */
    @Override
    public synchronized void statisRecentContacts(List<RecentContact> list, String sessionId) {
        // Each call overwrites the count for its session key, so a later call for the same key
        // replaces the earlier value.
        mContacts.put(sessionId, list.size());
        // The event is sent only the first time all four keys are present; isSend blocks later
        // sends from here.
        if (mContacts.size() == 4 && !isSend) {
            isSend = true;
            GrowingTracker.newEventBuilder(EventConstants.RECENT_CONTACTS).addProperty("chat_quantity", mContacts.get("p2p").toString())
                    .addProperty("greeting_quantity", mContacts.get("greet").toString())
                    .addProperty("mask_quantity", mContacts.get("vest").toString())
                    .addProperty("groupchat_quantity", mContacts.get("team").toString())
                    .track2();

        }
    }

    @Override
    public void sendStatisRecentContacts() {
        // Sends the same event again whenever four counts are present, with no once-only check.
        if (mContacts.size() == 4) {
            GrowingTracker.newEventBuilder(EventConstants.RECENT_CONTACTS).addProperty("chat_quantity", mContacts.get("p2p").toString())
                    .addProperty("greeting_quantity", mContacts.get("greet").toString())
                    .addProperty("mask_quantity", mContacts.get("vest").toString())
                    .addProperty("groupchat_quantity", mContacts.get("team").toString())
                    .track2();
        }
    }

    @Override
    public void replyGreetSession(String sessionId, boolean isP2P) {
        // The base handling runs first; only P2P sessions then record a chat behavior with
        // position 2 and the team flag false.
        super.replyGreetSession(sessionId, isP2P);
        if (isP2P) {
            UserModule.sharedController().recordChatBehavior(sessionId, false, 2, new ApiCallback<CommonResult>() {
            });
        }
    }
}
