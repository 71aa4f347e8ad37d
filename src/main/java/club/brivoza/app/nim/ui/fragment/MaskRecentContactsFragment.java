/*
 * Shows the team sessions that the server reports as vest teams. filterTeamSession sends the ids
 * of Team-type recent contacts to getVestList. Recents whose contact id matches a returned
 * sessionId are kept for display and removed from the list passed in. An empty recent contact is
 * created for every returned vest team. When a single contact changes, addImSession decides
 * whether it is a vest session; if so, it is stored and merged into items and the list refreshes.
 * Each refresh also reports the items to statisRecentContacts under the tag vest.
 */
package club.brivoza.app.nim.ui.fragment;

import android.os.Bundle;
import android.view.View;

import club.brivoza.app.R;
import club.brivoza.app.user.ui.fragment.NimContactsFragment;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.app.model.result.ChatSessionResult;
import com.netease.nim.uikit.app.model.result.VestListResult;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class MaskRecentContactsFragment extends NimContactsFragment {

    @Override
    protected SessionTypeEnum getSessionTypeEnum() {
        // The session type this fragment reports to the parent is Team.
        return SessionTypeEnum.Team;
    }

    public static MaskRecentContactsFragment newInstance() {
        MaskRecentContactsFragment fragment = new MaskRecentContactsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Search is turned off after the parent's setup has run, and its button is hidden.
        showSearchView = false;
        findView(R.id.nim_search_btn).setVisibility(View.GONE);
    }

    @Override
    protected void onUnreadCleared() {
        LocalBroadcasts.sendAction("Broadcast_MESSAGE_CLEAN_IM_MASK");
    }

    @Override
    protected void setEmptyViewData() {
        emptyHint.setText("你跟其他用户的马甲聊天记录会显示在这里");
        emptyImg.setImageResource(R.drawable.ic_anonymitychatlist_empty);
    }

    @Override
    protected void filterTeamSession(final List<RecentContact> recents) {
        // Only Team-type contacts are sent to getVestList; a null recents sends an empty list.
        final ArrayList<String> teamIds = new ArrayList<>();

        if (recents != null) {
            for (RecentContact session : recents) {
                if (session.getSessionType() == SessionTypeEnum.Team) {
                    teamIds.add(session.getContactId());
                }
            }
        }

        NimUIKitImpl.getSugarAppProvider().getVestList(teamIds, new ApiCallback<VestListResult>() {
            @Override
            public void onSuccess(VestListResult result) {
                final List<RecentContact> vestTeamSessions = new ArrayList<>();
                // With a null result nothing is removed or created, and an empty list is passed
                // on.
                if (result != null) {
                    ArrayList<GroupItemVO> vestTeams = new ArrayList<>();
                    // Matching is by contact id over all recents, not only team ones: e.g. recents
                    // [A team, B p2p, C team] and vests [C, D] give vestTeamSessions [C] and leave
                    // recents as [A, B].
                    for (RecentContact recent : recents) {
                        for (GroupItemVO vest : result) {
                            if (vest.sessionId.equals(recent.getContactId())) {
                                vestTeamSessions.add(recent);
                                vestTeams.add(vest);
                            }
                        }
                    }
                    // This removes the matches from the caller's own list.
                    recents.removeAll(vestTeamSessions);
                    // make sure every vest team has a recent contact entry
                    for (GroupItemVO vest : result) {
                        // A createTime of zero or less falls back to the current time.
                        final long createTime = vest.createTime > 0 ? vest.createTime : System.currentTimeMillis();
                        NIMClient.getService(MsgService.class).createEmptyRecentContact(vest.sessionId, SessionTypeEnum.Team, 0, createTime, true);
                    }
                }
                // Only the vest sessions are handed on; after a failed request addLoadedRecents is
                // not called at all.
                addLoadedRecents(vestTeamSessions);
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
            }
        });
    }

    @Override
    protected void eachRecentContactChanged(final RecentContact recent) {
        NimUIKit.getSugarAppProvider().addImSession(recent.getContactId(), new ApiCallback<ChatSessionResult>() {
            @Override
            public void onSuccess(ChatSessionResult chatSessionResult) {
                // Contacts without a vestItem leave items and the list unchanged.
                if (chatSessionResult.vestItem != null) {
                    NimUIKit.getSugarAppProvider().addVestInfo(recent.getContactId(), chatSessionResult.vestItem);
                    // The loop has no break, so the last match wins: that entry is replaced with
                    // the new recent, and a contact not found is appended.
                    int index = -1;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getContactId().equals(recent.getContactId())) {
                            index = i;
                        }
                    }
                    if (index >= 0) {
                        items.set(index, recent);
                    } else {
                        items.add(recent);
                    }
                    // cacheMessages is cleared before refreshMessages(true) so the refresh works
                    // from the updated items.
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

    @Override
    public void refreshMessages(boolean delay) {
        super.refreshMessages(delay);
        // After each refresh of the parent list, the current items are reported with the tag vest.
        NimUIKit.getSugarAppProvider().statisRecentContacts(items, "vest");
    }
}
