package club.brivoza.app.arrangement.ui.fragment

import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.entity.SWishRecommendItemVO
import club.brivoza.app.common.ui.activity.VerticalTwoButtonDialogActivity
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.chui.ui.fragment.BaseFragment
import kotlinx.coroutines.delay

class WishRecommendLikeFragment : BaseFragment() {

    /**
     * Handles the report confirmation dialog: on "确定" the item is reported.
     */
    class ConfirmClickHandler(private val fragment: WishRecommendLikeFragment, private val item: SWishRecommendItemVO) : (Boolean?, String) -> Unit {
        override fun invoke(_result: Boolean?, clickItem: String) {
            // Any other button does nothing.
            when (clickItem) {
                "确定" -> {
                    // onFragmentShow is called before the request and onFragmentHide in onFinish,
                    // so they pair up whether the report succeeds or fails.
                    fragment.onFragmentShow()

                    val ctrl = ArrangementModule.getWishController()
                    // A null item id is sent as an empty string, not skipped.
                    ctrl.reportWish(item.id ?: "", callback = object : ApiCallback<CommonResult>() {
                        override fun onSuccess(result: CommonResult?) {
                            super.onSuccess(result)

                            // The dialog is not cancelable, so updateSwipeLeft(false) runs only
                            // from its listener, once "知道了" is tapped.
                            VerticalTwoButtonDialogActivity.show(fragment.activity, "举报已提交", "感谢你的举报，我们会认真核实情况，维护SUGAR的社交环境。", listOf("知道了"), cancelable = false, listener = { _: Boolean?, _: String ->
                                fragment.updateSwipeLeft(false)
                            })
                        }

                        override fun onFailed(apiStatus: APIStatus?) {
                            super.onFailed(apiStatus)
                            // A null status shows no toast.
                            apiStatus?.let {
                                fragment.showToast(it.message)
                            }
                        }

                        override fun onFinish() {
                            super.onFinish()
                            fragment.onFragmentHide()
                        }
                    })
                }
                else -> {
                }
            }
        }
    }

    private suspend fun clickOverDelay() {
        delay(100)
    }

}
