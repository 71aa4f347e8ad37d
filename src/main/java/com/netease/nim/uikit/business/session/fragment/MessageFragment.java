package com.netease.nim.uikit.business.session.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.ImageAction;
import com.netease.nim.uikit.business.session.actions.LocationAction;
import com.netease.nim.uikit.business.session.actions.VideoAction;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import java.util.ArrayList;
import java.util.List;

/** A chat: its message list and its input, sending through the IM SDK and showing what arrives. */
public class MessageFragment extends IMessageFragment implements ModuleProxy {
    private View rootView;
    private String sessionId;
    private SessionTypeEnum sessionType;
    private Container container;
    private MessageListPanelEx messageListPanel;
    private InputPanel inputPanel;
    /** Whether the other side is the customer service (checkIsCustomService). */
    private boolean customService;

    private final Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messageListPanel != null) messageListPanel.onIncomingMessage(messages);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_message_fragment, parent, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        sessionId = args.getString(Extras.EXTRA_ACCOUNT);
        sessionType = (SessionTypeEnum) args.getSerializable(Extras.EXTRA_TYPE);
        IMMessage anchor = (IMMessage) args.getSerializable(Extras.EXTRA_ANCHOR);
        container = new Container(getActivity(), sessionId, sessionType, this);
        messageListPanel = new MessageListPanelEx(container, rootView, anchor);
        inputPanel = new InputPanel(container, rootView, getActionList());
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, true);
        NimUIKit.getSugarAppProvider().onMessageViewCreated(sessionId, sessionType);
        // The customer service's chat opens with its questions.
        if (sessionType == SessionTypeEnum.P2P) {
            NimUIKit.getSugarAppProvider().checkIsCustomService(sessionId, isService -> {
                customService = Boolean.TRUE.equals(isService);
                if (customService) NimUIKit.getSugarAppProvider().performCustomService(sessionId, messageListPanel);
            });
        }
    }

    /**
     * The kit's actions and the app's for this kind of chat, as the app filters them (and, in a
     * team, as the team and the user's alias allow).
     */
    private List<BaseAction> getActionList() {
        ArrayList<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction());
        actions.add(new VideoAction());
        actions.add(new LocationAction());
        SessionCustomization customization = sessionType == SessionTypeEnum.Team
                ? NimUIKitImpl.getCommonTeamSessionCustomization() : NimUIKitImpl.getCommonP2PSessionCustomization();
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        NimUIKit.getSugarAppProvider().filterActions(actions);
        if (sessionType == SessionTypeEnum.Team) {
            NimUIKit.getSugarAppProvider().handleTruthCardAction(sessionId, actions);
            Team team = NimUIKit.getTeamProvider().getTeamById(sessionId);
            return NimUIKit.getSugarAppProvider().handleTeamActions(team, actions);
        }
        return actions;
    }

    public MessageListPanelEx getMessageListPanel() {
        return messageListPanel;
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        inputPanel.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        if (messageListPanel != null) messageListPanel.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        messageListPanel.onActivityResult(requestCode, resultCode, data);
        if (!inputPanel.onActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        if (!NimUIKit.getSugarAppProvider().isAllowSendMessage(message)) return false;
        // To the customer service, until a person there takes the chat (isInArtificial), a text (a question tapped
        // or written) is asked of the service, which shows it with its answer; an answer that hands her to a
        // person starts that chat, which first gets her phone's and account's details.
        if (customService && message.getMsgType() == MsgTypeEnum.text && !NimUIKit.getSugarAppProvider().isInArtificial()) {
            NimUIKit.getSugarAppProvider().sendCustomServiceMessage(sessionId, message.getContent(), chat -> {
                if (!Boolean.TRUE.equals(chat)) return;
                NimUIKit.getSugarAppProvider().recordChatTime();
                sendMessage(NimUIKit.getSugarAppProvider().sendMyInfoToCustomService(sessionId, null));
            });
            return true;
        }
        // My alias in a team goes with the message (and no other message carries one).
        NimUIKit.getSugarAppProvider().wapperTeamItemMessage(sessionId, message);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        messageListPanel.onMsgSend(message);
        NimUIKit.getSugarAppProvider().handleMsgSend(sessionId, sessionType);
        // A text with a risk word is reported, and a user barred from chatting is told till when.
        NimUIKit.getSugarAppProvider().riskIMContent(sessionId, message.getContent(), sessionType.name());
        NimUIKit.getSugarAppProvider().sendDenyImTillMsg(message);
        return true;
    }

    @Override
    public void onInputPanelExpand() {
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse();
    }

    @Override
    public boolean isLongClickEnabled() {
        return true;
    }

    @Override
    public int getGreetType() {
        return getArguments() == null ? 0 : getArguments().getInt(Extras.EXTRA_SOURCE, 0);
    }
}
