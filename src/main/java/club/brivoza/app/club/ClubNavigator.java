/*
 * Opens MainTabActivity from a given activity, either plainly or with a requested tab name passed
 * as an intent extra. Both paths first send the session CLEAN local broadcast, so listeners are
 * told before the new screen starts.
 */
package club.brivoza.app.club;

import android.app.Activity;
import android.content.Intent;

import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.session.broadcast.SessionBroadcast;

import com.ch.base.LocalBroadcastHelper;

/**
 * 导航器
 * 用于界面的跳转
 */
public final class ClubNavigator {

    //-----------------------------------------------------------------------------
    // 跳转：首页
    //-----------------------------------------------------------------------------

    public static void openMainTabWithTab(Activity activity, String SEL_TAB) {
        // This is sent before startActivity, so the CLEAN action goes out ahead of the main tab
        // screen opening.
        LocalBroadcastHelper.sendAction(SessionBroadcast.CLEAN);
        Intent intent = new Intent(activity, MainTabActivity.class);
        // The tab name travels under this literal key, and whoever reads it must use the same
        // string.
        intent.putExtra("EXTRA_SEL_TAB", SEL_TAB);
        activity.startActivity(intent);
    }

    public static void openMainTab(Activity activity) {
        LocalBroadcastHelper.sendAction(SessionBroadcast.CLEAN);
        activity.startActivity(new Intent(activity, MainTabActivity.class));
    }
}
