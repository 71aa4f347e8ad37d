/*
 * Shows one-to-one recent chats, with greet sessions (those the sugar-app provider reports through
 * isGreetSession) split out into a header strip above the list. filterTeamSession does the split:
 * greet entries leave items for greetContacts, or return to items when the count rules and the
 * stored visible flag both say no. updateGreetFlow then draws up to eight of them, newest first,
 * and stores whether the strip is shown. Incoming changes go through onNewP2PRecentContactChanged,
 * which for contacts with messages from others may first ask the server for greet status before
 * merging greets back and re-splitting. Flags kept in Hawk remember whether the user closed the
 * strip and whether it was last visible, and tag changes from RecentContactsHelper are mirrored
 * onto greetContacts while the fragment lives.
 */
package club.brivoza.app.nim.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.common.manager.RedPointManager;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.greet.GreetInitChecker;
import club.brivoza.app.nim.model.entity.ImGreetStatusVO;
import club.brivoza.app.nim.ui.view.RecentContactsFlowItem;
import club.brivoza.app.user.ui.fragment.NimContactsFragment;
import club.brivoza.app.utils.ConfirmDialog;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.log.Logger2;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.RecentContactsHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.provider.DefaultSugarAppProvider;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.nex3z.flowlayout.FlowLayout;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class P2PRecentContactsFragment extends NimContactsFragment implements RecentContactsHelper.RecentContactsTagListener {
    private View greetHeader;
    private View btnNewGreet;
    FlowLayout greetFlow;
    private View newGreetRedDot;
    private View greetFlowContainer;
    private View btnGreetHide;
    private TextView lastGreetTime;
    private TextView msgMySession;
    private View imSyncLayout;
    private View greetHeaderEmpty;
    private View greetFlowTitle;
    private AppBarLayout appBar;
    /**
     * Greet entries taken out of the inherited items list by filterTeamSession; updateGreetFlow
     * sorts this list in place, newest first, so its order matches the strip.
     */
    private ArrayList<RecentContact> greetContacts = new ArrayList<>();

    public P2PRecentContactsFragment() {
    }

    /**
     * Builds a new fragment with an empty arguments bundle; nothing is loaded here.
     */
    public static P2PRecentContactsFragment reloadMessages() {
        P2PRecentContactsFragment fragment = new P2PRecentContactsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Registration here is paired with removal in onDestroy, so the helper stops calling this
     * fragment once it is destroyed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // register tag listener
        RecentContactsHelper.addRecentTagObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister tag listener
        RecentContactsHelper.removeRecentTagObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nim_recent_contacts_p2p, container, false);
    }

    @Override
    protected void findViews() {
        super.findViews();
        imSyncLayout = findView(R.id.ll_im_sync);
        appBar = (AppBarLayout) findView(R.id.ll_appbar);
        appBar.setExpanded(false);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();

        // Inflated without a parent and added as an adapter header, so the greet strip scrolls as
        // the first row of the list; every header view below is looked up from this view, not from
        // the fragment layout.
        greetHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_p2p_greet, null);
        adapter.addHeaderView(greetHeader);

        greetFlow = greetHeader.findViewById(R.id.greet_flow_2);
        btnNewGreet = greetHeader.findViewById(R.id.btn_new_greet);
        newGreetRedDot = greetHeader.findViewById(R.id.new_greet_red);
        greetFlowContainer = greetHeader.findViewById(R.id.ll_new_greet_flow);
        btnGreetHide = greetHeader.findViewById(R.id.btn_new_greet_hide);
        lastGreetTime = greetHeader.findViewById(R.id.tv_last_greet_time);
        msgMySession = greetHeader.findViewById(R.id.tv_msg_my_session);
        greetFlowTitle = greetHeader.findViewById(R.id.ic_new_greet_flow_title);
        greetHeaderEmpty = greetHeader.findViewById(R.id.ll_greet_header_empty);

        btnGreetHide.setOnClickListener(new CloseGreetClickForwarder(this));

        greetFlowTitle.setOnClickListener(new GreetTipClickForwarder(this));

        View.OnClickListener greetClick = new GreetClickForwarder(this);
        btnNewGreet.setOnClickListener(greetClick);
        greetHeader.findViewById(R.id.ll_greet_flow_root).setOnClickListener(greetClick);
    }

    /**
     * Stores SP_GREET_CLOST true, which showGreetFlow reads so the strip stays hidden on later
     * refreshes until an unread greet resets the flag to false in the change handlers;
     * updateGreetViews then shows the compact entry button instead.
     */
    void onCloseGreetClick(View v) {
        greetFlowContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(greetFlowContainer, View.GONE);
        Hawk.put(DefaultSugarAppProvider.SP_GREET_CLOST, true);
        updateGreetViews();
    }

    /**
     * Explains which users land in the greet list; the confirm button is given no action.
     */
    void onGreetTipClick(View v) {
        ConfirmDialog dialog = ConfirmDialog.create(getActivity())
                .setMessage("你没有回应过（感兴趣/点赞/评论/私聊/举手）的用户会显示在这里")
                .setConfirmButton("好的", null);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
    }

    void onGreetClick(View v) {
        NimComponents.getNimFlow().openGreetRecentContacts(getActivity());
    }

    @Override
    protected void showEmpty(boolean empty) {
        // Until GreetInitChecker reports the greet list loaded, only the sync layout is shown and
        // no empty state is chosen.
        if (!GreetInitChecker.getInstance().isGreetListLoaded()) {
            imSyncLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(imSyncLayout, View.VISIBLE);
        } else {
            imSyncLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(imSyncLayout, View.GONE);

            // With the strip hidden the base empty handling applies; with it visible the list must
            // stay visible so the header row shows, so the full-screen empty background is hidden,
            // the header's own empty view marks an empty list, and the list is scrolled back to
            // the top.
            if (greetFlowContainer.getVisibility() == View.GONE) {
                greetHeaderEmpty.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(greetHeaderEmpty, View.GONE);
                super.showEmpty(empty);
            } else {
                emptyBg.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(emptyBg, View.GONE);
                greetHeaderEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
                VdsAgent.onSetViewVisibility(greetHeaderEmpty, empty ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
                if (empty)
                    recyclerView.scrollTo(0, 0);
            }
        }
    }

    @Override
    protected void addLoadedRecents(List<RecentContact> loadedRecents) {
        super.addLoadedRecents(loadedRecents);

        // Runs for every load passed in here, including the call at the end of filterTeamSession,
        // after the base class has taken the list.
        RedPointManager.getInstance().suppressGreetRequests();
    }

    @Override
    protected void onUnreadCleared() {
        // Only greet unread counts are summed; the P2P clean broadcast goes out only when they
        // total zero. For example, two greets with 0 and 3 unread give 3, so nothing is sent.
        int greetCount = 0;
        for (RecentContact contact : greetContacts)
            greetCount += contact.getUnreadCount();
        if (greetCount == 0)
            LocalBroadcasts.sendAction("Broadcast_MESSAGE_CLEAN_IM_P2P");
    }

    @Override
    protected void filterTeamSession(List<RecentContact> items) {
        // Rebuilt from scratch on each call: every greet entry in items is moved out, so callers
        // merge greetContacts back into items before calling.
        greetContacts.clear();
        for (RecentContact recent : items) {
            if (NimUIKit.getSugarAppProvider().isGreetSession(recent.getContactId())) {
                greetContacts.add(recent);
            }
        }
        items.removeAll(greetContacts);

        // Greets stay split out when there are at least GREET_SESSION_LIMIT sessions overall and
        // at least three greets, or when the strip was last stored as visible; otherwise they
        // return to the main list and greetContacts ends empty, which makes updateGreetFlow hide
        // the strip and store the visible flag false. For example, two greets with the flag unset
        // are merged back.
        if (items.size() + greetContacts.size() >= DefaultSugarAppProvider.GREET_SESSION_LIMIT
                && greetContacts.size() >= 3) {
            // do nothing
        } else if (Hawk.contains(DefaultSugarAppProvider.SP_GREET_VISIBLE) &&
                Hawk.get(DefaultSugarAppProvider.SP_GREET_VISIBLE, false)) {
            // do nothing
        } else {
            items.addAll(greetContacts);
            greetContacts.clear();
        }
        // The strip is drawn before the list is handed on.
        updateGreetFlow(greetContacts);
        addLoadedRecents(items);
    }

    /**
     * Compact state for when the strip is not shown: the entry button and session label appear
     * only when greet entries exist, and the red dot only when their unread counts sum above zero.
     */
    private void updateGreetViews() {
        if (greetContacts.size() > 0) {
            msgMySession.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(msgMySession, View.VISIBLE);
            btnNewGreet.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(btnNewGreet, View.VISIBLE);
            int greetCount = 0;
            for (RecentContact contact : greetContacts) {
                greetCount += contact.getUnreadCount();
            }
            if (greetCount > 0) {
                newGreetRedDot.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(newGreetRedDot, View.VISIBLE);
            } else {
                newGreetRedDot.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(newGreetRedDot, View.GONE);
            }

        } else {
            btnNewGreet.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(btnNewGreet, View.GONE);
            newGreetRedDot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(newGreetRedDot, View.GONE);
            msgMySession.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(msgMySession, View.GONE);
        }
    }

    private void showGreetFlow() {
        // Stored true on every draw with entries, which lets filterTeamSession keep greets split
        // out next time even when the count rules fail.
        Hawk.put(DefaultSugarAppProvider.SP_GREET_VISIBLE, true);
        boolean show;
        // A missing closed flag counts as not closed, so the strip shows by default; when it
        // shows, the compact button and red dot are hidden because the strip itself lists the
        // greets.
        if (!Hawk.contains(DefaultSugarAppProvider.SP_GREET_CLOST)) {
            show = true;
        } else {
            show = !Hawk.get(DefaultSugarAppProvider.SP_GREET_CLOST, false);
        }
        if (show) {
            greetFlowContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(greetFlowContainer, View.VISIBLE);
            msgMySession.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(msgMySession, View.VISIBLE);
            btnNewGreet.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(btnNewGreet, View.GONE);
            newGreetRedDot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(newGreetRedDot, View.GONE);
        } else {
            updateGreetViews();
        }
    }

    /**
     * Newest first, comparing by sign instead of casting the long difference to int, which could
     * overflow. For o1 at 200 and o2 at 100 the difference is 100, giving -1, so o1 comes first.
     */
    private static Comparator<RecentContact> recentTimeComparator = (o1, o2) -> {
        long time = o1.getTime() - o2.getTime();
        return time == 0 ? 0 : (time > 0 ? -1 : 1);
    };

    private void updateGreetFlow(List<RecentContact> items) {
        // Old flow items are cleared first, so an empty list leaves the strip both empty and
        // hidden.
        greetFlow.removeAllViews();

        if (items.size() == 0) {
            greetFlowContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(greetFlowContainer, View.GONE);
            updateGreetViews();
            Hawk.put(DefaultSugarAppProvider.SP_GREET_VISIBLE, false);
        } else {
            // Sorts the passed list in place; callers pass greetContacts, so that list takes the
            // same newest-first order.
            Collections.sort(items, recentTimeComparator);
            for (int i = 0; i < items.size(); i++) {
                Context context = getActivity();
                // Falls back to the flow view's context when the fragment has no activity.
                if (context == null && null != greetFlow) {
                    context = greetFlow.getContext();
                }
                if (context != null) {
                    // Only the eight newest get a flow item, tagged with the contact id for
                    // userInfoChanged; the rest get no view here.
                    if (i < 8) {
                        RecentContactsFlowItem view = new RecentContactsFlowItem(context);
                        view.bindContact(items.get(i));
                        view.setTag(items.get(i).getContactId());
                        greetFlow.addView(view);
                    }
                } else {
                    // With no context at all, the greet entry goes into the main items list
                    // instead, under the time rule of addRecentContact.
                    addRecentContact(this.items, items.get(i));
                }
                if (i == 0) {//最后一个greet回应时间
                    String lastTime = TimeUtil.getTimeShowString(items.get(i).getTime(), true);
                    lastGreetTime.setText(lastTime);
                }
            }
            showGreetFlow();
        }
    }

    @Override
    protected void onNewP2PRecentContactChanged(final ArrayList<RecentContact> recentContacts) {
        // Contacts whose last message came from someone else (fromAccount differs from
        // BaseConfig.uid) become candidates for a greet-status check; every contact is upserted
        // into items first, and later steps move greets out again.
        if (recentContacts != null && recentContacts.size() > 0) {
            ArrayList<String> uids = new ArrayList<>();
            boolean hasUnReadGreet = false;
            for (RecentContact recentContact : recentContacts) {
                if (!BaseConfig.uid.equals(recentContact.getFromAccount())) {
                    uids.add(recentContact.getContactId());
                    if (recentContact.getUnreadCount() > 0
                            && NimUIKit.getSugarAppProvider().isGreetSession(recentContact.getContactId())) {
                        hasUnReadGreet = true;
                    }
                }
                upsertRecentContact(items, recentContact);
            }
            // Every change came from this user's own messages, so no server check is made: entries
            // are routed by the current isGreetSession answer, without a re-split.
            if (uids.isEmpty()) {
                for (RecentContact recent : recentContacts) {
                    if (!NimUIKit.getSugarAppProvider().isGreetSession(recent.getContactId())) {
                        addRecentContact(items, recent);
                    } else {
                        upsertRecentContact(greetContacts, recent);
                    }
                }
                updateGreetFlow(greetContacts);
                refreshMessages(true);
            } else {
                // Ids the provider already knows as greets are dropped, and only the rest go to
                // the server; removing through the iterator avoids a
                // ConcurrentModificationException.
                Iterator<String> itr = uids.iterator();
                while (itr.hasNext()) {
                    String uid = itr.next();
                    if (NimUIKit.getSugarAppProvider().isGreetSession(uid))
                        itr.remove();
                }
                final boolean unread = hasUnReadGreet;
                if (!uids.isEmpty()) {
                    // recentContacts and the copied unread flag are captured by the callback, so
                    // it routes exactly this batch.
                    NimComponents.getNimController().getGreetStatus(uids, new ApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            ImGreetStatusVO greetStatus = (ImGreetStatusVO) result;
                            if (greetStatus != null && greetStatus.greetStatus != null) {
                                // The server answer is handed to the provider before the
                                // isGreetSession checks below.
                                NimUIKit.getSugarAppProvider().handleGreetStatus(greetStatus.greetStatus);
                                for (RecentContact recent : recentContacts) {
                                    if (NimUIKit.getSugarAppProvider().isGreetSession(recent.getContactId())) {
                                        upsertRecentContact(greetContacts, recent);
                                        if (unread) {
                                            // An unread greet clears the closed flag, so
                                            // showGreetFlow reopens a strip the user had closed.
                                            Hawk.put(DefaultSugarAppProvider.SP_GREET_CLOST, false);
                                        }
                                    } else {
                                        removeRecentContact(greetContacts, recent);
                                        addRecentContact(items, recent);
                                    }
                                    NimUIKitImpl.getSugarAppProvider().onRecentUnreadChanged(
                                            recent.getContactId(), recent.getSessionType(),
                                            1, recent.getUnreadCount());
                                }
                            }
                            // Same merge as in handleGreetRecents, then a sort so that
                            // filterTeamSession re-splits a list in time order.
                            for (RecentContact recent : greetContacts) {
                                removeRecentContact(items, recent);
                            }
                            items.addAll(greetContacts);
                            Logger2.warn("dev", "onNewP2PRecentContactChanged callback filterTeamSession");
                            sortRecentContacts(items);
                            filterTeamSession(items);
                        }

                        @Override
                        public boolean isDuplicateAble() {
                            return true;
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            // On failure, routing falls back to the provider's current greet
                            // knowledge, with no server update.
                            handleGreetRecents(recentContacts, unread);
                        }
                    });
                } else {
                    // Every id was already a known greet, so no request is made.
                    handleGreetRecents(recentContacts, hasUnReadGreet);
                }
            }
        } else {
            // Null or empty input only redraws the strip from greetContacts and refreshes.
            updateGreetFlow(greetContacts);
            refreshMessages(true);
        }
    }

    /**
     * Same routing as the server-success path, but with no statuses handed to the provider and no
     * sort; synchronized on this fragment like the list helpers below.
     */
    private synchronized void handleGreetRecents(ArrayList<RecentContact> recentContacts, boolean unread) {
        for (RecentContact recent : recentContacts) {
            if (NimUIKit.getSugarAppProvider().isGreetSession(recent.getContactId())) {
                upsertRecentContact(greetContacts, recent);
                if (unread) {
                    Hawk.put(DefaultSugarAppProvider.SP_GREET_CLOST, false);
                }
            } else {
                removeRecentContact(greetContacts, recent);
                addRecentContact(items, recent);
            }
        }
        // As after the server's answer: greet entries leave items by id and come back once.
        for (RecentContact recent : greetContacts)
            removeRecentContact(items, recent);
        items.addAll(greetContacts);
        filterTeamSession(items);
    }

    /**
     * Removes only the first entry with the same contact id; a null list or contact, or an id not
     * present, changes nothing.
     */
    private synchronized void removeRecentContact(List<RecentContact> contacts, RecentContact contact) {
        if (contacts == null || contact == null)
            return;
        int index = -1;
        for (int i = 0; i < contacts.size(); i++) {
            if (contact.getContactId().equals((contacts.get(i)).getContactId())) {
                index = i;
                break;
            }
        }
        if (index >= 0)
            contacts.remove(index);
    }

    /**
     * Removes the entries with the same id that are not newer (the same contact, read or changed
     * at the same time, is the same one), then appends the contact. Newer entries stay. For example,
     * existing time 100 and new 200 leaves only the new entry.
     */
    private synchronized void addRecentContact(List<RecentContact> items, RecentContact contact) {
        Iterator<RecentContact> itr = items.iterator();
        while (itr.hasNext()) {
            RecentContact recent = itr.next();
            if (recent.getContactId().equals(contact.getContactId())) {
                if (contact.getTime() >= recent.getTime()) {
                    itr.remove();
                }
            }
        }
        items.add(contact);
    }

    /**
     * Replace by id: drops the first entry with the same contact id regardless of time, then
     * appends, so the passed entry wins even when it is older, unlike addRecentContact, which
     * keeps newer ones.
     */
    private synchronized void upsertRecentContact(ArrayList<RecentContact> contacts, RecentContact contact) {
        removeRecentContact(contacts, contact);
        contacts.add(contact);
    }

    @Override
    protected void onEventDeleteRecentContact(RecentContact recent, List<RecentContact> items) {
        // The deleted contact leaves greetContacts, then greets are merged into the passed list
        // and re-split by isGreetSession alone, so the passed list changes in place and a contact
        // whose greet status changed moves sides; unlike filterTeamSession, no count rules apply.
        removeRecentContact(greetContacts, recent);

        items.addAll(greetContacts);
        greetContacts.clear();
        for (RecentContact recentContact : items) {
            if (NimUIKit.getSugarAppProvider().isGreetSession(recentContact.getContactId())) {
                greetContacts.add(recentContact);
            }
        }
        items.removeAll(greetContacts);
        updateGreetFlow(greetContacts);
        notifyDataSetChanged();
    }

    @Override
    protected void onGreetReply(String greetId) {
        // Does nothing unless the id belongs to a current greet entry; otherwise the list is
        // merged, sorted and re-split through filterTeamSession, which asks isGreetSession afresh
        // for each entry.
        RecentContact reply = null;
        for (RecentContact recent : greetContacts) {
            if (recent.getContactId().equals(greetId)) {
                reply = recent;
                break;
            }
        }
        if (reply != null) {
            // greet entries a message of mine put in items too leave it by id and come back once
            for (RecentContact recent : greetContacts)
                removeRecentContact(items, recent);
            items.addAll(greetContacts);
            sortRecentContacts(items);
            filterTeamSession(items);
        }
    }

    /**
     * A copy is passed because onNewP2PRecentContactChanged upserts into items while it iterates
     * its argument; passing items itself would throw ConcurrentModificationException.
     */
    @Override
    protected void onRecentsLoaded() {
        // chats that came after the IM log-in loaded the greet ids: the server says which are greetings
        onNewP2PRecentContactChanged(new ArrayList<>(items));
    }

    @Override
    protected void onGreetReload() {
        // msgLoaded is reset before the request, as onTeamUpdated does in the team list.
        msgLoaded = false;
        requestMessages(true);
    }

    @Override
    public void refreshMessages(boolean reload) {
        super.refreshMessages(reload);
        // Greet and main entries are reported under separate labels, since greets are not in items
        // while split out.
        NimUIKit.getSugarAppProvider().statisRecentContacts(greetContacts, "greet");
        NimUIKit.getSugarAppProvider().statisRecentContacts(items, "p2p");
    }

    @Override
    protected void userInfoChanged(List<String> userIds) {
        super.userInfoChanged(userIds);
        // Only flow items whose tag, the contact id set in updateGreetFlow, is among the changed
        // ids are refreshed; list rows are left to the base class.
        if (userIds != null && !userIds.isEmpty() && greetFlow != null && greetFlow.getChildCount() > 0) {
            View child;
            for (int i = 0; i < greetFlow.getChildCount(); i++) {
                child = greetFlow.getChildAt(i);
                if (child != null
                        && child instanceof RecentContactsFlowItem
                        && child.getTag() != null
                        && child.getTag() instanceof String
                        && userIds.contains((String) child.getTag())) {
                    ((RecentContactsFlowItem) child).refresh();
                }
            }
        }
    }

    //------------ Tag Process ----------------
    @Override
    public void onRecentRemoveTag(RecentContact recent, long tag) {
        // sync recent tag change
        for (RecentContact r : greetContacts) {
            // While greets are split out they are not in the main list, so tag changes are applied
            // to these entries here; only the first entry with the id is changed, and an id not
            // present is ignored.
            if (r.getContactId().equals(recent.getContactId())) {
                removeTag(r, tag);
                break;
            }
        }
    }

    @Override
    public void onRecentAddTag(RecentContact recent, long tag) {
        // sync recent tag change
        for (RecentContact r : greetContacts) {
            // As with removal, the tag is added only to the first greet entry with the matching
            // id.
            if (r.getContactId().equals(recent.getContactId())) {
                addTag(r, tag);
                break;
            }
        }
    }
}
