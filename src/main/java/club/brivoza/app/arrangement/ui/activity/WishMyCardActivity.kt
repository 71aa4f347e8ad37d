/*
 * Hosts WishMyCardFragment in fl_layout and reports one view event when the screen is created. The
 * event's HAS_WISH property is "是" (yes) or "否" (no) depending on the wish text in the cached
 * ArrangeSetting. No event is sent when nothing is cached.
 */
package club.brivoza.app.arrangement.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import club.brivoza.app.AppBaseActivity
import club.brivoza.app.R
import club.brivoza.app.arrangement.model.request.ArrangeSetting
import club.brivoza.app.arrangement.ui.fragment.my.WishMyCardFragment
import club.brivoza.app.common.tracking.EventNames
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.tracking.ParamKeys
import club.brivoza.app.utils.isNotEmpty
import club.brivoza.app.utils.UserStorage
import com.gyf.immersionbar.ImmersionBar

class WishMyCardActivity : AppBaseActivity() {

    val fragment = WishMyCardFragment.newInstance()

    override fun provideLayoutResId(): Int {
        return R.layout.activity_wish_my_card
    }


    override fun initView(savedInstanceState: Bundle?) {
        // The fragment is added in one transaction and shown in a second one.
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_layout, fragment)
            .commit()
        supportFragmentManager.beginTransaction()
            .show(fragment)
            .commit()
        (UserStorage.get("SPKeys_SP_WISH_SETTING") as ArrangeSetting?)?.apply {
            // A null or empty wish counts as "否" (no).
            val hasWish = if (wish?.let { it.isNotEmpty() } == true) "是" else "否"
            GrowingTracker.newEventBuilder(EventNames.WISH_MY_CARD_VIEW)
                .addProperty(
                    ParamKeys.HAS_WISH,
                    hasWish
                )
                .track2()
        }
    }

    override fun initListener() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * 沉浸式状态栏
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarView(com.ch.base.R.id.immersion_status_bar_view).init()
    }

    companion object {

        fun launch(context: Context?) {
            // A null context is ignored.
            context?.let {
                val intent = Intent(it, WishMyCardActivity::class.java)
                it.startActivity(intent)
            }
        }
    }
}
