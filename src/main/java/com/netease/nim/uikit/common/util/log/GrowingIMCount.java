/*
 * Keeps process-wide counters of sent and received chat messages. They are split into one-to-one
 * chats, sessions in the provider's vest list and normal teams, and team counts are further split
 * by whether the user's own member record is an alias. Messages come in through GIOmessage. When
 * the user's member record for a team session is not yet available, the session id is queued in
 * sids, and checkCountMap later retries each queued id. showlog prints the counters and the queue
 * size, and reset zeros the counters.
 */
package com.netease.nim.uikit.common.util.log;

import android.text.TextUtils;

import com.ch.base.BaseConfig;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupUserVO;
import com.netease.nim.uikit.app.model.TeamUserItemVO;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class GrowingIMCount {
    /**
     * These public counters are incremented only inside synchronized methods, while reset and
     * showlog are not synchronized.
     */
    public static int p2p_receive_message = 0;
    public static int p2p_send_message = 0;
    public static int team_receive_message = 0;
    public static int team_send_message = 0;
    public static int team_receive_message_ismask = 0;
    public static int team_send_message_ismask = 0;
    public static int mask_receive_message = 0;
    public static int mask_send_message = 0;
    public static int mask_receive_message_ismask = 0;
    public static int mask_send_message_ismask = 0;
    /**
     * Session ids whose member record was missing when a message arrived; each id is held once and
     * removed when a later count finds the record.
     */
    public static List<String> sids = new ArrayList<>();

    /**
     * 对记录下来的sid重新调用统计
     */
    public static synchronized void checkCountMap() {
        // The loop walks a copy because messageCount removes ids from sids, which would otherwise
        // throw a ConcurrentModificationException during the iteration.
        ArrayList<String> copy = new ArrayList<String>(sids);
        for (String sid : copy  ) {
            // Each retry counts as one received message for its session, whatever the direction of
            // the message that queued it.
            messageCount(null, sid, true);
        }
    }

    public static synchronized void GIOmessage(IMMessage message, boolean isIn) {
        // Counts one message for its own session; isIn true means received.
        messageCount(message, message.getSessionId(), isIn);
    }

    private static synchronized void messageCount(IMMessage imMessage, String sid, boolean isIn) {
        // A real message counts only if the provider's hasCountMsg accepts it, and retries with a
        // null message skip this check.
        if (imMessage != null && !NimUIKit.getSugarAppProvider().hasCountMsg(imMessage)) {
            return;
        }
        try {
            // 判断是否是单聊
            if (imMessage != null && imMessage.getSessionType() == SessionTypeEnum.P2P) {
                if (isIn) p2p_receive_message++;
                else p2p_send_message++;
            } else {    //是群聊
                // 判断是否是马甲群
                if (NimUIKitImpl.getSugarAppProvider().isInVestList(sid)) {
                    GroupUserVO userInfo = NimUIKitImpl.getSugarAppProvider().getVestInfo(sid).getThisUser(BaseConfig.uid);
                    //如果未获取群成员信息，先不统计，并记录sessionId
                    if (userInfo == null) {
                        // The message itself is not counted now; only a later retry from
                        // checkCountMap counts it.
                        if (!TextUtils.isEmpty(sid) && !sids.contains(sid)) {
                            sids.add(sid);
                        }
                    } else {
                        //移除当前sid，统计消息
                        sids.remove(sid);
                        if (userInfo.isAlias()) {  //马甲群
                            if (isIn) mask_receive_message_ismask++;
                            else mask_send_message_ismask++;
                        } else {
                            if (isIn) mask_receive_message++;
                            else mask_send_message++;
                        }
                    }
                    //判断是否为普通群
                } else if (NimUIKitImpl.getSugarAppProvider().isNormalTeam(sid)) {
                    TeamUserItemVO thisUser = NimUIKitImpl.getSugarAppProvider().getNormalTeam(sid).myUserItem;
                    if (thisUser == null) {
                        if (!TextUtils.isEmpty(sid) && !sids.contains(sid)) {
                            sids.add(sid);
                        }
                    } else {
                        sids.remove(sid);
                        if (thisUser.isAlias()) {  //马甲群
                            if (isIn) team_receive_message_ismask++;
                            else team_send_message_ismask++;
                        } else {
                            if (isIn) team_receive_message++;
                            else team_send_message++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sids is left untouched, so queued sessions are still counted by the next checkCountMap.
     */
    public static void reset() {
        p2p_receive_message = 0;
        p2p_send_message = 0;
        team_receive_message = 0;
        team_send_message = 0;
        team_receive_message_ismask = 0;
        team_send_message_ismask = 0;
        mask_receive_message = 0;
        mask_send_message = 0;
        mask_receive_message_ismask = 0;
        mask_send_message_ismask = 0;
    }

    public static void showlog(String tag) {
        String log = "GrowingIMCount{" +
                "p2p_receive_message='" + p2p_receive_message + '\'' +
                ", p2p_send_message='" + p2p_send_message + '\'' +
                ", team_receive_message='" + team_receive_message + '\'' +
                ", team_send_message='" + team_send_message + '\'' +
                ", team_receive_message_ismask='" + team_receive_message_ismask + '\'' +
                ", team_send_message_ismask='" + team_send_message_ismask + '\'' +
                ", mask_receive_message='" + mask_receive_message + '\'' +
                ", mask_send_message='" + mask_send_message + '\'' +
                ", mask_receive_message_ismask='" + mask_receive_message_ismask + '\'' +
                ", mask_send_message_ismask='" + mask_send_message_ismask + '\'' +
                ", ids-size='" + sids.size() + '\'' +
                '}';
        // The counters and the number of queued sessions are logged under the given tag prefix.
        LogUtil.e("ansion", tag + log);
    }

}
