package com.netease.nim.uikit.business.session.viewholder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.Map;

/**
 * The customer service's question list, which the app's performCustomService saves in the chat as the service's
 * text (its title, then a question a line): a tapped question is sent in the chat, which asks it of the service.
 */
public class MsgViewHolderCustomService extends MsgViewHolderText {

    public MsgViewHolderCustomService(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /** The question list: a text performCustomService tags islocal in its local extension. */
    public static boolean isQuestionList(IMMessage message) {
        Map<String, Object> local = message.getLocalExtension();
        return message.getMsgType() == MsgTypeEnum.text && local != null && Boolean.TRUE.equals(local.get("islocal"));
    }

    @Override
    protected void bindContentView() {
        super.bindContentView();
        TextView body = (TextView) findViewById(R.id.nim_message_item_text_body);
        String[] lines = message.getContent().split("\n");
        SpannableString text = new SpannableString(message.getContent());
        int start = lines[0].length() + 1;
        for (int i = 1; i < lines.length; i++) {
            String question = lines[i];
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Container container = getMsgAdapter().getContainer();
                    container.proxy.sendMessage(MessageBuilder.createTextMessage(container.account, container.sessionType, question));
                }
            }, start, start + question.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start += question.length() + 1;
        }
        body.setText(text);
        body.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
