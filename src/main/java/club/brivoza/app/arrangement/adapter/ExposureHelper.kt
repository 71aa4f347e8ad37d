package club.brivoza.app.arrangement.adapter

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.entity.JoinTypesEnum
import club.brivoza.app.arrangement.model.entity.SWishFollowVO
import club.brivoza.app.arrangement.model.entity.SWishItemVO
import club.brivoza.app.arrangement.ui.activity.WishPlayVideoActivity
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Clicks on the rows of the wish lists (search, hands-up, detail): bind puts a
 * WishItemTouchListener on the list, whose child clicks come to onChildClick.
 */
object ExposureHelper {

    fun bind(activity: Activity, recyclerView: RecyclerView) {
        recyclerView.addOnItemTouchListener(WishItemTouchListener(activity))
    }

    fun onChildClick(activity: Activity?, viewId: Int, adapter: BaseItemAdapter<SWishItemVO, BaseViewHolder>, position: Int) {
        val item = adapter.getItem(position) ?: return
        when (viewId) {
            R.id.tv_wish_list_report -> report(item)
            R.id.ll_wish_list_hand -> handsUp(item, adapter, position)
            R.id.riv_wish_list_doodles, R.id.iv_wish_fly_stroke, R.id.image_wish_play -> {
                WishPlayVideoActivity.start(activity, item.wishDoodles?.firstOrNull())
            }
        }
    }

    private fun report(item: SWishItemVO) {
        ArrangementModule.repository.reportWish(item.wishId ?: "", callback = object : ApiCallback<CommonResult>() {
            override fun onSuccess(result: CommonResult?) {
                ToastUtils.showShort("举报已提交")
            }

            override fun onFailed(status: APIStatus?) {
                status?.message?.let { ToastUtils.showShort(it) }
            }
        })
    }

    private fun handsUp(item: SWishItemVO, adapter: BaseItemAdapter<SWishItemVO, BaseViewHolder>, position: Int) {
        // A wish that only takes chats, or one already followed, is not raised again.
        if (item.follow || item.joinTypes?.contains(JoinTypesEnum.follow) != true) return
        ArrangementModule.repository.putWishFollow(true, item.wishId ?: "", item.hitCount, object : ApiCallback<SWishFollowVO>() {
            override fun onSuccess(result: SWishFollowVO?) {
                item.follow = true
                item.followNum = ((item.followNum.toIntOrNull() ?: 0) + 1).toString()
                adapter.notifyItemChanged(position + adapter.headerLayoutCount)
            }

            override fun onFailed(status: APIStatus?) {
                status?.message?.let { ToastUtils.showShort(it) }
            }
        })
    }
}
