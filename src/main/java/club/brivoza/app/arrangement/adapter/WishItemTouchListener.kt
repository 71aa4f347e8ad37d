/*
 * Routes taps on wish rows in a RecyclerView list. Child-view clicks go to ExposureHelper. Long
 * presses on a video wish's image or doodle view show a popup that opens the video player. Row
 * clicks open either an anonymous card or a user detail page. onInterceptTouchEvent saves the raw
 * touch point of each intercepted event, and the long-press popup is placed using the last point
 * saved.
 */
package club.brivoza.app.arrangement.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.entity.SWishItemVO
import club.brivoza.app.arrangement.ui.activity.WishPlayVideoActivity
import club.brivoza.app.arrangement.ui.anonymous.WishListAdapter
import club.brivoza.app.common.EventConstants
import club.brivoza.app.common.tracking.GrowingTracker
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import com.ch.base.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.SimpleClickListener

class WishItemTouchListener(val activity: Activity) : SimpleClickListener() {
    // 记录按下位置，用于长按弹窗定位
    private var downX = 0f
    private var downY = 0f
    /**
     * Raw coordinates are screen-based, not relative to the list. The call still goes to super, so
     * its gesture handling keeps working.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        downX = e.rawX
        downY = e.rawY
        return super.onInterceptTouchEvent(rv, e)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        if (view != null) {
            // Only the BaseItemAdapter class is checked at runtime; the SWishItemVO and
            // BaseViewHolder type arguments are erased.
            ExposureHelper.onChildClick(activity, view.id, adapter as BaseItemAdapter<SWishItemVO, BaseViewHolder>, position)
        }
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
    }

    override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        val wishItem = adapter!!.getItem(position)!! as SWishItemVO
        // Long presses on any other child view do nothing.
        if (view != null && (view.id == com.ch.studioapp.R.id.ryv_glodes || view.id == com.ch.studioapp.R.id.iv_image)) {
            val wishDoodles = wishItem.wishDoodles
            // Only the first doodle is checked. A null or empty list skips the popup.
            if (wishDoodles != null && wishDoodles.isNotEmpty() && wishDoodles[0].isVideo) {
                MomentHelper.showMutePopup(view, downX.toInt(), downY.toInt()){
                    WishPlayVideoActivity.start(activity, wishDoodles[0], true)
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?,
        view: View?,
        position: Int
    ) {
        val wishItem = adapter!!.getItem(position)!! as SWishItemVO
        val uid: String? = wishItem.userId
        val wishContent: String? = wishItem.wish
        // isEmpty is true for both null and "", so the later uid!! cannot throw.
        if (TextUtils.isEmpty(uid)) {
            ToastUtils.showShort("数据错误，请重试")
            return
        }
        if (adapter is WishListAdapter){
            if (adapter.forMyHandsUpList) {
                GrowingTracker.newEventBuilder(EventConstants.MY_HANDS_UP_USER_CLICK).track2()
            }
        }
        // The check is written as == true, so a null useAlias takes the user detail branch.
        if (wishItem.useAlias == true) {
            val navigator = ArrangementModule.navigator
            navigator.openAnonymousCard(activity, uid!!, null, null, null, 3)
        } else {
            // A WishListAdapter with forMyHandsUpList true gives meHandList, and with it false
            // gives handMeList. Any other adapter gives other.
            val path = when (adapter) {
                is WishListAdapter -> {
                    if (adapter.forMyHandsUpList) EnterPathEnum.meHandList else EnterPathEnum.handMeList
                }
                else -> EnterPathEnum.other
            }
            val navigator = UserModule.sharedFlow()
            navigator.openUserDetailWithWish(activity, uid!!, 3, wishContent, path)
        }
    }

}
