/*
 * Ties the signed-in user to GrowingIO analytics. It binds a user id, pushes profile attributes
 * read from a BaseUserVO, and sends the IM message counts gathered in GrowingIMCount as im_message
 * events through EventBuilder. A static userIdBound flag links identifyUser, resetUserId and
 * reportUserProfile: once an id is bound, later ids are ignored until resetUserId clears both the
 * SDK id and the flag. reportImMessageStats reads the shared counters and then resets them, so
 * each message is counted in one call only.
 */
package club.brivoza.app.common.tracking;

import android.text.TextUtils;

import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.usercenter.model.entity.BadgeEnum;
import club.brivoza.app.utils.DateUtils;
import club.brivoza.app.utils.LocationHelper;

import com.growingio.android.sdk.collection.GrowingIO;
import com.netease.nim.uikit.common.util.log.GrowingIMCount;

public class GrowingTracker {

    /**
     * Stays true for the rest of the process once an id is bound, so switching users needs
     * resetUserId first or the new id is never sent.
     */
    private static boolean userIdBound = false;

    public static void identifyUser(String userId) {
        // A null or empty id is skipped and leaves the flag false, so a later call with a real id
        // still binds.
        if (!userIdBound && !TextUtils.isEmpty(userId)) {
            GrowingIO.getInstance().setUserId(userId);
            userIdBound = true;
        }
    }

    public static void resetUserId() {
        GrowingIO.getInstance().clearUserId();
        userIdBound = false;
    }

    public static void reportUserProfile(BaseUserVO user) {
        if (user != null) {
            // identifyUser checks the same flag, so this outer test only saves a call. The
            // attributes below are sent whether or not an id was bound.
            if (!userIdBound) {
                identifyUser(user.id);
            }
            GrowingIO.getInstance().setPeopleVariable("registeredTime", DateUtils.formatDay(user.registerTime));
            // The register time goes out twice, in the two DateUtils day formats, under
            // registeredTime and registeredTime2.
            GrowingIO.getInstance().setPeopleVariable("registeredTime2", DateUtils.formatCompactDay(user.registerTime));
            GrowingIO.getInstance().setPeopleVariable("age", user.age);
            // A null pics list counts as zero photos.
            GrowingIO.getInstance().setPeopleVariable("img_total", user.pics == null? 0 : user.pics.size());
            GrowingIO.getInstance().setPeopleVariable("gender", user.gender);
            GrowingIO.getInstance().setPeopleVariable("authState", user.hasRealCert()? "已认证" : "未认证");
            GrowingIO.getInstance().setPeopleVariable("sugarCerts", certificationStatus(user));
            GrowingIO.getInstance().setPeopleVariable("GPS", LocationHelper.isLocationValid()? "开" : "关");
            // When ownedBadges is null, none of the six certification_* attributes is sent in this
            // call.
            if (user.ownedBadges != null) {
                GrowingIO.getInstance().setPeopleVariable("certification_head", user.ownedBadges.contains(BadgeEnum.faceReal)? "是" : "否");
                GrowingIO.getInstance().setPeopleVariable("certification_face", user.ownedBadges.contains(BadgeEnum.faceValue)? "是" : "否");
                GrowingIO.getInstance().setPeopleVariable("certification_wealth", user.ownedBadges.contains(BadgeEnum.richProve)? "是" : "否");
                GrowingIO.getInstance().setPeopleVariable("certification_school", user.ownedBadges.contains(BadgeEnum.famousSchool)? "是" : "否");
                GrowingIO.getInstance().setPeopleVariable("certification_kol", user.ownedBadges.contains(BadgeEnum.powerV)? "是" : "否");
                GrowingIO.getInstance().setPeopleVariable("certification_real", user.ownedBadges.contains(BadgeEnum.realUser)? "是" : "否");
            }
            GrowingIO.getInstance().setPeopleVariable("registered_status", SessionComponent.getSessionManager().isInfoFinished()? "是" : "否");
        }
    }

    /**
     * A user attribute: text goes through setPeopleText, numbers through setPeopleNumber.
     */
    public static void setUserAttribute(String key, String value) {
        setPeopleText(key, value);
    }

    public static void setUserAttribute(String key, Number value) {
        setPeopleNumber(key, value);
    }

    public static void setPeopleText(String key, String value) {
        GrowingIO.getInstance().setPeopleVariable(key, value);
    }

    public static void setPeopleNumber(String key, Number value) {
        GrowingIO.getInstance().setPeopleVariable(key, value);
    }

    @Deprecated
    private static String certificationStatus(BaseUserVO user) {
        String status = "";
        // Maps certs1 to a label: 1 or 3 gives 认证中, 2 gives 已认证, and -1 gives 重审, while 0 splits
        // on nextApplyDayCount. Any other value falls through and leaves the empty string.
        switch (user.certs1) {
            case 1:
            case 3:
                status = "认证中";
                break;
            case 0:
                // With certs1 at 0, a nextApplyDayCount of 0 yields 未认证, and any other count, say
                // 5, yields 认证失败.
                status = user.nextApplyDayCount == 0? "未认证" : "认证失败";
                break;
            case 2:
                status = "已认证";
                break;
            case -1:
                status = "重审";
                break;
        }
        return status;
    }

    /**
     * Same result as newEventBuilder: both return a new EventBuilder, so no builder is shared
     * between calls.
     */
    public static EventBuilder event(String eventName) {
        return newEventBuilder(eventName);
    }

    public static EventBuilder newEventBuilder(String eventName) {
        return new EventBuilder(eventName);
    }

    // Reports the accumulated IM message counts per chat type, then resets the counters.
    public static void reportImMessageStats() {
        // Each of the five blocks sends one event only when its receive or send count is nonzero.
        // With p2p counts of 3 received and 0 sent, one event goes out with receive_message "3"
        // and send_message "0".
        if (GrowingIMCount.p2p_receive_message != 0 || GrowingIMCount.p2p_send_message != 0) {
            newEventBuilder(EventNames.imMessage)
                    .addProperty("chat_type", "私聊")
                    .addProperty("receive_message", "" + GrowingIMCount.p2p_receive_message)
                    .addProperty("send_message", "" + GrowingIMCount.p2p_send_message)
                    .addProperty("mask", "否")
                    .track2();
        }
        // This block and the next both report chat_type 马甲. They differ by counter set and by the
        // mask property: 是 for the *_ismask counters and 否 for the others.
        if (GrowingIMCount.mask_receive_message_ismask != 0 || GrowingIMCount.mask_send_message_ismask != 0) {
            newEventBuilder(EventNames.imMessage)
                    .addProperty("chat_type", "马甲")
                    .addProperty("receive_message", "" + GrowingIMCount.mask_receive_message_ismask)
                    .addProperty("send_message", "" + GrowingIMCount.mask_send_message_ismask)
                    .addProperty("mask", "是")
                    .track2();
        }
        if (GrowingIMCount.mask_receive_message != 0 || GrowingIMCount.mask_send_message != 0) {
            newEventBuilder(EventNames.imMessage)
                    .addProperty("chat_type", "马甲")
                    .addProperty("receive_message", "" + GrowingIMCount.mask_receive_message)
                    .addProperty("send_message", "" + GrowingIMCount.mask_send_message)
                    .addProperty("mask", "否")
                    .track2();
        }
        // Group chats split the same way, with the *_ismask counters sent as mask 是.
        if (GrowingIMCount.team_receive_message_ismask != 0 || GrowingIMCount.team_send_message_ismask != 0) {
            newEventBuilder(EventNames.imMessage)
                    .addProperty("chat_type", "群聊")
                    .addProperty("receive_message", "" + GrowingIMCount.team_receive_message_ismask)
                    .addProperty("send_message", "" + GrowingIMCount.team_send_message_ismask)
                    .addProperty("mask", "是")
                    .track2();
        }
        if (GrowingIMCount.team_receive_message != 0 || GrowingIMCount.team_send_message != 0) {
            newEventBuilder(EventNames.imMessage)
                    .addProperty("chat_type", "群聊")
                    .addProperty("receive_message", "" + GrowingIMCount.team_receive_message)
                    .addProperty("send_message", "" + GrowingIMCount.team_send_message)
                    .addProperty("mask", "否")
                    .track2();
        }
        // Runs after all five blocks, even when none of them sent anything, so the next call
        // reports only counts gathered since this one.
        GrowingIMCount.reset();
    }

}
