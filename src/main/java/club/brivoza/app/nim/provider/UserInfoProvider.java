/*
 * Supplies the nickname shown in notification-bar message alerts. One-to-one sessions prefer the
 * user module's memo, while team sessions and contacts without a memo use the parent's name.
 */
package club.brivoza.app.nim.provider;

import android.content.Context;
import android.text.TextUtils;

import club.brivoza.app.user.UserModule;

import com.netease.nim.uikit.api.wrapper.NimUserInfoProvider;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public final class UserInfoProvider extends NimUserInfoProvider {

    public UserInfoProvider(Context context) {
        super(context);
    }

    /**
     * 通知栏消息提醒中显示的昵称
     * @param account 用户id
     * @param sessionId 群id或用户id
     * @param sessionType 会话类型，单聊或群聊
     * @return 昵称
     */
    @Override
    public String getDisplayNameForMessageNotifier(String account, String sessionId,
                                                   SessionTypeEnum sessionType) {
        // Only P2P sessions consult the memo; team sessions go straight to the parent with the
        // original three arguments.
        if (sessionType == SessionTypeEnum.P2P) {
            final String friendNickname = UserModule.sharedController().getMemo(account);
            if (TextUtils.isEmpty(friendNickname)) {
                // A null or empty memo leaves the choice to the parent, with the same arguments
                // this method received.
                return super.getDisplayNameForMessageNotifier(account, sessionId, sessionType);
            }

            return friendNickname;
        } else {
            return super.getDisplayNameForMessageNotifier(account, sessionId, sessionType);
        }
    }

}
