/*
 * Shows a screen for when location is unavailable, with a button that opens this app's page in
 * system settings. initData wires the button, and onClick sets
 * MainTabActivity.needRequestPermission before starting the settings activity.
 */
package club.brivoza.app.recommend.ui.fragment

import android.os.Bundle
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.club.ui.MainTabActivity
import com.ch.chui.ui.fragment.BaseFragment

/**
 * describe：无地理位置界面
 */
class RecommendNoLocationFragment : BaseFragment(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend_no_location
    }

    override fun initView(view: View) {

    }

    override fun bindListeners() {

    }

    override fun initData(view: View?, savedInstanceState: Bundle?) {
        // Wired in initData because requireView needs the created view.
        requireView().findViewById<TextView>(R.id.tv_recommend_no_location_open).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_recommend_no_location_open -> {
                // Set before leaving, so the flag is already true when the user returns from
                // settings.
                MainTabActivity.needRequestPermission = true
                val i = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                // A package URI built from this app's own package name selects its details page.
                i.data = Uri.fromParts("package", requireActivity().packageName, null)
                startActivity(i)
            }
        }
    }

    companion object {

    }
}
