/*
 * Starts the wish feature's screens from an Activity or Context. Most methods check their
 * arguments and then hand off to a target activity's start or launch helper, to ClubNavigator, or
 * to an explicit Intent. When a check fails, the call simply does nothing, and no method reports
 * whether a screen was opened.
 */
package club.brivoza.app.arrangement

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.ui.activity.AnonymousCardActivity
import club.brivoza.app.arrangement.ui.activity.WishDetailActivity
import club.brivoza.app.arrangement.ui.activity.WishEditActivity
import club.brivoza.app.arrangement.ui.activity.WishMyCardActivity
import club.brivoza.app.arrangement.ui.activity.WishRecommendFilterActivity
import club.brivoza.app.club.ClubNavigator
import club.brivoza.app.club.model.entity.MainTabNameConstant

class WishNavigator {
    companion object

    fun openAnonymousCard(activity: Activity?, userId: String?, avatar: String?, nickName: String?, entry: String?, source: Int) {
        // A null activity or a null or empty userId opens nothing, so the userId!! below cannot
        // throw.
        if (activity != null && !TextUtils.isEmpty(userId)) {
            AnonymousCardActivity.start(activity, userId!!, avatar, nickName, entry, source)
        }
    }

    fun openAnonymousCardForTarget(activity: Activity?, targetId: String, avatar: String?, nickName: String?, entry: String?) {
        if (activity != null) {
            // Passes a fixed source of 0, and an empty targetId is still dropped by
            // openAnonymousCard's own check.
            openAnonymousCard(activity, targetId, avatar, nickName, entry, 0)
        }
    }

    fun openRecommendFilter(activity: Activity?, requestCode: Int, setting: ArrangeSetting?) {
        if(activity != null) WishRecommendFilterActivity.start(activity, requestCode, setting)
    }

    fun openWishDetail(activity: Activity?, wishUserId: String?) {
        if (activity != null && wishUserId != null) {
            val bundle = Bundle()
            bundle.putString("user_id", wishUserId)

            val intent = Intent(activity, WishDetailActivity::class.java)
            if (bundle != Bundle.EMPTY) {
                intent.putExtras(bundle)
            }
            // With CLEAR_TOP plus SINGLE_TOP, if a WishDetailActivity is already in the task, the
            // activities above it are closed and that instance receives the new intent instead of
            // a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }
    }

    fun openMyCard(activity: Activity?) {
        if (activity != null) {
            WishMyCardActivity.launch(activity)
        }
    }

    /**
     * A variant for callers that have only a Context. It goes through
     * WishMyCardActivity.launch(Context).
     */
    fun openMyCardWithContext(context: Context?) {
        if (context != null) {
            WishMyCardActivity.launch(context)
        }
    }

    /** 心愿页：主页的 SUGAR 标签 */
    fun openWishPage(activity: Activity?) {
        if (activity != null) {
            ClubNavigator.openMainTabWithTab(activity, MainTabNameConstant.WISH)
        }
    }

    /** 许个愿望：新建心愿 */
    fun openMakeWish(activity: Activity?) {
        // Has no null check, unlike the other methods here: activity is passed as given, with
        // false as the second argument.
        WishEditActivity.start(activity, false)
    }
}
