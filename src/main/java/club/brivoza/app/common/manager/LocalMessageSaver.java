package club.brivoza.app.common.manager;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes text messages into a P2P chat's local history only (nothing is sent), as if they had
 * been sent to or received from the session's account: the customer-service questions and answers.
 */
public class LocalMessageSaver {

    public static void saveOutgoingMessage(String sessionId, String text) {
        IMMessage message = MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P, text);
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
    }

    /**
     * action and highLight, when given, go into the message's local extension under those keys.
     */
    public static void saveIncomingMessage(String sessionId, String text, String action, String highLight) {
        IMMessage message = MessageBuilder.createTextMessage(sessionId, SessionTypeEnum.P2P, text);
        message.setDirect(MsgDirectionEnum.In);
        message.setFromAccount(sessionId);
        message.setStatus(MsgStatusEnum.success);
        Map<String, Object> extension = new HashMap<>();
        if (!TextUtils.isEmpty(action)) {
            extension.put("action", action);
        }
        if (!TextUtils.isEmpty(highLight)) {
            extension.put("highLight", highLight);
        }
        if (!extension.isEmpty()) {
            message.setLocalExtension(extension);
        }
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
    }
}
