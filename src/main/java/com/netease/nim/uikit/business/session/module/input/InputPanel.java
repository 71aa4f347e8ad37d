package com.netease.nim.uikit.business.session.module.input;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.entity.IMDraftEntity;
import com.netease.nim.uikit.business.ait.AitBlock;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.HashMap;
import java.util.List;

/**
 * The bottom of a chat: the text box with its send button (enter sends when the option is on), the "more"
 * button that opens the actions (picture, video, place, and the app's own), and the draft kept between visits.
 */
public class InputPanel {
    private final Container container;
    private final EditText messageEditText;
    private final View sendButton;
    private final View moreButton;
    private final ViewGroup actionsLayout;
    private final List<BaseAction> actions;

    public InputPanel(Container container, View view, List<BaseAction> actions) {
        this.container = container;
        this.actions = actions;
        messageEditText = view.findViewById(R.id.editTextMessage);
        sendButton = view.findViewById(R.id.buttonSendMessage);
        moreButton = view.findViewById(R.id.buttonMoreFuntionInText);
        actionsLayout = view.findViewById(R.id.actionsLayout);

        sendButton.setOnClickListener(v -> onTextMessageSendButtonPressed());
        messageEditText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            boolean enter = actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
            if (enter && NimUIKit.getOptions().enableSendMsgEnter) {
                onTextMessageSendButtonPressed();
                return true;
            }
            return false;
        });
        moreButton.setOnClickListener(v -> toggleActions());
        for (int i = 0; i < actions.size(); i++) {
            BaseAction action = actions.get(i);
            action.setContainer(container);
            action.setIndex(i);
            View item = LayoutInflater.from(container.activity).inflate(R.layout.nim_actions_item_layout, actionsLayout, false);
            ((ImageView) item.findViewById(R.id.imageView)).setImageResource(action.getIconResId());
            ((TextView) item.findViewById(R.id.textView)).setText(action.getTitleId());
            item.setOnClickListener(v -> action.onClick());
            item.setOnLongClickListener(v -> action.onLongClick());
            actionsLayout.addView(item);
        }
        IMDraftEntity draft = NimUIKit.getSugarAppProvider().getDraft(container.account, container.sessionType);
        if (draft != null && !TextUtils.isEmpty(draft.draftString)) {
            messageEditText.setText(draft.draftString);
            messageEditText.setSelection(draft.draftString.length());
        }
    }

    private void onTextMessageSendButtonPressed() {
        String text = messageEditText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) return;
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        if (container.proxy.sendMessage(message)) {
            messageEditText.setText("");
            NimUIKit.getSugarAppProvider().removeDraft(container.account, container.sessionType);
        }
    }

    private void toggleActions() {
        boolean show = actionsLayout.getVisibility() != View.VISIBLE;
        actionsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) container.proxy.onInputPanelExpand();
    }

    public void collapse() {
        actionsLayout.setVisibility(View.GONE);
    }

    public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        for (BaseAction action : actions) {
            if (action.ownsRequestCode(requestCode)) {
                action.onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return false;
    }

    /** Keeps what was typed and not sent as the chat's draft. */
    public void onPause() {
        String text = messageEditText.getText().toString();
        NimUIKit.getSugarAppProvider().addDraft(container.account, container.sessionType, text, new HashMap<String, AitBlock>());
    }
}
