package com.netease.nim.uikit.business.session.module.list;

import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import java.util.ArrayList;
import java.util.List;

/**
 * The message list of an open chat: loads the stored history (older pages as the top shows), adds what is sent
 * and what arrives, and redraws a message when the SDK reports its state changed.
 */
public class MessageListPanelEx {
    private final Container container;
    private final RecyclerView messageListView;
    private final MsgAdapter adapter;
    private final List<IMMessage> items = new ArrayList<>();
    private final IMMessage anchor;

    private final Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (!isMyMessage(message)) return;
            if (NimUIKit.getSugarAppProvider().shouldUpdateMessageList(message)) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.updateItem(message);
            }
        }
    };

    public MessageListPanelEx(Container container, View rootView, IMMessage anchor) {
        this.container = container;
        this.anchor = anchor;
        messageListView = rootView.findViewById(R.id.messageListView);
        messageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        adapter = new MsgAdapter(messageListView, items, container);
        adapter.setEventListener(new MsgAdapter.ViewHolderEventListener() {
            @Override
            public void onFailedBtnClick(IMMessage message) {
                resend(message);
            }

            @Override
            public void onRedPackOpen(String senderId, String redPacketId) {
                IMMessage receipt = NimUIKit.getSugarAppProvider().onRedPacketOpen(senderId, container.account, redPacketId, container.sessionType);
                if (receipt != null) container.proxy.sendMessage(receipt);
            }
        });
        messageListView.setAdapter(adapter);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, true);
        loadFromLocal(QueryDirectionEnum.QUERY_OLD);
    }

    public MsgAdapter getAdapter() {
        return adapter;
    }

    public List<IMMessage> getItems() {
        return items;
    }

    private boolean isMyMessage(IMMessage message) {
        return message.getSessionType() == container.sessionType && message.getSessionId() != null
                && message.getSessionId().equals(container.account);
    }

    private void loadFromLocal(final QueryDirectionEnum direction) {
        IMMessage from = anchor != null ? anchor : MessageBuilder.createEmptyMessage(container.account, container.sessionType, 0);
        int limit = NimUIKit.getOptions().messageCountLoadOnce;
        NIMClient.getService(MsgService.class).queryMessageListEx(from, direction, limit, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        List<IMMessage> loaded = result == null ? new ArrayList<>() : result;
                        if (anchor != null && !containsMessage(loaded, anchor)) loaded.add(anchor);
                        items.clear();
                        items.addAll(loaded);
                        adapter.notifyDataSetChanged();
                        if (loaded.size() >= limit) {
                            adapter.setOnFetchMoreListener(MessageListPanelEx.this::fetchOlder);
                        }
                        scrollToBottom();
                    }
                });
    }

    private void fetchOlder() {
        if (items.isEmpty()) {
            adapter.fetchMoreComplete(null);
            return;
        }
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(items.get(0), QueryDirectionEnum.QUERY_OLD, NimUIKit.getOptions().messageCountLoadOnce, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        adapter.fetchMoreComplete(result);
                    }
                });
    }

    private static boolean containsMessage(List<IMMessage> list, IMMessage message) {
        for (IMMessage m : list) if (m.isTheSame(message)) return true;
        return false;
    }

    /** Messages that have arrived, for any session: those of this chat are added. */
    public void onIncomingMessage(List<IMMessage> messages) {
        boolean added = false;
        for (IMMessage m : messages) {
            if (isMyMessage(m) && !containsMessage(items, m)) {
                items.add(m);
                added = true;
            }
        }
        if (added) {
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    /** A message this side has just sent (or saved) in the chat. */
    public void onMsgSend(IMMessage message) {
        if (!isMyMessage(message)) return;
        if (containsMessage(items, message)) {
            adapter.updateItem(message);
        } else {
            items.add(message);
            adapter.notifyItemInserted(items.size() - 1);
        }
        scrollToBottom();
    }

    private void resend(IMMessage message) {
        int i = adapter.indexOf(message);
        if (i >= 0) {
            items.remove(i);
            adapter.notifyItemRemoved(i);
        }
        container.proxy.sendMessage(message);
    }

    public void scrollToBottom() {
        if (!items.isEmpty()) messageListView.scrollToPosition(items.size() - 1);
    }

    public void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, false);
    }
}
