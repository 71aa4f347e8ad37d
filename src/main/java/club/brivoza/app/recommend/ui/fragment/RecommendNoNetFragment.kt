/*
 * Shows the no-network screen with a network-error tip and turns the retry button into an
 * ENTER_RECOMMEND_LOADING broadcast. It requests nothing itself; whichever receiver handles that
 * action does the reload.
 */
package club.brivoza.app.recommend.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import club.brivoza.app.R
import club.brivoza.app.common.Constants
import com.ch.base.LocalBroadcastHelper
import com.ch.chui.ui.fragment.BaseFragment

/**
 * [RecommendNoNetFragment]无网络界面，点击重试按钮后，发送接收广播重新请求数据。（注意，广播不一定会
 * 发送到该fragment）
 */
class RecommendNoNetFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.layout_no_network
    }

    override fun initView(view: View) {
        val emptyTips = requireView().findViewById<TextView>(R.id.empty_tips)
        emptyTips.text = "网络错误"
    }

    override fun bindListeners() {

    }

    override fun initData(view: View?, savedInstanceState: Bundle?) {
        // Wired in initData, after the view exists for requireView.
        requireView().findViewById<TextView>(R.id.tv_no_network_retry).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Only the broadcast is sent; this fragment keeps no state and does not react to it.
            R.id.tv_no_network_retry -> LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_LOADING)
        }
    }

    companion object {
    }
}
