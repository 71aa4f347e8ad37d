/*
 * Customises the chat UI's app provider in four ways. Names in message lists come from the user
 * module's memo, or the raw account when there is none. Outgoing messages are screened against a
 * fixed phrase list before the parent's own check. Customer-service queries and actions go to the
 * Nim controller, and new-message red points become a local broadcast.
 */
package club.brivoza.app.nim.provider;

import android.text.TextUtils;

import club.brivoza.app.common.Constants;
import club.brivoza.app.user.UserModule;

import com.ch.base.LocalBroadcastHelper;
import com.netease.nim.uikit.app.NimCreator;
import com.netease.nim.uikit.app.callback.NimCallback;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.impl.provider.DefaultSugarAppProvider;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public final class SugarAppProvider extends DefaultSugarAppProvider {

    /**
     * Matching is a case-sensitive substring test, so each letter-case variant of a Latin phrase
     * is listed separately.
     */
    private static String[] blockedWords = { "约吗", "啪吗", "约炮吗", "走肾", "啪啪啪", "约啪", "器大活好",
            "有空吗", "出来吗", "看胸", "看JB", "鸡鸡", "鸡巴", "互相看", "一起睡觉", "陪我睡", "红包",
            "给你钱", "YP", "yp", "Yp", "yP" };

    @Override
    public String getMessageShowName(String account) {
        final String friendNickname = UserModule.sharedController().getMemo(account);
        if (TextUtils.isEmpty(friendNickname)) {
            // With no memo, the bare account id is shown.
            return account;
        }

        return friendNickname;
    }

    @Override
    public boolean isAllowSendMessage(IMMessage message) {
        // Any blocked substring vetoes sending before the parent's own check runs; the text must
        // not be null.
        String text = message.getContent();
        for (String blockedWord : blockedWords) {
            if (text.contains(blockedWord)) {
                return false;
            }
        }

        return super.isAllowSendMessage(message);
    }

    @Override
    public void checkIsCustomService(String account, NimCallback callback) {
        NimCreator.getNimController().checkIsCustomService(account, callback);
    }

    @Override
    public void performCustomService(String account, MessageListPanelEx messageListPanelEx) {
        // The message panel argument is not used; only the account is passed on.
        NimCreator.getNimController().performCustomService(account);
    }

    @Override
    public void sendNewImRedPoint(SessionTypeEnum sessionType, int teamType) {
        // Session type and team type are ignored, so every call sends the same NEW_IM action.
        LocalBroadcastHelper.sendAction(Constants.BroadcastActions.NEW_IM);
    }

}
