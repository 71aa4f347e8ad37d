/*
 * Turns the label picked in a comment's menu into an action on MomentListFragment: reply, delete,
 * copy the comment text, or report after a confirm dialog. "取消" does nothing.
 */
package club.brivoza.app.moment.ui.fragment

import androidx.fragment.app.FragmentActivity
import club.brivoza.app.moment.model.entity.SMomentCommentItemVO
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.utils.MomentHelper
import com.ch.chui.dialog.DialogUtils

class CommentMenu(val activity: FragmentActivity, val fragment: MomentListFragment,
                  val selectList: ArrayList<Any>, val commentData: SMomentCommentItemVO, val momentItem: SMomentItemVO): (String?) -> Unit {
    override fun invoke(p1: String?) {
        when (p1) {
            "回复评论" -> {
                // The position comes from looking up momentItem in the adapter's current data, so
                // it is -1 if the item is no longer there.
                fragment.replyComment(commentData, fragment.adapter.data.indexOf(momentItem), momentItem)
            }
            "删除评论" -> {
                fragment.deleteComment(commentData.id)
            }
            "复制" -> {
                MomentHelper.copyToClipboard(activity, commentData.comment)
            }
            "举报" -> {
                // ReportConfirm keeps this menu so it can later reach the fragment and the comment
                // when the dialog answers.
                DialogUtils.showConfirmDialog(fragment.activity, "将举报这条评论，你确定吗？", ReportConfirm(this))
            }
            "取消" -> {
            }
            // Any other item (or none) falls through to the default comment handling
            else -> {
                // Loading is shown before toggleShutup, and nothing in this class hides it.
                fragment.showLoading()
                fragment.toggleShutup(momentItem, commentData)
            }
        }
    }
}
