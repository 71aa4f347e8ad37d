/*
 * Recent-contact list used as a user picker. initAdapter attaches a RecentContactAdapter, a linear
 * layout manager and a touch listener. A row tap and a child tap both end at
 * OnRecentContactsUserClickListener: the row tap calls it directly, the child tap goes through
 * callback.onItemUserClick. The host sets the listener with setRecentContactsUserListener, and
 * until then taps do nothing. Subclasses call super.initAdapter() and then swap the adapter,
 * keeping the layout manager and touch listener.
 */
package club.brivoza.app.user.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import club.brivoza.app.R;

import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nim.uikit.business.recent.adapter.RecentContactAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.IRecyclerView;
import com.netease.nim.uikit.common.ui.recyclerview.listener.SimpleClickListener;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class RecentContactsUserFragment extends RecentContactsFragment {

    public interface OnRecentContactsUserClickListener{
        void onRecentContactsUserClick(RecentContact recent);
    }

    /**
     * Package-private and null until setRecentContactsUserListener is called; every use checks for
     * null first.
     */
    OnRecentContactsUserClickListener listener;

    /**
     * Each event casts the IRecyclerView to RecentContactAdapter, so any adapter attached to this
     * list must be of that type. Long presses are ignored.
     */
    private SimpleClickListener<RecentContactAdapter> itemClickListener = new SimpleClickListener<RecentContactAdapter>() {
        @Override
        public void onItemClick(IRecyclerView adapter, View view, int position) {
            handleItemClick((RecentContactAdapter) adapter, view, position);
        }

        @Override
        public void onItemLongClick(IRecyclerView adapter, View view, int position) {
            handleItemLongClick((RecentContactAdapter) adapter, view, position);
        }

        @Override
        public void onItemChildClick(IRecyclerView adapter, View view, int position) {
            handleItemChildClick((RecentContactAdapter) adapter, view, position);
        }

        @Override
        public void onItemChildLongClick(IRecyclerView adapter, View view, int position) {
            handleItemChildLongClick((RecentContactAdapter) adapter, view, position);
        }

        public void handleItemClick(RecentContactAdapter adapter, View view, int position) {
            // Goes straight to the listener, not through the callback.
            if (listener != null){
                RecentContact recent = adapter.getItem(position);
                listener.onRecentContactsUserClick(recent);
            }
        }

        public void handleItemLongClick(RecentContactAdapter adapter, View view, int position) {
        }

        public void handleItemChildClick(RecentContactAdapter adapter, View view, int position) {
            // Goes through the callback. With the callback from initCallBack, onItemUserClick
            // forwards to the same listener, so child taps and row taps end up alike.
            if (callback != null) {
                RecentContact recent = adapter.getItem(position);
                callback.onItemUserClick(recent);
            }
        }

        public void handleItemChildLongClick(RecentContactAdapter adapter, View view, int position) {
        }
    };

    @Override
    protected SessionTypeEnum getSessionTypeEnum() {
        // Returns null instead of a session type. Subclasses that want one-to-one chats only
        // return P2P.
        return null;
    }

    @Override
    protected void initAdapter() {
        // The callback is set before the adapter is attached. The touch listener stays on the
        // RecyclerView if a subclass later replaces the adapter.
        adapter = new RecentContactAdapter(recyclerView, items);
        adapter.setCallback(callback);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(itemClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates this fragment's own layout without attaching it. Subclasses look up views such
        // as nim_search_btn in it.
        View view = inflater.inflate(R.layout.fragment_recent_contacts_user, container, false);
        return view;
    }

    @Override
    protected void initCallBack() {
        if (callback == null) {
            // Only onItemUserClick does anything. Load, unread and row-tap events are ignored here
            // because row taps go through itemClickListener.
            callback = new RecentContactsCallback() {
                @Override
                public void onRecentContactsLoaded() {
                    // 最近联系人列表加载完毕
                }

                @Override
                public void onUnreadCountChange(int unreadCount) {

                }

                @Override
                public void onItemClick(RecentContact recent) {

                }

                @Override
                public void onItemUserClick(RecentContact recent) {
                    if (listener != null){
                        listener.onRecentContactsUserClick(recent);
                    }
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
    protected void filterTeamSession(List<RecentContact> messages) {
        // Every loaded recent is added unchanged; no team sessions are removed here.
        addLoadedRecents(messages);
    }

    public void setRecentContactsUserListener(OnRecentContactsUserClickListener listener){
        this.listener = listener;
    }
}
