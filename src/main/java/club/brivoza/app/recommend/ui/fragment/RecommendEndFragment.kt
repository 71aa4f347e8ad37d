/*
 * Shows the page reached after the recommendations are used up. initView scales a card and the gap
 * below it to the display size, and bindListeners routes two text views to onClick. One choice
 * sends a local broadcast that switches the main tab and names the tab in an extra. The other
 * opens the certification center through the user module.
 */
package club.brivoza.app.recommend.ui.fragment

import android.os.Bundle
import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.View

import club.brivoza.app.R
import club.brivoza.app.common.Constants
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.UserNavigator

import com.ch.base.LocalBroadcastHelper
import com.ch.chui.ui.fragment.BaseFragment

import kotlinx.android.synthetic.main.fragment_recommend_end.*

/**
 * @Description 已推荐完提示页
 */
class RecommendEndFragment : BaseFragment(), View.OnClickListener{

    companion object {}

    override fun getLayoutId() = R.layout.fragment_recommend_end

    override fun initView(view: View) {
        // Each size is a fraction of the raw pixel metrics, cut down to whole pixels by toInt. On
        // a 1080x1920 display the card becomes 936x1152 (0.867*1080=936.36, 0.6*1920=1152) and the
        // button sits 109 px below it (0.057*1920=109.44).
        val displayMetrics = activity.resources.displayMetrics
        //卡片高度
        ll_recommend_end_card.layoutParams.apply {
            height = (0.6 * displayMetrics.heightPixels).toInt()

        }
        //卡片宽度
        ll_recommend_end_card.layoutParams.apply {
            width = (0.867 * displayMetrics.widthPixels).toInt()
        }

        //按钮和卡片距离
        (ll_recommend_end_button.layoutParams as ConstraintLayout.LayoutParams).apply {
            topMargin = (displayMetrics.heightPixels * 0.057).toInt()
        }

    }

    override fun initData(view: View?, savedInstanceState: Bundle?) {

    }

    override fun bindListeners() {
        tv_recommend_end_enterMoment.setOnClickListener(this)
        tv_recommend_end_enterCert.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v) {
            tv_recommend_end_enterMoment -> {
                // One constant serves as both the broadcast action and the extra key, so a
                // receiver reads the target tab under the action's own name.
                val intent = Intent(Constants.BroadcastActions.ENTER_MAIN_TAB)
                intent.putExtra(Constants.BroadcastActions.ENTER_MAIN_TAB, "显摆")
                LocalBroadcastHelper.sendIntent(intent)
            }

            tv_recommend_end_enterCert -> {
                UserModule.sharedFlow().openCertCenter(activity)
            }
        }
    }

}
