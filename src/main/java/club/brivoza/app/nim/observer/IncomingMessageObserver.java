/*
 * Handles each batch of received messages. A text message that the app provider does not allow, in
 * a session that is not a normal team, gets a local "report" tip message inserted after it. The
 * tip is throttled per session and user through a timestamp stored in Hawk under the key
 * sessionId_uid, and is added again only once DateUtils.isBeforeYesterday judges that time old.
 * Every message, flagged or not, then goes to the provider's saveIncomingMsg, and 800 ms later it
 * is counted by GrowingIMCount on the application handler.
 */
package club.brivoza.app.nim.observer;

import club.brivoza.app.config.model.entity.ImBadWordStatusBean;
import club.brivoza.app.utils.DateUtils;

import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.obvatra.nim.session.extension.EventTipsAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.log.GrowingIMCount;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.orhanobut.hawk.Hawk;

import java.util.Date;
import java.util.List;

public class IncomingMessageObserver implements Observer<List<IMMessage>> {

    @Override
    public void onEvent(List<IMMessage> imMessages) {
        if (imMessages != null && !imMessages.isEmpty()) {
            for (final IMMessage message : imMessages) {
                // Only disallowed text messages outside normal teams are flagged; every other
                // message skips straight to saving.
                if (message.getMsgType() == MsgTypeEnum.text
                        && !NimUIKit.getSugarAppProvider().isAllowSendMessage(message) && !NimUIKit.getSugarAppProvider().isNormalTeam(message.getSessionId())) {
                    // The key joins the session id and the current uid, so the throttle is tracked
                    // separately for each session and user pair.
                    ImBadWordStatusBean bean = Hawk.get(message.getSessionId() + "_" + BaseConfig.uid);
                    // A tip is inserted when no time was recorded or the recorded time counts as
                    // before yesterday; otherwise the message is still saved but no new tip
                    // appears.
                    if (bean == null || DateUtils.isBeforeYesterday(bean.getTime())) {
                        EventTipsAttachment tipsAttachment = new EventTipsAttachment();
                        tipsAttachment.event = "report";
                        tipsAttachment.messageId = message.getUuid();
                        tipsAttachment.content = message.getContent();
                        IMMessage customMessage =
                                MessageBuilder.createCustomMessage(message.getSessionId(), message.getSessionType(), tipsAttachment);
                        // The tip is marked successful, and push and unread counting are off, so
                        // it neither notifies nor raises the session's unread count.
                        customMessage.setStatus(MsgStatusEnum.success);
                        CustomMessageConfig config = new CustomMessageConfig();
                        config.enablePush = false;
                        config.enableUnreadCount = false;
                        customMessage.setConfig(config);
                        // Saved locally only, with a timestamp one second after the original so it
                        // sorts right after the flagged message; true is the notify argument.
                        NIMClient.getService(MsgService.class).saveMessageToLocalEx(customMessage, true, message.getTime() + 1000L);
                        // Both branches stamp the current time and store the bean, which restarts
                        // the throttle window.
                        if (bean == null) {
                            bean = new ImBadWordStatusBean();
                            bean.setTime(new Date().getTime());
                            Hawk.put(message.getSessionId() + "_" + BaseConfig.uid, bean);
                        } else {
                            bean.setTime(new Date().getTime());
                            Hawk.put(message.getSessionId() + "_" + BaseConfig.uid, bean);
                        }
                    }
                }
                // Runs for every message in the batch, whether or not a tip was inserted.
                NimUIKit.getSugarAppProvider().saveIncomingMsg(message);
                // Counting is posted 800 ms later on the application handler; message is final so
                // the Runnable can capture it.
                BaseApplication.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GrowingIMCount.GIOmessage(message, true);
                    }
                }, 800);
            }
        }
    }
}
