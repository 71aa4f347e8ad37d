/*
 * Shows only the recent contacts whose contact id the app provider reports as greeting sessions,
 * using the greeting adapter in place of the parent's. filterTeamSession rebuilds greetSessions on
 * each load and hands just those to addLoadedRecents. clearUnreadCounts later clears unread counts
 * for exactly that list. The search view is turned off, and a reload request resets the loaded
 * flag before asking for messages again.
 */
package club.brivoza.app.nim.ui.fragment;

import android.os.Bundle;
import android.view.View;

import club.brivoza.app.R;
import club.brivoza.app.user.ui.fragment.NimContactsFragment;

import com.ch.base.LocalBroadcasts;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.adapter.RecentContactGreetAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class GreetRecentContactsFragment extends NimContactsFragment {
    /**
     * Holds the greeting sessions from the latest filterTeamSession call; clearUnreadCounts works
     * only on this list.
     */
    private ArrayList<RecentContact> greetSessions = new ArrayList<>();

    public static GreetRecentContactsFragment newInstance() {
        GreetRecentContactsFragment fragment = new GreetRecentContactsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initAdapter() {
        // the list and its row taps as the parent sets them up, showing the greetings' adapter
        super.initAdapter();
        adapter = new RecentContactGreetAdapter(recyclerView, items);
        // The callback is set again because the adapter built by super.initAdapter is replaced
        // here.
        adapter.setCallback(callback);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void filterTeamSession(List<RecentContact> recents) {
        // Cleared first, so each load replaces the previous set instead of adding to it.
        greetSessions.clear();
        for (RecentContact contact : recents) {
            if (NimUIKit.getSugarAppProvider().isGreetSession(contact.getContactId())) {
                greetSessions.add(contact);
            }
        }
        addLoadedRecents(greetSessions);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Search is turned off only after the parent's setup has run, and its button is hidden.
        showSearchView = false;
        findView(R.id.nim_search_btn).setVisibility(View.GONE);
    }

    public void clearUnreadCounts() {
        // With no greeting sessions loaded yet, nothing is cleared.
        if (greetSessions != null && !greetSessions.isEmpty()) {
            for (RecentContact item : greetSessions) {
                NIMClient.getService(MsgService.class).clearUnreadCount(item.getContactId(), item.getSessionType());
            }
        }
    }

    @Override
    protected void setEmptyViewData() {
        emptyHint.setText("您是强迫症吗？？");
        emptyImg.setImageResource(R.drawable.img_defaultempty);
    }

    @Override
    protected void deleteRecentContact(RecentContact recent) {
        // Deletion goes through the app provider, with true as its second argument.
        NimUIKit.getSugarAppProvider().deleteRecentContact(recent, true);
    }

    @Override
    protected void onUnreadCleared() {
        LocalBroadcasts.sendAction("Broadcast_MESSAGE_CLEAN_IM_P2P");
    }

    @Override
    protected void onGreetReload() {
        // The loaded flag is cleared before requesting, so requestMessages(true) starts from a
        // not-loaded state.
        msgLoaded = false;
        requestMessages(true);
    }
}
