/*
 * Shows a spinning scanner animation while it loads the current user and then the recommendation
 * data. It broadcasts the outcome once a minimum display time has passed and the data has arrived.
 * bindListeners starts a one-second timer and the user request. A successful user load stores
 * myInfo, draws the avatar and issues the recommendation request, whose callback colours and fills
 * the tag cloud. The timer and the recommendation callback each call onPartLoaded once, and the
 * completion broadcast goes out when loadedCount reaches 2, whichever comes last; request errors
 * send a failure broadcast instead.
 */
package club.brivoza.app.recommend.ui.fragment

import android.os.Bundle
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import club.brivoza.app.R
import club.brivoza.app.common.Constants
import club.brivoza.app.recommend.RecommendComponent
import club.brivoza.app.recommend.RecommendUrls
import club.brivoza.app.recommend.model.entity.SRecommendItemVO
import club.brivoza.app.recommend.model.entity.SRecommendLoadingVO
import club.brivoza.app.recommend.ui.view.cloudtag.CloudTagView
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import com.ch.base.LocalBroadcastHelper
import com.ch.base.net.ApiCallback
import com.ch.base.net.ApiClient
import com.ch.base.net.ApiResponse
import com.ch.base.net.params.BaseTokenParam
import com.ch.base.utils.ToastUtils
import com.ch.base.utils.glide.GlideImageLoader
import com.ch.chui.ui.fragment.BaseFragment
import com.netease.nim.uikit.common.ui.imageview.CircleImageView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * [RecommendLoadingFragment]发起推荐数据请求，展示推荐加载动画。
 *
 *
 * 在接收到推荐数据并且最小展示时间达到设定值，发送推荐结果广播
 *
 */
class RecommendLoadingFragment : BaseFragment() {

    /**
     * Null until a response with a non-null recommendVO arrives. It is read only when the second
     * part finishes, so the items reach the broadcast whether the timer or the response comes
     * last.
     */
    private var recommendItems: ArrayList<SRecommendItemVO>? = null
    /**
     * Assigned before the recommendation request is made, so RecommendCallback can read it without
     * an uninitialized-property error.
     */
    lateinit var myInfo: BaseUserVO
    /**
     * Counts finished parts, one from the timer and one from the recommendation response. Only the
     * increment that makes it exactly 2 sends the result, so later increments send nothing.
     */
    private var loadedCount = 0
    /**
     * Timer subscription, captured through doOnSubscribe and disposed either after the deciding
     * tick or in onDestroy.
     */
    private var disposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend_loadiding
    }

    override fun initView(view: View) {
        // 启动Loading动画
        val scannerAnim = ObjectAnimator.ofFloat(this.view?.findViewById<ImageView>(R.id.iv_scanner), "rotation", 0f, 359f)
        // One full turn takes 6000 ms and restarts endlessly; with the linear interpolator this
        // gives a steady spin that nothing here stops.
        scannerAnim.duration = 6000
        scannerAnim.repeatCount = ObjectAnimator.INFINITE
        scannerAnim.repeatMode = ObjectAnimator.RESTART

        val animatorSet = AnimatorSet()
        animatorSet.play(scannerAnim)
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.start()
    }

    /**
     * Recommendations are requested only after user info succeeds with a non-null body. Otherwise
     * a failure broadcast is sent from here.
     */
    override fun bindListeners() {
        // 建立计时器，至少展示6s加载动画
        Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(DisposableSetter(this))
                .subscribe(TickConsumer(this))

        // 发起请求获取当前用户信息
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess2(baseUserVO: BaseUserVO?) {
                super.onSuccess2(baseUserVO)
                // A null body is treated as failure, so no recommendation request is made and the
                // timer alone can only raise loadedCount to 1.
                if (baseUserVO != null) {
                    // 保存当前用户信息
                    myInfo = baseUserVO
                    // 加载头像
                    view?.let {
                        // The avatar loads only while the fragment still has a view, and
                        // R.mipmap.avatar is the fallback image.
                        GlideImageLoader.loadImageWithDefault(activity,
                                baseUserVO.icon, R.mipmap.avatar,
                                it.findViewById<CircleImageView>(R.id.iv_recommend_loadding_userIcon))
                    }
                    // 请求推荐数据
                    requestRecommendations(this@RecommendLoadingFragment)
                } else {
                    LocalBroadcastHelper.sendAction(Constants.BroadcastActions.RECOMMEND_LOADING_FAILED)
                }
            }

            // The timer keeps running after this, but its single increment cannot reach the count
            // of 2.
            override fun onError(response: ApiResponse?) {
                super.onError(response)
                LocalBroadcastHelper.sendAction(Constants.BroadcastActions.RECOMMEND_LOADING_FAILED)
            }
        })
    }

    override fun initData(view: View?, savedInstanceState: Bundle?) {

    }

    /**
     * Hands the subscription to the fragment so TickConsumer can cancel the very timer that drives
     * it.
     */
    private class DisposableSetter(private val fragment: RecommendLoadingFragment) : Consumer<Any> {

        override fun accept(disposable: Any) {
            fragment.disposable = disposable as Disposable
        }
    }

    /**
     * Holds the fragment directly, so it checks for a destroyed view before touching any widgets.
     */
    private class RecommendCallback(private val fragment: RecommendLoadingFragment) : ApiCallback<SRecommendLoadingVO>() {

        // 请求成功
        override fun onSuccess2(suggestLabelsVO: SRecommendLoadingVO?) {
            super.onSuccess2(suggestLabelsVO)
            // With no view, nothing is counted or broadcast from this response.
            if (fragment.view == null) return
            // The two colour pairs swap between top and bottom depending on myInfo.isFemale().
            if (suggestLabelsVO != null) {
                // 显示用户标签
                if (fragment.myInfo.isFemale()) {
                    (fragment.requireView().findViewById<CloudTagView>(R.id.ctv_recommend_loading) as CloudTagView).setTopTextColor(Color.parseColor("#FF2D55"))
                    fragment.requireView().findViewById<CloudTagView>(R.id.ctv_recommend_loading).setTopBorderColor(Color.parseColor("#80FFD5DD"))
                    fragment.requireView().findViewById<CloudTagView>(R.id.ctv_recommend_loading).setBottomTextColor(Color.parseColor("#007AFF"))
                    fragment.requireView().findViewById<CloudTagView>(R.id.ctv_recommend_loading).setBottomBorderColor(Color.parseColor("#80C8E2FF"))
                } else {
                    fragment.requireView().findViewById<CloudTagView>(R.id.ctv_recommend_loading).setTopTextColor(Color.parseColor("#007AFF"))
                    fragment.requireView().findViewById<CloudTagView>(R.id.ctv_recommend_loading).setTopBorderColor(Color.parseColor("#80C8E2FF"))
                    fragment.requireView().findViewById<CloudTagView>(R.id.ctv_recommend_loading).setBottomTextColor(Color.parseColor("#FF2D55"))
                    fragment.requireView().findViewById<CloudTagView>(R.id.ctv_recommend_loading).setBottomBorderColor(Color.parseColor("#80FFD5DD"))
                }
                // Labels are shown even when recommendVO turns out to be null.
                fragment.requireView().findViewById<CloudTagView>(R.id.ctv_recommend_loading).setTags(suggestLabelsVO.myLabels, suggestLabelsVO.recommendLabels)
                // 保存推荐数据
                val tempData = suggestLabelsVO.recommendVO
                // Without recommendVO, or with a null body, control falls through to
                // launchNextPage. It broadcasts completion with no items at once, without waiting
                // for the timer, and the later tick then only raises loadedCount to 1.
                if (tempData != null) {
                    // The list may be null inside a non-null recommendVO; the part still counts,
                    // and the broadcast then carries no data extra.
                    fragment.setRecommendItems(tempData.recommendItems)
                    onPartLoaded(fragment)
                    return
                }
            }
            // 进行后续流程
            launchNextPage()
        }

        // 请求失败
        override fun onError(response: ApiResponse?) {
            super.onError(response)
            // The toast needs a response, but the failure broadcast is sent either way.
            if (response != null) {
                // 提示错误信息
                ToastUtils.showShort(response.message)
            }
            // 发送广播
            LocalBroadcastHelper.sendAction(Constants.BroadcastActions.RECOMMEND_LOADING_FAILED)
        }
    }

    private class TickConsumer(private val fragment: RecommendLoadingFragment) : Consumer<Any> {

        @Throws(Exception::class)
        override fun accept(aLong: Any) {
            // interval emits 0 one second after subscribing, then 1, 2 and so on, so the first
            // value above 6 is 7, about eight seconds in. That tick counts one part, and disposing
            // right after keeps it from counting again.
            if (aLong as Long > 6) {
                onPartLoaded(fragment)
                // 取消计时器
                fragment.disposable?.dispose()
            }
        }
    }

    fun setRecommendItems(recommendItems: ArrayList<SRecommendItemVO>?) {
        this.recommendItems = recommendItems
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so no tick reaches the fragment after it is destroyed.
        disposable?.dispose()
    }

    companion object {

        // =======================================API调用==========================
        // 请求推荐标签和推荐用户数据
        private fun requestRecommendations(fragment: RecommendLoadingFragment) {
            RecommendComponent.controller
            // Sends a BaseTokenParam and reports to a new RecommendCallback bound to this
            // fragment.
            ApiClient.request(RecommendUrls.loadingUrl, BaseTokenParam(), RecommendCallback(fragment))
        }

        // =======================================其他==========================
        private fun sendRecommendResult(recommendItems: ArrayList<SRecommendItemVO>?) {
            val recommendResult = Intent(Constants.BroadcastActions.RECOMMEND_LOADING_COMPLETE)
            if (null != recommendItems) {
                // ArrayList is Serializable, so the list goes into the intent under
                // RECOMMEND_LOADING_DATA; when it is null, the intent carries no data extra.
                recommendResult.putExtra(Constants.BroadcastActions.RECOMMEND_LOADING_DATA, recommendItems as Serializable)
            }
            LocalBroadcastHelper.sendIntent(recommendResult)
        }

        private fun onPartLoaded(fragment: RecommendLoadingFragment) {
            // Example: if the response arrives first, the count goes to 1; the deciding tick then
            // makes it 2 and sends whatever recommendItems holds.
            fragment.loadedCount++
            if (fragment.loadedCount == 2) {
                sendRecommendResult(fragment.recommendItems)
            }
        }

        private fun launchNextPage() {
            // Completion without data, used when the response carried no recommendations.
            sendRecommendResult(null)
        }
    }
}
