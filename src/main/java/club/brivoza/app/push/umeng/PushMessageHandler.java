/*
 * Receives Umeng push messages as they arrive and turns their extras into local broadcasts that
 * tell other screens to refresh. It then lets the base handler show the notification. A message
 * with a jobKey is shown only the first time that key is seen, and jobKeys is held in memory on
 * this handler instance.
 */
package club.brivoza.app.push.umeng;

import android.content.Context;

import club.brivoza.app.user.UserBroadcasts;
import club.brivoza.app.user.model.entity.MessageRedirect;

import com.ch.base.LocalBroadcasts;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashSet;

public class PushMessageHandler extends UmengMessageHandler {

    /**
     * Keys already shown by this instance; it grows by one for each new jobKey.
     */
    public HashSet<String> jobKeys = new HashSet<>();

    @Override
    public void handleMessage(Context context, UMessage msg) {
        if (msg.extra != null) {
            // The constant's value is the receiver of equalsIgnoreCase, so a missing type extra
            // compares false instead of throwing.
            if (MessageRedirect.RedirectType.sys_message.getValue().equalsIgnoreCase(msg.extra.get("type"))) {
                LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_MSG");
            }
            if (msg.extra.get("msgType") != null) {
                // The null check above is needed because a switch on a null String throws, and
                // unlisted msgType values send no broadcast.
                switch (msg.extra.get("msgType")) {
                    case "cert_fail":
                    case "cert_success":
                        LocalBroadcasts.sendAction(UserBroadcasts.BROADCAST_CERT_CHANGE);
                        break;
                    // 点赞
                    case "like":
                    case "photo_success":
                    case "photo_fail":
                    case "icon_success":
                    case "icon_fail":
                    case "sugar_recharge":
                        LocalBroadcasts.sendAction(UserBroadcasts.BROADCAST_LIKE_SUCCESS);
                        LocalBroadcasts.sendAction(UserBroadcasts.BROADCAST_PUSH_REFRESH_USER);
                        break;
                    // 广播：钱庄安排
                    case "arrange":
                        LocalBroadcasts.sendAction("Broadcast_ARRANGE_REFRESH");
                        break;
                    // 想要围观
                    case "wish_follow":
                    case "wish_crazy_follow":
                        LocalBroadcasts.sendAction("requestUnRead");
                        break;
                    // 显摆未读评论更新
                    case "moment_like":
                    case "comment_like":
                    case "moment_reply":
                    case "moment_comment":
                        LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_COMMENT_OR_PRAISE");
                        LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_MSG");
                        break;

                    case "user_be_at":
                        LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_MSG");
                        break;
                }
            }
            // The broadcasts above have already fired, so a duplicate jobKey still triggers
            // refreshes and only the notification is skipped.
            if (msg.extra.get("jobKey") != null) {
                if (!jobKeys.contains(msg.extra.get("jobKey"))) {
                    jobKeys.add(msg.extra.get("jobKey"));
                    super.handleMessage(context, msg);
                }
            } else {
                super.handleMessage(context, msg);
            }
        } else {
            // Messages without extras skip every broadcast and are shown directly.
            super.handleMessage(context, msg);
        }
    }
}
