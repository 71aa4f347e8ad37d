/*
 * Declares the calls the UI kit makes into the host app: drafts, chat time, greeting sessions,
 * team and vest caches, custom service, fire images, net calls and navigation. Callers reach an
 * implementation through NimUIKit.getSugarAppProvider(). SGTeamHelper, for example, asks
 * isInVestList, then getVestInfo or isNormalTeam for a message's session. Many results arrive
 * later through ApiCallback, NimCallback or RxJava Consumer rather than as return values, so
 * callers must not read them right after the call. The interface itself holds only constants.
 */
package com.netease.nim.uikit.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.app.callback.NimCallback;
import com.netease.nim.uikit.app.callback.SGFireImagePostCallback;
import com.netease.nim.uikit.app.callback.SGFireImageWatchCallback;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.app.model.ImArrangeVO;
import com.netease.nim.uikit.app.model.SGFireImageItem;
import com.netease.nim.uikit.app.model.SGTeamUserItem;
import com.netease.nim.uikit.app.model.SNetcallInfoResult;
import com.netease.nim.uikit.app.model.STeamItemVO;
import com.netease.nim.uikit.app.model.entity.ForwardDataEntity;
import com.netease.nim.uikit.app.model.entity.IMDraftEntity;
import com.netease.nim.uikit.app.model.entity.MomentTopicEntity;
import com.netease.nim.uikit.app.model.result.ChatSessionResult;
import com.netease.nim.uikit.app.model.result.TeamListResult;
import com.netease.nim.uikit.app.model.result.VestListResult;
import com.netease.nim.uikit.business.ait.AitBlock;
import com.netease.nim.uikit.business.recent.RecentContactsFragmentObserver;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface SugarAppProvider {

    /**
     * Interface fields are implicitly public static final, so these keys and IM_TIME_OUT are
     * shared constants readable without an instance. Each key string equals its field name.
     */
    String SP_IM_DRAFT_P2P = "SP_IM_DRAFT_P2P";
    String SP_IM_DRAFT_TEAM = "SP_IM_DRAFT_TEAM";
    String SP_IM_TIPS_DEL_RECENT = "SP_IM_TIPS_DEL_RECENT";
    // 2 hours, in milliseconds
    long IM_TIME_OUT = 7200000L;

    void loadBlurImage(Activity activity, String url, ImageView imageView);

    void playVideo(Context context, IMMessage message, boolean autoDown);

    /**
     * The outcome is delivered as a CommonResult through callback rather than returned.
     */
    void upChatEvent(String from, SessionTypeEnum chatType, int timeCount, ApiCallback<CommonResult> callback);

    /**
     * This returns a long, the same type as IM_TIME_OUT, so the two compare without conversion.
     */
    long getLastChatTime();

    void recordChatTime();

    void resetChatTime();

    void handleMsgIncoming(IMMessage message);

    void handleMsgSend(String sid, SessionTypeEnum type);

    void statisRecentContacts(List<RecentContact> recentContacts, String tab);

    void initDraft();

    /**
     * Every draft method takes the pair (sessionId, sessionType), so the same id under P2P and
     * under Team names two separate drafts. The aitBlocks map is passed alongside the text.
     */
    void addDraft(String sessionId, SessionTypeEnum sessionType, String text, Map<String, AitBlock> aitBlocks);

    IMDraftEntity getDraft(String sessionId, SessionTypeEnum sessionType);

    void removeDraft(String sessionId, SessionTypeEnum sessionType);

    long getDraftTime(String sessionId, SessionTypeEnum sessionType);

    void sendStatisRecentContacts();

    boolean shouldUpdateMessageList(IMMessage message);

    void onRecentUnreadChanged(String sessionId, SessionTypeEnum sessionType, int unread, int total);

    void updateCandy();

    SessionEventListener getSessionEventListener();

    void addSessionEventListener(SessionEventListener sessionEventListener);

    void removeSessionEventListener(SessionEventListener sessionEventListener);

    /**
     * The chosen value reaches the caller as a String through the Consumer, not as a return value.
     */
    void showSelectDialog(Context context, String title, String notice, ArrayList<String> itemNames, int type, int selectedIndex, Consumer<String> callback);

    void jumpMomentDetail(Context context, String momentId);

    void jumpMomentTopic(Context context, MomentTopicEntity topic);

    String getMessageShowName(String imAccId);

    String getMemoName(String accid);

    void appIsShowAVChat(boolean flag);

    boolean isAVChating();

    void checkUpdate(Context context);

    void cleanProviderCache();

    void updateUserInfo(String accid);

    void onMessageViewCreated(String sessionId, SessionTypeEnum sessionType);

    void cleanImArrange();

    /**
     * The ImArrangeVO for the account arrives through callback.
     */
    void requestImArrange(String account, ApiCallback<ImArrangeVO> callback);

    boolean isSelf(String accid);

    void filterActions(ArrayList<BaseAction> baseActions);

    String muteStr();

    void flowTransActivity(Context context);

    boolean isInArtificial();

    /**
     * Each greeting-session method takes the same session id string. reloadGreetList instead
     * reports completion through a NimCallback.
     */
    boolean isGreetSession(String sessionId);

    void replyGreetSession(String sessionId, boolean pass);

    void removeGreetSession(String sessionId);

    boolean ignoreMessageForGreet(IMMessage message);

    void reloadGreetList(NimCallback callback);

    void showRefuseDialog(Context context);

    /**
     * This returns a list instead of void, unlike filterActions, which takes an ArrayList and
     * returns nothing. Callers of this method must therefore use the returned list.
     */
    List<BaseAction> handleTeamActions(Team team, List<BaseAction> actions);

    int getUserInfoIconRes(NimUserInfo userInfo);

    void saveIncomingMsg(IMMessage message);

    void trackIM(String sessionId, SessionTypeEnum sessionType);

    boolean hasCountMsg(IMMessage message);

    boolean recentShowNick(RecentContact recent);

    void registerRecentContactsObserver(RecentContactsFragmentObserver observer, boolean register);

    void notifyRecentContactsObservers();

    void deleteRecentContact(RecentContact recentContact, boolean permanent);

    void enterUserProfile(Context context, IMMessage message, boolean isInTeam, int type);

    void enterUserProfileFromTruthCard(Context context, IMMessage message, boolean isInTeam, int type);

    void openBrowser(Context context, String url);

    void showFirePost(Context context, String sessionId, SGFireImagePostCallback callback);

    void watchFireImage(Context context, SGFireImageItem item, SGFireImageWatchCallback callback);

    void isNeedShowAVChat(boolean show);

    void handleTruthCardAction(String accid, ArrayList<BaseAction> baseActions);

    void startSearchActivity(Activity context, String sessionId, int requestCode);

    void jumpLoveForOther(Context context, String accid);

    void cleanRecents(ArrayList<String> sessions, int source);

    /**
     * The message is returned directly, so the caller receives it synchronously.
     */
    IMMessage onRedPacketOpen(String sendPacketId, String sessionId, String redPacketId, SessionTypeEnum sessionType);

    boolean isCandyMessage(IMMessage msgKey);

    /**
     * getTeamList and getVestList each take a batch of team ids and answer once through their
     * callback with a single result object.
     */
    void getTeamList(ArrayList<String> teamIds, ApiCallback<TeamListResult> callback);

    void getVestList(ArrayList<String> teamIds, ApiCallback<VestListResult> callback);

    /**
     * This overload delivers the GroupItemVO through a callback. The next one takes a GroupItemVO
     * the caller already holds and returns nothing.
     */
    void addVestInfo(String teamId, ApiCallback<GroupItemVO> callback);

    void addVestInfo(String teamId, GroupItemVO vestInfo);

    boolean isInVestList(String teamId);

    boolean isNormalTeam(String teamId);

    /**
     * SGTeamHelper checks the result for null even after isInVestList returned true, so a null
     * result does not break that caller.
     */
    GroupItemVO getVestInfo(String teamId);

    /**
     * ConcurrentHashMap allows reads and updates from several threads without external locking.
     * The same holds for getNormalTeamMap.
     */
    ConcurrentHashMap<String, GroupItemVO> getTeamMap();

    void showTeamDetail(Activity activity, String sessionId);

    void gioSaveMedia(String type);

    void showTeamAit(Activity activity, String sessionId);

    void reportIMUser(Activity activity, IMMessage message);

    void riskIMContent(String sessionId, String content, String type);

    boolean isAllowSendMessage(IMMessage imMessage);

    void addImSession(String sessionId, ApiCallback<ChatSessionResult> callback);

    void showSugarPay(Activity activity, String sessionId, String targetUid, String name, int channel, int productType);

    void enterTeamSetting(Context context, String teamId);

    void startLocationSearch(Activity activity, int requestLocSearch);

    void logoutDialogOK(Activity context);

    void checkIsCustomService(String sessionId, NimCallback callback);

    IMMessage sendMyInfoToCustomService(String customSessionId, String phone);

    void performCustomService(String sessionId, MessageListPanelEx messageListPanelEx);

    void sendLocalBroadcastShowAVChatIcon();

    void showTruthCardDialog(Context context, BaseAction baseAction);

    void enterEditRemarksName(final Context context, final String accid);

    void doTeamIcon(Context context, STeamItemVO item);

    void enterSmileyEdit();

    void showVestSelectDialog(Context context, IMMessage message, SGTeamUserItem item);

    void addToMySmiley(String url);

    void addSessionDown(String teamId);

    void enterMainActivityTab(String type, String target);

    void enterUserDetail(Context context, String accId);

    void wapperTeamItemMessage(String teamId, IMMessage message);

    void onTeamNotifierMsg(CustomNotification customNotification);

    void onP2PotifierMsg(CustomNotification customNotification);

    /**
     * These three checks return a boolean synchronously. Each also takes a Context and an action
     * string.
     */
    boolean checkUserBindPhone(Context context, String action);

    boolean checkUserCertedDialog(Context context, String action);

    boolean checkUserCertedRedPacket(Context context, String action);

    void showCommonConfirmDialogOneButton(Context context, String title, String content, String confirm, Consumer<EnumConfirmDialogButton> callback);

    boolean isMute();

    boolean showFireDeniedDialog(Activity activity);

    void getBlackCheck(String from, String target, NimCallback callback);

    boolean isTopRun();

    /**
     * loadTeamItem answers through a callback, while getNormalTeam returns an STeamItemVO
     * directly. putNormalTeam takes the same type.
     */
    void loadTeamItem(String teamId, ApiCallback<STeamItemVO> callback);

    ConcurrentHashMap<String, STeamItemVO> getNormalTeamMap();

    STeamItemVO getNormalTeam(String teamId);

    void putNormalTeam(STeamItemVO item);

    /**
     * The team ids and a NimCallback go in. isTeamCacheInit is the synchronous query declared next
     * to it.
     */
    void initTeamCache(ArrayList<String> teamIds, NimCallback callback);

    boolean isTeamCacheInit();

    void putBehaviorCaptureFire(String sessionId, Activity activity);

    void putClean(String tid);

    void fireImagePicked(Context context, String sessionId, File imageFile, SGFireImagePostCallback callback);

    /**
     * callId is a String here, but delNetcallPxpired takes it as a long, so callers must convert
     * between the two forms.
     */
    void getNetcallHeartbeat(String callId, String sessionId, ApiCallback<CommonResult> callback);

    void getNetcallLoad(String sessionId, ApiCallback<SNetcallInfoResult> callback);

    void delNetcallPxpired(String sessionId, long callId, ApiCallback<CommonResult> callback);

    /**
     * duration is an int and type is a String. The created call's data comes back as an
     * SNetcallInfoResult through callback.
     */
    void putNetcallCreate(String sessionId, String type, int duration, ApiCallback<SNetcallInfoResult> callback);

    void sendNewImRedPoint(SessionTypeEnum sessionType, int teamType);

    void removeTeamAlias(String teamId);

    void updateTeamAlias(String teamId, String teamAlias);

    void sendDenyImTillMsg(IMMessage message);

    void sendCustomServiceMessage(String customSessionId, String question, NimCallback callback);

    void onP2PCreate(View view, boolean realOpen);

    void sendVoiceMessage(String sessionId, SessionTypeEnum sessionType, String type, String duration);

    /**
     * The parameter is declared as HashMap rather than Map, so callers must pass that class.
     * Values are Integer.
     */
    void handleGreetStatus(HashMap<String, Integer> greetStatusRequestMap);

    /**
     * The result is returned synchronously from the given Intent.
     */
    ForwardDataEntity getForwardData(Intent data);

    void startForwardToUser(Activity context, int forwardRequestCode, IMMessage message);

    void startWelcomeActivity(Context context);

    /**
     * This receives the query direction and the list of messages together.
     */
    void messageListRecoveryFinish(Container container, QueryDirectionEnum direction, List<IMMessage> messages);

    /**
     * isAliasTeam needs a Team object, while hasTeamAlias needs only an id string, so the latter
     * works without a loaded Team.
     */
    boolean isAliasTeam(Team team);

    boolean hasTeamAlias(String id);
}
