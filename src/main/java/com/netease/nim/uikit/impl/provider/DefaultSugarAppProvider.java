/*
 * Default implementation of the provider the chat UI kit calls for app-specific behaviour. Most
 * hooks here do nothing or return a fixed answer, so a subclass supplies the real behaviour. The
 * state this class does keep lives in memory, apart from drafts. Team caches hold vest teams and
 * normal teams, with a per-team user map for teams where the user has a vest. It also keeps greet
 * session ids, a chat timer, recent-contact observers and one session listener. Drafts are also
 * saved to Hawk under two fixed keys, so initDraft should load them before any draft is added or
 * removed. cleanProviderCache wipes the caches and the saved drafts together.
 */
package com.netease.nim.uikit.impl.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.app.SugarAppProvider;
import com.netease.nim.uikit.app.callback.NimCallback;
import com.netease.nim.uikit.app.callback.SGFireImagePostCallback;
import com.netease.nim.uikit.app.callback.SGFireImageWatchCallback;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.app.model.ImArrangeVO;
import com.netease.nim.uikit.app.model.SGFireImageItem;
import com.netease.nim.uikit.app.model.SGTeamUserItem;
import com.netease.nim.uikit.app.model.SNetcallInfoResult;
import com.netease.nim.uikit.app.model.STeamItemVO;
import com.netease.nim.uikit.app.model.TeamExtInfo;
import com.netease.nim.uikit.app.model.entity.ForwardDataEntity;
import com.netease.nim.uikit.app.model.entity.IMDraftEntity;
import com.netease.nim.uikit.app.model.entity.MomentTopicEntity;
import com.netease.nim.uikit.app.model.result.ChatSessionResult;
import com.netease.nim.uikit.app.model.result.TeamListResult;
import com.netease.nim.uikit.app.model.result.VestListResult;
import com.netease.nim.uikit.business.ait.AitBlock;
import com.netease.nim.uikit.business.ait.selector.AitContactSelectorActivity;
import com.netease.nim.uikit.business.recent.RecentContactsFragmentObserver;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.activity.WatchVideoActivity;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.common.util.log.GrowingIMCount;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.orhanobut.hawk.Hawk;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 提供给SDK的数据提供者的默认实现
 */
public class DefaultSugarAppProvider implements SugarAppProvider {
    public static final int GREET_SESSION_MIN = 3;
    public static final String BC_ALL_INIT = "BC_ALL_INIT";
    public static final String BC_GREET_RELOAD = "BC_GREET_RELOAD";
    public static final String BC_GREET_REPLY = "BC_GREET_REPLY";
    public static final String BC_UPDATE_TEAM = "BC_UPDATE_TEAM";
    /**
     * Both keys are built once, when the class is first initialized, so they carry whatever
     * BaseConfig.uid held at that moment and do not follow a later change of uid.
     */
    public static final String SP_GREET_CLOST = BaseConfig.uid + "SP_GREET_CLOST";
    public static final String SP_GREET_VISIBLE = BaseConfig.uid + "SP_GREET_VISIBLE";
    /**
     * The limit is 5 in debug builds and 20 otherwise, fixed at class load, though the field
     * itself is not final.
     */
    public static int GREET_SESSION_LIMIT = BaseConfig.isDebug ? 5 : 20;
    /**
     * Time from SystemClock.elapsedRealtime in milliseconds; 0 means no chat has been recorded
     * since start or since the last reset.
     */
    public long lastChatTime = 0;
    /**
     * addVestInfo fills mTeamMap and mTeamIds together; isInVestList reads the id set and
     * getVestInfo reads the map.
     */
    protected ConcurrentHashMap<String, GroupItemVO> mTeamMap = new ConcurrentHashMap<>();
    protected Set<String> mTeamIds = Collections.synchronizedSet(new HashSet<String>());
    /**
     * 是否初始化
     */
    protected boolean isTeamIdsInit = false;
    /**
     * Normal teams keyed by team id, written by putNormalTeam, which replaces any earlier entry
     * for the same id.
     */
    protected ConcurrentHashMap<String, STeamItemVO> mNormalTeamMap = new ConcurrentHashMap<>();
    /**
     * Holds, per team id, the map built from the user's own team entry, present only while
     * putNormalTeam saw that the user has a vest there.
     */
    protected ConcurrentHashMap<String, HashMap<String, Object>> sg_from = new ConcurrentHashMap<>();
    /**
     * Drafts keyed by session id; each change to either map rewrites the whole map to Hawk under
     * its key.
     */
    protected ConcurrentHashMap<String, IMDraftEntity> mP2PDraft = new ConcurrentHashMap<String, IMDraftEntity>();
    protected ConcurrentHashMap<String, IMDraftEntity> mTeamDraft = new ConcurrentHashMap<String, IMDraftEntity>();
    /**
     * Plain ArrayList, so registering and notifying are expected to happen on one thread.
     */
    private ArrayList<RecentContactsFragmentObserver> mRecentContactsObservers = new ArrayList<>();
    /**
     * Session ids currently treated as greet sessions, kept in step with handleGreetStatus,
     * removeGreetSession and deleteRecentContact.
     */
    protected Set<String> mGreetIds = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Collects P2P session ids from saveIncomingMsg.
     */
    protected Set<String> mUndoMsgIds = Collections.synchronizedSet(new HashSet<String>());
    protected ConcurrentHashMap<String, Integer> mContacts = new ConcurrentHashMap<>();
    protected boolean isSend = false;
    /**
     * One listener slot; a new registration replaces the old one.
     */
    private SessionEventListener sessionEventListener;

    /**
     * Clears the chat timer, both draft maps and their Hawk copies, every team cache and the greet
     * ids, and marks the team cache as not initialized. Registered observers and the session
     * listener stay in place.
     */
    @Override
    public void cleanProviderCache() {
        resetChatTime();
        mTeamDraft.clear();
        mP2PDraft.clear();
        Hawk.delete("SP_IM_DRAFT_TEAM");
        Hawk.delete("SP_IM_DRAFT_P2P");
        isTeamIdsInit = false;
        mTeamMap.clear();
        mTeamIds.clear();
        mNormalTeamMap.clear();
        sg_from.clear();
        mGreetIds.clear();
        mContacts.clear();
        isSend = false;
    }

    /**
     * Every message is allowed to be sent by default.
     */
    @Override
    public boolean isAllowSendMessage(IMMessage message) {
        return true;
    }

    /**
     * Answers synchronously with false, so the callback runs before this method returns and must
     * not be null.
     */
    @Override
    public void checkIsCustomService(String accountId, NimCallback callBack) {
        callBack.onDataSuccess(false);
    }

    @Override
    public void performCustomService(String sessionId, MessageListPanelEx messageListPanelEx) {
    }

    /**
     * True only within two hours of the last recordChatTime: 2*60*60*1000 = 7,200,000 ms. For
     * example, recorded at 1,000,000 and now 8,000,000 gives a gap of 7,000,000, which is under
     * the limit, so the result is true. A value of 0 always gives false. elapsedRealtime does not
     * follow changes to the wall clock.
     */
    @Override
    public boolean isInArtificial() {
        return lastChatTime > 0 && SystemClock.elapsedRealtime() - lastChatTime < 2 * 60 * 60 * 1000;
    }

    @Override
    public void recordChatTime() {
        lastChatTime = SystemClock.elapsedRealtime();
    }

    @Override
    public long getLastChatTime() {
        return lastChatTime;
    }

    /**
     * Setting 0 makes isInArtificial false until the next recordChatTime.
     */
    @Override
    public void resetChatTime() {
        lastChatTime = 0;
    }

    @Override
    public void addSessionDown(String sessionId) {

    }

    @Override
    public void sendNewImRedPoint(SessionTypeEnum sessionType, int teamType) {

    }

    @Override
    public void onRecentUnreadChanged(String sessionId, SessionTypeEnum sessionType, int unreadCount, int unreadTotal) {

    }

    @Override
    public void putBehaviorCaptureFire(String sessionId, Activity activity) {

    }

    @Override
    public boolean showFireDeniedDialog(Activity activity) {
        return false;
    }

    @Override
    public void jumpMomentDetail(Context mContext, String source_id) {

    }

    @Override
    public void jumpLoveForOther(Context mContext, String source_id) {

    }

    @Override
    public void jumpMomentTopic(Context mContext, MomentTopicEntity item) {

    }

    /**
     * Returns no message, so callers get nothing to insert after a red packet is opened.
     */
    @Override
    public IMMessage onRedPacketOpen(String sendPacketId, String sessionId, String redPacketId, SessionTypeEnum mSessionType) {
        return null;
    }

    @Override
    public void enterUserProfile(Context mContext, IMMessage message, boolean isInTeam, int type) {

    }

    @Override
    public void enterSmileyEdit() {

    }

    @Override
    public void enterEditRemarksName(Context context, String id) {

    }

    @Override
    public void addToMySmiley(String url) {

    }

    @Override
    public void sendCustomServiceMessage(String serviceId, String question, NimCallback callBack) {

    }

    @Override
    public IMMessage sendMyInfoToCustomService(String serviceId, String phone) {
        return null;
    }

    /**
     * By default the red-packet check and the phone check pass, while the certification dialog
     * check reports false.
     */
    @Override
    public boolean checkUserCertedRedPacket(Context context, String uid) {
        return true;
    }

    @Override
    public boolean checkUserCertedDialog(Context context, String id) {
        return false;
    }

    @Override
    public boolean checkUserBindPhone(Context context, String toid) {
        return true;
    }

    @Override
    public void upChatEvent(String otherId, SessionTypeEnum mSessionType, int type, ApiCallback<CommonResult> callBack) {

    }

    @Override
    public void openBrowser(Context context, String url) {
    }

    @Override
    public void showTruthCardDialog(Context context, BaseAction baseAction) {
    }

    /**
     * Always opens the plain video player; showPop is not used here.
     */
    @Override
    public void playVideo(Context context, IMMessage message, boolean showPop) {
        WatchVideoActivity.start(context, message);
    }

    @Override
    public void riskIMContent(String sessionId, String msg, String type) {

    }

    @Override
    public void getVestList(ArrayList<String> ids, ApiCallback<VestListResult> callBack) {

    }

    @Override
    public void getTeamList(ArrayList<String> ids, ApiCallback<TeamListResult> callBack) {

    }

    /**
     * Reports the flag as it stands. No method here sets it to true (initTeamCache is empty), so
     * it only becomes true if a subclass sets it.
     */
    @Override
    public boolean isTeamCacheInit() {
        return isTeamIdsInit;
    }

    @Override
    public void initTeamCache(ArrayList<String> ids, NimCallback callBack) {

    }

    @Override
    public boolean isInVestList(String tid) {
        // Reads the id set, not mTeamMap, so the answer depends on which of the two a caller has
        // updated.
        return mTeamIds.contains(tid);
    }

    @Override
    public GroupItemVO getVestInfo(String tid) {
        return mTeamMap.get(tid);
    }

    @Override
    public void addVestInfo(String tid, ApiCallback<GroupItemVO> callback) {

    }

    /**
     * The first entry wins: a tid already in the map is left unchanged and its info is not
     * replaced. The count check runs only when a new entry was added.
     */
    @Override
    public void addVestInfo(String tid, GroupItemVO info) {
        if (!mTeamMap.containsKey(tid)) {
            mTeamIds.add(tid);
            mTeamMap.put(tid, info);
            GrowingIMCount.checkCountMap();
        }
    }

    @Override
    public void handleTruthCardAction(String accountId, ArrayList<BaseAction> actions) {

    }

    @Override
    public void requestImArrange(String sessionId, ApiCallback<ImArrangeVO> callback) {

    }

    @Override
    public void cleanImArrange() {

    }

    @Override
    public void handleMsgSend(String sessionId, SessionTypeEnum sessionType) {

    }

    @Override
    public void handleMsgIncoming(IMMessage msg) {

    }

    @Override
    public void enterUserProfileFromTruthCard(Context context, IMMessage message, boolean isInTeam, int type) {
        // Delegates to enterUserProfile, so overriding that one method covers both entry points.
        enterUserProfile(context, message, isInTeam, type);
    }

    @Override
    public void getBlackCheck(String from_user, String to_user, NimCallback callback) {
    }

    /**
     * True when the team's server extension parses as a TeamExtInfo into a non-null object, so any
     * valid JSON object counts. A parse exception is swallowed and gives false, as does a null
     * team or a null extension.
     */
    @Override
    public boolean isAliasTeam(Team team) {
        if (team == null || team.getExtServer() == null) {
            return false;
        }
        try {
            TeamExtInfo resultItem = new Gson().fromJson(team.getExtServer(), TeamExtInfo.class);
            if (resultItem != null) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public void enterMainActivityTab(String key, String index) {

    }

    @Override
    public void checkUpdate(final Context context) {

    }

    @Override
    public void reportIMUser(Activity activity, IMMessage message) {

    }

    @Override
    public void sendLocalBroadcastShowAVChatIcon() {

    }

    @Override
    public void loadBlurImage(Activity activity, String url, ImageView target) {

    }

    @Override
    public void showRefuseDialog(final Context context) {

    }

    @Override
    public void sendVoiceMessage(String account, SessionTypeEnum sessionType, final String type, String duration) {

    }

    @Override
    public void putNetcallCreate(String sessionId, String type, int duration, ApiCallback<SNetcallInfoResult> callback) {

    }

    @Override
    public void getNetcallLoad(String sessionId, ApiCallback<SNetcallInfoResult> callback) {

    }

    @Override
    public void delNetcallPxpired(String sessionId, long callId, ApiCallback<CommonResult> callback) {

    }

    @Override
    public void getNetcallHeartbeat(String callId, String sessionId, ApiCallback<CommonResult> callback) {

    }

    @Override
    public boolean shouldUpdateMessageList(IMMessage message) {
        return false;
    }

    @Override
    public boolean isTopRun() {
        return true;
    }

    @Override
    public void flowTransActivity(Context context) {

    }

    @Override
    public void putClean(String roomId) {

    }

    @Override
    public void appIsShowAVChat(boolean isShow) {

    }

    @Override
    public void isNeedShowAVChat(boolean isNeedShow) {

    }

    @Override
    public boolean isAVChating() {
        return false;
    }

    @Override
    public void enterTeamSetting(Context context, String teamId) {

    }

    /**
     * info must not be null. The per-team user map is refreshed first: it is stored when the user
     * has a vest and a user item, and removed otherwise, so a stale entry cannot survive. Then the
     * team is stored, replacing any previous value.
     */
    @Override
    public void putNormalTeam(STeamItemVO info) {
        if (info.meHasVest() && info.myUserItem != null) {
            sg_from.put(info.teamId, info.myUserItem.toMap());
        } else {
            sg_from.remove(info.teamId);
        }
        mNormalTeamMap.put(info.teamId, info);
        GrowingIMCount.checkCountMap();
    }

    @Override
    public STeamItemVO getNormalTeam(String teamId) {
        return mNormalTeamMap.get(teamId);
    }

    @Override
    public boolean isNormalTeam(String teamId) {
        return mNormalTeamMap.containsKey(teamId);
    }

    @Override
    public void loadTeamItem(String teamId, ApiCallback<STeamItemVO> callback) {

    }

    @Override
    public void wapperTeamItemMessage(String sessionId, IMMessage message) {

    }

    @Override
    public void updateTeamAlias(String teamId, String myAlias) {

    }

    /**
     * The null check matters because ConcurrentHashMap.remove throws on a null key.
     */
    @Override
    public void removeTeamAlias(String id) {
        if (id != null) {
            sg_from.remove(id);
        }
    }

    /**
     * Returns the given list unchanged, so callers see the same object they passed in.
     */
    @Override
    public List<BaseAction> handleTeamActions(Team team, List<BaseAction> actions) {

        return actions;
    }

    @Override
    public boolean hasTeamAlias(String teamId) {
        return false;
    }

    @Override
    public void onTeamNotifierMsg(CustomNotification data) {

    }

    @Override
    public void onP2PotifierMsg(CustomNotification data) {

    }

    @Override
    public void showTeamAit(Activity context, String teamId) {
        AitContactSelectorActivity.start(context, teamId, false);
    }

    @Override
    public void showTeamDetail(Activity activity, String teamId) {

    }

    @Override
    public void doTeamIcon(Context context, STeamItemVO vo) {

    }

    @Override
    public void showFirePost(Context context, String sessionId, SGFireImagePostCallback callback) {

    }

    @Override
    public void watchFireImage(Context context, SGFireImageItem fireImage, SGFireImageWatchCallback callback) {

    }

    /**
     * Every id gets the same fixed placeholder name.
     */
    @Override
    public String getMessageShowName(String id) {
        return "暂时没名字";
    }

    /**
     * With no memo name source, the id itself is used as the display name.
     */
    @Override
    public String getMemoName(String id) {
        return id;
    }

    @Override
    public void fireImagePicked(Context context, String sessionId, File picture, SGFireImagePostCallback callback) {

    }

    @Override
    public void gioSaveMedia(String fire_type) {

    }

    @Override
    public void enterUserDetail(Context mContext, String account) {

    }

    @Override
    public boolean recentShowNick(RecentContact recent) {
        return false;
    }

    @Override
    public void onMessageViewCreated(String account, SessionTypeEnum sessionType) {

    }

    @Override
    public void addImSession(String toUserId, ApiCallback<ChatSessionResult> callback) {

    }

    /**
     * Keeps only the latest listener; any earlier one is dropped without notice.
     */
    @Override
    public void addSessionEventListener(SessionEventListener listener) {
        sessionEventListener = listener;
    }

    /**
     * Clears the slot whatever listener is passed, even if it is not the one registered.
     */
    @Override
    public void removeSessionEventListener(SessionEventListener listener) {
        sessionEventListener = null;
    }

    @Override
    public SessionEventListener getSessionEventListener() {
        return sessionEventListener;
    }

    @Override
    public void showSugarPay(Activity activity, String sessionId, String targetUid, String name, int channel, int productType) {

    }

    @Override
    public boolean isCandyMessage(IMMessage item) {
        return false;
    }

    @Override
    public void sendDenyImTillMsg(IMMessage message) {

    }

    @Override
    public boolean isSelf(String account) {
        return false;
    }

    @Override
    public void updateUserInfo(String account) {

    }

    @Override
    public boolean isMute() {
        return false;
    }

    @Override
    public String muteStr() {
        return "";
    }

    @Override
    public void updateCandy() {

    }

    @Override
    public void showVestSelectDialog(Context context, IMMessage msg, SGTeamUserItem teamUser) {

    }

    @Override
    public void startForwardToUser(Activity attachActivity, int requestForwardToUser, IMMessage message) {

    }

    @Override
    public ForwardDataEntity getForwardData(Intent intent) {
        return null;
    }

    @Override
    public void cleanRecents(ArrayList<String> erroRecent, int failType) {

    }

    @Override
    public void logoutDialogOK(Activity activity) {

    }

    /**
     * Text that is null or only whitespace, such as "  ", which trims to empty, deletes the
     * session's draft instead of saving it. Otherwise the existing entity is updated in place or a
     * new one is created. Its mention blocks are replaced, not merged, and its time is set to the
     * wall clock in milliseconds. This relies on aitBlocks being a non-null map inside
     * IMDraftEntity.
     */
    @Override
    public void addDraft(String sessionId, SessionTypeEnum sessionType, String text, Map<String, AitBlock> aitBlocks) {
        if (text == null || TextUtils.isEmpty(text.trim())) {
            removeDraft(sessionId, sessionType);
            return;
        }

        IMDraftEntity draftEntity = getDraft(sessionId, sessionType);
        if (draftEntity == null) {
            draftEntity = new IMDraftEntity();
        }

        draftEntity.draftString = text;
        draftEntity.aitBlocks.clear();
        draftEntity.draftTime = System.currentTimeMillis();
        if (aitBlocks != null) {
            draftEntity.aitBlocks.putAll(aitBlocks);
        }

        // Only Team sessions go to the team map; P2P and every other session type share the P2P
        // map and its Hawk key.
        if (sessionType == SessionTypeEnum.Team) {
            mTeamDraft.put(sessionId, draftEntity);
            Hawk.put("SP_IM_DRAFT_TEAM", mTeamDraft);
        } else {
            mP2PDraft.put(sessionId, draftEntity);
            Hawk.put("SP_IM_DRAFT_P2P", mP2PDraft);
        }
    }

    /**
     * Rewrites the whole map to Hawk even when nothing was removed. A null sessionId throws,
     * because ConcurrentHashMap rejects null keys.
     */
    @Override
    public void removeDraft(String sessionId, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.Team) {
            mTeamDraft.remove(sessionId);
            Hawk.put("SP_IM_DRAFT_TEAM", mTeamDraft);
        } else {
            mP2PDraft.remove(sessionId);
            Hawk.put("SP_IM_DRAFT_P2P", mP2PDraft);
        }
    }

    @Override
    public IMDraftEntity getDraft(String sessionId, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.Team) {
            return mTeamDraft.get(sessionId);
        } else {
            return mP2PDraft.get(sessionId);
        }
    }

    /**
     * Duplicates are allowed, so an observer registered twice is notified twice. Unregistering
     * removes only the first matching entry.
     */
    @Override
    public void registerRecentContactsObserver(RecentContactsFragmentObserver observer, boolean register) {
        if (register) {
            mRecentContactsObservers.add(observer);
        } else {
            mRecentContactsObservers.remove(observer);
        }
    }

    /**
     * Observers must not register or unregister from inside notifyDataSetChanged, because changing
     * an ArrayList while a for-each loop walks it throws ConcurrentModificationException.
     */
    @Override
    public void notifyRecentContactsObservers() {
        for (RecentContactsFragmentObserver mRecentContactsObserver : mRecentContactsObservers) {
            mRecentContactsObserver.notifyDataSetChanged();
        }
    }

    @Override
    public long getDraftTime(String sessionId, SessionTypeEnum sessionType) {
        IMDraftEntity draftEntity = getDraft(sessionId, sessionType);
        // A session with no draft reports 0, which sorts before any real draft time.
        return draftEntity != null ? draftEntity.draftTime : 0;
    }

    /**
     * Merges the saved drafts into the in-memory maps without clearing them first. It must run
     * before the first addDraft or removeDraft, because those write the whole in-memory map back
     * to Hawk and would replace drafts that were saved but not yet loaded.
     */
    @Override
    public void initDraft() {
        Map<String, IMDraftEntity> p2pDrafts = Hawk.get("SP_IM_DRAFT_P2P", null);
        Map<String, IMDraftEntity> teamDrafts = Hawk.get("SP_IM_DRAFT_TEAM", null);

        if (p2pDrafts != null) {
            for (Map.Entry<String, IMDraftEntity> entry : p2pDrafts.entrySet()) {
                // Generic types are not checked at runtime, so the instanceof check skips any
                // stored value that did not come back as an IMDraftEntity.
                if (entry.getValue() instanceof IMDraftEntity) {
                    mP2PDraft.put(entry.getKey(), entry.getValue());
                }
            }
        }

        if (teamDrafts != null) {
            for (Map.Entry<String, IMDraftEntity> entry : teamDrafts.entrySet()) {
                if (entry.getValue() instanceof IMDraftEntity) {
                    mTeamDraft.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Both getters return the live maps, so changes made by callers go straight into the
     * provider's cache.
     */
    @Override
    public ConcurrentHashMap<String, GroupItemVO> getTeamMap() {
        return mTeamMap;
    }

    @Override
    public ConcurrentHashMap<String, STeamItemVO> getNormalTeamMap() {
        return mNormalTeamMap;
    }

    /**
     * contact must not be null. For a team, the id leaves the vest map if it is there, and the
     * normal map only otherwise. For P2P, the id leaves the greet set.
     */
    @Override
    public void deleteRecentContact(RecentContact contact, boolean clean) {
        String accountId = contact.getContactId();

        if (contact.getSessionType() == SessionTypeEnum.Team) {
            if (mTeamMap.containsKey(accountId)) {
                mTeamMap.remove(accountId);
            } else if (mNormalTeamMap.containsKey(accountId)) {
                mNormalTeamMap.remove(accountId);
            }
        } else if (contact.getSessionType() == SessionTypeEnum.P2P) {
            if (mGreetIds.contains(accountId)) {
                mGreetIds.remove(accountId);
            }
        }

        // With clean set, the SDK deletes by contact id and session type; otherwise it deletes the
        // RecentContact object itself. Chat history is cleared in both cases.
        if (clean) {
            NIMClient.getService(MsgService.class).deleteRecentContact2(contact.getContactId(), contact.getSessionType());
        } else {
            NIMClient.getService(MsgService.class).deleteRecentContact(contact);
        }

        // 删除聊天记录
        NIMClient.getService(MsgService.class).clearChattingHistory(contact.getContactId(), contact.getSessionType());
    }

    @Override
    public void startSearchActivity(Activity activity, String query, int requestCode) {

    }

    @Override
    public void startWelcomeActivity(Context context) {

    }

    @Override
    public boolean isGreetSession(String sessionId) {
        return mGreetIds.contains(sessionId);
    }

    /**
     * Values work as flags: 0 removes the session from the greet set, 1 adds it, and any other
     * value is ignored. Values must not be null, because the comparison unboxes them. For example,
     * {"a":1,"b":0} leaves "a" in the set and removes "b".
     */
    @Override
    public void handleGreetStatus(HashMap<String, Integer> stat) {
        if (stat == null || stat.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Integer> entry : stat.entrySet()) {
            if (entry.getValue() == 0) {
                mGreetIds.remove(entry.getKey());
            } else if (entry.getValue() == 1) {
                mGreetIds.add(entry.getKey());
                //有新信息进来，取消折叠
                if (Hawk.contains(SP_GREET_CLOST)) {
                    Hawk.put(SP_GREET_CLOST, false);
                }
            }
        }
    }

    @Override
    public void removeGreetSession(String sessionId) {
        mGreetIds.remove(sessionId);
    }

    /**
     * Goes through the provider registered with NimUIKit rather than this instance, so a
     * replacement provider's removeGreetSession is the one that runs. my_status is not used.
     */
    @Override
    public void replyGreetSession(String sessionId, boolean my_status) {
        //更新logic层状态
        NimUIKit.getSugarAppProvider().removeGreetSession(sessionId);

        //更新UI
        Intent intent = new Intent("BC_GREET_REPLY");
        // The action and the extra key use the same literal as BC_GREET_REPLY, so receivers read
        // the session id under that name.
        intent.putExtra("BC_GREET_REPLY", sessionId);
        LocalBroadcasts.sendIntent(intent);

    }

    @Override
    public boolean ignoreMessageForGreet(IMMessage message) {
        return false;
    }

    @Override
    public void saveIncomingMsg(IMMessage message) {
        // Only P2P messages are recorded; team and other session types are ignored.
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            if (mUndoMsgIds != null) {
                mUndoMsgIds.add(message.getSessionId());
            }
        }
    }

    @Override
    public void reloadGreetList(final NimCallback callback) {

    }

    @Override
    public int getUserInfoIconRes(NimUserInfo userInfo) {
        return 0;
    }

    @Override
    public void statisRecentContacts(List<RecentContact> recentContacts, String action) {

    }

    @Override
    public void sendStatisRecentContacts() {

    }

	@Override
	public void showSelectDialog(Context context, String title, String notice, ArrayList<String> items, int type, int selectedIndex, Consumer<String> successListener) {
		
	}

	@Override
	public void showCommonConfirmDialogOneButton(Context context, final String type, String content, String buttonStr, Consumer<EnumConfirmDialogButton> buttonListener) {
		
	}

	@Override
	public void messageListRecoveryFinish(Container container, QueryDirectionEnum forward, List<IMMessage> data) {
		
	}

	@Override
	public void filterActions(ArrayList<BaseAction> actions) {
		
	}

	@Override
	public void onP2PCreate(View typingViewStub, boolean isOfficial) {
		
	}

	/**
	 * Every message counts by default.
	 */
	@Override
	public boolean hasCountMsg(IMMessage message) {
		return true;
	}

	@Override
	public void trackIM(String account, SessionTypeEnum sessionType) {
		
	}

	@Override
	public void startLocationSearch(Activity activity, int requestCode) {
		
	}
}
