/*
 * Shows group-chat recent contacts and keeps them matched to the server's team list.
 * filterTeamSession sends the ids of team-type recents to getTeamList, and only recents that the
 * server answers with a team item are passed on to addLoadedRecents. Teams with no recent get an
 * empty recent contact created and tagged. Each changed recent is confirmed through addImSession
 * before it is placed in items, and a team update either loads its icon or reloads the whole list.
 */
package club.brivoza.app.nim.ui.fragment;

import android.os.Bundle;
import android.view.View;

import club.brivoza.app.R;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.user.ui.fragment.NimContactsFragment;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.STeamItemVO;
import com.netease.nim.uikit.app.model.result.ChatSessionResult;
import com.netease.nim.uikit.app.model.result.TeamListResult;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class TeamRecentContactsFragment extends NimContactsFragment {

    @Override
    protected SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.Team;
    }

    public TeamRecentContactsFragment() {
    }

    public static TeamRecentContactsFragment reloadMessages() {
        TeamRecentContactsFragment fragment = new TeamRecentContactsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showSearchView = false;
        View searchBtn = findView(R.id.nim_search_btn);
        searchBtn.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(searchBtn, View.GONE);
        teamType = 2;
    }

    @Override
    protected void setEmptyViewData() {
        emptyHint.setText("叫上小伙伴们搞事情");
        emptyImg.setImageResource(R.drawable.ic_groupchatlist_empty);
        emptyBtn.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(emptyBtn, View.VISIBLE);
        emptyBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        NimComponents.getNimFlow().openTeamCreate(getActivity(), null);
                    }
                }
        );
    }

    @Override
    protected void filterTeamSession(final List<RecentContact> recentContacts) {
        // Only team-type recents give ids for the request, but the matching below runs over every
        // recent; a null list sends an empty id list.
        ArrayList<String> ids = new ArrayList<>();
        if (recentContacts != null) {
            for (RecentContact recent : recentContacts) {
                if (recent.getSessionType() == SessionTypeEnum.Team) {
                    ids.add(recent.getContactId());
                }
            }
        }
        NimUIKit.getSugarAppProvider().getTeamList(ids, new ApiCallback() {
            @Override
            public void onFailed(APIStatus status) {
                ToastUtils.showShort(status.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                TeamListResult teamList = (TeamListResult) result;
                ArrayList<STeamItemVO> removeItems = new ArrayList<>();
                if (teamList != null && teamList.items != null) {
                    // A recent is kept, and its icon loaded, only once even when several team
                    // items share its id, while every matching item is registered as a normal team
                    // and marked for removal.
                    List<RecentContact> matchedRecents = new ArrayList<>();
                    for (RecentContact recent : recentContacts) {
                        for (STeamItemVO item : teamList.items) {
                            if (item.teamId.equals(recent.getContactId())) {
                                if (!matchedRecents.contains(recent)) {
                                    matchedRecents.add(recent);
                                    loadTeamIcon(item);
                                }
                                NimUIKit.getSugarAppProvider().putNormalTeam(item);
                                removeItems.add(item);
                            }
                        }
                    }
                    // Items left after removal are teams with no recent contact; each gets an
                    // empty team recent contact from the SDK, timed at its createTime, or now when
                    // that is zero or less, and tag 2 is added if not already set. These are not
                    // added to matchedRecents here.
                    teamList.items.removeAll(removeItems);
                    // add empty item
                    for (STeamItemVO item : teamList.items) {
                        long time = item.createTime > 0 ? item.createTime : System.currentTimeMillis();
                        RecentContact recent = NIMClient.getService(MsgService.class).createEmptyRecentContact(
                                item.teamId, SessionTypeEnum.Team, 0, time, true);
                        if (!isTagSet(recent, 2L)) {
                            addTag(recent, 2L);
                        }
                    }
                    // Recents without a matching team item never reach addLoadedRecents, and on
                    // failure nothing is added at all, only a toast is shown.
                    addLoadedRecents(matchedRecents);
                }
            }
        });
    }

    @Override
    protected void eachRecentContactChanged(final RecentContact recentContact) {
        // The server is asked about the session first; only when it answers with a team item is
        // the recent placed into items.
        NimUIKit.getSugarAppProvider().addImSession(recentContact.getContactId(), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                ChatSessionResult sessionResult = (ChatSessionResult) result;
                if (sessionResult.teamItem != null) {
                    // load team icons
                    loadTeamIcon(sessionResult.teamItem);
                    NimUIKit.getSugarAppProvider().putNormalTeam(sessionResult.teamItem);
                    // replace the matching item or append it
                    int position = -1;
                    // The loop does not break, so the last entry with the id is the one replaced;
                    // an id not found is appended instead.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getContactId().equals(
                                recentContact.getContactId())) {
                            position = i;
                        }
                    }
                    if (position >= 0) {
                        items.set(position, recentContact);
                    } else {
                        items.add(recentContact);
                    }
                    cacheMessages.clear();
                    refreshMessages(true);
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
            }
        });
    }

    private void loadTeamIcon(STeamItemVO item) {
        NimUIKit.getSugarAppProvider().doTeamIcon(getActivity(), item);
    }

    @Override
    protected void onTeamUpdated(String teamId) {
        // A null id is ignored. When the team needs an icon, only the icon is loaded; otherwise it
        // is registered as normal, a broadcast goes out and the list is fully reloaded with
        // msgLoaded reset.
        if (teamId != null) {
            NimUIKit.getSugarAppProvider().loadTeamItem(teamId, new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    STeamItemVO item = (STeamItemVO) result;
                    if (item.needTeamIcon()) {
                        loadTeamIcon(item);
                    } else {
                        NimUIKit.getSugarAppProvider().putNormalTeam(item);
                        LocalBroadcasts.sendAction("BC_NOTIFY_TEAM_NORMAL");
                        msgLoaded = false;
                        requestMessages(true);
                    }
                }
            });
        }
    }

    /**
     * Unlike the P2P list there is no unread check here; the team clean broadcast is sent on every
     * call.
     */
    @Override
    protected void onUnreadCleared() {
        LocalBroadcasts.sendAction("Broadcast_MESSAGE_CLEAN_IM_TEAM");
    }

    @Override
    public void refreshMessages(boolean reload) {
        super.refreshMessages(reload);
        NimUIKit.getSugarAppProvider().statisRecentContacts(items, "team");
    }
}
