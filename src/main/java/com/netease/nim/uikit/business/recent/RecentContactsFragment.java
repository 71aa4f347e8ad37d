package com.netease.nim.uikit.business.recent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.adapter.RecentContactAdapter;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.common.ui.recyclerview.listener.SimpleClickListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recent chats of one kind (P2P or team), newest first with pinned ones (tag 1) on top, kept up to date
 * from the IM SDK: new messages move a chat up and change its unread count, deleted chats go away.
 */
public abstract class RecentContactsFragment extends TFragment {
    /** The tag of a pinned chat. */
    public static final long RECENT_TAG_STICKY = 1;

    protected RecyclerView recyclerView;
    protected View emptyBg;
    protected List<RecentContact> items = new ArrayList<>();
    protected RecentContactAdapter adapter;
    protected RecentContactsCallback callback;
    protected boolean msgLoaded;
    protected boolean showSearchView;

    private final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> changed) {
            for (RecentContact r : changed) {
                if (r.getSessionType() != getSessionTypeEnum()) continue;
                int i = indexOf(r);
                if (i >= 0) items.set(i, r);
                else items.add(r);
            }
            refreshMessages(true);
        }
    };

    private final Observer<RecentContact> deleteObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recent) {
            int i = indexOf(recent);
            if (i >= 0) {
                items.remove(i);
                refreshMessages(true);
            }
        }
    };

    private final RecentContactsFragmentObserver providerObserver = this::notifyDataSetChanged;

    /** Which chats the list shows. */
    protected abstract SessionTypeEnum getSessionTypeEnum();

    /** Sets callback; the list works without one. */
    protected void initCallBack() {}

    protected RecentContactAdapter createAdapter() {
        return new RecentContactAdapter(recyclerView, items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nim_recent_contacts, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = getView().findViewById(R.id.recycler_view);
        emptyBg = getView().findViewById(R.id.emptyBg);
        initCallBack();
        adapter = createAdapter();
        adapter.setCallback(callback);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new SimpleClickListener<RecentContactAdapter>() {
            @Override
            public void onItemClick(RecentContactAdapter a, View view, int position) {
                if (callback != null) callback.onItemClick(a.getItem(position));
            }

            @Override
            public void onItemLongClick(RecentContactAdapter a, View view, int position) {}

            @Override
            public void onItemChildClick(RecentContactAdapter a, View view, int position) {
                if (callback != null) callback.onItemUserClick(a.getItem(position));
            }

            @Override
            public void onItemChildLongClick(RecentContactAdapter a, View view, int position) {}
        });
        registerObservers(true);
        requestMessages(true);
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
        NimUIKit.getSugarAppProvider().registerRecentContactsObserver(providerObserver, register);
    }

    public RecentContactAdapter getAdapter() {
        return adapter;
    }

    /** Loads the chats from the IM SDK (once, until msgLoaded is cleared). */
    protected void requestMessages(boolean delay) {
        if (msgLoaded) return;
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                if (isDestroyed()) return;
                items.clear();
                if (recents != null) {
                    for (RecentContact r : recents) if (r.getSessionType() == getSessionTypeEnum()) items.add(r);
                }
                msgLoaded = true;
                refreshMessages(true);
                if (callback != null) callback.onRecentContactsLoaded();
            }
        });
    }

    /** Sorts and redraws the list; with unreadChanged, tells the screen the new unread total. */
    protected void refreshMessages(boolean unreadChanged) {
        Collections.sort(items, (a, b) -> {
            boolean ta = isTagSet(a, RECENT_TAG_STICKY);
            boolean tb = isTagSet(b, RECENT_TAG_STICKY);
            if (ta != tb) return ta ? -1 : 1;
            return Long.compare(b.getTime(), a.getTime());
        });
        notifyDataSetChanged();
        if (unreadChanged && callback != null) {
            int unread = 0;
            for (RecentContact r : items) unread += r.getUnreadCount();
            callback.onUnreadCountChange(unread);
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
        if (emptyBg != null) emptyBg.setVisibility(items.isEmpty() && msgLoaded ? View.VISIBLE : View.GONE);
    }

    private int indexOf(RecentContact recent) {
        for (int i = 0; i < items.size(); i++) {
            RecentContact r = items.get(i);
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

    protected static void addTag(RecentContact recent, long tag) {
        recent.setTag(recent.getTag() | tag);
        RecentContactsHelper.addTag(recent, tag);
    }

    protected static void removeTag(RecentContact recent, long tag) {
        recent.setTag(recent.getTag() & ~tag);
        RecentContactsHelper.removeTag(recent, tag);
    }
}
