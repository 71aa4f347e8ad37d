package com.netease.nim.uikit.business.recent;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.adapter.RecentContactAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.IRecyclerView;
import com.netease.nim.uikit.common.ui.recyclerview.listener.SimpleClickListener;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zyyoona7.popup.EasyPopup;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recent chats of one kind (P2P or team), newest first with pinned ones (tag 1) on top, kept up to date
 * from the IM SDK: new messages move a chat up and change its unread count, deleted chats go away.
 */
public class RecentContactsFragment extends TFragment {
    /** The tag of a pinned chat. */
    public static final long RECENT_TAG_STICKY = 1;

    protected RecyclerView recyclerView;
    protected View emptyBg;
    protected TextView emptyHint;
    protected ImageView emptyImg;
    protected View emptyBtn;
    protected ArrayList<RecentContact> items = new ArrayList<>();
    /** The chats of the change being applied, by contact id; emptied once the list is redrawn. */
    protected Map<String, RecentContact> cacheMessages = new HashMap<>();
    protected RecentContactAdapter adapter;
    protected RecentContactsCallback callback;
    protected boolean msgLoaded;
    protected boolean showSearchView = true;
    /** The kind of team list a subclass shows (2: ordinary teams). */
    protected int teamType;

    private final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> changed) {
            ArrayList<RecentContact> mine = new ArrayList<>();
            boolean unread = false;
            for (RecentContact r : changed) if (isShown(r)) {
                mine.add(r);
                unread |= r.getUnreadCount() > 0;
            }
            // a message came to a chat that isn't open (the open one counts none unread): the messages page dots this list's tab
            if (unread) NimUIKit.getSugarAppProvider().sendNewImRedPoint(getSessionTypeEnum(), teamType);
            if (!mine.isEmpty()) onNewP2PRecentContactChanged(mine);
        }
    };

    private final Observer<RecentContact> deleteObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recent) {
            // null: the whole list was cleared (clearMsgDatabase(true)); the list is what an empty load gives
            if (recent == null) {
                filterTeamSession(new ArrayList<>());
                return;
            }
            int i = indexOf(items, recent);
            if (i >= 0) {
                items.remove(i);
            }
            onEventDeleteRecentContact(recent, items);
            refreshMessages(true);
        }
    };

    private final RecentContactsFragmentObserver providerObserver = this::notifyDataSetChanged;

    /** Users' cards that arrived (a row asked for one it lacked): their rows show the name and picture. */
    private final Observer<List<NimUserInfo>> userInfoObserver = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(List<NimUserInfo> users) {
            List<String> accounts = new ArrayList<>();
            for (NimUserInfo u : users) accounts.add(u.getAccount());
            userInfoChanged(accounts);
        }
    };

    /** Which chats the list shows; null: all of them. */
    protected SessionTypeEnum getSessionTypeEnum() {
        return null;
    }

    /** An alias chat (a team the app's server made for two, its card in the team's extension) is a private chat. */
    private boolean isShown(RecentContact recent) {
        boolean alias = recent.getSessionType() == SessionTypeEnum.Team
                && TeamHelper.getOtherMember(NimUIKit.getTeamProvider().getTeamById(recent.getContactId())) != null;
        return getSessionTypeEnum() == null || recent.getSessionType() == getSessionTypeEnum() && !(alias && teamType == 2)
                || alias && getSessionTypeEnum() == SessionTypeEnum.P2P;
    }

    /** Sets callback; the list works without one. */
    protected void initCallBack() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nim_recent_contacts, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setEmptyViewData();
        initCallBack();
        initAdapter();
        registerObservers(true);
        requestMessages(true);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) getView().findViewById(id);
    }

    protected void findViews() {
        recyclerView = findView(R.id.recycler_view);
        emptyBg = findView(R.id.emptyBg);
        emptyHint = findView(R.id.message_list_empty_hint);
        emptyImg = findView(R.id.message_list_empty_img);
        emptyBtn = findView(R.id.message_list_empty_btn);
    }

    /** What the empty list says; subclasses set their own words and picture. */
    protected void setEmptyViewData() {}

    protected void initAdapter() {
        adapter = new RecentContactAdapter(recyclerView, items);
        adapter.setCallback(callback);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new SimpleClickListener<RecentContactAdapter>() {
            @Override
            public void onItemClick(IRecyclerView a, View view, int position) {
                if (callback != null) callback.onItemClick(adapter.getItem(position));
            }

            @Override
            public void onItemLongClick(IRecyclerView a, View view, int position) {
                showDeletePopup(adapter.getItem(position), view);
            }

            @Override
            public void onItemChildClick(IRecyclerView a, View view, int position) {
                if (callback != null) callback.onItemUserClick(adapter.getItem(position));
            }

            @Override
            public void onItemChildLongClick(IRecyclerView a, View view, int position) {}
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        registerObservers(false);
    }

    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeRecentContact(recentContactObserver, register);
        service.observeRecentContactDeleted(deleteObserver, register);
        NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoObserver, register);
        NimUIKit.getSugarAppProvider().registerRecentContactsObserver(providerObserver, register);
    }

    public RecentContactAdapter getAdapter() {
        return adapter;
    }

    /** Loads the chats from the IM SDK (once, until msgLoaded is cleared) and hands them to filterTeamSession. */
    protected void requestMessages(boolean delay) {
        if (msgLoaded) return;
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                if (isDestroyed()) return;
                List<RecentContact> loaded = new ArrayList<>();
                if (recents != null) {
                    for (RecentContact r : recents) if (isShown(r)) loaded.add(r);
                }
                msgLoaded = true;
                filterTeamSession(loaded);
                if (callback != null) callback.onRecentContactsLoaded();
            }
        });
    }

    /** Picks the loaded chats this list shows; all of them unless a subclass asks the app's server. */
    protected void filterTeamSession(List<RecentContact> loaded) {
        addLoadedRecents(loaded);
    }

    /** The chats to show, replacing what the list held. */
    protected void addLoadedRecents(List<RecentContact> loaded) {
        if (loaded != items) {
            items.clear();
            items.addAll(loaded);
        }
        refreshMessages(true);
    }

    /** Chats that changed (a message sent or received, a read): each is updated in place or added. */
    protected void onNewP2PRecentContactChanged(ArrayList<RecentContact> changed) {
        for (RecentContact r : changed) {
            cacheMessages.put(r.getContactId(), r);
        }
        for (RecentContact r : changed) {
            int i = indexOf(items, r);
            if (i >= 0) items.set(i, r);
            else items.add(r);
            eachRecentContactChanged(r);
        }
        refreshMessages(true);
    }

    protected void eachRecentContactChanged(RecentContact recent) {}

    /** A chat was deleted (and taken out of items): subclasses that keep other lists update them. */
    protected void onEventDeleteRecentContact(RecentContact recent, List<RecentContact> items) {}

    /** The names or pictures of these accounts changed: the rows are redrawn. */
    protected void userInfoChanged(List<String> accounts) {
        notifyDataSetChanged();
    }

    protected void deleteRecentContact(RecentContact recent) {
        NimUIKit.getSugarAppProvider().deleteRecentContact(recent, false);
    }

    /**
     * A long press on a row offers 删除该聊天 over it: the chat and its messages leave the list, and the app's server
     * cleans its session as for a deleted team's (1 a private chat, 2 an alias chat, 3 a team).
     */
    protected void showDeletePopup(RecentContact recent, View row) {
        EasyPopup popup = EasyPopup.create().setContentView(getActivity(), R.layout.nim_recent_contacts_pop)
                .setFocusAndOutsideEnable(true).apply();
        int width = ScreenUtil.dip2px(120f), height = ScreenUtil.dip2px(40f);
        TextView delete = new TextView(row.getContext());
        delete.setText("删除该聊天");
        delete.setTextColor(Color.parseColor("#FF474766"));
        delete.setGravity(Gravity.CENTER);
        delete.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        delete.setOnClickListener(v -> {
            popup.dismiss();
            int type = recent.getSessionType() != SessionTypeEnum.Team ? 1
                    : NimUIKit.getSugarAppProvider().isInVestList(recent.getContactId()) ? 2 : 3;
            deleteRecentContact(recent);
            doCleanRecentContact(recent.getContactId(), type);
        });
        ((ViewGroup) popup.findViewById(R.id.ll_btns)).addView(delete);
        popup.showAtAnchorView(row, EasyPopup.VerticalGravity.ALIGN_TOP, EasyPopup.HorizontalGravity.ALIGN_LEFT,
                (row.getWidth() - width) / 2, (row.getHeight() - height) / 2);
    }

    /** Pinned chats first, then the newest. */
    protected void sortRecentContacts(List<RecentContact> list) {
        Collections.sort(list, (a, b) -> {
            boolean ta = isTagSet(a, RECENT_TAG_STICKY);
            boolean tb = isTagSet(b, RECENT_TAG_STICKY);
            if (ta != tb) return ta ? -1 : 1;
            return Long.compare(b.getTime(), a.getTime());
        });
    }

    /** Sorts and redraws the list; with unreadChanged, tells the screen the new unread total. */
    public void refreshMessages(boolean unreadChanged) {
        sortRecentContacts(items);
        notifyDataSetChanged();
        cacheMessages.clear();
        if (unreadChanged && callback != null) {
            int unread = 0;
            for (RecentContact r : items) unread += r.getUnreadCount();
            callback.onUnreadCountChange(unread);
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
        showEmpty(items.isEmpty() && msgLoaded);
    }

    protected void showEmpty(boolean empty) {
        if (emptyBg != null) emptyBg.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private static int indexOf(List<RecentContact> list, RecentContact recent) {
        for (int i = 0; i < list.size(); i++) {
            RecentContact r = list.get(i);
            if (r.getContactId().equals(recent.getContactId()) && r.getSessionType() == recent.getSessionType()) return i;
        }
        return -1;
    }

    /** Opening a chat clears its unread count. */
    protected void cleanNewRecentContact(RecentContact recent) {
        NIMClient.getService(MsgService.class).clearUnreadCount(recent.getContactId(), recent.getSessionType());
    }

    /** Tells the app's server the chat was cleared from the list (type 1: P2P, 2: an alias team, 3: a team). */
    protected void doCleanRecentContact(String contactId, int type) {
        ArrayList<String> sessions = new ArrayList<>();
        sessions.add(contactId);
        NimUIKit.getSugarAppProvider().cleanRecents(sessions, type);
    }

    protected void postRunnable(Runnable runnable) {
        getHandler().post(() -> {
            if (!isDestroyed()) runnable.run();
        });
    }

    protected static boolean isTagSet(RecentContact recent, long tag) {
        return (recent.getTag() & tag) == tag;
    }

    /** Tells the tag observers only of a change: an observer mirroring it onto its own copy ends there. */
    protected static void addTag(RecentContact recent, long tag) {
        if (isTagSet(recent, tag)) return;
        recent.setTag(recent.getTag() | tag);
        RecentContactsHelper.addTag(recent, tag);
    }

    protected static void removeTag(RecentContact recent, long tag) {
        if ((recent.getTag() & tag) == 0) return;
        recent.setTag(recent.getTag() & ~tag);
        RecentContactsHelper.removeTag(recent, tag);
    }
}
