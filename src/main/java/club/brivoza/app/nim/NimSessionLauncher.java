package club.brivoza.app.nim;

import android.content.Context;

import com.obvatra.nim.session.SessionHelper;

/**
 * 云信跳转类
 */

public final class NimSessionLauncher {

    /**
     * 跳转到会话界面
     * @param context
     * @param chatAccid
     * @param chatNick
     */
    public static void start(Context context, String chatAccid, String chatNick) {
        // Opens a one-to-one chat with the given account id and nickname.
        SessionHelper.startP2PSession(context, chatAccid, chatNick);
    }

}
