/*
 * Sums up today's recommendation activity once the current user has loaded. It reads that user's
 * swipe count and like count for today from shared preferences, shows both numbers and picks a
 * remark from the like count. The preference keys join a prefix, today's date and the user id, so
 * counts are kept per user and start over under a new key when the date changes. The left button
 * broadcasts a return to loading, and the right one broadcasts a main-tab switch with the tab
 * named in an extra. The tips text reloads the user and opens profile editing, as on the engine
 * page.
 */
package club.brivoza.app.recommend.ui.fragment

import club.brivoza.app.user.UserCreator
import android.os.Bundle
import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.View

import club.brivoza.app.R
import club.brivoza.app.common.Constants
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.UserNavigator
import club.brivoza.app.user.model.entity.BaseUserVO
import club.brivoza.app.utils.DateUtil
import club.brivoza.app.utils.SpUtil

import com.ch.base.LocalBroadcastHelper
import com.ch.base.net.ApiCallback
import com.ch.base.net.ApiResponse
import com.ch.base.utils.ToastUtils
import com.ch.chui.ui.fragment.BaseFragment

import kotlinx.android.synthetic.main.fragment_recommend_inventory.*

/**
 * @Description 盘点与总结页
 */
class RecommendInventoryFragment : BaseFragment(), View.OnClickListener{

    companion object{

        /**
         * Builds keys of the form prefix_date_id. It reads fragment.myInfo, so it can run only
         * after onSuccess has assigned myInfo; calling it earlier throws
         * UninitializedPropertyAccessException.
         */
        private fun getSwipeKey(fragment: RecommendInventoryFragment): String{
            return Constants.PreferenceKeys.SP_RECOMMEND_TODAY_SWIPE_COUNT +"_"+DateUtil.getTodayDate()+"_"+fragment.myInfo.id
        }

        private fun getInterestedKey(fragment: RecommendInventoryFragment): String{
            return Constants.PreferenceKeys.SP_RECOMMEND_TODAY_LIKE_COUNT +"_"+DateUtil.getTodayDate()+"_"+fragment.myInfo.id
        }
    }

    // Set only inside initData's onSuccess and only for a non-null user; until then it stays
    // uninitialized.
    private lateinit var myInfo: BaseUserVO

    override fun getLayoutId() = R.layout.fragment_recommend_inventory

    override fun initView(view: View) {
        // The card is 60% of the height and 86.7% of the width, with a 5.7%-of-height button gap,
        // truncated by toInt; on 1080x1920 that is 936x1152 and 109 px.
        val displayMetrics = activity.resources.displayMetrics
        //卡片高度
        ll_recommend_inventory_card.layoutParams.apply {
            height = (0.6 * displayMetrics.heightPixels).toInt()
        }
        //卡片宽度
        ll_recommend_inventory_card.layoutParams.apply {
            width = (0.867 * displayMetrics.widthPixels).toInt()
        }

        //按钮和卡片距离
        (ll_recommend_inventory_button.layoutParams as ConstraintLayout.LayoutParams).apply {
            topMargin = (displayMetrics.heightPixels * 0.057).toInt()
        }

    }

    override fun initData(view: View?, savedInstanceState: Bundle?) {
        UserModule.sharedController().loadCurrentUser(object :ApiCallback<BaseUserVO>(){

            override fun onSuccess(vo: BaseUserVO?) {
                super.onSuccess(vo)
                vo?.let {
                    // This must come first, because both key builders below read myInfo.id.
                    myInfo = it
                    // 0 is passed as the default, so a user with nothing stored for today sees 0.
                    // The as Int cast needs the stored value to be an Int.
                    val swipeCount = SpUtil.get(getSwipeKey(this@RecommendInventoryFragment), 0) as Int
                    val interestedCount = SpUtil.get(getInterestedKey(this@RecommendInventoryFragment), 0) as Int
                    tv_recommend_inventory_swipeCount.text = swipeCount.toString()
                    tv_recommend_inventory_interestedCount.text = interestedCount.toString()
                    // Examples: 1 like gives the first remark, 5 gives the second (the range is 2
                    // to 9 inclusive), and 0 or 10 and above fall to else.
                    tv_recommend_inventory_sugarTips.text = when{
                        interestedCount == 1 -> "SUGAR为专一的你点赞！"
                        2 <= interestedCount && 9 >= interestedCount -> "你是个懂得节制的人"
                        else -> "SUGAR很担心你的身体"
                    }
                }
            }
        })
    }

    override fun bindListeners() {
        tv_recommend_left.setOnClickListener(this)
        tv_recommend_right.setOnClickListener(this)
        tv_recommend_inventory_tips.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v) {
            tv_recommend_left -> {
                LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_LOADING)
            }

            tv_recommend_right -> {
                // The action constant doubles as the extra key, just as on the end page.
                val intent = Intent(Constants.BroadcastActions.ENTER_MAIN_TAB)
                intent.putExtra(Constants.BroadcastActions.ENTER_MAIN_TAB, "感兴趣")
                LocalBroadcastHelper.sendIntent(intent)
            }

            tv_recommend_inventory_tips -> {
                // Loads the user again instead of reading myInfo, so this path does not depend on
                // initData's load having succeeded.
                UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>(){
                    override fun onSuccess(vo: BaseUserVO?) {
                        super.onSuccess(vo)
                        vo?.let {
                            UserCreator.getAppFlow().enterEditUserInfo(activity, it.isFemale())
                        }
                    }

                    override fun onError(response: ApiResponse?) {
                        super.onError(response)
                        response?.let {
                            ToastUtils.showShort(it.message)
                        }
                    }

                    // Called after onSuccess or onError, so the loading indicator is hidden on
                    // either outcome.
                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                    }
                })

            }
        }
    }

}
