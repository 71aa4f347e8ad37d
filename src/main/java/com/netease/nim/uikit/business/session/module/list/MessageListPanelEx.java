package com.netease.nim.uikit.business.session.module.list;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.entity.ForwardDataEntity;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * The message list of an open chat: loads the stored history (older pages as the top shows), adds what is sent
 * and what arrives, and redraws a message when the SDK reports its state changed.
 */
public class MessageListPanelEx {
    /** The request of the app's forward screen (ForwardToUser), whose result names the chats picked. */
    private static final int REQUEST_CODE_FORWARD_PERSON = 0x01;

    private final Container container;
    private final RecyclerView messageListView;
    private final MsgAdapter adapter;
    private final List<IMMessage> items = new ArrayList<>();
    private final IMMessage anchor;
    /** The message a long press chose to forward, until the forward screen answers. */
    private IMMessage forwardMessage;

    private final Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (!isMyMessage(message)) return;
            // sent into this chat from another screen (a share card): it joins the list
            if (!containsMessage(items, message)) {
                onMsgSend(message);
            } else if (NimUIKit.getSugarAppProvider().shouldUpdateMessageList(message)) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.updateItem(message);
            }
        }
    };

    /** Users' cards that arrived (a row showed an account whose card was being fetched): the rows show their names. */
    private final Observer<List<NimUserInfo>> userInfoObserver = new Observer<List<NimUserInfo>>() {
        @Override
        public void onEvent(List<NimUserInfo> users) {
            adapter.notifyDataSetChanged();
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

            @Override
            public boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
                return container.proxy.isLongClickEnabled() && showLongClickAction(item);
            }
        });
        messageListView.setAdapter(adapter);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, true);
        NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoObserver, true);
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
                        if (result == null || result.size() < NimUIKit.getOptions().messageCountLoadOnce) {
                            adapter.setOnFetchMoreListener(null);
                        }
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

    /**
     * A message's long-press menu, as the app's list dialog: 转发 (a text, a picture, a video) to chats picked on the
     * app's forward screen, and 添加到表情 (a picture) to my stickers. False when the message offers neither.
     */
    private boolean showLongClickAction(final IMMessage item) {
        final String forward = container.activity.getString(R.string.nim_message_forward);
        final String addSmiley = container.activity.getString(R.string.nim_message_add_to_smiley);
        ArrayList<String> names = new ArrayList<>();
        MsgTypeEnum type = item.getMsgType();
        if (type == MsgTypeEnum.text || type == MsgTypeEnum.image || type == MsgTypeEnum.video) names.add(forward);
        final String url = type == MsgTypeEnum.image ? ((FileAttachment) item.getAttachment()).getUrl() : null;
        if (!TextUtils.isEmpty(url)) names.add(addSmiley);
        if (names.isEmpty()) return false;
        NimUIKit.getSugarAppProvider().showSelectDialog(container.activity, "", "", names, 2, 0, name -> {
            if (forward.equals(name)) {
                forwardMessage = item;
                NimUIKit.getSugarAppProvider().startForwardToUser(container.activity, REQUEST_CODE_FORWARD_PERSON, item);
            } else if (addSmiley.equals(name)) {
                NimUIKit.getSugarAppProvider().addToMySmiley(url);
            }
        });
        return true;
    }

    /** The forward screen's answer: a copy of the message goes to each chat picked. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FORWARD_PERSON || resultCode != Activity.RESULT_OK || forwardMessage == null) return;
        ForwardDataEntity picked = NimUIKit.getSugarAppProvider().getForwardData(data);
        if (picked == null || picked.selected == null) return;
        for (String sessionId : picked.selected) doForwardMessage(sessionId, picked.sessionTypeEnum);
    }

    private void doForwardMessage(String sessionId, SessionTypeEnum sessionType) {
        IMMessage message = MessageBuilder.createForwardMessage(forwardMessage, sessionId, sessionType);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        // shows here when forwarded into this chat
        onMsgSend(message);
    }

    public void scrollToBottom() {
        if (!items.isEmpty()) messageListView.scrollToPosition(items.size() - 1);
    }

    public void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, false);
        NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoObserver, false);
    }
}
