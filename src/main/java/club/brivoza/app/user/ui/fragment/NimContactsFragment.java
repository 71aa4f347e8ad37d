/*
 * Base for recent-contact lists that adds tap routing and a local broadcast listener on top of
 * RecentContactsFragment. onActivityCreated registers a receiver for the actions from
 * getBroadcastActions, and onDestroy unregisters it. Each broadcast goes to handleBroadcast, which
 * refreshes, toggles sticky, reloads or removes a contact using the parent's adapter, items and
 * msgLoaded. initCallBack installs a callback that opens sessions on row taps and profiles on
 * avatar taps, and passes load and zero-unread events to hooks that subclasses override;
 * onUnreadCleared must be implemented.
 */
package club.brivoza.app.user.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import club.brivoza.app.arrangement.ArrangementModule;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;

import com.ch.base.LocalBroadcasts;
import com.ch.base.utils.ToastUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.app.model.GroupUserVO;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public abstract class NimContactsFragment extends RecentContactsFragment {

    /**
     * Stays null when getBroadcastActions returns null or an empty array, because registerReceiver
     * returns before building it.
     */
    private BroadcastReceiver receiver;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcast(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 111 are consumed here and never reach the parent's handler;
        // every other code is passed up.
        switch (requestCode) {
            case 111:
                // 该请求码的结果不交给父类处理
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void initCallBack() {
        // Built only when no callback exists yet, so one assigned earlier is kept.
        if (callback == null) {
            callback = new RecentContactsCallback() {
                @Override
                public void onRecentContactsLoaded() {
                    // 最近联系人列表加载完毕
                    onRecentsLoaded();
                }

                @Override
                public void onUnreadCountChange(int unreadCount) {
                    // The hook fires on every change report whose count is 0 or less, not only on
                    // a transition to zero.
                    if (unreadCount <= 0) {
                        // 未读数清零
                        onUnreadCleared();
                    }
                }

                @Override
                public void onItemClick(RecentContact recent) {
                    // The contact is cleaned before opening. Team and P2P sessions open a chat;
                    // any other session type is only cleaned.
                    cleanNewRecentContact(recent);
                    if (recent.getSessionType() == SessionTypeEnum.Team) {
                        NimUIKit.startTeamSession(getActivity(), recent.getContactId());
                    } else if (recent.getSessionType() == SessionTypeEnum.P2P) {
                        NimUIKit.startP2PSessionFromContacts(getActivity(), recent.getContactId());
                    }
                }

                @Override
                public void onItemUserClick(RecentContact recent) {
                    // P2P contacts open the profile of the contact id. For a team without vest
                    // info, the team chat opens instead. For a team with vest info, the other
                    // member's id is used; if that member is missing, openUserDetail is still
                    // reached with an empty id.
                    String accountId = "";
                    if (recent.getSessionType() == SessionTypeEnum.Team) {
                        GroupItemVO vo = NimUIKit.getSugarAppProvider().getVestInfo(recent.getContactId());
                        if (vo != null) {
                            GroupUserVO user = vo.getOtherUser(NimUIKit.getAccount());
                            if (user != null) {
                                accountId = user.id;
                                // vo.sessionType must be numeric text, or Integer.valueOf throws.
                                // Types 1 and 5 block alias members with a toast, types 2 and 3
                                // open an anonymous card for aliases, and anything else falls
                                // through to the profile.
                                if (Integer.valueOf(vo.sessionType) == 1) {
                                    if (user.isAlias()) {
                                        ToastUtils.showShort("显摆马甲不能查看详情");
                                        return;
                                    }
                                } else if (Integer.valueOf(vo.sessionType) == 5) {
                                    if (user.isAlias()) {
                                        ToastUtils.showShort("群聊马甲不能查看详情");
                                        return;
                                    }
                                } else if (Integer.valueOf(vo.sessionType) == 2 || Integer.valueOf(vo.sessionType) == 3) {
                                    if (user.isAlias()) {
                                        ArrangementModule.Companion.getNavigator().openAnonymousCardForTarget(getActivity(), accountId, null, null, user.getShowName());
                                        return;
                                    }
                                }
                            }
                        } else {
                            NimUIKit.startTeamSession(getActivity(), recent.getContactId());
                            return;
                        }
                    } else {
                        accountId = recent.getContactId();
                    }
                    UserModule.sharedFlow().openUserDetail(getActivity(), accountId, EnterPathEnum.other);
                }

                @Override
                public String getDigestOfAttachment(RecentContact recentContact, MsgAttachment attachment) {
                    return null;
                }

                @Override
                public String getDigestOfTipMsg(RecentContact recent) {
                    return null;
                }
            };
        }
    }

    @Override
    protected SessionTypeEnum getSessionTypeEnum() {
        // Limits this list to one-to-one sessions.
        return SessionTypeEnum.P2P;
    }

    /**
     * Exceptions thrown by handleBroadcast are caught and printed inside onReceive, so one bad
     * intent does not escape the receiver.
     */
    protected void registerReceiver() {
        final String[] actions = getBroadcastActions();
        if (actions == null || actions.length == 0) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VdsAgent.onBroadcastReceiver(this, context, intent);
                try {
                    handleBroadcast(intent.getAction(), intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        registerBroadcast(receiver, actions);
    }

    /**
     * 需要监听的广播Action
     */
    protected String[] getBroadcastActions() {
        // Subclasses may override this; returning an empty array disables the receiver entirely.
        // Each action's extra, where one is used, is read under the action's own name.
        return new String[]{
                "Broadcast_UPDATE_MEMO_LIST",
                "Broadcast_IM_P2P_TOP",
                "Broadcast_IM_REFRESH",
                "BC_UPDATE_TEAM",
                "BC_GREET_REPLY",
                "BC_GREET_RELOAD",
                "BC_ALL_INIT",
                "BC_RECENT_CONTACTS_CLEAN"};
    }

    /**
     * Registration and removal go through LocalBroadcasts, and both are overridable as a pair.
     */
    protected void registerBroadcast(BroadcastReceiver receiver, String... actions) {
        LocalBroadcasts.registerActions(receiver, actions);
    }

    /**
     * 处理广播事件
     */
    protected void handleBroadcast(String action, Intent intent) {
        // The first branches match the action ignoring case. The greet and init branches use exact
        // equals.
        if ("Broadcast_UPDATE_MEMO_LIST".equalsIgnoreCase(action)) {
            notifyDataSetChanged();
        } else if ("Broadcast_IM_P2P_TOP".equalsIgnoreCase(action)) {
            // Finds the first row whose contact id equals the extra, flips its sticky tag, saves
            // it through updateRecent and refreshes. If no row matches, nothing happens.
            String topId = intent.getStringExtra("Broadcast_IM_P2P_TOP");
            for (int i = 0; i < getAdapter().getData().size(); i++) {
                if (topId.equals(getAdapter().getData().get(i).getContactId())) {
                    RecentContact recentContact = getAdapter().getData().get(i);
                    if (isTagSet(recentContact, RecentContactsFragment.RECENT_TAG_STICKY)) {
                        removeTag(recentContact, RecentContactsFragment.RECENT_TAG_STICKY);
                        ToastUtils.showShort("已取消置顶");
                    } else {
                        addTag(recentContact, RecentContactsFragment.RECENT_TAG_STICKY);
                        ToastUtils.showShort("置顶成功");
                    }
                    NIMClient.getService(MsgService.class).updateRecent(recentContact);
                    refreshMessages(false);
                    break;
                }
            }
        } else if ("Broadcast_IM_P2P_DOWN".equalsIgnoreCase(action)) {
            String topId = intent.getStringExtra("Broadcast_IM_P2P_DOWN");
            for (int i = 0; i < getAdapter().getData().size(); i++) {
                if (topId.equals(getAdapter().getData().get(i).getContactId())) {
                    refreshMessages(false);
                    break;
                }
            }
        } else if ("Broadcast_IM_REFRESH".equalsIgnoreCase(action)) {
            // Same steps as reloadMessages: the loaded flag is cleared before requesting again.
            msgLoaded = false;
            requestMessages(true);
        } else if ("BC_UPDATE_TEAM".equalsIgnoreCase(action)) {
            String teamId = intent.getStringExtra("BC_UPDATE_TEAM");
            onTeamUpdated(teamId);
        } else if ("BC_RECENT_CONTACTS_CLEAN".equalsIgnoreCase(action)) {
            String account = intent.getStringExtra("BC_RECENT_CONTACTS_CLEAN");
            // An empty account or missing adapter data ends handling with no change.
            if (TextUtils.isEmpty(account) || adapter == null || adapter.getData() == null) {
                return;
            }
            // delPos stays -1 when no row's contact id equals the account, which skips the removal
            // below.
            int delPos = -1;
            RecentContact recent = null;
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getData().get(i).getContactId().equals(account)) {
                    recent = adapter.getData().get(i);
                    delPos = i;
                    break;
                }
            }
            if (delPos >= 0 && recent != null) {
                // The contact is removed from the adapter and deleted from storage (whose delete
                // observer then finds it gone). The refresh is posted so it runs after the removal.
                adapter.remove(delPos);
                NimUIKit.getSugarAppProvider().deleteRecentContact(recent, false);
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages(true);
                    }
                });
                // The clean call gets 1 for any non-team session. Teams get 2 when the id is in
                // the vest list and 3 otherwise.
                if (recent.getSessionType() == SessionTypeEnum.Team) {
                    if (NimUIKit.getSugarAppProvider().isInVestList(recent.getContactId())) {
                        doCleanRecentContact(recent.getContactId(), 2);
                    } else {
                        doCleanRecentContact(recent.getContactId(), 3);
                    }
                } else {
                    doCleanRecentContact(recent.getContactId(), 1);
                }
            }
        } else if ("BC_GREET_REPLY".equals(action)) {
            onGreetReply(intent.getStringExtra("BC_GREET_REPLY"));
        } else if ("BC_GREET_RELOAD".equals(action)) {
            onGreetReload();
        } else if ("BC_ALL_INIT".equals(action)) {  //数据已经初始化成功
            reloadMessages();
        }
    }

    /**
     * Used for BC_ALL_INIT, so the list is requested again once data initialisation reports
     * success.
     */
    private void reloadMessages() {
        msgLoaded = false;
        requestMessages(true);
    }

    /**
     * Empty default hooks; subclasses override the ones they need.
     */
    protected void onGreetReload() {

    }

    protected void onRecentsLoaded() {
    }

    protected void onGreetReply(String account) {

    }

    /**
     * 群资料更新
     */
    protected void onTeamUpdated(String teamid) {
    }

    /**
     * Receives the field, which may still be null when no receiver was registered.
     */
    protected void unregisterBroadcast(BroadcastReceiver receiver) {
        LocalBroadcasts.unregister(receiver);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (items.isEmpty() && msgLoaded) {

        }
        if (showSearchView) {

        }
    }

    /**
     * 未读数量清零
     */
    protected abstract void onUnreadCleared();
}
