/*
 * Hosts WishMyControlFragment in fl_layout. The fragment is built with the optional "tab" string
 * from the intent extras, which may be null, and is added and then shown in two transactions.
 */
package club.brivoza.app.arrangement.ui.activity

import android.os.Bundle
import club.brivoza.app.R
import club.brivoza.app.arrangement.ui.fragment.my.WishMyControlFragment
import com.ch.chui.ui.activity.BaseActivity

class WishMyControlActivity : BaseActivity() {

    override fun provideLayoutResId(): Int {
        return R.layout.activity_wish_my_control
    }


    override fun initView(savedInstanceState: Bundle?) {

        // Null when the intent has no extras or no "tab" entry. The value is passed on unchanged.
        val tab = intent.extras?.getString("tab")

        val fragment = WishMyControlFragment.newInstance(tab)

        supportFragmentManager.beginTransaction()
            .add(R.id.fl_layout, fragment)
            .commit()
        supportFragmentManager.beginTransaction()
            .show(fragment)
            .commit()
    }

    override fun initListener() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

}
