/*
 * Picks the sender name and the team icon to show for a message, choosing the source by session
 * kind. P2P sessions use the account's display name. Teams in the provider's vest list use that
 * team's per-member entry from getVestInfo. Other teams that the provider reports as normal read
 * the "sg_from" map in the message's remote extension, and only the name falls back to the display
 * name. Both methods query NimUIKit.getSugarAppProvider() on every call and keep no state of their
 * own.
 */
package com.netease.nim.uikit.app;

import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public class SGTeamHelper {

    /**
     * The branches are tested in order, so a team the provider reports as both vest and normal
     * takes the vest branch. A session that matches none of them returns the empty string.
     */
    public static String getMessageShowName(IMMessage imMessage) {
        String showName = "";
        if (imMessage.getSessionType() == SessionTypeEnum.P2P) {
            showName = UserInfoHelper.getUserDisplayName(imMessage.getFromAccount());
        } else if (NimUIKit.getSugarAppProvider().isInVestList(imMessage.getSessionId())) {
            GroupItemVO groupItemVO = NimUIKit.getSugarAppProvider().getVestInfo(imMessage.getSessionId());
            // getThisUser is called twice with the same account, and the null test on the first
            // call guards the second. A missing vest record or a missing member gives "".
            showName = groupItemVO != null && groupItemVO.getThisUser(imMessage.getFromAccount()) != null
                    ? groupItemVO.getThisUser(imMessage.getFromAccount()).getShowName() : "";
        } else if (NimUIKit.getSugarAppProvider().isNormalTeam(imMessage.getSessionId())) {
            // The instanceof test also rejects a null value, so only a Map stored under "sg_from"
            // is read.
            if (imMessage.getRemoteExtension() != null && imMessage.getRemoteExtension().containsKey("sg_from")
                    && imMessage.getRemoteExtension().get("sg_from") instanceof Map) {
                Map map = (Map) imMessage.getRemoteExtension().get("sg_from");
                if (map.containsKey("alias")) {
                    showName = map.get("alias").toString();
                } else if (map.containsKey("teamNick")) {
                    showName = map.get("teamNick").toString();
                }
            }
            // This covers a missing extension, neither key present, or an empty alias. For
            // example, sg_from = {alias: ""} leaves showName empty and falls through to the
            // account's display name.
            if (TextUtils.isEmpty(showName)) {
                showName = UserInfoHelper.getUserDisplayName(imMessage.getFromAccount());
            }
        }
        return showName;
    }

    /**
     * Unlike getMessageShowName, a P2P message gets "" here. A normal team without "aliasIcon"
     * also gets "", with no fallback.
     */
    public static String getMessageTeamShowIcon(IMMessage imMessage) {
        String teamShowIcon = "";
        if (imMessage.getSessionType() == SessionTypeEnum.Team) {
            if (NimUIKit.getSugarAppProvider().isInVestList(imMessage.getSessionId())) {
                GroupItemVO groupItemVO = NimUIKit.getSugarAppProvider().getVestInfo(imMessage.getSessionId());
                teamShowIcon = groupItemVO != null && groupItemVO.getThisUser(imMessage.getFromAccount()) != null
                        ? groupItemVO.getThisUser(imMessage.getFromAccount()).getShowIcon() : "";
            } else if (NimUIKit.getSugarAppProvider().isNormalTeam(imMessage.getSessionId())) {
                if (imMessage.getRemoteExtension() != null && imMessage.getRemoteExtension().containsKey("sg_from")
                        && imMessage.getRemoteExtension().get("sg_from") instanceof Map) {
                    Map map = (Map) imMessage.getRemoteExtension().get("sg_from");
                    if (map.containsKey("aliasIcon")) {
                        teamShowIcon = map.get("aliasIcon").toString();
                    }
                }
            }
        }
        return teamShowIcon;
    }
}
