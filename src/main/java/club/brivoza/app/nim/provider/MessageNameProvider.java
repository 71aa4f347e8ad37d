/*
 * Chooses the sender name shown in message notifications, replacing the NIM user-info provider's
 * choice for one-to-one chats and alias teams.
 */
package club.brivoza.app.nim.provider;

import android.content.Context;
import android.text.TextUtils;

import club.brivoza.app.user.UserModule;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimUserInfoProvider;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

public class MessageNameProvider extends NimUserInfoProvider{
    public MessageNameProvider(Context context) {
        super(context);
    }

    @Override
    public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
        String nickname = null;
        // For one-to-one chats the app memo is preferred. A null or empty memo falls back to the
        // default notifier name.
        if (sessionType == SessionTypeEnum.P2P) {
            nickname = UserModule.sharedController().getMemo(account);
            if (TextUtils.isEmpty(nickname)) {
                nickname = super.getDisplayNameForMessageNotifier(account, sessionId, sessionType);
            }
        } else {
            Team team = NimUIKit.getTeamProvider().getTeamById(sessionId);
            // In alias teams the name is an empty string, so the notification does not name the
            // sender. Other teams use the default name.
            if (NimUIKit.getSugarAppProvider().isAliasTeam(team)) {
                nickname = "";
            } else {
                nickname = super.getDisplayNameForMessageNotifier(account, sessionId, sessionType);
            }
        }
        return nickname;
    }
}
