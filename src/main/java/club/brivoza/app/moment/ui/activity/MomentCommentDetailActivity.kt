package club.brivoza.app.moment.ui.activity

import club.brivoza.app.moment.model.entity.MomentDetailComment
import club.brivoza.app.moment.ui.adapter.CommentDetailAdapter
import com.ch.base.net.APIStatus
import com.ch.base.net.ApiCallback
import com.ch.base.utils.ToastUtils

open class MomentCommentDetailActivity {

    /**
     * Only praised and praiseCount come from the response. The comment's other fields stay as they
     * were.
     */
    class PraiseUpdateCallback(private val comment: MomentDetailComment, private val adapter: CommentDetailAdapter, private val position: Int) : ApiCallback<MomentDetailComment>() {
        override fun onSuccess(result: MomentDetailComment?) {
            super.onSuccess(result)
            if (result != null) {
                comment.praised = result.praised
                comment.praiseCount = result.praiseCount
                // Writes the comment back at the position captured when the callback was built,
                // then rebinds that row.
                adapter.o()[position] = comment
                adapter.notifyItemChanged(position)
            }
        }

        override fun onFailed(status: APIStatus) {
            super.onFailed(status)
            ToastUtils.showShort(status.message)
        }
    }
}
