/*
 * Turns a tapped Umeng notification into an in-app jump. If the message has no custom text or no
 * extras, dealWithCustomAction just launches the app. Otherwise it records a click event and
 * copies the extras into a MessageRedirect. It then either parses a route URI from the tab extra
 * or hands a MAIN_REDIRECT action to PushJumpHandler.
 */
package club.brivoza.app.push.umeng;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import club.brivoza.app.club.ClubHost;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.ui.activity.JumpDistributeActivity;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.push.PushJumpHandler;
import club.brivoza.app.push.model.EnumJumpActionType;
import club.brivoza.app.push.model.JumpActionEntity;
import club.brivoza.app.user.model.entity.MessageRedirect;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.log.Logger2;
import com.google.gson.Gson;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class PushClickHandler extends UmengNotificationClickHandler {
    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        // msg is checked for null first so the custom and extra reads cannot throw, and even a
        // null message is still passed to launchApp.
        if (msg == null || TextUtils.isEmpty(msg.custom) || msg.extra == null) {
            launchApp(context, msg);
            return;
        }

        if (BaseConfig.isDebug) {
            for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                Logger2.info(
                        "SUGAR_PUST",
                        "Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }
        }
        // 推送点击事件(gio 打点)
        if (msg.extra.get("traceId") != null) {
            GrowingTracker.newEventBuilder(EventNames.PUSH_CLICK)
                    .addProperty("push_id", msg.extra.get("traceId"))
                    .track2();
        }
        MessageRedirect redirect = new MessageRedirect();
        // The type extra picks the branch below, and sg_route is the only value handled
        // separately.
        redirect.type = MessageRedirect.RedirectType.getEnum(msg.extra.get("type"));
        redirect.commentId = msg.extra.get("commentId");
        redirect.momentId = msg.extra.get("momentId");
        redirect.parentCommentId = msg.extra.get("parentCommentId");
        // userId and targetId are assigned only when their extra is present; the other fields take
        // whatever get returns, null included.
        if (msg.extra.get("userId") != null) {
            redirect.userId = msg.extra.get("userId");
        }
        if (msg.extra.get("targetId") != null) {
            redirect.targetId = msg.extra.get("targetId");
        }
        redirect.tab = msg.extra.get("tab");
        redirect.tabNew = msg.extra.get("tabNew");
        redirect.title = msg.extra.get("title");
        redirect.msgType = msg.extra.get("msgType");
        if (msg.extra.get("coterie") != null) {
            // coterie arrives as a JSON string parsed by Gson, so malformed JSON throws out of
            // this method.
            redirect.coterie = new Gson().fromJson(msg.extra.get("coterie"), SMomentTabVO.class);
        }

        // sg_route: the tab field holds a route URI
        if (MessageRedirect.RedirectType.sg_route == redirect.type) {
            JumpActionEntity action = JumpDistributeActivity.parseAction(Uri.parse(redirect.tab));
            ClubHost.currentFlow().startMainTabForJump(context, action);
        } else {
            // Unlike the route branch, this branch also sends the new-message broadcast before
            // dispatching.
            LocalBroadcasts.sendAction("Broadcast_MESSAGE_NEW_MSG");
            JumpActionEntity action = new JumpActionEntity();
            action.type = EnumJumpActionType.MAIN_REDIRECT;
            action.redirect = redirect;
            PushJumpHandler.dispatchJump(context, action, msg);
        }
    }
}
