/*
 * Handles taps on a moment's two-option vote widget. A tap on the bar only toasts the time left
 * before counting, using hour and minute figures computed by the caller. A tap on either side
 * sends the chosen option's index to the moment controller. On success the returned item is marked
 * as showing, given the old item's vote counts, and published as a VOTE update through
 * MomentHelper. The loading spinner is tied to the row's context.
 */
package club.brivoza.app.moment.utils

import club.brivoza.app.common.StatisEvents
import club.brivoza.app.moment.MomentComponent
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.model.entity.UpdateMomentEntity
import club.brivoza.app.moment.model.entity.UpdateMomentType
import club.brivoza.app.ui.widget.EnumHasClickButton
import club.brivoza.app.user.ui.dialog.UserLimitDialogs
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils
import com.ch.chui.custom.LoadingHelper
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 点击投票按钮时的 Lambda 函数。
 */
class VoteClickLambda(
    private val item: SMomentItemVO,
    private val showHour: Int,
    private val showMinute: Int,
    private val helper: BaseViewHolder
) : (EnumHasClickButton) -> Unit {

    override fun invoke(voteButton: EnumHasClickButton) {
        if (voteButton == EnumHasClickButton.VOTE_BAR) {
            // 点击投票条时提示距离点票的剩余时间。
            ToastUtils.showShort(
                when {
                    // overRestTime is compared in milliseconds. For example, 90,000 shows
                    // showMinute minutes, 30,000 shows "1分钟后点票", exactly 3,600,000 still falls
                    // into the minute case, and 0 or less means the vote has ended.
                    item.vote.overRestTime > 60 * 60 * 1000 ->
                        "${showHour}小时后点票"
                    item.vote.overRestTime >= 60 * 1000 ->
                        "${showMinute}分钟后点票"
                    item.vote.overRestTime > 0 ->
                        "1分钟后点票"
                    else -> "投票已结束"
                }
            )
        } else {
            // Left sends the idx of the first option (0 if missing) and right the idx of the
            // second (1 if missing); any other button leaves the list empty.
            var voteSort = arrayListOf<Int>()
            if (voteButton == EnumHasClickButton.VOTE_LEFT) {
                voteSort.add(item.vote.items?.get(0)?.idx ?: 0)
            }
            if (voteButton == EnumHasClickButton.VOTE_RIGHT) {
                voteSort.add(item.vote.items?.get(1)?.idx ?: 1)
            }
            LoadingHelper.getInstance().show(helper.itemView.context)
            MomentComponent.getMomentController()
                .voteMoment(item.id, voteSort, object : ApiCallback<SMomentItemVO>() {
                    override fun onSuccess(data: SMomentItemVO?) {
                        super.onSuccess(data)
                        // The statistics label is "赞成" only for the left button and "反对" for any
                        // other.
                        val vote =
                            if (voteButton == EnumHasClickButton.VOTE_LEFT) "赞成" else "反对"
                        StatisEvents.create()
                            .put("vote", vote)
                            .report(helper.itemView.context, StatisEvents.showDetailsVote)

                        if (data != null) {
                            data.vote.showing = true
                            // The old item's counts are copied into oldVoteNum on the new result,
                            // so the counts before and after the vote travel together in the
                            // update.
                            data.vote?.items?.get(0)?.oldVoteNum = item.vote?.items?.get(0)?.voteNum ?: 0
                            data.vote?.items?.get(1)?.oldVoteNum = item.vote?.items?.get(1)?.voteNum ?: 0
                            MomentHelper.sendMomentUpdate(
                                UpdateMomentEntity(UpdateMomentType.VOTE, data)
                            )
                        }
                    }

                    override fun onFailed(status: APIStatus?) {
                        super.onFailed(status)
                        // This msgCode opens the vote limit dialog instead of a toast.
                        if (status?.msgCode == "user.vote.no.permission.certs") {
                            UserLimitDialogs.showVoteDialog(helper.itemView.context)
                        } else {
                            ToastUtils.showShort(status?.message)
                        }
                    }

                    // The spinner is dismissed only here, not in onSuccess or onFailed.
                    override fun onFinish() {
                        super.onFinish()
                        LoadingHelper.getInstance().dismiss(helper.itemView.context)
                    }
                })
        }
    }
}
