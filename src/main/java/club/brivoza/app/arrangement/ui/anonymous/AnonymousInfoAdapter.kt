/*
 * Binds moment briefs into rows, showing remove and restore actions and content masks only when
 * the adapter is built with anonymous set to true. The current user is requested when the adapter
 * is created and stored for later binds. Rows bound before the user arrives are passed an empty
 * id, and setUser does not rebind them.
 */
package club.brivoza.app.arrangement.ui.anonymous

import android.util.SparseBooleanArray
import club.brivoza.app.R
import club.brivoza.app.arrangement.model.entity.SMomentBriefVO
import club.brivoza.app.common.ui.adapter.BaseItemAdapter
import club.brivoza.app.moment.model.entity.SMomentItemVO
import club.brivoza.app.moment.utils.MomentHelper
import club.brivoza.app.user.UserModule
import club.brivoza.app.user.model.entity.BaseUserVO
import com.ch.base.net.ApiCallback
import com.chad.library.adapter.base.BaseViewHolder

class AnonymousInfoAdapter(private val anonymous: Boolean)
    : BaseItemAdapter<SMomentBriefVO, BaseViewHolder>(R.layout.adapter_anonymous_info) {

    private var user: BaseUserVO? = null

    /**
     * A single array is shared by every row and handed to bindDescription, so it lasts as long as
     * the adapter does.
     */
    private val checkedStates = SparseBooleanArray()

    init {
        // The result is only stored through setUser in onSuccess; no existing rows are refreshed
        // here.
        UserModule.sharedController().loadCurrentUser(object : ApiCallback<BaseUserVO>() {
            override fun onSuccess(data: BaseUserVO?) {
                super.onSuccess(data)
                this@AnonymousInfoAdapter.setUser(data)
            }
        })
    }

    fun setUser(user: BaseUserVO?) {
        this.user = user
    }

    override fun convert(helper: BaseViewHolder, item: SMomentBriefVO) {
        // Each item is cast to SMomentItemVO, so a brief of any other type throws
        // ClassCastException.
        MomentHelper.bindMomentItem(helper, item as SMomentItemVO, myUserId = user?.id ?: "", isDetail = false)
        MomentHelper.bindDescription(helper, item as SMomentItemVO, checkedStates, myUserId = user?.id ?: "")

        // In this library, the second argument of setGone means visible. When inAlias is true,
        // only remove is shown. Otherwise only restore and the view mask are shown. The image mask
        // is always shown in anonymous mode.
        if (anonymous) {
            if (item.inAlias) {
                helper.setGone(R.id.ll_anonymous_moment_remove, true)
                helper.setGone(R.id.ll_anonymous_moment_restore, false)
            } else {
                helper.setGone(R.id.ll_anonymous_moment_remove, false)
                helper.setGone(R.id.ll_anonymous_moment_restore, true)
            }
            helper.setGone(R.id.v_content_mask, !item.inAlias)
            helper.setGone(R.id.iv_content_mask, true)
        } else {
            helper.setGone(R.id.ll_anonymous_moment_remove, false)
            helper.setGone(R.id.ll_anonymous_moment_restore, false)
            helper.setGone(R.id.v_content_mask, false)
            helper.setGone(R.id.iv_content_mask, false)
        }

        // Both listeners are added in every mode, and the clicks are told apart by view id.
        helper.addOnClickListener(R.id.ll_anonymous_moment_remove)
        helper.addOnClickListener(R.id.ll_anonymous_moment_restore)

        helper.addOnLongClickListener(R.id.frame_moment_video)
    }
}
