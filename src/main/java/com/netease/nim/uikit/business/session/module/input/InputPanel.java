package com.netease.nim.uikit.business.session.module.input;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.nim.model.SmileyItem;
import club.brivoza.app.nim.ui.emoji.SmileyAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.TeamMemberExt;
import com.netease.nim.uikit.app.model.entity.IMDraftEntity;
import com.netease.nim.uikit.business.ait.AitBlock;
import com.netease.nim.uikit.business.ait.AitConstants;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.emoji.SmileyManager;
import com.netease.nim.uikit.business.session.emoji.StickerItem;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bottom of a chat: the text box with its send button (enter sends when the option is on), the "more"
 * button that opens the actions (picture, video, place, and the app's own), the sticker button that opens my
 * stickers, the @ of a team member typed in a team, and the draft kept between visits.
 */
public class InputPanel {
    private final Container container;
    private final EditText messageEditText;
    private final View sendButton;
    private final View moreButton;
    private final ViewGroup actionsLayout;
    private final List<BaseAction> actions;
    private final View smileyLayout;
    private final SmileyAdapter smileyAdapter;
    /** The members @-ed in the text being written, by account (the owner's 所有人 by its own id). */
    private final Map<String, AitBlock> aitBlocks = new HashMap<>();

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
        smileyLayout = view.findViewById(R.id.smileyLayout);
        RecyclerView smileyGrid = view.findViewById(R.id.smileyGrid);
        smileyGrid.setLayoutManager(new GridLayoutManager(container.activity, 5));
        smileyAdapter = new SmileyAdapter(container.activity, ScreenUtil.screenWidth / 5);
        smileyAdapter.setOnItemClickListener((adapter, item, position) -> sendSticker(((SmileyItem) adapter.getData().get(position)).url));
        smileyGrid.setAdapter(smileyAdapter);
        view.findViewById(R.id.emoji_button).setOnClickListener(v -> toggleSmileys());
        view.findViewById(R.id.smileyEdit).setOnClickListener(v -> {
            collapse();
            NimUIKit.getSugarAppProvider().enterSmileyEdit();
        });
        // SmileyManager tells the panels of each change (a sticker added from a picture, the edit screen's save)
        BroadcastReceiver reload = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadSmileys();
            }
        };
        smileyLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LocalBroadcastManager.getInstance(v.getContext()).registerReceiver(reload, new IntentFilter("BC_MESSAGE_PANEL_RELOAD"));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LocalBroadcastManager.getInstance(v.getContext()).unregisterReceiver(reload);
            }
        });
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
            aitBlocks.putAll(draft.aitBlocks);
        }
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // an @ typed in a team picks the member it names (TeamAitActivity answers onActivityResult)
                if (container.sessionType == SessionTypeEnum.Team && count == 1 && s.charAt(start) == '@') {
                    NimUIKit.getSugarAppProvider().showTeamAit(container.activity, container.account);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onTextMessageSendButtonPressed() {
        String text = messageEditText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) return;
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        message.setMemberPushOption(aitOption(text));
        if (container.proxy.sendMessage(message)) {
            messageEditText.setText("");
            aitBlocks.clear();
            NimUIKit.getSugarAppProvider().removeDraft(container.account, container.sessionType);
        }
    }

    /** The message's @ list: the members picked whose @name is still in the text (none for all members). */
    private MemberPushOption aitOption(String text) {
        List<String> accounts = new ArrayList<>();
        for (Map.Entry<String, AitBlock> ait : aitBlocks.entrySet()) {
            if (text.contains(ait.getValue().text)) accounts.add(ait.getKey());
        }
        if (accounts.isEmpty()) return null;
        MemberPushOption option = new MemberPushOption();
        option.setForcePushList(accounts.contains("-3000") ? null : accounts);
        option.setForcePushContent(text);
        return option;
    }

    /** The member picked after an @: her name goes after the @, and she into the message's @ list. */
    private void onAitPicked(TeamMemberExt member) {
        String account = member.isAitAll() ? member.getAccount() : member.getTeamUserItem().id;
        String name = member.isAitAll() ? member.getName() : member.getTeamUserItem().getShowName();
        messageEditText.getText().insert(Math.max(messageEditText.getSelectionStart(), 0), name + " ");
        aitBlocks.put(account, new AitBlock("@" + name));
    }

    /** A sticker is sent as its picture: the file Glide keeps of it, with its address for the other side. */
    private void sendSticker(String url) {
        Glide.with(container.activity).asFile().load(url).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(File file, Transition<? super File> transition) {
                IMMessage message = MessageBuilder.createImageMessage(container.account, container.sessionType, file, file.getName());
                ((ImageAttachment) message.getAttachment()).setUrl(url);
                container.proxy.sendMessage(message);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    private void toggleActions() {
        boolean show = actionsLayout.getVisibility() != View.VISIBLE;
        collapse();
        actionsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) container.proxy.onInputPanelExpand();
    }

    private void toggleSmileys() {
        boolean show = smileyLayout.getVisibility() != View.VISIBLE;
        collapse();
        if (!show) return;
        loadSmileys();
        smileyLayout.setVisibility(View.VISIBLE);
        container.proxy.onInputPanelExpand();
    }

    /** My stickers, as the start loaded them (SmileyManager), in the panel's grid. */
    private void loadSmileys() {
        List<SmileyItem> items = new ArrayList<>();
        for (StickerItem sticker : SmileyManager.getInstance().getStickers()) {
            SmileyItem item = new SmileyItem();
            item.url = sticker.getName();
            items.add(item);
        }
        smileyAdapter.setNewData(items);
    }

    public void collapse() {
        actionsLayout.setVisibility(View.GONE);
        smileyLayout.setVisibility(View.GONE);
    }

    public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (requestCode == AitConstants.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) onAitPicked((TeamMemberExt) data.getSerializableExtra(AitConstants.RESULT_DATA));
            return true;
        }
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
        NimUIKit.getSugarAppProvider().addDraft(container.account, container.sessionType, text, aitBlocks);
    }
}
