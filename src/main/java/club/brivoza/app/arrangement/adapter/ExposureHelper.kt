package club.brivoza.app.arrangement.adapter

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import club.brivoza.app.R
import club.brivoza.app.arrangement.ArrangementModule
import club.brivoza.app.arrangement.model.entity.ChatTypeEnum
import club.brivoza.app.arrangement.model.entity.JoinTypesEnum
import club.brivoza.app.arrangement.model.entity.SWishFollowVO
import club.brivoza.app.arrangement.model.entity.SWishItemVO
import club.brivoza.app.arrangement.ui.activity.WishPlayVideoActivity
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.user.UserModule
import club.brivoza.app.usercenter.model.entity.EnterPathEnum
import club.brivoza.app.utils.ChatCheckUtil
import club.brivoza.app.utils.UserProfile
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.net.result.CommonResult
import com.ch.base.utils.ToastUtils
import com.ch.chui.dialog.DialogUtils
import com.ch.chui.dialog.EnumConfirmDialogButton
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.functions.Consumer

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
            // my hands-up rows: the wisher's profile (her alias card under her alias), a chat with her once she drew me, taking my hand back
            R.id.header_blank -> if (item.useAlias == true) ArrangementModule.navigator.openAnonymousCard(activity, item.userId, null, null, null, 3)
                else UserModule.sharedFlow().openUserDetailWithWish(activity, item.userId, 3, item.wish, EnterPathEnum.meHandList)
            R.id.fl_select_chat -> if (activity != null) ChatCheckUtil.instance.checkChatPermission(
                UserProfile(item.useAlias == true, false, item.userId, item.wishId, item.wish, item.gender, item.name),
                ChatTypeEnum.wishFollowDraw, activity, object : ChatCheckUtil.ChatCheckListener {
                    override fun onRejected() {}
                    override fun onChatStarted(isWish: Boolean) {}
                })
            R.id.fl_select_chat_del -> DialogUtils.showConfirmDialog(activity, "", "确定删除这条举手记录吗？", "确定删除", "取消", Consumer {
                if (it == EnumConfirmDialogButton.MIDDLE) clearFollow(item, adapter)
            })
        }
    }

    private fun clearFollow(item: SWishItemVO, adapter: BaseItemAdapter<SWishItemVO, BaseViewHolder>) {
        ArrangementModule.repository.clearWishFollower(item.userId ?: "", object : ApiCallback<CommonResult>() {
            override fun onSuccess(result: CommonResult?) {
                adapter.data.indexOf(item).takeIf { it >= 0 }?.let { adapter.remove(it) }
            }

            override fun onFailed(status: APIStatus?) {
                status?.message?.let { ToastUtils.showShort(it) }
            }
        })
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
