/*
 * Shows a card that explains the recommendation engine, sized like the other recommend pages, and
 * offers three taps. The left and right buttons only send local broadcast actions, so whatever
 * receives those actions performs the page switch. The tips text loads the current user
 * asynchronously and, once a user returns, opens profile editing with that user's isFemale flag. A
 * failed load shows its message as a short toast, and onFinish hides the loading indicator.
 */
package club.brivoza.app.recommend.ui.fragment

import club.brivoza.app.user.UserCreator
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import android.view.View

import club.brivoza.app.R
import club.brivoza.app.common.Constants
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.UserNavigator
import club.brivoza.app.user.model.entity.BaseUserVO

import com.ch.base.LocalBroadcastHelper
import com.ch.base.net.ApiCallback
import com.ch.base.net.ApiResponse
import com.ch.base.utils.ToastUtils
import com.ch.chui.ui.fragment.BaseFragment

import kotlinx.android.synthetic.main.fragment_recommend_engine.*

/**
 * @Description 推荐引擎说明页
 */
class RecommendEngineFragment : BaseFragment(), View.OnClickListener{

    companion object {}

    override fun getLayoutId() = R.layout.fragment_recommend_engine

    override fun initView(view: View) {
        // The card is 60% of the screen height and 86.7% of its width, and the button's top margin
        // is 5.7% of the height, each truncated to whole pixels; on 1080x1920 that is 936x1152
        // with a 109 px margin.
        val displayMetrics = activity.resources.displayMetrics
        //卡片高度
        ll_recommend_engine_card.layoutParams.apply {
            height = (0.6 * displayMetrics.heightPixels).toInt()
        }
        //卡片宽度
        ll_recommend_engine_card.layoutParams.apply {
            width = (0.867 * displayMetrics.widthPixels).toInt()
        }

        //按钮和卡片距离
        (ll_recommend_engine_button.layoutParams as ConstraintLayout.LayoutParams).apply {
            topMargin = (displayMetrics.heightPixels * 0.057).toInt()
        }

    }

    override fun initData(view: View?, savedInstanceState: Bundle?) {

    }

    override fun bindListeners() {
        tv_recommend_left.setOnClickListener(this)
        tv_recommend_right.setOnClickListener(this)
        tv_recommend_engine_tips.setOnClickListener(this)
    }

    // v is non-null here and is matched by equality against the views the synthetic layout
    // accessors return; a click from any other view matches no branch and does nothing.
    override fun onClick(v: View) {
        when(v) {
            tv_recommend_left -> {
                LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_LOADING)
            }

            tv_recommend_right -> {
                LocalBroadcastHelper.sendAction(Constants.BroadcastActions.ENTER_RECOMMEND_INVENTORY)
            }

            tv_recommend_engine_tips -> {
                // The anonymous callback refers to the fragment, and activity is read when the
                // response arrives, not when the tap happens.
                UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>(){
                    override fun onSuccess(vo: BaseUserVO?) {
                        super.onSuccess(vo)
                        // A null user skips the navigation without any message.
                        vo?.let {
                            UserCreator.getAppFlow().enterEditUserInfo(activity, it.isFemale())
                        }
                    }

                    override fun onError(response: ApiResponse?) {
                        super.onError(response)
                        // Only a non-null error response produces a toast; a null one fails
                        // silently apart from onFinish.
                        response?.let {
                            ToastUtils.showShort(it.message)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        hideLoading()
                    }
                })

            }
        }
    }

}
